/*
 * Shows a city's points of interest ("flags") on a MapQuest MapView, with buttons that filter them
 * by type, zoom controls and a my-location button. onResume chooses between two modes using the
 * "mapType" extra. In TYPE_MAP_ALL mode it shows the filter buttons and loads a CityMap on a
 * worker thread, and handler copies the CityMap's flags into allFlags. In any other mode it hides
 * the buttons, reads the flag list from the Intent and turns off detail links. update calls
 * checkType, which marks the selected button, filters allFlags into selFlags and rebuilds the
 * markers in typeOverlay. Tapping a marker fills the info bar through onFocusChange, and when
 * details are allowed, tapping the bar opens MapDetailActivity.
 */
package com.briberix.wayou.main;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveza.util.ActivityManager;
import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.draveza.util.Utils;
import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.ItemizedOverlay;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.MyLocationOverlay;
import com.mapquest.android.maps.Overlay;
import com.mapquest.android.maps.OverlayItem;
import com.briberix.wayou.R;
import com.briberix.wayou.entity.CityMap;
import com.briberix.wayou.entity.MapFlag;
import com.briberix.wayou.utils.Requests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapActivity extends FragmentActivity {

	private static final String TAG = MapActivity.class.getSimpleName();
	/**
	 * The numbered types are compared against MapFlag.getFlagType() and stored as marker snippets.
	 * TYPE_MAP_ALL (1000) only selects "no filter" and never matches a flag.
	 */
	public static final int TYPE_MAP_ALL = 1000;
	public static final int TYPE_MAP_SCENIC = 2;
	public static final int TYPE_MAP_RECREATION = 3;
	public static final int TYPE_MAP_FOOD = 4;
	public static final int TYPE_MAP_SHOP = 6;
	/**
	 * Cleared in single-type mode, so the info bar then gets no click listener and opens no detail
	 * screen.
	 */
	private boolean detailClickable = true;
	
	private Button btn_all, btn_scenic, btn_food, btn_shop, btn_traffic;
	private ImageView iv_plus, iv_minus, iv_myLocation, iv_type;
	private TextView tv_info;
	private LinearLayout ll_info, ll_types;
	
	/**
	 * Stays 0 until onCreate reads the extra, after which the filter buttons change it.
	 */
	private int mapType = 0;
	private int cityCode;
	private List<OverlayItem> markers;
	/**
	 * Maps a flag's name to the flag so a focused marker, which only carries the name as its
	 * title, can be traced back to its MapFlag; if two flags share a name, the later one wins.
	 */
	private HashMap<String, MapFlag> flagMap;
	/**
	 * allFlags is the full list for the city; selFlags is the filtered subset, reused and cleared
	 * on each update.
	 */
	private List<MapFlag> allFlags, selFlags;
	private MapView mMap;
	private SnappableItemizedOverlay typeOverlay, infoOverlay;
	private OverlayItem infoItem;
	private MyLocationOverlay myLocationOverlay;

	private NetworkManager networkManager;
	private DialogTools dialogTools;
	private CityMap cityMap;

	private DisplayMetrics dm;

	/**
	 * Runs on the main thread after the worker's request. If the request gave no CityMap, allFlags
	 * is left as it was, and update then only resets the buttons and clears the markers.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (cityMap != null)
				allFlags = cityMap.getFlags();
			update();
		}
	};

	/**
	 * Set by onPause so that onResume after a pause keeps the current flags instead of reloading
	 * or re-reading them; it is false for the first resume after onCreate.
	 */
	private boolean paused = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getManager().add(this);
		setContentView(R.layout.activity_map);
		ll_types = (LinearLayout) findViewById(R.id.ll_types);
		btn_all = (Button) findViewById(R.id.btn_all);
		btn_scenic = (Button) findViewById(R.id.btn_scenic);
		btn_food = (Button) findViewById(R.id.btn_food);
		btn_shop = (Button) findViewById(R.id.btn_shop);
		btn_traffic = (Button) findViewById(R.id.btn_traffic);
		btn_all.setOnClickListener(onClick);
		btn_scenic.setOnClickListener(onClick);
		btn_food.setOnClickListener(onClick);
		btn_shop.setOnClickListener(onClick);
		btn_traffic.setOnClickListener(onClick);
		iv_plus = (ImageView) findViewById(R.id.iv_plus);
		iv_minus = (ImageView) findViewById(R.id.iv_minus);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		iv_type = (ImageView) findViewById(R.id.iv_type);
		tv_info = (TextView) findViewById(R.id.tv_type_name);
		dialogTools = new DialogTools(this);
		networkManager = new NetworkManager(this);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// An Intent without "mapType" falls back to TYPE_MAP_ALL, as MainActivity's map tile also
		// sends.
		mapType = getIntent().getIntExtra("mapType", TYPE_MAP_ALL);
		cityCode = getIntent().getIntExtra("city", -1);
		// Both conditions must hold. For example, mapType 1000 with no city still passes and goes
		// on to set up the map.
		if (mapType == 0 && cityCode < 0) {
			Utils.showToast(this, R.string.error_init);
			finish();
		} else {
			// onResume calls this again, but the mMap null check makes that later call do nothing.
			setUpMapIfNeeded();
		}
	}

	private void update() {
		// The markers are rebuilt first, then invalidate makes the MapView redraw with them.
		checkType();
		mMap.invalidate();
	}

	/**
	 * Synchronized on the activity, as loadIfNeeded is. TYPE_MAP_RECREATION is shown by
	 * btn_traffic, matching the mapping in onClick. A type with no button leaves every button
	 * enabled.
	 */
	private synchronized void checkType(){
		Button temp = null;
		switch (mapType) {
		case TYPE_MAP_SCENIC:
			temp = btn_scenic;
			break;
		case TYPE_MAP_RECREATION:
			temp = btn_traffic;
			break;
		case TYPE_MAP_FOOD:
			temp = btn_food;
			break;
		case TYPE_MAP_SHOP:
			temp = btn_shop;
			break;
		case TYPE_MAP_ALL:
			temp = btn_all;
			break;
		}
		// All buttons are enabled again and then the current one is disabled, so exactly one
		// button (or none) appears selected.
		btn_all.setEnabled(true);
		btn_scenic.setEnabled(true);
		btn_food.setEnabled(true);
		btn_shop.setEnabled(true);
		btn_traffic.setEnabled(true);
		if (temp != null)
			temp.setEnabled(false);
		
		if (!checkReady())
			return;
		// Old markers are cleared before the empty-list checks, so a filter with no matching flags
		// leaves the map empty rather than showing the previous selection.
		clearMarkers();
		if (allFlags == null || allFlags.size() <= 0)
			return;
		if (selFlags != null)
			selFlags.clear();
		else
			selFlags = new ArrayList<MapFlag>();
		// For example, with mapType 4 only flags whose getFlagType() is 4 are kept, and all other
		// flags are skipped.
		if (mapType == TYPE_MAP_ALL){
			selFlags.addAll(allFlags);
		}else{
			for (MapFlag flag : allFlags) {
				if (flag.getFlagType() == mapType)
					selFlags.add(flag);
			}
		}
		if (selFlags == null || selFlags.size() <= 0)
			return;
		updateMarkers(selFlags);
		updateCamera(selFlags);
		// Runs after updateCamera, so once a CityMap is loaded the view ends on the city's own
		// coordinates. In single-type mode cityMap is null, so the view stays on the centre of the
		// flags.
		moveToCity();
	}
	
	private void moveToCity(){
		if (cityMap != null){
			mMap.getController().animateTo(new GeoPoint(cityMap.getLat(), cityMap.getLng()));
			mMap.getController().setZoom(10);
		}
	}

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = (MapView) findViewById(R.id.map);
			if (mMap != null) {
				iv_plus.setVisibility(View.VISIBLE);
				iv_plus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMap.getController().zoomIn();
					}
				});
				iv_minus.setVisibility(View.VISIBLE);
				iv_minus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMap.getController().zoomOut();
					}
				});
				iv_myLocation = (ImageView) findViewById(R.id.iv_mylocation);
				iv_myLocation.setVisibility(View.VISIBLE);
				iv_myLocation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GeoPoint currentLocation = myLocationOverlay
								.getMyLocation();
						mMap.getController().animateTo(currentLocation);
						mMap.getController().setZoom(10);
						myLocationOverlay.setFollowing(true);
					}
				});
				// Stays unclickable until the first fix has been added to the map. Set after the
				// listener, which would make the view clickable again.
				iv_myLocation.setClickable(false);
				// Location updates start here and are switched off and on again by onPause and
				// onResume.
				myLocationOverlay = new MyLocationOverlay(this,
						mMap);
				myLocationOverlay.enableMyLocation();
				Drawable icon = getResources().getDrawable(R.drawable.icon_location_my);
				final SnappableItemizedOverlay overlay = new SnappableItemizedOverlay(
						icon);
				// The first-fix runnable hands its result to this handler, created on the main
				// thread, so the overlay is added and the button made clickable on that thread.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						mMap.getOverlays().add(overlay);
						mMap.invalidate();
						iv_myLocation.setClickable(true);
					}
				};
				myLocationOverlay.runOnFirstFix(new Runnable() {

					@Override
					public void run() {
						GeoPoint currentLocation = myLocationOverlay
								.getMyLocation();
						OverlayItem myLocationItem = new OverlayItem(currentLocation,
								"MyLocation Title", "MyLocation Content");
						overlay.addItem(myLocationItem);
						handler.sendEmptyMessage(0);
					}
				});
			}
			infoOverlay = new SnappableItemizedOverlay(getResources()
					.getDrawable(R.drawable.ic_launcher));
			// infoOverlay is added to the map here, and this file places no items in it.
			mMap.getOverlays().add(infoOverlay);
		}
	}

	/**
	 * Every marker operation goes through this check, and it shows a toast whenever the map view
	 * is missing.
	 */
	private boolean checkReady() {
		if (mMap == null) {
			Utils.showToast(this, R.string.map_not_ready);
			return false;
		}
		return true;
	}

	private void setUpLocationClientIfNeeded() {

	}

	/**
	 * Returns at once when flags are already loaded, so a later call fetches nothing. With no
	 * network it only shows a toast, and allFlags stays null. The progress dialog can be cancelled
	 * and uses DialogTools.finishCancel.
	 */
	private synchronized void loadIfNeeded() {
		if (allFlags != null)
			return;
		if (!networkManager.isNetworkAvailable())
			Utils.showToast(this, R.string.error_net_disabled);
		else {
			dialogTools.showProgress(getString(R.string.loading),true, DialogTools.finishCancel);
			new Thread() {
				public void run() {
					cityMap = new Requests(MapActivity.this)
							.getMapFlags(cityCode);
					try {
						// Keeps the dialog up for 500 ms after the request returns; an
						// interruption simply ends the wait early.
						sleep(500);
					} catch (InterruptedException e) {
					}
					dialogTools.dismissProgress();
					handler.sendEmptyMessage(0);
				};
			}.start();
		}
	}

	private void updateMarkers(List<MapFlag> flags) {
		if (!checkReady())
			return;
		if (markers == null)
			markers = new ArrayList<OverlayItem>();
		else
			markers.clear();
		if (flagMap == null)
			flagMap = new HashMap<String, MapFlag>();
		else 
			flagMap.clear();
		if (typeOverlay == null) {
			typeOverlay = new SnappableItemizedOverlay(
					getResources().getDrawable(R.drawable.ic_launcher));
			typeOverlay.setOnFocusChangeListener(onFocusChange);
			mMap.getOverlays().add(typeOverlay);
		} else {

			typeOverlay.clear();
		}
		for (int i = 0; i < flags.size(); i++) {
			MapFlag flag = flags.get(i);
			// The marker's title is the flag name, used as the flagMap key, and its snippet is the
			// type as a decimal string, which onFocusChange parses back. For example, type 4
			// becomes "4".
			OverlayItem item = new OverlayItem(new GeoPoint(flag.getLat(),
					flag.getLng()), flag.getName(), flag.getFlagType()+"");
			int iconRes = 0;
			switch (flag.getFlagType()) {
			case TYPE_MAP_SCENIC:
				iconRes = R.drawable.icon_location_senice;
				break;
			case TYPE_MAP_SHOP:
				iconRes = R.drawable.icon_location_shop;
				break;
			case TYPE_MAP_FOOD:
				iconRes = R.drawable.icon_location_food;
				break;
			case TYPE_MAP_RECREATION:
				iconRes = R.drawable.icon_location_recreation;
				break;
			}
			// Types with no icon of their own keep the overlay's default marker; the chosen icon
			// is aligned so its centre sits on the point.
			if (iconRes > 0){
				item.setMarker(Overlay.setAlignment(getResources().getDrawable(iconRes), Gravity.CENTER));
			}

			markers.add(item);
			typeOverlay.addItem(item);
			flagMap.put(flag.getName(), flag);
		}
		mMap.invalidate();
	}

	/** Centres the map on the middle of the flags' bounds. */
	private void updateCamera(List<MapFlag> flags) {
		// The start values lie beyond valid coordinates, so the first flag sets all four bounds.
		// For example, flags at (30, 120) and (32, 122) give a centre of (31, 121), shown at a
		// fixed zoom of 10.
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (MapFlag flag : flags) {
			minLat = Math.min(minLat, flag.getLat());
			maxLat = Math.max(maxLat, flag.getLat());
			minLng = Math.min(minLng, flag.getLng());
			maxLng = Math.max(maxLng, flag.getLng());
		}
		mMap.getController().animateTo(new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2));
		mMap.getController().setZoom(10);
	}

	private void clearMarkers() {
		if (checkReady() && typeOverlay != null)
			typeOverlay.clear();
	}

	/**
	 * A filter button only changes mapType and refilters the flags already in allFlags; no new
	 * request is made.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_all:
				mapType = TYPE_MAP_ALL;
				break;
			case R.id.btn_scenic:
				mapType = TYPE_MAP_SCENIC;
				break;
			case R.id.btn_food:
				mapType = TYPE_MAP_FOOD;
				break;
			case R.id.btn_shop:
				mapType = TYPE_MAP_SHOP;
				break;
			case R.id.btn_traffic:
				mapType = TYPE_MAP_RECREATION;
				break;
			}
			update();
		}
	};
	
	/**
	 * Fills the info bar from the focused marker. Its snippet is parsed back to a type to pick the
	 * badge, and any other type leaves res 0, which clears the badge background.
	 */
	private ItemizedOverlay.OnFocusChangeListener onFocusChange = new ItemizedOverlay.OnFocusChangeListener() {
		
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, final OverlayItem item) {
			ll_info.setVisibility(View.VISIBLE);
			ll_info.setClickable(true);
			int res = 0;
			int type = Integer.valueOf(item.getSnippet());
			switch(type){
			case TYPE_MAP_SCENIC:
				res=R.drawable.btn_map_scenic2;
				break;
			case TYPE_MAP_FOOD:
				res=R.drawable.btn_map_food2;
				break;
			case TYPE_MAP_SHOP:
				res=R.drawable.btn_map_shop2;
				break;
			case TYPE_MAP_RECREATION:
				res=R.drawable.btn_map_recreation2;
				break;
			}
			iv_type.setBackgroundResource(res);
			tv_info.setText(item.getTitle());
			if (checkReady() && detailClickable){
				ll_info.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(MapActivity.this,MapDetailActivity.class);
						// Uses the "city" extra key to pass the whole MapFlag, found by the
						// marker's title at the moment of the click.
						i.putExtra("city", flagMap.get(item.getTitle()));
						startActivity(i);
					}
				});
			} else
				ll_info.setOnClickListener(null);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The map is set up before the location calls, so myLocationOverlay exists by the first
		// resume.
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		// onPause turned these off, so every resume turns them on again.
		if (myLocationOverlay != null) {

			myLocationOverlay.enableMyLocation();
			myLocationOverlay.enableCompass();
		}
		if (!paused) {
			// In TYPE_MAP_ALL mode flags come from the network. In any other mode the caller must
			// put the flag list under the key "MapFlag" (the class's simple name).
			if (mapType==TYPE_MAP_ALL){
				ll_types.setVisibility(View.VISIBLE);
				loadIfNeeded();
			}else {
				detailClickable = false;
				ll_types.setVisibility(View.GONE);
				allFlags = getIntent().getParcelableArrayListExtra(MapFlag.class.getSimpleName());
				update();
			}
		}
		// Cleared after the check, so only the resume that directly follows a pause skips loading.
		paused = false;
	}

	/**
	 * A DefaultItemizedOverlay that implements Overlay.Snappable, leaving snapping itself to the
	 * parent class.
	 */
	private class SnappableItemizedOverlay extends DefaultItemizedOverlay
			implements Overlay.Snappable {
		public SnappableItemizedOverlay(Drawable defaultMarker) {
			super(defaultMarker);
		}

		@Override
		public void draw(Canvas canvas, MapView view, boolean shadow) {
			// shadows are never drawn
			super.draw(canvas, view, false);
		}

		@Override
		public boolean onSnapToItem(int x, int y, Point snapPoint,
				MapView mapView) {
			// check each overlay item to see if it snaps to the center
			return super.onSnapToItem(x, y, snapPoint, mapView);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The location overlay's compass and location updates are switched off while the screen is
		// not in front.
		paused = true;
		if (myLocationOverlay != null) {
			myLocationOverlay.disableCompass();
			myLocationOverlay.disableMyLocation();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate.
		ActivityManager.getManager().remove(this);
		super.onDestroy();
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onRightClick(View view) {

	}
}
