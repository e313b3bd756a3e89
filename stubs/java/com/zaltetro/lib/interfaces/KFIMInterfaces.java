/*
 * Stand-in for the chat SDK's KFIMInterfaces (com.zaltetro.lib.interfaces), outside code that
 * cannot be had: account and login calls, through KFXmppManager.
 */
package com.zaltetro.lib.interfaces;

import android.content.Context;

import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.service.KFXmppManager;

public class KFIMInterfaces {

	public static boolean isLogin() {
		return KFXmppManager.getInstance().isLogin();
	}

	/**
	 * 1 on success, with the credentials saved; -400003 when the account exists; another value on
	 * any other failure.
	 */
	public static int register(String user, String password) {
		return KFXmppManager.getInstance().register(user, password);
	}

	/**
	 * Logs in off the caller's thread; the connection broadcast tells how it went.
	 */
	public static void login(final String user, final String password, Context context) {
		KFSettingsManager.getSettingsManager(context);
		new Thread() {
			@Override
			public void run() {
				KFXmppManager.getInstance().login(user, password);
			}
		}.start();
	}
}
