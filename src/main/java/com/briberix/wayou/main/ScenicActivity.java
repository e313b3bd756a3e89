/*
 * Shows a city's scenic spots as a paged grid, reusing the grid base class for loading and paging;
 * the overrides only supply the scenic request address, the loader and pager flags, the detail
 * screen and the title. The right-hand button builds map markers on a worker thread and hands them
 * to a handler on the main thread, which closes the progress dialog and opens the map screen with
 * them.
 */
package com.briberix.wayou.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draveza.util.DialogTools;
import com.briberix.wayou.R;
import com.briberix.wayou.entity.BaseGridEntity;
import com.briberix.wayou.entity.MapFlag;
import com.briberix.wayou.utils.BaseLoader;
import com.briberix.wayou.utils.Urls;

import java.util.ArrayList;
import java.util.List;

public class ScenicActivity extends BaseGridActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the first page load right after the base setup, so the grid begins filling
		// without any user action.
		loadData();
	}

	@Override
	protected String getLoadUrl() {
		// Page number and page size are read from mData on each call, so the address always asks
		// for whatever page the shared data object is on, with cityCode as the id.
		return Urls.URL_GET_SCENIC_LIST + "?id=" + cityCode + "&pn="
				+ mData.getPage_num() + "&cn=" + mData.getPage_size();
	}

	@Override
	protected int getLoadFlag() {
		return BaseLoader.FLAG_LOADER_SCENIC;
	}

	@Override
	protected int getPagerFlag() {
		return BasePagerDetail.CATE_PAGER_SCENIC;
	}

	@Override
	protected Class getItemClass() {
		return ScenicDetailActivity.class;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.scenic);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRightClick() {
		// Created on the main thread, so handleMessage runs there and the dialog and the activity
		// launch stay off the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialogTools.dismissProgress();
				ArrayList<MapFlag> list = (ArrayList<MapFlag>) msg.obj;

				Intent intent = new Intent(ScenicActivity.this,
						MapActivity.class);
				intent.putExtra("mapType", MapActivity.TYPE_MAP_SCENIC);
				intent.putParcelableArrayListExtra("MapFlag", list);
				startActivity(intent);
			}
		};

		dialogTools.showProgress(getString(R.string.loading), true,
				DialogTools.finishCancel);

		// Reads mData off the main thread; an empty list gives an empty marker list, and the map
		// screen still opens with it.
		new Thread() {
			@Override
			public void run() {
				List<BaseGridEntity> list = (List<BaseGridEntity>) mData
						.getList();
				ArrayList<MapFlag> markers = new ArrayList<MapFlag>();
				// only the first entry is put on the map
				for (BaseGridEntity entity : list) {
					MapFlag flag = new MapFlag();
					// This uses the same flag type and mapType that ScenicDetailActivity uses for
					// a single scenic spot.
					flag.setFlagType(MapActivity.TYPE_MAP_SCENIC);
					flag.setId(entity.getId());
					flag.setLat(entity.getLat());
					flag.setLng(entity.getLng());
					flag.setName(entity.getName());
					markers.add(flag);
					break;
				}
				Message msg = handler.obtainMessage();
				msg.obj = markers;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
