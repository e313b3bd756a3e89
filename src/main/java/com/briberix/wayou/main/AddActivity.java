/*
 * Shows countries and their cities in a paged expandable list fetched from the server, and lets
 * the user tick cities to add or untick them to remove. Pages arrive through PagingData, whose
 * callbacks listReadyFunc and errorFunc update the footer, progress dialog and adapter; each
 * loaded list is copied into the shared CityCache so a later visit can fill the list without a
 * request. Reaching the last row while idle requests the next page, and pull-to-refresh restarts
 * from page 0. Leaving the screen hands the ticked and unticked cities back to the caller as
 * Destination lists.
 */
package com.briberix.wayou.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.draveza.function.Function;
import com.draveza.util.DebugUtil;
import com.draveza.util.DialogTools;
import com.draveza.util.Utils;
import com.draveza.views.MoreController;
import com.draveza.views.PushExpandView;
import com.briberix.wayou.R;
import com.briberix.wayou.adapter.AddAdapter;
import com.briberix.wayou.entity.Country;
import com.briberix.wayou.entity.Destination;
import com.briberix.wayou.utils.BaseLoader;
import com.briberix.wayou.utils.CityCache;
import com.briberix.wayou.utils.PagingData;
import com.briberix.wayou.utils.Urls;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增目的地界面
 * 
 */
public class AddActivity extends BaseGridActivity {
	/**
	 * Singleton cache shared by every instance of this screen; it holds the countries and paging
	 * state from the last load.
	 */
	private CityCache cityCache = null;
	private AddAdapter mAdapter;
	/**
	 * Each tick moves a city into selectedCities and out of removedCities, and each untick does
	 * the reverse; both are sent back on leaving.
	 */
	private List<Country.City> selectedCities;
	private List<Country.City> removedCities;
	private ExpandableListView.OnGroupCollapseListener onGroupCollapse;
	private PushExpandView elv_add;
	private static final String TAG = AddActivity.class.getSimpleName();

	/**
	 * Runs when a page has loaded: the whole current list replaces the countries in the cache
	 * together with page number, end flag and total, then the refresh spinner, footer and progress
	 * dialog are cleared and the list redrawn.
	 */
	private Function listReadyFunc = new Function() {
		@Override
		protected void function() {
			if (mData != null && mData.getList() != null) {
				List<Country> temp = new ArrayList<Country>();
				for (int i = 0; i < mData.getList().size(); i++) {
					temp.add((Country) mData.getList().get(i));
				}
				cityCache.setCountries(temp);
				cityCache.setCurPage(mData.getPage_num());
				cityCache.setEnd(mData.isEnd());
				cityCache.setTotal(mData.getTotal());

			}
			elv_add.onRefreshComplete();
			mController.setVisibility(View.GONE);
			updateListView();
			dialogTools.dismissProgress();
		}
	};

	/**
	 * On a failed load only the loading indicators are cleared; the list keeps what it already
	 * showed.
	 */
	private Function errorFunc = new Function() {

		@Override
		protected void function() {
			mController.setVisibility(View.GONE);
			dialogTools.dismissProgress();
			elv_add.onRefreshComplete();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityCache = CityCache.getInstance();

		// When the cache already holds countries, mData is rebuilt from it, restoring page number,
		// end flag and total, so no request is made; otherwise the first page is fetched. This
		// expects mData, the adapter and dialogTools to exist once super.onCreate returns.
		if (cityCache != null && cityCache.getCountries() != null && cityCache.getCountries().size() > 0) {
			dialogTools.showProgress(getString(R.string.loading), true, DialogTools.finishCancel);
			List<Object> temp = new ArrayList<Object>();
			for (Country country : cityCache.getCountries()) {
				temp.add(country);
			}
			mData.setList(temp);
			mData.setPage_num(cityCache.getCurPage());
			mData.setEnd(cityCache.isEnd());
			mData.setTotal(cityCache.getTotal());
			updateListView();
			dialogTools.dismissProgress();

		} else {
			loadData();
		}

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_add);

		elv_add = (PushExpandView) findViewById(R.id.elv_add);
		elv_add.setOnGroupClickListener(onGroupClick);
		elv_add.setonRefreshListener(onRefresh);
		elv_add.setOnScrollListener(onScroll);
		elv_add.setOnGroupCollapseListener(onGroupCollapse);

		mData = new PagingData(this, listReadyFunc, errorFunc);

		mData.setPage_size(PAGE_SIZE);

		mAdapter = new AddAdapter(this, elv_add);
		mAdapter.setDataList(mData.getList());
		mAdapter.setOnChildClickListener(onChildClick);
		elv_add.setAdapter(mAdapter);

		selectedCities = new ArrayList<Country.City>();
		removedCities = new ArrayList<Country.City>();

		ll_footer = (LinearLayout) findViewById(R.id.ll_footer);

		moreView = getLayoutInflater().inflate(R.layout.moredate, null);
		ll_footer.addView(moreView);

		mController = new MoreController(moreView);

	}

	private AddAdapter.OnChildClickListener onChildClick = new AddAdapter.OnChildClickListener() {

		@Override
		public void onViewClick(int groupPosition, int childPosition) {
			// Tapping a city opens MainActivity with a Destination built from the city's id, name
			// and image URL.
			Country.City temp = (Country.City) mAdapter.getChild(groupPosition, childPosition);
			Destination data = new Destination(temp.getId());
			data.setDestUrl(temp.getImageUrl());
			data.setName(temp.getName());

			Intent intent = new Intent(AddActivity.this, MainActivity.class);
			intent.putExtra("destination", data);
			startActivity(intent);
		}

		@Override
		public void onCheckChanged(int groupPosition, int childPosition, boolean isChecked) {

			Country.City temp = (Country.City) mAdapter.getChild(groupPosition, childPosition);
			if (isChecked) {

				selectedCities.add(temp);
				// Dropping it from removedCities keeps an untick followed by a tick from reporting
				// the city as both added and removed.
				removedCities.remove(temp);

				Utils.showToast(AddActivity.this, "添加了 " + temp.getName());

			} else {

				selectedCities.remove(temp);
				removedCities.add(temp);

				Utils.showToast(AddActivity.this, "删除了 " + temp.getName());
			}
		}
	};

	private ExpandableListView.OnGroupClickListener onGroupClick = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			DebugUtil.debug(TAG, "Group : " + groupPosition);
			// Returning false leaves expanding and collapsing the group to the list itself.
			return false;
		}
	};

	private PushExpandView.OnRefreshListener onRefresh = new PushExpandView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Marking the end first stops the scroll listener from requesting a further page while
			// the list is emptied and reloaded from page 0.
			mData.setEnd(true);
			clearContentData();
			mData.setPage_num(0);
			loadData();

		}
	};

	@Override
	public synchronized void loadData() {
		// Without a network no request is sent; the toast is shown and the pull-to-refresh header
		// is reset.
		if (!nm.isNetworkAvailable()) {
			Utils.showToast(AddActivity.this, R.string.error_net_disabled);
			elv_add.onRefreshComplete();
		} else {
			dialogTools.showProgress(getString(R.string.loading), true, DialogTools.finishCancel);
			mData.loadData(getLoadFlag(), getLoadUrl());
		}
	}

	@Override
	public void updateListView() {
		// Runs 100 ms later on mData's handler. The end state comes from comparing loaded rows
		// with the total: 20 loaded of 35 leaves more to fetch and readies the footer's progress
		// bar, while 35 of 35 marks the end and readies its text; the footer is hidden in both
		// cases.
		mData.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mData.getList().size() >= mData.getTotal()) {
					mData.setEnd(true);
					mController.setVisibility(View.GONE);
					mController.showTextView();
				} else {
					mData.setEnd(false);
					mController.setVisibility(View.GONE);
					mController.showProgressBar();
				}

				mAdapter.setDataList(mData.getList());
				mAdapter.notifyDataSetChanged();
			}
		}, 100);

	}

	private ExpandableListView.OnScrollListener onScroll = new ExpandableListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			DebugUtil.debug(TAG, "OnScroll " + firstVisibleItem + "//" + visibleItemCount);

			// Index of the last visible row; with the first at 10 and 8 visible it is 17.
			lastVisibleIndex = firstVisibleItem + visibleItemCount;
			lastVisibleIndex--;
			// Passes the top visible index to the list view.
			elv_add.firstItemIndex = firstVisibleItem;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			DebugUtil.debug(TAG, "state :" + lastVisibleIndex + "//" + mAdapter.getGroupCount());
			switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					DebugUtil.debug("SCROLL_STATE_IDLE");
					// The adapter loads images once scrolling stops and is locked while the list
					// flings or follows a finger.
					mAdapter.loadImage();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					DebugUtil.debug("SCROLL_STATE_FLING");
					mAdapter.lock();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mAdapter.lock();
					break;
			}
			// The next page is requested only when idle, not at the end, no page is loading (the
			// footer shows then) and the last row (header, countries and the cities of open
			// countries) is visible.
			if (mData.isEnd() || moreView.getVisibility() == View.VISIBLE || scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				return;
			}

			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && (lastVisibleIndex == view.getCount() - 1)) {
				mController.setVisibility(View.VISIBLE);
				mController.showProgressBar();
				// The page number is bumped before getLoadUrl runs, because the URL is built from
				// it.
				mData.setPage_num(mData.getPage_num() + 1);

				mData.loadData(getLoadFlag(), getLoadUrl());
			}

		}

	};

	@Override
	public void onBackClick(View v) {

		// When any city was ticked or unticked, both lists are converted to Destination objects
		// and returned under addCities and removedCities; otherwise RESULT_OK is returned with no
		// data.
		if ((selectedCities != null && selectedCities.size() > 0) || (removedCities != null && removedCities.size() > 0)) {
			Intent i = new Intent();
			ArrayList<Destination> userCities = new ArrayList<Destination>();
			ArrayList<Destination> removedDestinations = new ArrayList<Destination>();

			for (Country.City temp : selectedCities) {
				Destination data = new Destination(temp.getId());
				data.setName(temp.getName());
				data.setDestUrl(temp.getImageUrl());
				userCities.add(data);
			}
			i.putParcelableArrayListExtra("addCities", userCities);

			for (Country.City temp : removedCities) {
				Destination data = new Destination(temp.getId());
				data.setName(temp.getName());
				data.setDestUrl(temp.getImageUrl());
				removedDestinations.add(data);
			}
			i.putParcelableArrayListExtra("removedCities", removedDestinations);
			setResult(RESULT_OK, i);
			finish();

		} else {
			setResult(RESULT_OK, null);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through onBackClick so the choices are returned the same way as
			// with the back button, and the key is consumed.
			onBackClick(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getPagerFlag() {
		return -1;
	}

	@Override
	protected Class getItemClass() {
		return null;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.add);
	}

	@Override
	protected String getLoadUrl() {

		// Adds the page number as pn and the page size as cn; page 2 with size 20 gives
		// ?pn=2&cn=20.
		return Urls.URL_GET_CITY_LIST + "?pn=" + mData.getPage_num() + "&cn=" + mData.getPage_size();
	}

	@Override
	protected void onRightClick() {

	}

	@Override
	protected void clearContentData() {
		// After the data is emptied the adapter is given the new list and redrawn, and the footer
		// is hidden.
		mData.clearContentData();
		mAdapter.setDataList(mData.getList());
		mAdapter.notifyDataSetChanged();
		mController.setVisibility(View.GONE);

	}

	@Override
	protected int getLoadFlag() {
		// Selects the city-list loader in BaseLoader for every request from this screen.
		return BaseLoader.FLAG_LOADER_CITY;
	}


}
