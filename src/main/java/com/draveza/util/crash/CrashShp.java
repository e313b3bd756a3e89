/*
 * Keeps a JSON array of crash reports as one string under "crash_info" in the private
 * "crash_collection" preferences; each method reopens those preferences, and writes use commit,
 * which is synchronous.
 */
package com.draveza.util.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashShp {

	private Context context;
	private static final String CRASH_COLLECTION = "crash_collection";
	private static final String ERROR_INFO = "crash_info";
	private SharedPreferences shp;

	public CrashShp(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Reads the stored array, or starts a new one when nothing is stored, appends errorObj and
	 * saves the whole array; a stored string that isn't a JSON array makes this throw.
	 */
	public void writeError(JSONObject errorObj) throws Exception{
		shp = context.getSharedPreferences(CRASH_COLLECTION, Context.MODE_PRIVATE);
		String oldError = shp.getString(ERROR_INFO, null);
		JSONArray array;
		if (!TextUtils.isEmpty(oldError)) {
			array = new JSONArray(oldError);
		} else {
			array = new JSONArray();
		}

		array.put(errorObj);
		SharedPreferences.Editor editor = shp.edit();
		editor.putString(ERROR_INFO, array.toString());
		editor.commit();
		editor.clear();
	}

	/**
	 * Returns null when no reports are stored.
	 */
	public String readError() {
		shp = context.getSharedPreferences(CRASH_COLLECTION, Context.MODE_PRIVATE);
		return shp.getString(ERROR_INFO, null);
	}

	public void removeError() {
		shp = context.getSharedPreferences(CRASH_COLLECTION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shp.edit();
		editor.remove(ERROR_INFO);
		editor.commit();
	}
}
