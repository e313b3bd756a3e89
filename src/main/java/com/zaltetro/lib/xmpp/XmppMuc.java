package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.db.ChatGroupDbHelper;
import com.zaltetro.lib.db.KFConversationHelper;
import com.zaltetro.lib.db.MucDbHelper;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.entity.KFChatGroupsEntity;
import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.utils.KFTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;

/**
 * Keeps all MUC state in static fields shared by every caller. The constructor, run once through
 * getInstance, fills context, settings, dbHelper and history, and the connection listener sets
 * connection and mucServer.
 */
public class XmppMuc {
	
	private static XmppMuc instance = null;
	
	private static MucDbHelper dbHelper;
	/**
	 * Maps the full room JID (room name plus APP_AT_MUC_DOMAIN) to its MultiUserChat. It is
	 * emptied on every new connection.
	 */
	static Map joinedRooms = new HashMap();
	static Set roomIds = new HashSet();
	static String mucServer;
	static XMPPConnection connection;
	static DiscussionHistory history;
	static Context context;
	
	
    static KFSettingsManager settings;

    public static final int MODE_SMS = 1;
    public static final int MODE_SHELL = 2;
    
    /**
     * Room ids are this prefix, then a number, then "_". parseRoomId skips exactly
     * roomPrefixLength characters past the prefix.
     */
    private final static String roomPrefix = KFTools.APP_NAME + "_";
    private final static int roomPrefixLength = roomPrefix.length(); 
    
	private XmppMuc(Context context)
	{
		this.context = context;
		settings = KFSettingsManager.getSettingsManager(context);
		this.dbHelper = MucDbHelper.getInstance(context);

		// Zero max chars asks rooms for no backlog, so old messages are not delivered again when
		// rooms are rejoined after a reconnect.
		history = new DiscussionHistory();
	    history.setMaxChars(0);
	}
	
	/**
	 * Not synchronized. The context from the first call is kept, and contexts passed later are
	 * ignored.
	 */
	public static XmppMuc getInstance(Context context)
	{
		if(instance == null)
			instance = new XmppMuc(context);
		
		return instance;
	}
	
	public void registerListener(KFXmppManager xmppManager) {
		
		// listen for new Connections
		xmppManager.registerConnectionChangeListener(new NewConnectionListener());
	}
	
	//初始化MUC列表
	public void init(String mucServer){
		// Does nothing without an authenticated connection. Discovered items are only printed; the
		// list is dropped on return.
		if(connection == null || !connection.isAuthenticated())
			return;
        List<DiscoverItems.Item> mMucServiceList = new ArrayList<DiscoverItems.Item>();
        ServiceDiscoveryManager mdiscoveryManager = ServiceDiscoveryManager.getInstanceFor(connection);
		try {
			DiscoverItems dis = mdiscoveryManager.discoverItems(mucServer);
			Iterator<DiscoverItems.Item> it = dis.getItems();
			while(it.hasNext()){
				DiscoverItems.Item item = it.next();
				System.out.println(item.getEntityID());
				System.out.println(item.getName());
				mMucServiceList.add(item);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}

	}
	
    public void initHostRoom() {
	   	if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return ;
	    }
	   	String service = KFTools.APP_MUC_DOMAIN;
		try {
			Collection<HostedRoom> rooms = MultiUserChat.getHostedRooms(connection,service);
			for (HostedRoom entry : rooms) {
				KFSLog.d("名字：" + entry.getName() + " - ID:" + entry.getJid());
			}
		} catch (Exception e) {
          e.printStackTrace();
		}
	   
   }

	/**
	 * Returns null when the room query throws XMPPException. The rejoin loop treats null as "skip
	 * this room".
	 */
	public static RoomInfo getRoomInfo(String room) {
		RoomInfo info = null;
		try {
			info = MultiUserChat.getRoomInfo(connection, room);
		} catch (XMPPException e) {
			return info;
		}

		return info;
	}
	
	/**
	 * Returns null, not an empty list, when offline. The two entity list methods below return an
	 * empty list instead.
	 */
	public static List getJoinedRooms(String username) {
		List<String> list = null;
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return list;
	    }
		
		list = new ArrayList<String>();
		
		Iterator<String> i = MultiUserChat.getJoinedRooms(connection, username + "@im-host.example/android");
		while (i.hasNext()) {
			String room = i.next();
			KFSLog.d(username+":"+room);
			list.add(room);
		}
		return list;
	}
	
	public static List getMyJoinedRoomsEntity() {
		List<KFChatGroupsEntity> list = null;
		
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	list = new ArrayList<KFChatGroupsEntity>();
	    	return list;
	    }
		
		Iterator<String> i = MultiUserChat.getJoinedRooms(connection, settings.getUsername() + KFTools.DOMAIN);

		list = new ArrayList<KFChatGroupsEntity>();

		while (i.hasNext()) {
			String room = i.next();
			KFSLog.d(room);
			
			list.add(new KFChatGroupsEntity(room));
		}
		return list;
	}
	
	/**
	 * If discovery throws partway, the rooms added before the exception are still returned.
	 */
	public static List getALLChatRooms()
	{
		List<KFChatGroupsEntity> list = null;
		
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	list = new ArrayList<KFChatGroupsEntity>();
	    	return list;
	    }
		
        try {

        	String service = KFTools.APP_MUC_DOMAIN;
            
        	list = new ArrayList<KFChatGroupsEntity>();
        	
            Collection<HostedRoom> rooms = MultiUserChat.getHostedRooms(connection,service);
			for (HostedRoom entry : rooms) {
				KFSLog.d("名字：" + entry.getName() + " - ID:" + entry.getJid());
				
				list.add(new KFChatGroupsEntity(entry.getJid(), entry.getName()));
			}
        } catch (Exception e) {
          e.printStackTrace();
        }
        
        return list;
	}

	// 加入会议室
	public static void joinRoom(String roomname) {
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return ;
	    }
			
		// user name as nick
		String room = roomname + KFTools.APP_AT_MUC_DOMAIN;
		
		// roomname must be the bare name, because the MUC domain was appended above. A full JID
		// would get the domain twice.
		MultiUserChat muc = new MultiUserChat(connection, room);
		try {
			muc.join(settings.getUsername());
		} catch (Exception e) {
			e.printStackTrace();
			// On failure this overload returns before recording the room in joinedRooms.
			return;
		}

		joinedRooms.put(room, muc);
	}
	
	// 加入会议室
	public static void joinRoom(String roomname, String password) {
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return ;
	    }

		// user name as nick
		String room = roomname + KFTools.APP_AT_MUC_DOMAIN;
		
		MultiUserChat muc = new MultiUserChat(connection, room);
		try {
			muc.join(settings.getUsername(), password);
		} catch (Exception e) {
			e.printStackTrace();
			// A refused join is not recorded.
			return;
		}

		joinedRooms.put(room, muc);
	}
	
	// 加入会议室
	public static void joinRoom(String roomname, String password, int maxHistoryStanzas) {
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return ;
	    }

		// user name as nick
		String room = roomname + KFTools.APP_AT_MUC_DOMAIN;
		
		MultiUserChat muc = new MultiUserChat(connection, room);
		
		// This local history hides the static one, so maxHistoryStanzas applies to this join only.
		DiscussionHistory history = new DiscussionHistory();
	    history.setMaxStanzas(maxHistoryStanzas);
		try {
			// Uses Smack's default reply timeout, unlike the fixed 5 seconds used when rejoining.
			muc.join(settings.getUsername(), password, history,
                    SmackConfiguration.getPacketReplyTimeout());
		} catch (Exception e) {
			e.printStackTrace();
			// A refused join is not recorded.
			return;
		}

		joinedRooms.put(room, muc);
	}

	// 退出会议室
	public static void leaveRoom(String roomname) {
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return ;
	    }

		final String room = roomname + KFTools.APP_AT_MUC_DOMAIN;
		
		// Only rooms joined through this class on the current connection are found. Any other room
		// is just logged as not found, and its local data stays.
		MultiUserChat muc = (MultiUserChat) joinedRooms.get(room);
		
		if(muc != null) {
			KFSLog.d("will leave:" + roomname);
			
			// After leaving, the room's conversation and group entry are deleted, so the rejoin
			// pass on the next connection no longer sees it.
			muc.leave();
			joinedRooms.remove(room);
			
			//清除聊天内容
			KFConversationHelper.getConversationHelper(context).deleteConversation(room);
			
			//清除群组列表群名片
			ChatGroupDbHelper.getInstance(context).deleteGroup(room);
			
		} else {
			KFSLog.d("not found:" + roomname);
		}
	}
	
	/**
	 * Occupant JIDs look like room@service/nick, so the text after the first "/" is the nickname.
	 * There is no connection check here. Only a joined room knows its occupants.
	 */
	public ArrayList getAllMember(String roomname)
	{
		ArrayList list = new ArrayList();
		
		String room = roomname + KFTools.APP_AT_MUC_DOMAIN;
		MultiUserChat mMultiUserChat = joinedRooms.containsKey(room) ? (MultiUserChat) joinedRooms.get(room)
				: new MultiUserChat(connection, room);
		
		Iterator it = mMultiUserChat.getOccupants();
		while(it.hasNext())
		{
			String user = (String) it.next();
			list.add(user.substring(user.indexOf("/")+1));
		}
		
		return list;
	}

	/**
	 * Returns true only when the room was created and configured here. An existing room is joined
	 * instead, and the call still returns false.
	 */
	public boolean createReservedRoom(String roomname){
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return false;
	    }
		// user name as nick
		final String room = roomname + KFTools.APP_AT_MUC_DOMAIN;
		
		MultiUserChat muc = new MultiUserChat(connection, room);
		try{
			// create and join with settings
			muc.create(settings.getUsername());
			// configure like default
			Form form = muc.getConfigurationForm().createAnswerForm();
			// A key the server's form lacks makes setAnswer throw, which ends in the generic
			// failure branch below.
			form.setAnswer("muc#roomconfig_roomname",roomname);
			form.setAnswer("muc#roomconfig_roomdesc","room description");
			form.setAnswer("muc#roomconfig_enablelogging", true);
			form.setAnswer("muc#roomconfig_changesubject", true);
			form.setAnswer("muc#roomconfig_allowinvites", true);
			form.setAnswer("muc#roomconfig_allowvisitorstatus", true);
			form.setAnswer("muc#roomconfig_allowvisitornickchange", true);
			form.setAnswer("muc#roomconfig_allowvoicerequests", true);
			// 1800 seconds is 30 minutes between voice requests.
			form.setAnswer("muc#roomconfig_voicerequestmininterval", 1800);	
			form.setAnswer("allow_private_messages", true);
			form.setAnswer("allow_query_users", true);
			form.setAnswer("muc#roomconfig_publicroom", true);
			form.setAnswer("muc#roomconfig_persistentroom", true);
			form.setAnswer("public_list", true);
			form.setAnswer("muc#roomconfig_moderatedroom", true);
			form.setAnswer("muc#roomconfig_membersonly", false);
			form.setAnswer("muc#roomconfig_passwordprotectedroom", false);
			form.setAnswer("muc#roomconfig_roomsecret", "ROOM_SECRET_PLACEHOLDER");
			muc.sendConfigurationForm(form);
			
		}catch(Exception e){
			e.printStackTrace();
			// Matches Smack's exact exception text for a room that already exists. Any other
			// message counts as a plain failure.
			if("Creation failed - Missing acknowledge of room creation.".equals(e.getMessage())){
				KFMainService.displayToast("此聊天室已经存在,请重新输入",null,false);
				KFMainService.displayToast("创建群组失败：群组已经存在,正在加入此群组",null,false);
				joinRoom(roomname);//加入这个已存在的群组
			}else{
				KFMainService.displayToast("创建群组失败",null,false);
			}
			
			return false;
		}
		KFMainService.displayToast("创建群组成功",null,false);
		// Joins with the stored username, which records the room in joinedRooms.
		joinRoom(roomname);
		
		return true;
	}
	
	//创建临时聊天室。
	//如果要创建固定的聊天室，请使用createReservedRoom(roomname)方法。
	public void createInstantRoom(String roomname, String nick)
	{
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return ;
	    }
		final String room = roomname + KFTools.APP_AT_MUC_DOMAIN;
			
			MultiUserChat muc = new MultiUserChat(connection, room);
			try {
				muc.create(nick);

				// An empty submit form accepts the server defaults, which unlocks the new room as
				// an instant room.
				Form form = new Form("submit");
				muc.sendConfigurationForm(form);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	//邀请用户
	public void inviteUser(String roomname, String user, String reason)
	{
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return ;
	    }

		// user is a bare name, and DOMAIN is appended to form the invitee JID.
		final String invited_user = user + KFTools.DOMAIN;
		final String room = roomname + KFTools.APP_AT_MUC_DOMAIN;
		
		// 创建多人聊天对象
		MultiUserChat muc = new MultiUserChat(connection, room);

		// Declined invitations are only logged.
		InvitationRejectionListener invitationListener = new InvitationRejectionListener() {
			public void invitationDeclined(String invitee, String reason) {
				KFSLog.d("Used " + invitee + " refuses to join a meeting");
				KFSLog.d("拒绝者说：" + reason);
			}
		};
		
		muc.addInvitationRejectionListener(invitationListener);
		
		// 邀请加入会议室
		muc.invite(invited_user, reason);
	}
	
	//邀请用户
	public void inviteUser(String roomname, String nickname, String user, String reason)
	{
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return ;
	    }

		final String invited_user = user + KFTools.DOMAIN;
		final String room = roomname + KFTools.APP_AT_MUC_DOMAIN;
		
		// 创建多人聊天对象
		MultiUserChat muc = new MultiUserChat(connection, room);
		
		try {
			// A failed join is logged, and the invitation is still sent.
			muc.join(nickname);
		} catch (Exception e) {
			e.printStackTrace();
		}

		InvitationRejectionListener invitationListener = new InvitationRejectionListener() {
			public void invitationDeclined(String invitee, String reason) {
				KFSLog.d("Used " + invitee + " refuses to join a meeting");
				KFSLog.d("拒绝者说：" + reason);
			}
		};
		
		muc.addInvitationRejectionListener(invitationListener);
		
		// 邀请加入会议室
		muc.invite(invited_user, reason);
	}
	
    /**
     * Check MultiUserChat support for the given user.
     * 
     * @return true if multi user chats supported, false otherwise.
     */
    public boolean isMUCSupported(String username)
    {
        // Support is checked against a fixed full JID built from username.
        return MultiUserChat.isServiceEnabled(connection, username + "@im-host.example/android");
    }
	
	/**
	 * Called by the rejoin loop for a room that failed to join. It deletes the stored room, leaves
	 * the room if still joined, and then drops it from the in-memory sets.
	 */
	final void removeRoom(MultiUserChat muc) {
		this.dbHelper.deleteRoom(muc.getRoom());

		if (muc.isJoined()) {
			muc.leave();
		}

		// remove room from join room map
		if (joinedRooms.size() > 0) {
			// muc.getRoom() must contain roomPrefix followed later by "_", or parseRoomId throws.
			Integer id = parseRoomId(muc.getRoom());
			String name = this.dbHelper.getRoomJid(muc.getRoom());
			
			roomIds.remove(id);
			joinedRooms.remove(name);
		}
	}
	
	// room ids look like <prefix><number>_...
	private Integer parseRoomId(String roomId) {
		// For "<roomPrefix>42_lobby@..." the text between the prefix and the next "_" is "42",
		// giving 42. Non-digits there throw NumberFormatException, and a missing "_" makes
		// substring throw.
		final int nameStartIdx = roomId.indexOf(roomPrefix) + roomPrefixLength;
		final int nameEndIdx = roomId.indexOf("_", nameStartIdx);
		return Integer.valueOf(roomId.substring(nameStartIdx, nameEndIdx));
	}

	/**
	 * Replies are ignored by the empty listener; only this one message is sent.
	 */
	public void startPrivateChatWith(String roomjid, String username, String message) {
		
		if(connection == null || !connection.isAuthenticated())
	    {
	    	KFMainService.displayToast("请检查网络连接",null,false);
	    	return ;
	    }
		
		MultiUserChat muc = new MultiUserChat(connection, roomjid);
		
		Chat newChat = muc.createPrivateChat(username, new MessageListener(){

            public void processMessage(Chat chat, Message message) {
            }
			
		});
		
		try {
			newChat.sendMessage(message);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when the JID's server part equals APP_MUC_DOMAIN, as it does for room JIDs.
	 */
	public static boolean isMUCRoom(String username) {
		return StringUtils.parseServer(username).equals(KFTools.APP_MUC_DOMAIN);
	}

	/**
	 * The listener that registerListener installs. It sets the shared connection that every XmppMuc
	 * method checks before acting.
	 */
	private class NewConnectionListener extends XmppConnectionChangeListener {
		
		@Override
		public void newConnection(XMPPConnection connection) {
			XmppMuc.connection = connection;
			
			// Rooms held here belong to the previous connection, so both collections are emptied
			// before rejoining.
			roomIds.clear();
			joinedRooms.clear();

			// rejoin the rooms in a separate thread
			Runnable r = new RejoinRoomsRunnable();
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
                	mucServer = mucServers.iterator().next();
                	KFSLog.d("mMucServer:" + mucServer);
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

	/**
	 * After a reconnect, rejoins every group stored in ChatGroupDbHelper, using each entry's nick and,
	 * if needed, its password.
	 */
	private class RejoinRoomsRunnable implements Runnable {
		@Override
		public void run() {
			rejoinRooms();
		}

		private void rejoinRooms() {

			ArrayList<KFChatGroupsEntity> mucList = ChatGroupDbHelper.getInstance(context).getGroups();
		
			if(mucList != null) {
			
				KFSLog.d("mucList.size():" + mucList.size());
			
				for(int i = 0; i < mucList.size(); i++)
				{	
					// Stops once the connection is lost, which leaves the remaining rooms for the next
					// connection.
					if(!connection.isAuthenticated())
						break;
				
					KFChatGroupsEntity entity = mucList.get(i);
				
					KFSLog.d("mucjid:" + entity.getMucjid() + " nick:" + entity.getNick());

					// A null RoomInfo means the query failed. The room is then skipped, and its stored
					// entry stays.
					RoomInfo info = getRoomInfo(entity.getMucjid());
				
					if(info != null)
					{
						KFSLog.d("info is not null:" + info.toString());
					
						MultiUserChat muc = new MultiUserChat(
								connection, entity.getMucjid());

						try {
							// Each join waits at most 5 seconds for a reply, and the static history
							// asks for no backlog.
							if (info.isPasswordProtected()) {
								KFSLog.d(entity.getMucjid() + " isPasswordProtected");
								// with password protection
								muc.join(entity.getNick(), entity.getPassword(),
								      history,
								      5 * 1000);
							}
							else {
								// without password
								muc.join(entity.getNick(), null, history, 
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
						
							if (settings.debugLog) {
								KFSLog.d("rejoinRooms: leaving " + muc.getRoom()
								      + " because of XMMPException" + e);
							}

							// A join error while still authenticated removes the room for good. If the
							// connection is gone, the whole pass ends and the room is kept.
							if (connection.isAuthenticated()) {
								removeRoom(muc);
								continue;
							}
							return;
						}
					
						// Only rooms that joined without error are recorded.
						joinedRooms.put(entity.getMucjid(), muc);
					}
					else
					{
						KFSLog.d("info is null");
					}		
				}
			}
		}
	}
}
