/*
 * Asks the server for the latest version on a background thread through Requests.getLastVersion
 * and compares its versionCode, parsed as an integer, with App.localVersion. A Handler then opens
 * UpgradeActivity when the server is newer, or shows an error toast. The context must be an
 * Activity, because showUpgradeDialog casts it. The constructor must run on a thread with a
 * Looper, because the Handler is built with the object.
 */
package com.briberix.wayou.utils.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.draveza.util.Parameters;
import com.briberix.wayou.App;
import com.briberix.wayou.main.UpgradeActivity;
import com.briberix.wayou.utils.Requests;

public class UpgradeTool {

	private Context context;
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK: // 有新版本时处理
				showUpgradeDialog(context);
				break;
			case Parameters.FLAG_ERROR_PARSE: // 信息获取错误
				Toast.makeText(context, "信息获取错误！ ", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 标志位 ，手动检查
	 */
	public static final int HAND = 102;
	/**
	 * 标志位 ，自动检查
	 */
	public static final int AUTO= 100;
	private int flag ;
	private static final int OK = 101;
	
	public UpgradeTool(Context context,int flag) {
		this.context = context;
		this.flag =flag;
	}

	/**
	 * 获取最新版本信息
	 */
	public void checkVersion() {
		// 网络获取新版本信息
		new Thread() {
			public void run() {
				try {
					Requests request = new Requests(context);
					UpgradeInfo ugi  = request.getLastVersion();
					handMsg(ugi);
					
				} catch (Exception e) {
					// Any exception, including a versionCode that is not a number, shows the toast
					// in both modes.
					handler.sendEmptyMessage(Parameters.FLAG_ERROR_PARSE);
				}
			}
		}.start();
	}

	/**
	 * 处理信息
	 * 
	 * @param ugi
	 */
	private void  handMsg(UpgradeInfo ugi){
		switch (flag) {
		case AUTO:
			// AUTO stays silent when nothing was returned, while HAND shows the error toast.
			if (ugi != null && Integer.valueOf(ugi.getVersionCode()) > App.localVersion) {
				handler.sendEmptyMessage(OK);
			}
			break;
		case HAND:
			if (ugi == null) {
				handler.sendEmptyMessage(Parameters.FLAG_ERROR_PARSE);
			} else {
				if (Integer.valueOf(ugi.getVersionCode()) > App.localVersion) {
					handler.sendEmptyMessage(OK);
				} 
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提醒更新
	 */
	@SuppressWarnings("static-access")
	private void showUpgradeDialog(Context context) {
		Intent intent = new Intent(context, UpgradeActivity.class);
		((Activity)context).startActivity(intent);
	}

}
