/*
 * Stand-in for the chat SDK's MucDbHelper (com.zaltetro.lib.db), outside code that cannot be had:
 * the rooms the SDK keeps, each under its room id with its JID, in SQLite.
 */
package com.zaltetro.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MucDbHelper extends SQLiteOpenHelper {
	private static MucDbHelper instance;

	private MucDbHelper(Context context) {
		super(context, "kf_muc.db", null, 1);
	}

	public static synchronized MucDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MucDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE rooms(room TEXT PRIMARY KEY, jid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deleteRoom(String room) {
		getWritableDatabase().delete("rooms", "room=?", new String[] { room });
	}

	/** The JID kept for the room, or null when it is not kept. */
	public String getRoomJid(String room) {
		Cursor c = getReadableDatabase().rawQuery("SELECT jid FROM rooms WHERE room=?", new String[] { room });
		String jid = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return jid;
	}
}
