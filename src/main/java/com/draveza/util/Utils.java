/*
 * Static helpers for the UI and the device: a single Toast that each call replaces, a device
 * identifier, the storage state, a ratio turned into degrees, soft keyboard control, going to the
 * home screen, and reading manifest meta-data.
 */
package com.draveza.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
	/**
	 * Held statically so that each showToast cancels the previous toast instead of queueing behind
	 * it.
	 */
	static Toast toast;

	public static void showToast(Context context, int textId) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, textId, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(Context context, String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 获取手机的唯一识别码
	 */
	public static String uniqueCode(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// A null or empty device id falls back to Settings.Secure.ANDROID_ID, and the result can
		// still be null.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		DebugUtil.debug(TAG, "Android_ID : " + deviceId);
		return deviceId;
	}

	/**
	 * 判断sdcard是否可用
	 * 
	 * @return 返回true标识可用
	 */
	public static boolean isSDCardReady() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/***
	 * 通过总容量与已使用容量获取比例 @param totalRAMSize @param usedRAMSize @return
	 */
	public static float getAngle(float totalRAMSize, float usedRAMSize) {
		// A total of zero or less returns 1000. Otherwise used over total is scaled to 360, so 25
		// used of 100 gives 90.
		if (totalRAMSize <= 0) {
			return 1000;
		}
		return usedRAMSize / totalRAMSize * 360f;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param context
	 */
	static public void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's visibility, so this call can show a keyboard that
		// is currently hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param context
	 * @param view
	 */
	static public void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides from the view's window; a keyboard already hidden stays hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘
	 * 
	 * @param context
	 */
	static public void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is closed explicitly.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 回到home，后台运行
	 */
	public static void callHome(Activity activity) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		// ACTION_MAIN with CATEGORY_HOME starts the home screen, which moves the app to the
		// background without finishing the activity.
		intent.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(intent);
	}

	/**
	 * 从androidManifest读取meta的值
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static String readAppMetaData(Context context, String name) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Null when the manifest has no meta-data or nothing under name; Bundle.getString also
			// returns null for a value that is not a String.
			return appInfo.metaData == null ? null : appInfo.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Reached only when the package's own info cannot be found.
		return null;
	}

}
