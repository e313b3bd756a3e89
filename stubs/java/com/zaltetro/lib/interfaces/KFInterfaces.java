/*
 * Stand-in for the chat SDK's KFInterfaces (com.zaltetro.lib.interfaces), outside code that cannot
 * be had: the visitor's login to the support chat.
 */
package com.zaltetro.lib.interfaces;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltetro.lib.service.KFSettingsManager;

public class KFInterfaces {

	/**
	 * Logs the app's visitor in with its saved account, or with one registered for this device
	 * (named by its ANDROID_ID) when none is saved.
	 */
	public static void visitorLogin(final Context context) {
		final KFSettingsManager settings = KFSettingsManager.getSettingsManager(context);
		new Thread() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(settings.getUsername())) {
					String user = Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					int result = KFIMInterfaces.register(user, user);
					if (result != 1 && result != -400003) {
						return;
					}
					settings.setUsername(user);
					settings.setPassword(user);
				}
				KFIMInterfaces.login(settings.getUsername(), settings.getPassword(), context);
			}
		}.start();
	}
}
