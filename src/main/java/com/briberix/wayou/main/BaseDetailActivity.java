/*
 * Shows one entry of a shared list per ViewPager page, opened from a grid screen with its starting
 * position and paging state passed as intent extras. onCreate checks the cate, id and city extras,
 * rebuilds a PagingData from the passed page number, size, end flag and total, and then hands
 * Parameters.detailList to the subclass's putData. When the pager comes to rest on an entry, pages
 * within LOAD_RANGE of it are loaded and the rest recycled, with curMap and nextMap tracking which
 * positions hold views. Resting on the index equal to list.size(), one past the last entry,
 * requests the next page instead. Back returns the list and paging state to the caller.
 */
package com.briberix.wayou.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.draveza.function.Function;
import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.draveza.util.Parameters;
import com.draveza.util.Utils;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.adapter.DetailPagerAdapter;
import com.briberix.wayou.entity.BaseGridEntity;
import com.briberix.wayou.utils.PagingData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 详情基类
 */
public abstract class BaseDetailActivity extends BaseActivity {

	/** 分类 */
	protected int cate;
	/** id */
	protected int id;
	/** 城市code */
	protected int cityCode;
	/** 元素位置 */
	protected int itemPosition;
	/** 联网控制器 */
	protected NetworkManager nm; 
	/** 标题 */
	protected TextView tv_title; 
	/** ViewPager */ 
	protected ViewPager vp_detail;
	/** 适配器 */
	protected DetailPagerAdapter adapter;
	/** Detail列表 */
	protected List<BasePagerDetail> details; 
	/**
	 * Page views, kept index-aligned with details; listReadyFunc drops the last element of both
	 * before new data is put.
	 */
	protected List<View> itemViews;
	/** 对话框工具 */
	protected DialogTools dialogTools;
	/** 缓存内容信息及旗标信息处理类 */
	protected PagingData mData;
	/** 附给数据 */
	protected List<? extends Object> list;
	
	/** 当前页前后预加载的范围 */
	protected final static int LOAD_RANGE = 1;
	/** 当前请求的View Map */
	private HashMap<Integer, View> curMap = new HashMap<Integer, View>(); 
	/**
	 * Positions that should stay loaded after the latest settle, with each key mapped to itself;
	 * free() recycles any curMap key not found here.
	 */
	protected HashMap<Integer, Integer> nextMap = new HashMap<Integer, Integer>();
	
	/** 数据准备好后进行的操作 */
	private Function listReadyFunc = new Function() {

		@Override
		public void function() {
			// Both lists must hold at least one element here, because their last element is
			// removed before updateListView hands the new list to putData.
			itemViews.remove(itemViews.size() - 1);
			details.remove(details.size() - 1);
			updateListView();
			dialogTools.dismissProgress();
		}
	};
	
	/** 操作失败 */
	private Function errorFunc = new Function() {

		@Override
		public void function() {
			dialogTools.dismissProgress();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取参数
		Intent intent = getIntent();
		cate = intent.getIntExtra("cate", -1);
		id = intent.getIntExtra("id", -1);
		cityCode = intent.getIntExtra("city", -1);
		// A missing required extra defaults to -1 and closes the screen; position is read only
		// after this check and may still be -1.
		if (cate < 0 || id < 0 || cityCode < 0) {
			// 异常
			Utils.showToast(this, R.string.error_init);
			finish();
		} else {
			itemPosition = intent.getIntExtra("position", -1);
			adapter = new DetailPagerAdapter();
			details = new ArrayList<BasePagerDetail>();
			itemViews = new ArrayList<View>();
			// The paging extras default to page 0, BaseGridActivity.PAGE_SIZE, not ended and a
			// total of 0.
			int pageNum = intent.getIntExtra("tisp", 0);
			int pageSize = intent.getIntExtra("tiso", BaseGridActivity.PAGE_SIZE);
			boolean isEnd = intent.getBooleanExtra("isEnd", false);
			int total = intent.getIntExtra("total", 0);
			mData = new PagingData(this, listReadyFunc, errorFunc);
			mData.setPage_num(pageNum);
			mData.setPage_size(pageSize);
			mData.setEnd(isEnd);
			mData.setTotal(total);
			dialogTools = new DialogTools(this); 
			nm = new NetworkManager(this);
			init();
			// init() runs first so tv_title and vp_detail are set before the subclass's putData
			// receives the list the caller left in Parameters.detailList.
			putData(Parameters.detailList);
		}
	}
	
	protected void init()
	{
		setContentView(R.layout.activity_detail);
		tv_title = (TextView) findViewById(R.id.tv_title);
		vp_detail = (ViewPager) findViewById(R.id.vp_detail);
		vp_detail.setOnPageChangeListener(onPageChange);
	}
	
	public void onBackClick(View v)
	{
		// Hands the list and paging state back. BaseGridActivity accepts them only for the result
		// code Parameters.FLAG_DETAIL.
		Parameters.detailList = list;
		Intent intent = new Intent();
		intent.putExtra("tisp", mData.getPage_num());
		intent.putExtra("tiso", mData.getPage_size());
		intent.putExtra("isEnd", mData.isEnd());
		intent.putExtra("total", mData.getTotal());
		setResult(Parameters.FLAG_DETAIL, intent);
		finish();
	}
	
	public void onRightClick(View v)
	{
		onRightClick();
	}
	
	/** 设置标题 */
	protected void setTitle()
	{
		// Positions at or past list.size(), such as the trailing index reached by scrolling past
		// the last entry, leave the title unchanged.
		if(itemPosition < list.size()) {
			BaseGridEntity entity = (BaseGridEntity) list.get(itemPosition);
			tv_title.setText(entity.getName());
		}
	}

	/** 页面滑动改变事件监听 */
	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			itemPosition = position;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) { // 页面静止时
				// Settling on the index equal to list.size() asks for the next page unless the
				// data has ended.
				if(itemPosition != list.size()) {	//不是尾条目
					// 释放map
					nextMap.clear();
					// For example, itemPosition 5 with LOAD_RANGE 1 and 10 entries keeps keys 4, 5
					// and 6; at position 0 only 0 and 1 are kept.
					nextMap.put(itemPosition, itemPosition);
					
					for (int i = 1; i<=LOAD_RANGE; i++) {
						if ((itemPosition + i) < list.size()) {
							nextMap.put(itemPosition + i, itemPosition + i);
						}
						if ((itemPosition - i) >= 0) {
							nextMap.put(itemPosition - i, itemPosition - i);
						}
					}
					
					// free() drops out-of-range positions from curMap; load() then fills in-range
					// positions that curMap lacks.
					free();
					load();
					setTitle();
				} else {	//尾条目
					if(!mData.isEnd()) {
						// The page number is advanced before the request, so loadData fetches the
						// following page.
						mData.setPage_num(mData.getPage_num()+1);
						loadData();
					}
				}
				
			}
		}
	};
	
	/** 释放不应该获得的view */
	protected void free() { 
		if (curMap == null || curMap.size() == 0) {
			return;
		}
		// Keys are gathered first because removing from curMap while iterating its key set would
		// throw ConcurrentModificationException.
		List<Integer> toRemove = new ArrayList<Integer>();
		
		Iterator<Integer> curKeys = curMap.keySet().iterator();
		while (curKeys.hasNext()) {
			int key = curKeys.next();
			if (!nextMap.containsKey(key)) {
				toRemove.add(key);
			}
		}
		
		for (Integer key : toRemove) {
			// curMap keys are positions in details, so each one must still be a valid index in
			// that list.
			BasePagerDetail detail = details.get(key);
			detail.recycle();
			curMap.remove(key);
		}
		
		toRemove.clear();
	}
	
	/** 加载数据 */
	protected void load() {
		// Visits itemPosition first, then after and before it out to LOAD_RANGE; with a range of 1
		// the order is p, p+1, p-1.
		for (int i = 0; i <= LOAD_RANGE; i++) {
			int position = itemPosition + i;
			// A position is loaded only when it is within the list, not already tracked in curMap
			// and its detail reports being recycled.
			if (position < list.size() && position >= 0 && !curMap.containsKey(position)) {
				BasePagerDetail detail = details.get(position);
				if (detail.isRecycle()) {
					detail.load();
					curMap.put(position, detail.getView());
				}
			}
			 
			if (i != 0) {
				position = itemPosition - i;
				if (position < list.size() && position >= 0 && !curMap.containsKey(position)) {
					BasePagerDetail detail = details.get(position);
					if (detail.isRecycle()) {
						detail.load();
						curMap.put(position, detail.getView());
					}
				}
			}
		}
	}
	
	/** 加載數據 */
	public void loadData() { 
		dialogTools.showProgress(
				getString(R.string.loading), 
				true, 
				DialogTools.finishCancel);
		// listReadyFunc and errorFunc, given to PagingData in onCreate, each dismiss this progress
		// dialog.
		mData.loadData(getLoadFlag(), getLoadUrl(), true);
	}
	
	/** 更新Viewpager */
	private void updateListView() {
		// Pages count from 0: for example, page 1 with size 20 covers 40, so a total of 35 or 40
		// marks the data as ended.
		if((mData.getPage_num() + 1) * mData.getPage_size() >= mData.getTotal()) {
			//如果获取数据量即页数与总数相等，说明全部加载完毕
			mData.setEnd(true);
		} else {
			mData.setEnd(false);
		}
		// The list held by mData goes to putData, as Parameters.detailList did at creation.
		putData(mData.getList());
	}
	
	protected abstract int getLoadFlag();	//获取加载数据时用到的Flag
	
	protected abstract String getLoadUrl();	//获取加载数据时用到的Url
	
	/** 数据处理 */
	protected abstract void putData(List<? extends Object> data);
	
	protected abstract void onRightClick();
	
	@Override 
	protected void onDestroy() {
		if (mData != null) {
			mData.clearContentData();
		}
		if (vp_detail != null) {
			vp_detail.removeAllViews();
			// curMap is nulled here, so the following curMap block only runs when vp_detail was
			// never set.
			curMap = null;
		}
		if (curMap != null) {
			curMap.clear();
			curMap = null;
		}
		if (nextMap != null) {
			nextMap.clear();
			nextMap = null;
		}  
		if (itemViews != null) {
			itemViews.clear();
			itemViews = null;
		}
		if (details != null) {
			// Every detail is recycled before the list is cleared, whether or not it was loaded.
			for (int i = 0; i < details.size(); i++) {
				details.get(i).recycle();
			}
			details.clear();
			details = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key takes the same path as the back button, so it also returns the
			// list and paging state.
			onBackClick(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
