/*
 * Creates the local SQLite database wayou.db at schema version 1 with the Destination and Card
 * tables that CityDAO and CardDAO use. Each table puts an auto-increment _id first, which the DAOs
 * skip when they read columns by index.
 */
package com.briberix.wayou.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context ctx) {
		// Raising the version number here makes the platform call onUpgrade on existing installs.
		super(ctx, "wayou.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createCityTableSql = "CREATE TABLE Destination(_id integer primary key autoincrement, cityId integer, cityTitle varchar(40), cityUrl varchar(100))";
		db.execSQL(createCityTableSql);

		String createCardTableSql = "CREATE TABLE Card(_id integer primary key autoincrement, cardId integer, cityId integer, cardTitle varchar(40),"
				+ "cardDesc varchar(1024), cardUrl varchar(100), price varchar(100))";
		db.execSQL(createCardTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops both tables and recreates them through onCreate, so every stored
		// destination and card is lost.
		String dropCityTableSql = "DROP TABLE Destination";
		db.execSQL(dropCityTableSql);

		String dropCardTableSql = "DROP TABLE Card";
		db.execSQL(dropCardTableSql);

		onCreate(db);
	}

}
