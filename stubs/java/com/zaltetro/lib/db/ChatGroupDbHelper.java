/*
 * Stand-in for the chat SDK's ChatGroupDbHelper (com.zaltetro.lib.db), outside code that cannot
 * be had: the group chats the user belongs to, with the nick and password used in each, in
 * SQLite.
 */
package com.zaltetro.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltetro.lib.ui.entity.KFChatGroupsEntity;

import java.util.ArrayList;

public class ChatGroupDbHelper extends SQLiteOpenHelper {
	private static ChatGroupDbHelper instance;

	private ChatGroupDbHelper(Context context) {
		super(context, "kf_groups.db", null, 1);
	}

	public static synchronized ChatGroupDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ChatGroupDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE groups(mucjid TEXT PRIMARY KEY, name TEXT, nick TEXT, password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<KFChatGroupsEntity> getGroups() {
		ArrayList<KFChatGroupsEntity> groups = new ArrayList<KFChatGroupsEntity>();
		Cursor c = getReadableDatabase().rawQuery("SELECT mucjid, name, nick, password FROM groups", null);
		while (c.moveToNext()) {
			groups.add(new KFChatGroupsEntity(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
		}
		c.close();
		return groups;
	}

	public void deleteGroup(String mucjid) {
		getWritableDatabase().delete("groups", "mucjid=?", new String[] { mucjid });
	}
}
