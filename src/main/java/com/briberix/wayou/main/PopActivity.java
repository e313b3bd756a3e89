/*
 * Abstract base for a city screen that pages through GeneralEntity items, one PopFragment each,
 * under a strip of title tabs; a subclass supplies the loader, the screen title and an icon per
 * item title. onCreate rejects a missing or negative "city" code, then init sets the layout. Each
 * onResume calls loadIfNeeded, whose worker thread fills entities and messages the handler, which
 * runs update on the main thread to build the tabs and pager. Tab clicks and page changes both end
 * in updateTitle, which scrolls the strip and recolours tabs through tvPosition, currIndex and
 * currOffset.
 */
package com.briberix.wayou.main;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveza.util.ActivityManager;
import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.draveza.util.Utils;
import com.briberix.wayou.R;
import com.briberix.wayou.adapter.DetailPagerAdapter;
import com.briberix.wayou.entity.GeneralEntity;

import java.util.List;

public abstract class PopActivity extends FragmentActivity {

	protected DetailPagerAdapter adapter;
	private LayoutInflater inflater;
	protected ViewPager vp_detail;
	protected SectionsPagerAdapter sectionAdapter;
	protected List<GeneralEntity> entities;
	protected List<View> itemViews;

	protected int cityCode;

	protected DialogTools dialogTools;
	protected NetworkManager nm;

	protected TextView tv_title;
	
	private int tv_width;
	protected LinearLayout ll_titles;
	protected HorizontalScrollView hsv;
	private int currOffset = 0;
	/**
	 * -1 means no tab click is pending; otherwise it holds the page a tap asked for, and
	 * updateTitle skips scrolling until that page is selected.
	 */
	private int tvPosition = -1;
	private static final int screen_tv_count = 3; // 标题滚动条同一屏显示的title个数
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before anything else and removed in onDestroy, even when the activity
		// finishes at once below.
		ActivityManager.getManager().add(this);

		super.onCreate(savedInstanceState);

		cityCode = getIntent().getIntExtra("city", -1);
		// -1 is the default for a missing extra. Finishing here skips init, so the views stay
		// null, which is why onDestroy checks vp_detail.
		if (cityCode < 0) {
			Utils.showToast(this, R.string.error_init);
			this.finish();
		} else {
			adapter = new DetailPagerAdapter();
			dialogTools = new DialogTools(this);
			nm = new NetworkManager(this);
			inflater = LayoutInflater.from(this);
			init();

		}
	}

	protected void init() {
		setContentView(R.layout.activity_pop);

		tv_title = (TextView) findViewById(R.id.tv_title);
		vp_detail = (ViewPager) findViewById(R.id.vp_detail);
		vp_detail.setOnPageChangeListener(onPageChange);

		tv_title.setText(getActivityTitle());
	}

	public void onBackClick(View v) {
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared before update, so a load that returned null leaves entities null and the
			// next onResume starts a new one.
			loading = false;
			update();
		}
	};

	/** Set while the background load runs, so a resume meanwhile starts no second load. */
	private boolean loading = false;

	protected void update() {
		// An empty list is not null, so it shows this toast and is never reloaded.
		if (entities != null && entities.size() > 0) {

			initTextView();
			sectionAdapter = new SectionsPagerAdapter(
					getSupportFragmentManager(), entities);
			vp_detail.setAdapter(sectionAdapter);
			vp_detail.setCurrentItem(0);
			updateTitle(0);
		} else
			Utils.showToast(this, R.string.error_json_parse);
	}

	private void initTextView() {
		ll_titles = (LinearLayout) findViewById(R.id.ll_titles);
		hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Three tabs per screen width: a 1080-pixel screen gives 360-pixel tabs, the unit of
		// updateTitle's scroll offsets.
		tv_width = dm.widthPixels / screen_tv_count;
		
		TextView tv;
		ViewGroup.LayoutParams params;
		final int size = entities.size();
		for (int i = 0; i < size; i++) {
			tv = new TextView(this);
			params = new ViewGroup.LayoutParams(tv_width, ViewGroup.LayoutParams.MATCH_PARENT);

			tv.setLayoutParams(params);
			tv.setText(entities.get(i).getTitle());
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END); 
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setTextColor(0xFF000000);
			// The id is the page index, read back by the click listener to pick the page.
			tv.setId(i);

			tv.setOnClickListener(onClick);
			ll_titles.addView(tv);
		}
	}

	/**
	 * Called on every onResume, but it loads only while entities is null and no load runs. After
	 * the first load, later resumes do nothing.
	 */
	protected synchronized void loadIfNeeded() {
		if (entities == null && !loading) {
			if (!nm.isNetworkAvailable()) {
				Utils.showToast(this, R.string.error_net_disabled);
			} else {
				dialogTools.showProgress(getString(R.string.loading), true,
						DialogTools.finishCancel);
				loading = true;
				new Thread() {
					@Override
					public void run() {
						entities = getGeneralEntityList(cityCode);

						try {
							sleep(500);
						} catch (InterruptedException e) {
						}
						dialogTools.dismissProgress();
						// The message moves the finished result onto the main thread, where update
						// touches views.
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		}
	}

	protected abstract List<GeneralEntity> getGeneralEntityList(int cityCode);

	protected abstract String getActivityTitle();

	protected abstract int getIconByTitle(String title);

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		private List<GeneralEntity> mEntities;

		public SectionsPagerAdapter(FragmentManager fm,
				List<GeneralEntity> entities) {
			super(fm);
			mEntities = entities;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (mEntities != null && mEntities.size() > 0) {

				// Each entity's icon is overwritten with the subclass icon before the entity is
				// handed to its page.
				GeneralEntity entity = mEntities.get(position);
				if (entity != null) {
					entity.setIcon(getIconByTitle(entity.getTitle()));
					fragment = new PopFragment();
					Bundle args = new Bundle();
					args.putParcelable("data", entity);
					fragment.setArguments(args);
				}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mEntities == null ? 0 : mEntities.size();
		}
	}

	/**
	 * 点击标题的事件监听器
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = v.getId();
			// The page already shown fires no page change, which would clear tvPosition again.
			tvPosition = pos == vp_detail.getCurrentItem() ? -1 : pos;
			// The tapped tab is already in view, so with tvPosition set the page change this
			// triggers only recolours and does not scroll.
			vp_detail.setCurrentItem(pos);
			((TextView) ll_titles.getChildAt(currIndex)).setTextColor(0xFF000000);// 设置默认颜色
			((TextView) v).setTextColor(Color.BLUE);
		}
	};

	/**
	 * ViewPager切换监听器
	 */
	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			updateTitle(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	public synchronized void updateTitle(int position) {
		if (entities != null && entities.size() > 0) {
			int offset = 0;
			int defaultOffset = 0;
			int size = entities.size();
			
			// Keeps the selected tab in the middle slot. For 6 tabs of 360 pixels: pages 0 and 1
			// give 0; page 3 gives (3-1)*360 = 720, showing tabs 2 to 4; pages 4 and 5 give
			// (6-3)*360 = 1080, the last three. Three tabs or fewer never scroll.
			if (size <= screen_tv_count)
				offset = 0;
			else if (position < screen_tv_count - 1)
				offset = defaultOffset;
			else if (position >= size - screen_tv_count + 1)
				offset = (size - screen_tv_count) * tv_width;
			else
				offset = (position - (screen_tv_count - 2)) * tv_width;

			if (tvPosition < 0) {
				currOffset = hsv.getScrollX();
				// scrollTo jumps at once; the animation first draws the tabs offset - currOffset
				// pixels to the right, at their old place, and slides them back over 300 ms, so
				// the jump looks like a slide.
				TranslateAnimation animation = new TranslateAnimation(offset - currOffset, 0, 0, 0);
				animation.setDuration(300);
				ll_titles.startAnimation(animation);
				hsv.scrollTo(offset, 0);
			} else 
				if (position == tvPosition)
					tvPosition = -1;

			((TextView) ll_titles.getChildAt(currIndex)).setTextColor(0xFF000000); // 设置默认颜色
			((TextView) ll_titles.getChildAt(position)).setTextColor(Color.BLUE);
			// currIndex marks the blue tab so the next call can turn it black again.
			currIndex = position;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A load skipped for lack of network is tried again on the next resume, since entities
		// stays null.
		loadIfNeeded();
	}

	@Override
	protected void onDestroy() {
		if (vp_detail != null)
			vp_detail.removeAllViews();
		if (itemViews != null) {
			itemViews.clear();
			itemViews = null;
		}
		if (entities != null) {
			entities.clear();
			entities = null;
		}
		ActivityManager.getManager().remove(this);
		super.onDestroy();
	}

}
