/*
 * Shows a list of destinations: the cities stored in the local database, in the reverse of the
 * order the DAO returns them, followed by recommended cities fetched from the network. The first
 * call to update only starts the recommendation fetch in loadData. When that fetch finishes,
 * loaded is set and update runs again: it applies pending additions and removals, rebuilds the
 * list on a worker thread and hands it to the UI thread through a Handler. The add and settings
 * screens return their results through onActivityResult, which fills the pending lists for the
 * next update. A long press deletes a stored city and unmarks it in the shared CityCache, and two
 * back presses in a row end the process.
 */
package com.briberix.wayou.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.draveza.util.ActivityManager;
import com.draveza.util.DebugUtil;
import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.draveza.util.Utils;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.adapter.DestinationListAdapter;
import com.briberix.wayou.db.CityDAO;
import com.briberix.wayou.entity.Country;
import com.briberix.wayou.entity.Destination;
import com.briberix.wayou.utils.CityCache;
import com.briberix.wayou.utils.Requests;
import com.briberix.wayou.utils.Settings;
import com.briberix.wayou.utils.upgrade.UpgradeTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DestinationActivity extends BaseActivity {

	private ListView lv_city;
	private ImageView iv_add, iv_setting;

	private CityDAO dao;
	private DestinationListAdapter adapter;
	private DialogTools dialogTools;
	private NetworkManager networkManager;

	/**
	 * localDestinations holds the stored cities from the last rebuild, and its size marks where
	 * data switches from stored to recommended entries. addDestinations and removeDestinations are
	 * pending changes from onActivityResult and are null once consumed.
	 */
	private List<Destination> localDestinations, recommendDestinations,
			addDestinations, removeDestinations;
	/**
	 * List currently given to the adapter; list positions from clicks index into it.
	 */
	private List<Destination> data;
	/**
	 * loaded becomes true once the recommendation fetch has finished; backPressed is true after
	 * one back press and is reset by any other key, tap or onResume.
	 */
	private boolean loaded = false, backPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destination);
		lv_city = (ListView) findViewById(R.id.lv_destination);
		lv_city.setOnItemClickListener(onItemClick);
		lv_city.setOnItemLongClickListener(onItemLongClick);
		lv_city.setOnScrollListener(onScroll);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(onClick);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_setting.setOnClickListener(onClick);

		dao = new CityDAO(this);
		dialogTools = new DialogTools(this);
		networkManager = new NetworkManager(this);
		update();
		checkVersion();
	}

	@SuppressLint("SimpleDateFormat")
	private void checkVersion() {
		if (networkManager.isNetworkAvailable()) {
			Settings settings = new Settings(this);
			String curTime = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date(System.currentTimeMillis()));
			if (!curTime.equalsIgnoreCase(settings.readVersionDate())) {
				new UpgradeTool(this, UpgradeTool.AUTO).checkVersion();
				settings.writeVersionDate(curTime);
			}
		}
	}

	private void update() {
		dialogTools.showProgress(getString(R.string.loading), true,
				DialogTools.finishCancel);
		// Without a network a toast is shown, but the list is still rebuilt from the database
		// along with any recommendations already held.
		if (!networkManager.isNetworkAvailable()) {
			Utils.showToast(this, R.string.error_net_disabled);
		} else if (!loaded) {
			loadData();
			return;
		}

		// Created on the UI thread, so its messages run there: what 1 carries the rebuilt list and
		// dismisses the progress dialog, and what 0 carries toast text.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					data = (List<Destination>) msg.obj;
					adapter = new DestinationListAdapter(DestinationActivity.this, lv_city);
					adapter.setDataList(data);
					lv_city.setAdapter(adapter);
					dialogTools.dismissProgress();
					break;
				case 0:
					String result = (String) msg.obj;
					Utils.showToast(DestinationActivity.this, result);
					break;

				default:
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// A new list is filled here; the list shown changes only when message 1 hands this
				// one to the UI thread.
				List<Destination> data = new ArrayList<Destination>();
				// A city is inserted only if the DAO has no row with its id. For example, adding A
				// and B when B is already stored inserts A and reports "成功添加A " plus a newline and
				// "B 已存在.".
				if (addDestinations != null && addDestinations.size() > 0) {
					StringBuffer fail = new StringBuffer(100), succ = new StringBuffer(
							100);
					for (Destination d : addDestinations) {
						Destination destination = dao.getCity(d.getId());
						if (destination != null) {
							fail.append(d.getName()).append(" ");
						} else {
							succ.append(d.getName()).append(" ");
							dao.insert(d);
						}
					}
					StringBuffer result = new StringBuffer(100);
					if (!TextUtils.isEmpty(succ.toString())) {
						result.append("成功添加").append(succ.toString());
					}
					if (!TextUtils.isEmpty(fail.toString())) {
						if (!TextUtils.isEmpty(result.toString())) {
							result.append("\n");
						}
						result.append(fail.toString()).append("已存在.");
					}

					if (!TextUtils.isEmpty(result.toString())) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = result.toString();
						handler.sendMessage(msg);
					}
					// Cleared and nulled so that a later update does not apply the same additions
					// again.
					addDestinations.clear();
					addDestinations = null;
				}
				// Only cities whose id is still stored are deleted and named in the message; the
				// rest are skipped silently.
				if (removeDestinations != null && removeDestinations.size() > 0) {
					StringBuffer succ = new StringBuffer(100);
					for (Destination d : removeDestinations) {
						Destination destination = dao.getCity(d.getId());
						if (destination != null) {
							succ.append(d.getName()).append(" ");
							dao.delete(d.getId());
						}
					}
					StringBuffer result = new StringBuffer(100);
					if (!TextUtils.isEmpty(succ.toString())) {
						result.append("成功删除了").append(succ.toString());
					}

					if (!TextUtils.isEmpty(result.toString())) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = result.toString();
						handler.sendMessage(msg);
					}
					removeDestinations.clear();
					removeDestinations = null;
				}

				// Stored cities fill positions 0 to size-1 and recommendations are appended after
				// them; the long-press check depends on this order.
				localDestinations = dao.getAllCities();
				if (localDestinations != null) {
					for (int i = localDestinations.size() - 1; i >= 0; i--) {
						data.add(localDestinations.get(i));
					}
				}
				if (recommendDestinations != null) {
					data.addAll(recommendDestinations);
				}
				handler.sendMessage(handler.obtainMessage(1, data));
			}
		}.start();
	}

	/**
	 * Fetches recommendations on a worker thread, then waits 500 ms and posts to a UI-thread
	 * handler that sets loaded and calls update, which now takes the rebuild path. An interrupted
	 * sleep only posts sooner.
	 */
	private void loadData() {
		if (!networkManager.isNetworkAvailable()) {
			Utils.showToast(this, R.string.error_net_disabled);
		} else {

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					loaded = true;
					update();
				}
			};
			new Thread() {
				@Override
				public void run() {
					Requests requests = new Requests(DestinationActivity.this);
					recommendDestinations = requests.getRecommendCities();
					try {
						sleep(500);
					} catch (InterruptedException e) {

					}
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null) {
				addDestinations = data
						.getParcelableArrayListExtra("addCities");
				removeDestinations = data
						.getParcelableArrayListExtra("removedCities");
				update();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		backPressed = false;
		iv_add.setClickable(true);
		iv_setting.setClickable(true);
		super.onResume();
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			backPressed = false;
			Intent intent = new Intent(DestinationActivity.this,
					MainActivity.class);
			// Opens MainActivity with the tapped entry, stored or recommended.
			intent.putExtra("destination", data.get(position));
			startActivity(intent);
		}
	};
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			backPressed = false;
			// Only positions below the stored count are stored cities, so recommendations cannot
			// be deleted.
			if (localDestinations != null
					&& position < localDestinations.size()) {
				final Destination destination = data.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DestinationActivity.this);
				builder.setMessage("确定要删除 " + destination.getName() + " 么?");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogTools.showProgress(
								getString(R.string.deleteing), false, null);
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								update();
							}
						};
						new Thread() {
							@Override
							public void run() {
								// After the row is deleted, the matching cached city has its
								// selected flag cleared; found stops both loops after the first
								// match.
								dao.delete(destination.getId());
								
								List<Country> countries = CityCache.getInstance()
										.getCountries();
								if (countries != null && countries.size() > 0) {
									boolean found = false;
									for (Country country : countries) {
										if (found) {
											break;
										}
										List<Country.City> cities = country
												.getCities();
										if (cities != null && cities.size() > 0) {
											for (Country.City city : cities) {
												if (city.getId() == destination.getId()) {
													city.setSelected(false);
													found = true;
													break;
												}
											}
										}
									}
								}
								
								// Hands back to the UI thread, where update rebuilds and
								// redisplays the list.
								handler.sendEmptyMessage(0);
							}
						}.start();

					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				// Consumed, so the press does not also open the city.
				return true;
			}
			return false;
		}
	};
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				DebugUtil.debug("SCROLL_STATE_FLING");
				adapter.asyncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				DebugUtil.debug("SCROLL_STATE_IDLE");
				adapter.loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.asyncImageLoader.lock();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			backPressed = false;
			switch (v.getId()) {
			case R.id.iv_add:
				// Disabled so that a second tap cannot launch the screen twice; onResume
				// re-enables it.
				iv_add.setClickable(false);
				Intent intent = new Intent(DestinationActivity.this,
						AddActivity.class);
				intent.putExtra("city", 0);
				startActivityForResult(intent, 0);
				break;
			case R.id.iv_setting:
				iv_setting.setClickable(false);
				Intent intentSetting = new Intent(DestinationActivity.this,
						SettingActivity.class);
				startActivityForResult(intentSetting, 0);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backPressed) {
				ActivityManager manager = ActivityManager.getManager();
				manager.exit(this);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {
				Utils.showToast(this, R.string.exit);
				backPressed = true;
			}
			return true;
		} else {
			backPressed = false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
