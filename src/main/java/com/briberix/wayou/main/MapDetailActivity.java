/*
 * Shows one map marker's name, description and picture, taking the marker from the "city" intent
 * extra and closing with a toast when it is absent. onCreate finds the views and calls load, which
 * fills the text at once and fetches the bitmap on a worker thread, first from a local file and
 * then over HTTP. The thread always posts an empty message, and the handler, on the main thread,
 * swaps the progress bar for the image only when a bitmap arrived. onDestroy detaches and recycles
 * that bitmap.
 */
package com.briberix.wayou.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draveza.util.Decoder;
import com.draveza.util.ImageLoader;
import com.draveza.util.Utils;
import com.briberix.wayou.App;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.entity.MapFlag;

public class MapDetailActivity extends BaseActivity {

	private MapFlag flag;
	private Bitmap mBmp;

	private LinearLayout ll_content;
	private FrameLayout fl_content;
	private TextView tv_title_activity,tv_title, tv_desc;
	private ProgressBar pb_pic;
	private ImageView iv_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_detail);
		flag = getIntent().getParcelableExtra("city");

		if (flag == null) {
			Utils.showToast(this, R.string.map_detail_fail);
			finish();
		} else {
			fl_content = (FrameLayout) findViewById(R.id.fl_content);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			// Keeps a 3:2 frame with integer math, so a 1080-pixel-wide screen gives 1080*2/3 =
			// 720 pixels of height.
			int height = width * 2 / 3;
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			fl_content.setLayoutParams(params);
			
			tv_title_activity = (TextView) findViewById(R.id.tv_title_activity);
			pb_pic = (ProgressBar) findViewById(R.id.pb_content);
			iv_pic = (ImageView) findViewById(R.id.iv_content);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_desc = (TextView) findViewById(R.id.tv_desc);
			ll_content = (LinearLayout) findViewById(R.id.ll_content);
			
			load();
		}

	}

	public void load() {
		
		tv_title_activity.setText(flag.getName());
		tv_title.setText(flag.getName());
		tv_desc.setText(flag.getContent());

		new Thread() {
			@Override
			public void run() {
				String url = flag.getPicUrl();

				if (!TextUtils.isEmpty(url)) {
					// The local path is the home path plus the decoded image name taken from the
					// URL, so a file already on disk under that name spares the network fetch.
					String imageName = App.HOME_PATH+ Decoder.decodeImg(ImageLoader.getImageName(url));

					mBmp = ImageLoader.getLocalBitmap(imageName);
					if (mBmp == null)
						mBmp = ImageLoader.getHttpBitmap(url);
					try {
						// An interrupt only shortens this pause; the catch falls through and the
						// message below is still sent.
						sleep(500);
					} catch (InterruptedException e) {

					}
				}

				// Sent even when the URL is empty or both loads failed; the handler then leaves
				// the progress bar showing.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * views that the worker thread must not.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mBmp != null) {
				pb_pic.setVisibility(View.GONE);
				iv_pic.setVisibility(View.VISIBLE);
				iv_pic.setImageBitmap(mBmp);
			}
		}
	};

	public void onBackClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The image view lets go of the bitmap before it is recycled, so it never draws a recycled
		// bitmap. Without a flag the views were never looked up.
		if (iv_pic != null)
			iv_pic.setImageBitmap(null);
		if(mBmp != null){
			mBmp.recycle();
			// Nulling keeps a message still in the queue from handing the recycled bitmap to the
			// view.
			mBmp = null;
		}
		super.onDestroy();
	}
}
