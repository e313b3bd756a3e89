/*
 * Reads and writes three values in the private "settings" preferences: a memo-check string, an
 * only-Wi-Fi flag and a version-check date string. Each write is committed synchronously before it
 * returns.
 */
package com.briberix.wayou.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

	private static final String PREFS_NAME = "settings";
	private static final String MEMO_CHECK = "mo_ck";
	private static final String ONLY_WIFI = "oy_wi";
	private static final String VERSION_CHECK_DATE = "vn_ck_de";

	private SharedPreferences shp;

	public Settings(Context context) {
		this.shp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public synchronized void writeMemoCheck(String pos) {
		SharedPreferences.Editor editor = shp.edit();
		editor.putString(MEMO_CHECK, pos);
		editor.commit();
		// Editor.clear only marks removals for a later commit; none follows, so the saved values
		// are untouched.
		editor.clear();
	}

	public String readMemoCheck() {
		// Null until a value has been written.
		return shp.getString(MEMO_CHECK, null);
	}

	public synchronized void writeOnlyWifi(boolean bool) {
		SharedPreferences.Editor editor = shp.edit();
		editor.putBoolean(ONLY_WIFI, bool);
		editor.commit();
		editor.clear();
	}

	public boolean readOnlyWifi() {
		// Defaults to true when the flag has never been written.
		return shp.getBoolean(ONLY_WIFI, true);
	}

	public String readVersionDate() {
		return shp.getString(VERSION_CHECK_DATE, null);
	}

	public void writeVersionDate(String date) {
		SharedPreferences.Editor editor = shp.edit();
		editor.putString(VERSION_CHECK_DATE, date);
		editor.commit();
		editor.clear();
	}

}
