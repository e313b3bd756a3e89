/*
 * Stand-in for the chat SDK's KFMainService (com.zaltetro.lib.service), outside code that cannot
 * be had: only its toasts, shown on the main thread.
 */
package com.zaltetro.lib.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class KFMainService {
	public static void displayToast(final String text, String title, final boolean longToast) {
		final Context context = KFSettingsManager.context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
}
