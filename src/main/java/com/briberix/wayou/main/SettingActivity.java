/*
 * Settings screen with a wifi-only switch saved through Settings, a cache-size label, a
 * clear-cache action and links to the guide, about, advanced and recommend screens. The cache size
 * is summed on a worker thread over every file under App.HOME_PATH, formatted, and posted to a
 * main-thread handler that stores it in cacheCount and shows it in brackets. Clearing asks for
 * confirmation only when cacheCount is non-empty, deletes the tree on a worker thread behind a
 * progress dialog, then measures the size again.
 */
package com.briberix.wayou.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveza.util.DialogTools;
import com.draveza.util.Utils;
import com.briberix.wayou.App;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.GuideActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.utils.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity {

	private LinearLayout ll_clear;
	private LinearLayout ll_guide;
	private LinearLayout ll_advance;
	private LinearLayout ll_about;
	private LinearLayout ll_recommend;

	private TextView tv_cache;
	private CheckBox cb_only_wifi;

	/**
	 * Last formatted cache size; null or empty means nothing to clear, and clearCache then shows a
	 * toast instead of the confirmation dialog.
	 */
	private String cacheCount;
	private DialogTools dialogTools;
	private Settings settings;

	/**
	 * cacheCount and the label change together here on the main thread, so the clear gate always
	 * matches what the user sees.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cacheCount = (String) msg.obj;
			if (!TextUtils.isEmpty(cacheCount)) {
				tv_cache.setText("(" + cacheCount + ")");
			} else {
				tv_cache.setText("");
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener onCheckChanged = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			settings.writeOnlyWifi(isChecked);
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_clear:
				clearCache();
				break;
			case R.id.ll_advance:
				toAdvance();
				break;
			case R.id.ll_about:
				toAbout();
				break;
			case R.id.ll_guide:
				toGuide();
				break;
			case R.id.ll_recommend:
				toRecommend();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		dialogTools = new DialogTools(this);
		settings = new Settings(this);

		init();
	}

	private void init() {
		cb_only_wifi = (CheckBox) findViewById(R.id.cb_only_wifi);
		cb_only_wifi.setOnCheckedChangeListener(onCheckChanged);
		// The listener is attached before setChecked, so if the saved value differs from the box's
		// initial state, restoring it fires the listener and writes the same value back.
		cb_only_wifi.setChecked(settings.readOnlyWifi());

		tv_cache = (TextView) findViewById(R.id.tv_cache);

		ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
		ll_clear.setOnClickListener(onClick);

		ll_guide = (LinearLayout) findViewById(R.id.ll_guide);
		ll_guide.setOnClickListener(onClick);

		ll_advance = (LinearLayout) findViewById(R.id.ll_advance);
		ll_advance.setOnClickListener(onClick);

		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		ll_about.setOnClickListener(onClick);

		ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
		ll_recommend.setOnClickListener(onClick);

		updateCache();
	}

	private void updateCache() {
		new Thread() {
			@Override
			public void run() {
				String cacheCount = getCacheCount();

				Message msg = handler.obtainMessage();
				msg.obj = cacheCount;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Returns null when the home folder is missing, when walking it throws, or when the total is
	 * zero; otherwise a formatted size, such as 1.50KB for 1536 bytes.
	 */
	protected String getCacheCount() {
		String fileSize = null;
		File root = new File(App.HOME_PATH);

		if (root.exists()) {
			long size = 0;
			try {
				size = getFileSizes(root);
			} catch (Exception e) {
				return fileSize;
			}

			fileSize = formatFileSize(size);
		}

		return fileSize;
	}

	@SuppressWarnings("resource")
	private static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		} else {
			file.createNewFile();
		}
		return size;
	}

	/**
	 * Folders recurse and files add getFileSize; an exception anywhere in the walk propagates to
	 * getCacheCount, which then reports null.
	 */
	private static long getFileSizes(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * Picks the largest unit the size reaches, dividing by 1024 per step: 3145728 bytes is at
	 * least 1048576 and below 1073741824, so 3145728 / 1048576 = 3 gives 3.00MB; the #.00 pattern
	 * keeps two decimals, so 512 bytes gives 512.00B.
	 */
	private static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = null;
		if (fileS == 0) {
			// an empty cache yields null
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	protected void clear() {
		final File root = new File(App.HOME_PATH);
		if (root.exists()) {
			// Built on the main thread so the follow-up runs there: it starts a new size count,
			// closes the dialog and shows the done toast.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					updateCache();
					dialogTools.dismissProgress();
					Utils.showToast(SettingActivity.this,
							R.string.setting_cache_ok);
				}
			};

			dialogTools.showProgress(getString(R.string.loading), false, null);

			new Thread() {
				@Override
				public void run() {
					clear(root);
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	/**
	 * Deletes depth first, children before their folder, since File.delete fails on a non-empty
	 * folder; the root folder itself is removed too, so the next size count finds it missing and
	 * returns null.
	 */
	private void clear(File file) {
		File[] list = file.listFiles();
		for (File f : list) {
			if (f.exists()) {
				if (f.isDirectory()) {
					clear(f);
				} else {
					f.delete();
				}
			}
		}
		file.delete();
	}

	public void onBackClick(View v) {
		finish();
	}

	private void clearCache() {
		if (TextUtils.isEmpty(cacheCount)) {
			Utils.showToast(this, R.string.setting_cache_null);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.setting_cache_msg));
			// The positive button deletes through clear(); the negative button has no listener and
			// only closes the dialog.
			builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					clear();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	protected void toGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		intent.putExtra("isSetting", 1);
		startActivity(intent);
	}

	protected void toAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	protected void toAdvance() {
		Intent intent = new Intent(this, AdvanceActivity.class);
		startActivity(intent);
	}

	protected void toRecommend() {
		Intent intent = new Intent(this, RecommendActivity.class);
		startActivity(intent);
	}
}
