/*
 * Pages through food entries with a ViewPager, where each page is a FoodPagerDetail built from an
 * entity already in hand, so getLoadFlag and getLoadUrl name no remote source. putData stores the
 * entries, builds every page, jumps to itemPosition and sets the title. It then calls free and
 * load from the base class. When a swipe comes to rest, the set of pages to keep is recomputed
 * around the new position and the same free, load and title steps run again.
 */
package com.briberix.wayou.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.draveza.util.Utils;
import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;

import java.util.ArrayList;
import java.util.List;

public class FoodDetailActivity extends BaseDetailActivity {

	@Override
	protected void init() {
		setContentView(R.layout.activity_detail_static);
		tv_title = (TextView) findViewById(R.id.tv_title);
		vp_detail = (ViewPager) findViewById(R.id.vp_detail);
		vp_detail.setOnPageChangeListener(onPageChange);
	}

	@Override
	public void onBackClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick() {

	}

	@Override
	protected int getLoadFlag() {
		return -1;
	}

	@Override
	protected String getLoadUrl() {
		return null;
	}

	@Override
	protected void setTitle() {
		// Guards against an itemPosition past the end of the list before casting the entry.
		if (itemPosition < list.size()) {
			GeneralEntity entity = (GeneralEntity) list.get(itemPosition);
			tv_title.setText(entity.getTitle());
		}
	}

	@Override
	protected void putData(List<? extends Object> newData) {
		List<GeneralEntity> foods = new ArrayList<GeneralEntity>();
		for (int i = 0; i < newData.size(); i++) {
			foods.add((GeneralEntity) newData.get(i));
		}
		list = foods;
		if (itemPosition >= 0) {
			for (int i = 0; i < newData.size(); i++) {
				BasePagerDetail detail = new FoodPagerDetail(this,
						(GeneralEntity) newData.get(i));
				itemViews.add(detail.getView());
				details.add(detail);
			}
			adapter.setData(itemViews);
			vp_detail.setAdapter(adapter);
			vp_detail.setCurrentItem(itemPosition);

			setTitle();
			free();
			load();
		} else {
			Utils.showToast(this, R.string.error_init);
			finish();
		}
	}

	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Only records the position; pages are reloaded later, once scrolling reaches the idle
			// state.
			itemPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				// keep only the current page and its direct neighbours loaded
				nextMap.clear();
				// Positions up to LOAD_RANGE away on each side, clipped to 0 through
				// list.size()-1, go into nextMap, which free and load then use.
				nextMap.put(itemPosition, itemPosition);
				for (int i = 1; i <= LOAD_RANGE; i++) {
					if (itemPosition + i < list.size()) {
						nextMap.put(itemPosition + i, itemPosition + i);
					}
					if (itemPosition - i >= 0) {
						nextMap.put(itemPosition - i, itemPosition - i);
					}
				}
				free();
				load();
				setTitle();
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			}
		}
	};
}
