/*
 * Stand-in for the chat SDK's KFConversationHelper (com.zaltetro.lib.db), outside code that
 * cannot be had: the messages of each conversation, in SQLite.
 */
package com.zaltetro.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KFConversationHelper extends SQLiteOpenHelper {
	private static KFConversationHelper instance;

	private KFConversationHelper(Context context) {
		super(context, "kf_conversations.db", null, 1);
	}

	public static synchronized KFConversationHelper getConversationHelper(Context context) {
		if (instance == null) {
			instance = new KFConversationHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE messages(jid TEXT, sender TEXT, body TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deleteConversation(String jid) {
		getWritableDatabase().delete("messages", "jid=?", new String[] { jid });
	}
}
