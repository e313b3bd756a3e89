/*
 * Shows a splash layout, then on a background thread waits at least two seconds before routing: to
 * GuideActivity when the stored "newVer" preference differs from App.localVersion (the new value
 * is saved first), otherwise to DestinationActivity, and then finishes itself.
 */
package com.briberix.wayou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.briberix.wayou.main.DestinationActivity;

/**
 * 启动activity
 */
public class LaunchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		new Thread(){
			public void run() {
				// The splash lasts at least 2000 ms. If execute takes 500 ms, the thread sleeps
				// 1500 more.
				long start = System.currentTimeMillis();
				execute();
				long end = System.currentTimeMillis();
				if(end - start < 2000){
					try {
						sleep(2000 - (end - start));
					} catch (InterruptedException e) {
					}
				}
				int newVer = App.localVersion;
				SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(LaunchActivity.this);
				// A missing key reads as -1, so a first launch goes to the guide unless
				// localVersion is itself -1.
				int oldVer = shp.getInt("newVer", -1);
				Intent intent = new Intent();
				if(newVer != oldVer){
					SharedPreferences.Editor edit = shp.edit();
					edit.putInt("newVer", newVer);
					edit.commit();
					intent.setClass(LaunchActivity.this, GuideActivity.class);
				}else{
					intent.setClass(LaunchActivity.this, DestinationActivity.class);
				}
				startActivity(intent);
				finish();
			};
		}.start();
	}
	/**
	 * Empty hook run on the worker thread before the delay; any time it takes counts toward the
	 * two seconds.
	 */
	protected void execute() {
		//更新数据等耗时操作
	}
}
