/*
 * Pages through recreation entries that are already loaded, one RecreationPagerDetail per entry,
 * using the base detail activity's list, views and load bookkeeping. putData builds the pages,
 * opens the pager at itemPosition and starts loading around it. Page selection only records the
 * position; once a swipe settles, the listener refreshes nextMap with the current page and its
 * neighbours, then calls free, load and setTitle.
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

public class RecreationDetailActivity extends BaseDetailActivity {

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
		// Guards a position past the end of the list, such as any position when the list is empty.
		if (itemPosition < list.size()) {
			GeneralEntity entity = (GeneralEntity) list.get(itemPosition);

			tv_title.setText(entity.getTitle());
		}
	}

	@Override
	protected void putData(List<? extends Object> newData) {
		List<GeneralEntity> entities = new ArrayList<GeneralEntity>();
		for (int i = 0; i < newData.size(); i++) {
			entities.add((GeneralEntity) newData.get(i));
		}

		list = entities;
		// A negative starting position cannot be shown, so the screen reports an init error and
		// closes.
		if (itemPosition >= 0) {

			GeneralEntity entity;
			BasePagerDetail detail;
			for (int i = 0; i < newData.size(); i++) {
				entity = (GeneralEntity) newData.get(i);

				detail = new RecreationPagerDetail(this, entity);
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
			itemPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				nextMap.clear();
				nextMap.put(itemPosition, itemPosition); // 先放要加载的页码
				// Keys are page indexes kept inside the list, current page first: with 5 pages,
				// page 0 and a LOAD_RANGE of 1 give pages 0 and 1.
				for (int i = 1; i <= LOAD_RANGE; i++) {
					if (itemPosition + i < list.size())
						nextMap.put(itemPosition + i, itemPosition + i); // 保存后一页
					if (itemPosition - i >= 0)
						nextMap.put(itemPosition - i, itemPosition - i); // 保存前一页
				}
				free();
				load();
				setTitle();
			}
		}
	};

}
