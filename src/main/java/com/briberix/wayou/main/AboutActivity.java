/*
 * Builds the about screen by inflating one title-and-content item for each pair of string
 * resources and stacking them in a LinearLayout. The screen density is read first so the gap
 * between items can be set in pixels.
 */
package com.briberix.wayou.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends BaseActivity {

	/**
	 * Pixels per dp on this display, used to turn the item margin into pixels.
	 */
	private float density;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams viewParams;
	private LinearLayout ll_about;
	/**
	 * title and content are parallel arrays: entry i of each forms one item, so content must have
	 * at least as many entries as title.
	 */
	private static final int[] title = { R.string.about_title1, R.string.about_title2, R.string.about_title3 };
	private static final int[] content = { R.string.about_content1, R.string.about_content2, R.string.about_content3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		inflater = LayoutInflater.from(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		init();
	}

	private void init() {

		viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Gives every item a 12 dp top gap; with a density of 2.0 that is 24 pixels. The same
		// params object is shared by all items.
		viewParams.setMargins(0, (int) (12 * density), 0, 0);

		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		for (int i = 0; i < title.length; i++) {
			addContent(getString(title[i]), getString(content[i]));
		}

	}

	/**
	 * 添加每一条内容
	 * 
	 * @param title 标题
	 * @param content 内容
	 */
	private void addContent(String title, String content) {
		// An item whose content is empty is left out entirely, title included.
		if (!TextUtils.isEmpty(content)) {

			View view = inflater.inflate(R.layout.view_about_item, null);
			view.setLayoutParams(viewParams);

			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_title.setText(title);
			tv_content.setText(content);

			ll_about.addView(view);
		}
	}

	/**
	 * Closes the screen.
	 */
	public void onBackClick(View v) {
		finish();
	}

}
