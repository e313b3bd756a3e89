package com.zaltetro.lib.xmpp;

import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briberix.wayou.TestSupport;
import com.zaltetro.lib.db.ChatGroupDbHelper;
import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.ui.entity.KFChatGroupsEntity;
import com.zaltetro.lib.utils.KFTools;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat library on the SDK's connection, user "me", with a second user, "other", on a
 * connection of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppTest {

	private final String me = "me" + System.nanoTime();
	private final String other = "other" + System.nanoTime();
	private XMPPConnection otherConnection;

	@Before
	public void setUp() throws Exception {
		TestSupport.device();
		KFSettingsManager.getSettingsManager(TestSupport.app());
		assertEquals(1, KFIMInterfaces.register(me, me));
		login();
		otherConnection = connect(other);
	}

	@After
	public void tearDown() {
		otherConnection.disconnect();
	}

	private void login() {
		login(me);
	}

	/** Logs the user in on a new connection and waits for the SDK's broadcast of it. */
	private static void login(String user) {
		final List<Integer> states = new ArrayList<Integer>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra("new_state", 0));
			}
		};
		TestSupport.app().registerReceiver(receiver, new IntentFilter("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED"));
		KFIMInterfaces.login(user, user, TestSupport.app());
		waitUntil("the login", () -> states.contains(3));
		TestSupport.app().unregisterReceiver(receiver);
	}

	private static XMPPConnection connect(String user) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("kf.xmpp.host"),
				Integer.parseInt(System.getProperty("kf.xmpp.port")), "im-host.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		new AccountManager(connection).createAccount(user, user);
		connection.login(user, user, "android");
		return connection;
	}

	/** How many are in the room, as the server tells the other user. */
	private int occupants(String room) {
		try {
			return MultiUserChat.getRoomInfo(otherConnection, room).getOccupantsCount();
		} catch (XMPPException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aReservedRoomIsCreatedJoinedListedSharedAndLeft() throws Exception {
		String name = "wayou_" + System.nanoTime() + "_trip";
		String room = name + KFTools.APP_AT_MUC_DOMAIN;
		final List<String> invitations = new ArrayList<String>();
		MultiUserChat.addInvitationListener(otherConnection, (conn, r, inviter, reason, password, message) -> invitations.add(r + " " + reason));

		XmppMuc muc = XmppMuc.getInstance(TestSupport.app());
		assertTrue(muc.createReservedRoom(name));
		assertTrue(XmppMuc.joinedRooms.containsKey(room));
		assertEquals(1, occupants(room));
		assertEquals(List.of(me), muc.getAllMember(name));
		boolean listed = false;
		for (Object entity : XmppMuc.getALLChatRooms()) {
			listed |= room.equals(((KFChatGroupsEntity) entity).getMucjid());
		}
		assertTrue(listed);

		muc.inviteUser(name, other, "一起去东京");
		waitUntil("the invitation", () -> invitations.contains(room + " 一起去东京"));

		XmppMuc.leaveRoom(name);
		waitUntil("me to leave", () -> occupants(room) == 0);
	}

	@Test
	public void anotherUserJoinsAReservedRoomByItsName() throws Exception {
		String name = "wayou_" + System.nanoTime() + "_tour";
		String room = name + KFTools.APP_AT_MUC_DOMAIN;
		assertTrue(XmppMuc.getInstance(TestSupport.app()).createReservedRoom(name));
		String third = "third" + System.nanoTime();
		assertEquals(1, KFIMInterfaces.register(third, third));
		login(third);
		waitUntil("me to be gone with my connection", () -> occupants(room) == 0);
		XmppMuc.joinRoom(name);
		assertEquals(1, occupants(room));
	}

	@Test
	public void aRefusedJoinIsNotRecorded() throws Exception {
		String name = "wayou_" + System.nanoTime() + "_taken";
		String room = name + KFTools.APP_AT_MUC_DOMAIN;
		new MultiUserChat(otherConnection, room).join(me);
		XmppMuc.joinRoom(name, null);
		assertFalse(XmppMuc.joinedRooms.containsKey(room));
		XmppMuc.joinRoom(name, null, 5);
		assertFalse(XmppMuc.joinedRooms.containsKey(room));
	}

	@Test
	public void theRoomsAUserIsInAreListed() throws Exception {
		XmppMuc muc = XmppMuc.getInstance(TestSupport.app());
		String first = "wayou_" + System.nanoTime() + "_east";
		String second = "wayou_" + System.nanoTime() + "_west";
		assertTrue(muc.createReservedRoom(first));
		assertTrue(muc.createReservedRoom(second));
		Set<String> rooms = new HashSet<String>();
		for (Object entity : XmppMuc.getMyJoinedRoomsEntity()) {
			rooms.add(((KFChatGroupsEntity) entity).getMucjid());
		}
		assertEquals(Set.of(first + KFTools.APP_AT_MUC_DOMAIN, second + KFTools.APP_AT_MUC_DOMAIN), rooms);
	}

	@Test
	public void anInstantRoomIsJoinedAndCarriesPrivateMessages() throws Exception {
		String name = "wayou_" + System.nanoTime() + "_talk";
		String room = name + KFTools.APP_AT_MUC_DOMAIN;
		XmppMuc muc = XmppMuc.getInstance(TestSupport.app());
		muc.createInstantRoom(name, me);
		XmppMuc.joinRoom(name, null, 5);
		assertTrue(XmppMuc.joinedRooms.containsKey(room));
		new MultiUserChat(otherConnection, room).join(other);
		assertEquals(List.of(room), XmppMuc.getJoinedRooms(other));

		final List<String> received = new ArrayList<String>();
		otherConnection.addPacketListener(packet -> received.add(packet.getFrom() + " " + ((Message) packet).getBody()),
				new MessageTypeFilter(Message.Type.chat));
		muc.startPrivateChatWith(room, room + "/" + other, "明天几点出发？");
		waitUntil("the private message", () -> received.contains(room + "/" + me + " 明天几点出发？"));
	}

	@Test
	public void theStoredGroupsAreRejoinedOnANewConnection() throws Exception {
		String name = "wayou_" + System.nanoTime() + "_club";
		String room = name + KFTools.APP_AT_MUC_DOMAIN;
		assertTrue(XmppMuc.getInstance(TestSupport.app()).createReservedRoom(name));
		ContentValues group = new ContentValues();
		group.put("mucjid", room);
		group.put("name", name);
		group.put("nick", me);
		ChatGroupDbHelper.getInstance(TestSupport.app()).getWritableDatabase().insert("groups", null, group);

		login();
		waitUntil("the rejoin", () -> XmppMuc.joinedRooms.containsKey(room));
		assertEquals(1, occupants(room));
	}

	@Test
	public void ownAndOthersCardsAreReadAndWritten() throws Exception {
		final List<Boolean> results = new ArrayList<Boolean>();
		TestSupport.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getBooleanExtra("result", false));
			}
		}, new IntentFilter("com.zaltetro.lib.action.im.SET_VCARD_FIELD_RESULT"));
		XmppVCard.setNickname("小游");
		XmppVCard.setSignature("说走就走");
		waitUntil("the results", () -> results.size() == 2);
		assertEquals(List.of(true, true), results);
		login();
		assertEquals("小游", XmppVCard.getNickname());
		assertEquals("说走就走", XmppVCard.getSignature());

		byte[] avatar = new byte[60 * 1024];
		new Random(7).nextBytes(avatar);
		File file = File.createTempFile("avatar", ".png");
		file.deleteOnExit();
		Files.write(file.toPath(), avatar);
		XmppVCard.setAvatar(file.getAbsolutePath());
		login();
		assertArrayEquals(avatar, Files.readAllBytes(new File(XmppVCard.getAvatarPath()).toPath()));

		VCard card = new VCard();
		card.setField("COMPANY", "哇游旅行社");
		card.setField("JOB", "导游");
		card.setAvatar(avatar);
		card.save(otherConnection);
		assertEquals("哇游旅行社", XmppVCard.getOtherCompany(other));
		assertEquals("导游", XmppVCard.getOtherJob(other));
		assertArrayEquals(avatar, Files.readAllBytes(new File(XmppVCard.getOthersAvatarPath(other)).toPath()));
	}
}
