/*
 * Process-wide crash handler: init stores the context, app name and upload URL and installs the
 * singleton as the default uncaught-exception handler, keeping the previous one. On a crash,
 * handleException shows a toast on its own looper thread and fills the shared errorObj with device
 * data and the stack trace. A worker thread then waits two seconds, hands errorObj to
 * CrashUploader and uploads when a URL is set. Finally it signals a main-thread Handler that exits
 * the app and kills the process.
 */
package com.draveza.util.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.draveza.util.ActivityManager;
import com.draveza.util.DebugUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";
	public static final boolean DEBUG = true;

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Filled by collectDeviceInfo and collectErrors and handed as it is to CrashUploader; because
	 * it lives on the singleton, it keeps keys from earlier calls.
	 */
	private JSONObject errorObj = new JSONObject();//用来存储设备信息和异常信息			
	private Context mContext;
	private String   mAppName;
	private String   mUploadUrl;

	/** 保证只有一个CrashHandler */
	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context,String appName,String uploadUrl) {
		mContext = context;
		mAppName = appName;
		mUploadUrl = uploadUrl;
		// Saved before being replaced so a null throwable can still be passed on to the previous
		// handler.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable; if no previous handler was
		// saved, even that case falls through to the shutdown path.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			//use Handler to shutdown app
			final Handler handler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					Log.i("info","关闭程序！！！！！！！！");
					ActivityManager.getManager().exit(mContext);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			};
			new Thread() {
				@Override
				public void run() {
					try {
						// The two-second wait gives the toast time to appear before the process is
						// killed.
						Thread.sleep(2000);
						CrashUploader uci = new CrashUploader(mContext,errorObj);
						DebugUtil.debug("CrashHandler",errorObj.toString());
						if (!TextUtils.isEmpty(mUploadUrl)) {
							uci.upload(mUploadUrl);
						}
					} catch (Exception e) {
						Log.e(TAG, "error:", e);
					} finally {
						// In finally so the process still exits when building or sending the
						// report throws.
						handler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
	}

	/**
	 * 自定义错误处理，收集错误信息.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// 使用Toast提示程序出错
		new Thread() {
			@Override
			public void run() {
				// A Toast needs a Looper on the thread that shows it; loop() keeps this thread
				// running so the message gets displayed.
				Looper.prepare();
				Toast.makeText(mContext, "程序出错,将异常退出.", Toast.LENGTH_LONG)
						.show();
				DebugUtil.error("App",ex.getMessage());
				Looper.loop();
			}
		}.start();

		//收集设备参数信息
		try {
			collectDeviceInfo(mContext);
			//收集错误信息
			collectErrors(ex);
		} catch(JSONException e) {
			Log.e(TAG, "JSONException error:", e);
		}
		// Returns true even when JSON collection failed, so the app is still shut down.
		return true;
	}

	/**
	 * 收集设备参数信息
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) throws JSONException{

		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// versionCode becomes a string, e.g. 12 gives "12"; the time stamp uses the
				// device's default time zone.
				String versionName = pi.versionName == null? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());

				errorObj.put("app_name",mAppName);
				errorObj.put("imei",tm.getDeviceId());
				errorObj.put("version_name",versionName);
				errorObj.put("version_code",versionCode);
				errorObj.put("display",Build.MODEL + "->" + Build.PRODUCT);
				errorObj.put("time",time);

			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		// Recorded even when the package lookup fails or pi is null.
		errorObj.put("sdk_version",Build.VERSION.SDK);
		errorObj.put("os_version",Build.VERSION.RELEASE);
	}

	/**
	 * 收集错误信息
	 *
	 * @param ex
	 */
	private void collectErrors(Throwable ex) throws JSONException{

		StringBuffer sb = new StringBuffer();

		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();
		// Appends the printed trace of each nested cause after the main trace.
		while(cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		String result = writer.toString();
		try {
			writer.close(); 
		} catch (IOException e) {
			Log.v(TAG, e.getMessage());
		}
		sb.append(result);
		// May be null when the throwable has no message; the log gets "null" then.
		String errorTitle = ex.getLocalizedMessage();
		errorObj.put("title",errorTitle);
		errorObj.put("content",sb.toString());

		Log.e(TAG,String.valueOf(errorTitle));
		Log.e(TAG,sb.toString());
	}
}
