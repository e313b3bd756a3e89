package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.db.ChatGroupDbHelper;
import com.zaltetro.lib.ui.entity.KFChatGroupsEntity;
import com.zaltetro.lib.utils.KFSLog;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;

/**
 * After a reconnect, rejoins every group stored in ChatGroupDbHelper, using each entry's nick and,
 * if needed, its password.
 */
class XmppMuc$RejoinRoomsRunnable implements Runnable {
	final XmppMuc muc;
	
	XmppMuc$RejoinRoomsRunnable(XmppMuc muc) {
		this.muc = muc;
	}
	@Override
	public void run() {
		rejoinRooms();
	}

	private void rejoinRooms() {

		ArrayList<KFChatGroupsEntity> mucList = ChatGroupDbHelper.getInstance(XmppMuc.context).getGroups();
		
		if(mucList != null) {
			
			KFSLog.d("mucList.size():" + mucList.size());
			
			for(int i = 0; i < mucList.size(); i++)
			{	
				// Stops once the connection is lost, which leaves the remaining rooms for the next
				// connection.
				if(!XmppMuc.connection.isAuthenticated())
					break;
				
				KFChatGroupsEntity entity = mucList.get(i);
				
				KFSLog.d("mucjid:" + entity.getMucjid() + " nick:" + entity.getNick());

				// A null RoomInfo means the query failed. The room is then skipped, and its stored
				// entry stays.
				RoomInfo info = XmppMuc.getRoomInfo(entity.getMucjid());
				
				if(info != null)
				{
					KFSLog.d("info is not null:" + info.toString());
					
					MultiUserChat muc = new MultiUserChat(
							XmppMuc.connection, entity.getMucjid());

					try {
						// Each join waits at most 5 seconds for a reply, and the static history
						// asks for no backlog.
						if (info.isPasswordProtected()) {
							KFSLog.d(entity.getMucjid() + " isPasswordProtected");
							// with password protection
							muc.join(entity.getNick(), entity.getPassword(),
							      XmppMuc.history,
							      5 * 1000);
						}
						else {
							// without password
							muc.join(entity.getNick(), null, XmppMuc.history, 
									5 * 1000);
							KFSLog.d(entity.getMucjid() + " is NOT PasswordProtected, nick:" +  entity.getNick());

							try {
								// Only joins without a password are followed by a one-second
								// pause. An interrupt just ends the pause early.
								Thread.sleep(1 * 1000);
							} catch (InterruptedException e) {

							}
						}
					} catch (XMPPException e) {
						e.printStackTrace();
						
						if (XmppMuc.settings.debugLog) {
							KFSLog.d("rejoinRooms: leaving " + muc.getRoom()
							      + " because of XMMPException" + e);
						}

						// A join error while still authenticated removes the room for good. If the
						// connection is gone, the whole pass ends and the room is kept.
						if (XmppMuc.connection.isAuthenticated()) {
							this.muc.removeRoom(muc);
							continue;
						}
						return;
					}
					
					// Only rooms that joined without error are recorded.
					XmppMuc.joinedRooms.put(entity.getMucjid(), muc);
				}
				else
				{
					KFSLog.d("info is not null");
				}		
			}
		}
	}
}
