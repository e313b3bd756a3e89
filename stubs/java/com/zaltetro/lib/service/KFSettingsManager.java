/*
 * Stand-in for the chat SDK's KFSettingsManager (com.zaltetro.lib.service), outside code that
 * cannot be had: the chat account, kept in preferences. The first call hands the SDK the
 * application context that its other parts use.
 */
package com.zaltetro.lib.service;

import android.content.Context;
import android.content.SharedPreferences;

public class KFSettingsManager {
	private static KFSettingsManager instance;
	static Context context;
	private final SharedPreferences shp;
	public boolean debugLog = false;

	private KFSettingsManager(Context context) {
		shp = context.getSharedPreferences("kf_settings", Context.MODE_PRIVATE);
	}

	public static synchronized KFSettingsManager getSettingsManager(Context context) {
		if (instance == null) {
			KFSettingsManager.context = context.getApplicationContext();
			instance = new KFSettingsManager(KFSettingsManager.context);
		}
		return instance;
	}

	public String getUsername() {
		return shp.getString("username", null);
	}

	public void setUsername(String username) {
		shp.edit().putString("username", username).commit();
	}

	public String getPassword() {
		return shp.getString("password", null);
	}

	public void setPassword(String password) {
		shp.edit().putString("password", password).commit();
	}
}
