/*
 * Reports whether the device has a usable network and honors a Settings flag that limits use to
 * Wi-Fi. The ConnectivityManager and Settings are obtained once in the constructor.
 */
package com.draveza.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briberix.wayou.utils.Settings;

public class NetworkManager {

	private ConnectivityManager cm = null;
	private Settings settings;

	public NetworkManager(Context context) {
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		settings = new Settings(context);
	}

	public boolean isNetworkAvailable() {
		// With the Wi-Fi-only setting, only the Wi-Fi state counts, compared by its enum name
		// "CONNECTED", and mobile data is ignored.
		if (settings.readOnlyWifi()) { // 只wifi
			return "CONNECTED".equalsIgnoreCase(this.getWIFIState());
		} else {
			if (cm != null) {
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {
					// Otherwise one network of any type in CONNECTED state is enough.
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}

			}
		}
		return false;
	}

	public String getMobileState() {
		// getNetworkInfo returns null on a device without that network type, and this line then
		// throws.
		NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState();
		return mobile.toString();
	}

	public String getWIFIState() {
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		return wifi.toString();
	}
}
