/*
 * Base for a two-column pull-to-refresh grid that pages its entries from the network through
 * PagingData. A pull clears the data and reloads page 0; coming to rest with the last item visible
 * fetches the next page while the footer controller shows progress. listReadyFunc and errorFunc,
 * the callbacks PagingData receives, both hide the footer and end the refresh, and the ready path
 * also schedules the adapter update. Tapping an entry puts the list in Parameters.detailList and
 * opens the subclass's detail screen with the paging state as extras. On return, onActivityResult
 * takes back the returned paging state and, when the list has grown, the entries past the ones
 * shown.
 */
package com.briberix.wayou.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveza.function.Function;
import com.draveza.util.DebugUtil;
import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.draveza.util.Parameters;
import com.draveza.util.Utils;
import com.draveza.views.MoreController;
import com.draveza.views.PushGridView;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.adapter.BaseGridAdapter;
import com.briberix.wayou.entity.BaseGridEntity;
import com.briberix.wayou.entity.PositionEntity;
import com.briberix.wayou.utils.PagingData;

import java.util.ArrayList;
import java.util.List;

/**
 * 带网络加载的GridView的Activity基类
 */
public abstract class BaseGridActivity extends BaseActivity {

	private static final String TAG = BaseGridActivity.class.getSimpleName();
	/** 每页加载个数 */
	protected static final int PAGE_SIZE = 20;
	/** GridView的列数 */
	protected static final int COLUMN_NUM = 2;
	/** 城市代码 */
	protected int cityCode;
	/** 联网控制器 */
	protected NetworkManager nm; 
	/** 对话框工具 */
	protected DialogTools dialogTools;
	/** 缓存内容信息及旗标信息处理类 */
	protected PagingData mData;
	/** 滚动适配器 */
	protected BaseGridAdapter mAdapter;
	/** 加载更多View */
	protected View moreView;
	/**
	 * Built on moreView in initView and used to show the footer's progress bar or text.
	 */
	protected MoreController mController;
	
	/**
	 * Its firstItemIndex is kept current from onScroll.
	 */
	protected PushGridView mGridView;
	protected LinearLayout ll_header;
	protected LinearLayout ll_footer;
	
	/**
	 * One past the last visible position, set in onScroll and compared with the adapter count to
	 * detect the end of the grid.
	 */
	protected int lastVisibleIndex;
	
	/** 数据准备好后进行的操作 */
	private Function listReadyFunc = new Function() {
		
		@Override
		protected void function() {
			// Ends any pull-refresh and hides the footer before updateListView schedules the
			// adapter refresh.
			mGridView.onRefreshComplete();
			mController.setVisibility(View.GONE);
			updateListView();
			dialogTools.dismissProgress();
		}
	};
	
	/** 操作失败 */
	private Function errorFunc = new Function() {
		
		@Override
		protected void function() {
			mController.setVisibility(View.GONE);
			dialogTools.dismissProgress();
			mGridView.onRefreshComplete();
		}
	};
	
	/** Item的单点监听 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The whole list goes to the detail screen through Parameters.detailList, and the
			// detail screen hands it back the same way.
			Parameters.detailList = mData.getList();
			BaseGridEntity entity = (BaseGridEntity) mAdapter.getItem(position);
			Intent intent = new Intent(BaseGridActivity.this, getItemClass());
			intent.putExtra("cate", getPagerFlag());
			intent.putExtra("id", entity.getId());
			intent.putExtra("city", cityCode);
			intent.putExtra("position", position);
			intent.putExtra("tisp", mData.getPage_num());
			intent.putExtra("tiso", mData.getPage_size());
			intent.putExtra("isEnd", mData.isEnd());
			intent.putExtra("total", mData.getTotal());
			// getPagerFlag() serves both as the cate extra and as the request code that
			// onActivityResult checks.
			startActivityForResult(intent, getPagerFlag());
		}
	};

	/** 刷新事件监听 */
	private PushGridView.OnRefreshListener onRefresh = new PushGridView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Marking the data ended first keeps onScrollStateChanged from starting a page load
			// while the list is cleared and reloaded.
			mData.setEnd(true);
			clearContentData();
			mData.setPage_num(0);
			loadData();
		}
	};
	
	/** 滚动监听 */
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			DebugUtil.debug(TAG, "state :" + lastVisibleIndex + "//" + mAdapter.getCount());
			switch(scrollState) {
	        	case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:	//空闲状态
	        		DebugUtil.debug("SCROLL_STATE_IDLE");
	        		//装载图片
	        		mAdapter.loadImage();
	        		break;  
	        	case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:	//滚动状态
	        		mAdapter.asyncImageLoader.lock();
	        		break;  
	        	case AbsListView.OnScrollListener.SCROLL_STATE_FLING:	//滑动状态
	        		DebugUtil.debug("SCROLL_STATE_FLING");
	        		mAdapter.asyncImageLoader.lock();
	        		break; 
			}
			
			// Paging starts only when the grid is idle, not ended, no page is loading (the footer
			// shows then) and the last item is visible.
			// For example, first 16 with 4 visible gives lastVisibleIndex 20; with 20 items, the
			// page number is increased and the next page is requested.
			if(!mData.isEnd() && moreView.getVisibility() != View.VISIBLE && (
					scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && 
					(lastVisibleIndex == mAdapter.getCount())) {
				mController.setVisibility(View.VISIBLE);
				mController.showProgressBar();
				mData.setPage_num(mData.getPage_num() + 1);
				mData.loadData(getLoadFlag(), getLoadUrl());
			}
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			DebugUtil.debug(TAG, "OnScroll "+ firstVisibleItem +"//" + visibleItemCount );
			lastVisibleIndex = firstVisibleItem + visibleItemCount; 
			mGridView.firstItemIndex = firstVisibleItem;
			
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取参数
		cityCode = getIntent().getIntExtra("city", -1);
		// A missing city extra defaults to -1 and closes the screen before any views are built.
		if (cityCode < 0) {
			// 异常
			Utils.showToast(this, R.string.error_init);
			finish();
		} else {
			nm = new NetworkManager(this);
			dialogTools = new DialogTools(this); 
			initView();
			
		}
	}
	
	//初始化视图
	protected void initView()
	{
		setContentView(R.layout.activity_base_grid);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getActivityTitle());
		mGridView = (PushGridView) findViewById(R.id.gv_base);
		mGridView.setNumColumns(COLUMN_NUM);
		mGridView.setonRefreshListener(onRefresh);
		mGridView.setOnScrollListener(onScroll);
		mGridView.setOnItemClickListener(onItemClick);
		// PagingData gets the two callbacks above; the page size is fixed at PAGE_SIZE here,
		// though onActivityResult can later replace it.
		mData = new PagingData(this, listReadyFunc, errorFunc);
		mData.setPage_size(PAGE_SIZE);
		// 构造适配器
		mAdapter = new BaseGridAdapter(this, mGridView);
		mAdapter.setDataList(mData.getList());
		mGridView.setAdapter(mAdapter);
		
		ll_header = (LinearLayout) findViewById(R.id.ll_header);
		ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
		// The footer is inflated without a parent and added to ll_footer; the grid's head view is
		// added to ll_header.
		moreView = getLayoutInflater().inflate(R.layout.moredate, null);
		ll_footer.addView(moreView);
		mController = new MoreController(moreView);
		View head = mGridView.getHeadView();
		ll_header.addView(head);
	}
	
	protected abstract String getActivityTitle(); 
	
	protected abstract int getLoadFlag();	//获取加载数据时用到的Flag
	
	protected abstract String getLoadUrl();	//获取加载数据时用到的Url
	
	/** 获取PagerFlag */
	protected abstract int getPagerFlag();
	
	/** 获取item所对应的详情的Activity类 */
	protected abstract Class getItemClass(); 
	
	public void onBackClick(View v)
	{
		finish();
	}
	
	public void onRightClick(View v)
	{
		// The subclass handler runs only when the first entry is a PositionEntity; a null or empty
		// list does nothing.
		if (mData != null) {
			List<? extends Object> list = mData.getList();
			if (list != null && list.size() > 0) {
				Object obj = list.get(0);
				if (obj instanceof PositionEntity) { 
					onRightClick();
				}
			}
		}
	}
	
	protected abstract void onRightClick();
	
	public void updateListView() {
		// The refresh runs 100 ms later on mData's handler.
		mData.handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The screen may have closed meanwhile.
				if (mAdapter == null)
					return;
				// For example, 40 entries with a total of 40 marks the end and switches the footer
				// to its text; 20 of 40 resets it to the progress bar. The footer stays hidden
				// either way.
				if(mData.getList().size() >= mData.getTotal()) {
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
	

	/** 加載數據 */
	public synchronized void loadData() {
		// Without a network, only a toast is shown, a pull ends and no request is made.
		if(!nm.isNetworkAvailable()) {
			Utils.showToast(this, R.string.error_net_disabled);
			mGridView.onRefreshComplete();
		} else {
			// listReadyFunc or errorFunc dismisses this progress dialog once PagingData answers.
			dialogTools.showProgress(
					getString(R.string.loading), 
					true, 
					DialogTools.finishCancel);
			mData.loadData(getLoadFlag(), getLoadUrl()); 
			
		}
	}
	
	/** 清除内容数据 */
	protected void clearContentData() {
		// The adapter is pointed at mData's list again and notified so the grid reflects the
		// cleared data at once.
		mData.clearContentData();
		mAdapter.setDataList(mData.getList());
		mAdapter.notifyDataSetChanged();
		mController.setVisibility(View.GONE);
	}

	@Override 
	protected void onDestroy() {
		// Nulling mAdapter is what the delayed runnable in updateListView checks before touching
		// views.
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Parameters.FLAG_DETAIL is the result code BaseDetailActivity sets when returning.
		if(requestCode == getPagerFlag() && resultCode == Parameters.FLAG_DETAIL) {
			if(mData != null) {
				// Each extra falls back to the current value, except isEnd, which defaults to
				// false.
				mData.setPage_num(data.getIntExtra("tisp", mData.getPage_num()));
				mData.setPage_size(data.getIntExtra("tiso", mData.getPage_size()));
				mData.setEnd(data.getBooleanExtra("isEnd", false));
				mData.setTotal(data.getIntExtra("total", mData.getTotal()));
				
				// Parameters.detailList is cast to ArrayList, so it must hold an ArrayList of
				// BaseGridEntity here.
				ArrayList<BaseGridEntity> tempList = ((ArrayList<BaseGridEntity>)Parameters.detailList); 
				// Only a list longer than what the grid already shows is taken; otherwise the
				// paging state is updated but the grid is left as is.
				if (tempList != null && tempList.size() > mAdapter.getCount()) {
					// Removing from the highest index down keeps the lower indices stable. For
					// example, with 20 items shown and 45 returned, indices 19 to 0 are removed,
					// leaving the 25 entries past the shown ones, which mData's list then takes on.
					for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
						tempList.remove(i);
					}
					mData.setList((List<Object>) (List<?>) tempList);
					// For example, page 2 with size 20 gives 40; a total of 45 leaves the data
					// open, while a total of 40 ends it.
					if(mData.getPage_num() * mData.getPage_size() >= mData.getTotal()) {
						//如果获取数据量即页数与总数相等，说明全部加载完毕
						mData.setEnd(true);
					} else {
						mData.setEnd(false);
					}
					updateListView();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
