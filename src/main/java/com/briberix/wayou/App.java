package com.briberix.wayou;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.draveza.util.crash.CrashHandler;
import com.briberix.wayou.utils.Urls;

/**
 * The application: knows its own version and cache folder, and reports crashes to the server.
 */
public class App extends Application {

	/** The installed package's versionCode, read when the app starts. */
	public static int localVersion;

	/** The app's folder on external storage; cached images live here. */
	public static final String HOME_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/wayou/";

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		CrashHandler.getInstance().init(this, getString(R.string.app_name), Urls.URL_SUBMIT_ERROR);
	}
}
