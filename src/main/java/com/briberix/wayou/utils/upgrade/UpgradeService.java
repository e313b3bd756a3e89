/*
 * Downloads an APK from the start intent's "apkUrl" extra to Parameters.HOME_PATH plus its
 * "appName" extra, and shows progress in a notification. onStartCommand deletes any old file,
 * posts the notification and then starts a thread that streams the body and updates the
 * notification every five percent. A Handler on the main thread then either points the
 * notification at the package installer for the file or shows a failure, and stops the service.
 * onDestroy clears allow_down, which ends the read loop and makes the download return 0.
 */
package com.briberix.wayou.utils.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.draveza.util.ActivityManager;
import com.draveza.util.Parameters;
import com.briberix.wayou.R;
import com.briberix.wayou.main.DestinationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * apk文件的下载在通知栏显示
 * 
 */
public class UpgradeService extends Service {

	private NotificationManager notificationManager;
	/**
	 * Shared by the download thread and the Handler. Every update re-notifies with the id
	 * R.drawable.ic_launcher, so each one replaces the same entry.
	 */
	private Notification notification;
	private RemoteViews contentView;
	private PendingIntent pendingIntent;
	private Intent updateIntent;
	private String down_url;
	public String filePath;
	private String app_name;
	public File updateFile;
	/**
	 * Read by the download thread on every loop pass and cleared by onDestroy.
	 */
	public boolean allow_down=true;
	protected static final int DOWN_OK = 100;
	protected static final int DOWN_ERROR = 101;
	public static final String LATEST = "latest";
	
	/**
	 * Five seconds, for the connect and for each read.
	 */
	private static final int TIMEOUT = 5 * 1000; 
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		ActivityManager.getManager().add(this);
		// The order matters: the thread uses updateFile from createFile, and contentView and
		// notificationManager from createNotification.
		if(intent!=null){
			//处理下载逻辑
			down_url = intent.getStringExtra("apkUrl");
			app_name = intent.getStringExtra("appName");
			filePath = Parameters.HOME_PATH + app_name;
			createFile(filePath);
			createNotification();
			createThread();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/* 创建Notification */
	public void createNotification() {
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher; // 应用图标
		notification.tickerText = "开始下载";
		
		contentView = new RemoteViews(getPackageName(), R.layout.view_upgrade_notification);
		contentView.setTextViewText(R.id.notificationTitle, "正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		// Determinate bar with a maximum of 100, starting at 0.
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;
		
		updateIntent = new Intent(this, DestinationActivity.class);
		// Tapping while downloading brings back DestinationActivity, and SINGLE_TOP reuses it if
		// it is already on top.
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(R.drawable.ic_launcher, notification);
	}
	// 创建文件
	public void createFile(String filePath) {
		File file = new File(Parameters.HOME_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		updateFile = new File(filePath);
		if (updateFile.exists()) {
			// Removes a file left by an earlier run before the new download starts.
			updateFile.delete();
		}
	}
	// 创建线程进行下载
	public void createThread() {
		// Created from onStartCommand on the main thread, so handleMessage runs there and not on
		// the download thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case DOWN_OK:
						// 点击安装PendingIntent
						Uri uri = Uri.fromFile(updateFile);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						// Replaces the earlier intent, so a tap now opens the installer for the
						// downloaded file.
						pendingIntent = PendingIntent.getActivity(UpgradeService.this, 0, intent, 0);
						
						contentView.setTextViewText(R.id.notificationTitle, "下载成功，点击安装");
						notification.contentIntent = pendingIntent;
						// The notification is removed once it is tapped.
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(R.drawable.ic_launcher, notification);
						
						stopSelf();
						break;
					case DOWN_ERROR:
						notification.tickerText = "下载失败";
						// Replaces the custom progress view with the standard title and text
						// layout.
						notification.setLatestEventInfo(UpgradeService.this, app_name, "下载失败", pendingIntent);
						notificationManager.notify(R.drawable.ic_launcher, notification);
						stopSelf();
						break;
					default: 
						stopSelf();// stopself() 关闭服务 
						break;
				}
			}
		};

		// 启动线程开始执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long file_size = downloadUpdateFile(down_url, updateFile.toString());
					// Only a positive byte count posts DOWN_OK.
					if (file_size > 0) {
						handler.sendEmptyMessage(DOWN_OK);	
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		}).start();
		
	}

	// 下载更新文件
	public long downloadUpdateFile(String down_url, String file) throws Exception {
		int down_step = 5;// 提示step
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已下载好的大小
		int updateCount = 0;// 已显示的进度百分比
		
		InputStream inputStream=null;
		OutputStream outputStream=null;
		
		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);  
		httpURLConnection.setReadTimeout(TIMEOUT);
		
		totalSize = httpURLConnection.getContentLength();
		// Only a 404 is turned into an error here.
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new Exception("fail!");
		}
		
		inputStream = httpURLConnection.getInputStream();
		outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
		
		byte buffer[] = new byte[1024];// 读取到的数据
		int readsize = 0;// 每次读取到的数据长度
		// The read happens before allow_down is checked, so one chunk may be read after a stop and
		// not written.
		while ((readsize = inputStream.read(buffer))!= -1 && allow_down) {

				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				/*每次增长5%*/
				if (updateCount == 0 || ((long) downloadCount * 100 / totalSize - down_step) >= updateCount) {
					updateCount += down_step;
					// 改变通知栏
					contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
		            contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
		            notificationManager.notify(R.drawable.ic_launcher, notification);
				}
		}
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
		inputStream.close();
		outputStream.close();
		// A download cut short by onDestroy is no package to install.
		return allow_down ? downloadCount : 0;
	}
	
	
	
	public void onDestroy(){
		// The download thread sees this on its next loop pass and returns 0.
		allow_down=false;
		super.onDestroy();
	}
}
