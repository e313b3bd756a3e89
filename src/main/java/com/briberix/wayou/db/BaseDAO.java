package com.briberix.wayou.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Gives each DAO the app's database, opened through DBHelper.
 */
public class BaseDAO {

	protected SQLiteDatabase db;

	public BaseDAO(Context ctx) {
		db = new DBHelper(ctx).getWritableDatabase();
	}
}
