/*
 * Stand-in for the chat SDK's ConnectionChangeListener (com.zaltetro.lib.xmpp), outside code that
 * cannot be had: what KFXmppManager tells of its connection.
 */
package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;

public interface ConnectionChangeListener {

	void reconnectingIn(int seconds);

	void reconnectionSuccessful();

	void reconnectionFailed();

	void connectionClosedOnError();

	void connectionSuccessful(XMPPConnection connection);
}
