package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.utils.KFSLog;

import java.util.Collection;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * The listener that registerListener installs. It sets the shared connection that every XmppMuc
 * method checks before acting.
 */
class XmppMuc$1 extends XmppConnectionChangeListener {
		final XmppMuc muc;
		
		XmppMuc$1(XmppMuc muc) {			
		    this.muc = muc;
		}
		
		@Override
		public void newConnection(XMPPConnection connection) {
			XmppMuc.connection = connection;
			
			// Rooms held here belong to the previous connection, so both collections are emptied
			// before rejoining.
			XmppMuc.roomIds.clear();
			XmppMuc.joinedRooms.clear();

			// rejoin the rooms in a separate thread
			Runnable r = new XmppMuc$RejoinRoomsRunnable(muc);
			Thread t = new Thread(r);
			// Runs as a daemon, so it does not keep the process alive. It runs at the same time as
			// the service discovery below and writes into joinedRooms, which is a plain HashMap.
			t.setDaemon(true);
			t.start();

            try {
                Collection<String> mucServers = MultiUserChat
                      .getServiceNames(connection);
                if (mucServers.size() > 0) {
                	// Only the first advertised MUC service is kept.
                	XmppMuc.mucServer = mucServers.iterator().next();
                	KFSLog.d("mMucServer:" + XmppMuc.mucServer);
                }
            } catch (Exception e) {
            	KFSLog.e("Could not discover local MUC component: "
					      + e.getMessage());
            }
			
			InvitationListener mInvitationListener = new InvitationListener() {

			    @Override
			    public void invitationReceived(Connection xmppConnection,
			            String room, String inviter, String reason,
			            String password, Message message) {

			    	KFSLog.d("受邀->room:" + room + ",inviter:" + inviter + ",reason:" + reason + ",message:" + message.toString());


			    	// Takes the bare room name before "@". The invitation is only logged and never
			    	// accepted.
			    	String roomid = room.substring(0, room.indexOf("@"));
			    	
			    	KFSLog.d("nick:" + xmppConnection.getUser() + ",你被邀请到群组:" + roomid + "群组描述:" + reason);
			    }
			};

			MultiUserChat.addInvitationListener(connection, mInvitationListener);
		}
	}
