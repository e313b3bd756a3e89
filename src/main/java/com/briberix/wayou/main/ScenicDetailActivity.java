/*
 * Swipeable detail pages for scenic spots, one ScenicPagerDetail per list entry, plus a map button
 * for the spot on screen. putData either builds a single page for the requested id when no list
 * data arrives, or appends each new entry as a page, finds the starting position by id on the
 * first batch, rebuilds the pager adapter and loads again.
 */
package com.briberix.wayou.main;

import android.content.Intent;

import com.draveza.util.Utils;
import com.briberix.wayou.R;
import com.briberix.wayou.entity.BaseGridEntity;
import com.briberix.wayou.entity.MapFlag;
import com.briberix.wayou.utils.BaseLoader;
import com.briberix.wayou.utils.Urls;

import java.util.ArrayList;
import java.util.List;

public class ScenicDetailActivity extends BaseDetailActivity {

	@Override
	protected void onRightClick() {
		MapFlag flag = new MapFlag();
		Intent intent = new Intent(this, MapActivity.class);

		// The pager index is used directly as an index into list, which holds only while pages and
		// list entries are appended in the same order, one page per entry.
		int pos = vp_detail.getCurrentItem();
		BaseGridEntity entity = (BaseGridEntity) list.get(pos);
		flag.setFlagType(MapActivity.TYPE_MAP_SCENIC);
		flag.setId(entity.getId());
		flag.setLat(entity.getLat());
		flag.setLng(entity.getLng());
		flag.setName(entity.getName());
		intent.putExtra("mapType", MapActivity.TYPE_MAP_SCENIC);

		ArrayList<MapFlag> flags = new ArrayList<MapFlag>();
		flags.add(flag);
		intent.putParcelableArrayListExtra("MapFlag", flags);
		startActivity(intent);
	}

	@Override
	protected int getLoadFlag() {
		return BaseLoader.FLAG_LOADER_SCENIC;
	}

	@Override
	protected String getLoadUrl() {
		return Urls.URL_GET_SCENIC_LIST + "?id=" + cityCode + "&pn=" + mData.getPage_num()
				+ "&cn=" + mData.getPage_size();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected synchronized void putData(List<? extends Object> newData) {
		// With no list data, one page is built for id alone and loaded directly, without
		// rebuilding the adapter.
		if (newData == null || newData.size() <= 0) {
			BasePagerDetail pd = new ScenicPagerDetail(this, id, cate);
			itemViews.add(pd.getView());
			details.add(pd);
			pd.load();
		} else {
			// A later page is added to the pages already shown.
			List<BaseGridEntity> grids = new ArrayList<BaseGridEntity>();
			if (list != null) {
				grids.addAll((List<BaseGridEntity>) list);
			}
			for (int i = 0; i < newData.size(); i++) {
				BaseGridEntity entity = (BaseGridEntity) newData.get(i);
				grids.add(entity);
			}
			list = grids;

			// A negative itemPosition means the start page is not known yet; it is found once, on
			// the first batch with entries, by matching id.
			if (itemPosition < 0) {
				for (int i = 0; i < grids.size(); i++) {
					if (id == grids.get(i).getId()) {
						itemPosition = i;
						break;
					}
				}

				// If id is not among the loaded entries the screen cannot open on it, so an error
				// is shown and the activity closes before any page is built.
				if (itemPosition < 0) {
					Utils.showToast(ScenicDetailActivity.this, R.string.error_init);
					finish();
					return;
				}
			}

			for (int i = 0; i < newData.size(); i++) {
				BaseGridEntity entity = (BaseGridEntity) newData.get(i);
				BasePagerDetail pd = new ScenicPagerDetail(this,
						entity.getId(), cate);
				itemViews.add(pd.getView());
				details.add(pd);
			}
			// While more remain, a last empty page follows: settling on it loads the next page.
			if (!mData.isEnd()) {
				BasePagerDetail pd = new ScenicPagerDetail(this, 0, BasePagerDetail.CATE_PAGER_EMPTY);
				itemViews.add(pd.getView());
				details.add(pd);
			}

			// The adapter is refilled and reattached on each batch so the pager sees the appended
			// pages; reattaching puts a ViewPager back on its first page, so setCurrentItem must
			// follow.
			adapter.setData(itemViews);
			vp_detail.setAdapter(adapter);
			vp_detail.setCurrentItem(itemPosition);

			setTitle();
			free();
			load();
		}
	}
}
