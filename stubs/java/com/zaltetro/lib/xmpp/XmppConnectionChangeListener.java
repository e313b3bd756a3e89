/*
 * Stand-in for the chat SDK's XmppConnectionChangeListener (com.zaltetro.lib.xmpp), outside code
 * that cannot be had: told of each new authenticated connection.
 */
package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;

public abstract class XmppConnectionChangeListener {

	public abstract void newConnection(XMPPConnection connection);
}
