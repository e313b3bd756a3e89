/*
 * Stand-in for the chat SDK's KFXmppManager (com.zaltetro.lib.service), outside code that cannot
 * be had. It holds the SDK's one connection to the XMPP server, made through Smack at the host
 * and port of the settings kf.xmpp.host and kf.xmpp.port, and tells its listeners of each new
 * authenticated connection.
 */
package com.zaltetro.lib.service;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.xmpp.ConnectionChangeListener;
import com.zaltetro.lib.xmpp.XmppConnectionChangeListener;
import com.zaltetro.lib.xmpp.XmppMuc;
import com.zaltetro.lib.xmpp.XmppVCard;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

public class KFXmppManager {
	public static final String ACTION_CONNECTION_CHANGED = "com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED";
	public static final int STATE_CONNECTED = 3;
	/** A login that failed or that the server refused. */
	public static final int STATE_LOGIN_FAILED = 7;
	private static final String SERVICE = "im-host.example";
	private static KFXmppManager instance;

	private final Context context;
	private XMPPConnection connection;
	private final List<XmppConnectionChangeListener> xmppListeners = new ArrayList<XmppConnectionChangeListener>();
	private final List<ConnectionChangeListener> listeners = new ArrayList<ConnectionChangeListener>();

	private KFXmppManager(Context context) {
		this.context = context;
		XmppMuc.getInstance(context).registerListener(this);
		XmppVCard.getInstance(context).registerListener(this);
	}

	/**
	 * The one manager, made on first use with the context that KFSettingsManager was given.
	 */
	public static synchronized KFXmppManager getInstance() {
		if (instance == null) {
			instance = new KFXmppManager(KFSettingsManager.context);
		}
		return instance;
	}

	public void registerConnectionChangeListener(XmppConnectionChangeListener listener) {
		xmppListeners.add(listener);
	}

	public void registerConnectionChangeListener(ConnectionChangeListener listener) {
		listeners.add(listener);
	}

	public boolean isLogin() {
		return connection != null && connection.isAuthenticated();
	}

	private XMPPConnection connect() throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(
				System.getProperty("kf.xmpp.host", SERVICE),
				Integer.parseInt(System.getProperty("kf.xmpp.port", "5222")), SERVICE);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		return conn;
	}

	/**
	 * Creates the account: 1 on success, with the credentials saved, -400003 when it exists
	 * already, -1 on any other failure.
	 */
	public int register(String user, String password) {
		XMPPConnection conn = null;
		try {
			conn = connect();
			new AccountManager(conn).createAccount(user, password);
			KFSettingsManager settings = KFSettingsManager.getSettingsManager(context);
			settings.setUsername(user);
			settings.setPassword(password);
			return 1;
		} catch (XMPPException e) {
			KFSLog.e("register: " + e.getMessage());
			XMPPError error = e.getXMPPError();
			if (error != null && (error.getCode() == 409 || "conflict".equals(error.getCondition()))) {
				return -400003;
			}
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Logs in on this thread, tells the listeners of the new connection and broadcasts the new
	 * state.
	 */
	public synchronized boolean login(String user, String password) {
		boolean ok = false;
		try {
			if (connection != null) {
				connection.disconnect();
			}
			connection = connect();
			connection.login(user, password, "android");
			ok = true;
			for (XmppConnectionChangeListener listener : xmppListeners) {
				listener.newConnection(connection);
			}
			for (ConnectionChangeListener listener : listeners) {
				listener.connectionSuccessful(connection);
			}
		} catch (XMPPException e) {
			KFSLog.e("login: " + e.getMessage());
		}
		Intent intent = new Intent(ACTION_CONNECTION_CHANGED);
		intent.putExtra("new_state", ok ? STATE_CONNECTED : STATE_LOGIN_FAILED);
		context.sendBroadcast(intent);
		return ok;
	}
}
