package com.briberix.wayou.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.utils.upgrade.UpgradeInfo;
import com.briberix.wayou.utils.upgrade.UpgradeService;

/**
 * Tells of the newer version that the last check found; "update" downloads it in UpgradeService.
 */
public class UpgradeActivity extends BaseActivity {

	private UpgradeInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		info = UpgradeInfo.get();
		((TextView) findViewById(R.id.tv_title)).setText(info.getVersionName());
		((TextView) findViewById(R.id.tv_desc)).setText(info.getDate());
		((TextView) findViewById(R.id.tv_content)).setText(info.getContent());
	}

	public void onUpdateClick(View v) {
		Intent intent = new Intent(this, UpgradeService.class);
		intent.putExtra("apkUrl", info.getApkUrl());
		intent.putExtra("appName", Uri.parse(info.getApkUrl()).getLastPathSegment());
		startService(intent);
		finish();
	}

	public void onBackClick(View v) {
		finish();
	}
}
