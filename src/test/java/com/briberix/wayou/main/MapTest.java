/*
 * Drives the map screen: setUp opens the main screen for destination 101, waits until its title
 * has text, clicks iv_right3 and keeps the MapActivity that click started, along with its map
 * view. The tests count markers while switching categories, tap a marker and follow it to its
 * detail, feed a GPS fix, and open the detail with no flag. markers() and tapTheCentre read and
 * touch the map view that setUp stored, and tapTheCentre is static so ScenicDetailTest can tap a
 * map it built itself.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.next;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.entity.Destination;
import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Rebuilt by setUp before each test, so no test sees another's map state.
	 */
	private MapActivity map;
	private MapView mapView;

	@Before
	public void setUp() {
		TestSupport.device();
		Destination tokyo = new Destination(101);
		tokyo.setName("东京");
		Intent intent = new Intent(TestSupport.app(), MainActivity.class).putExtra("destination", tokyo);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The button is clicked only once the title is filled, that is, after the main screen has
		// taken in the destination it will hand on to the map.
		waitUntil("the city's screen", () -> ((TextView) main.findViewById(R.id.tv_title)).getText().length() > 0);
		main.findViewById(R.id.iv_right3).performClick();
		map = next(MapActivity.class);
		mapView = (MapView) map.findViewById(R.id.map);
	}

	/** The markers of the flags now shown. */
	private int markers() {
		// Takes the largest itemized overlay rather than a sum, so an overlay of 54 flags reads 54
		// even with a smaller overlay beside it; with no itemized overlay the result is 0.
		int most = 0;
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof DefaultItemizedOverlay) {
				most = Math.max(most, ((DefaultItemizedOverlay) overlay).size());
			}
		}
		return most;
	}

	/** A finger's tap at the middle of the map. */
	static void tapTheCentre(MapView mapView) {
		long t = SystemClock.uptimeMillis();
		// Integer halves of the laid-out size; before layout both are 0 and the tap lands at 0,0,
		// which is why callers wait for a width first.
		int x = mapView.getWidth() / 2, y = mapView.getHeight() / 2;
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event shares the down time but comes 50 ms later, so the pair is read as a short
		// tap rather than a long press.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void showsTheCityFlagsAndEachCategoryKeepsItsOwn() {
		// The whole city shows 54 flags; the overlay count is kept so the end of the test can show
		// that switching categories refills the same overlays instead of adding new ones.
		waitUntil("the city's flags", () -> markers() == 54);
		int overlays = mapView.getOverlays().size();
		map.findViewById(R.id.btn_food).performClick();
		assertEquals(3, markers());
		// The chosen category's button stays disabled while that category is shown.
		assertFalse(map.findViewById(R.id.btn_food).isEnabled());
		map.findViewById(R.id.btn_traffic).performClick();
		// Switching from food to traffic also leaves 3 markers, and all brings back the full 54.
		assertEquals(3, markers());
		map.findViewById(R.id.btn_all).performClick();
		assertEquals(54, markers());
		assertEquals(overlays, mapView.getOverlays().size());
	}

	@Test
	public void aTappedMarkerFillsTheInfoBarWhichOpensItsDetail() {
		waitUntil("the city's flags", () -> markers() == 54);
		map.findViewById(R.id.btn_scenic).performClick();
		// With only scenic flags shown, the one at the map's centre is the spot named in the info
		// bar.
		tapTheCentre(mapView);
		assertEquals("皇居东御苑", ((TextView) map.findViewById(R.id.tv_type_name)).getText().toString());

		map.findViewById(R.id.ll_info).performClick();
		MapDetailActivity detail = next(MapDetailActivity.class);
		assertEquals("皇居东御苑", ((TextView) detail.findViewById(R.id.tv_title_activity)).getText().toString());
		assertEquals("旧江户城本丸的遗址。", ((TextView) detail.findViewById(R.id.tv_desc)).getText().toString());
		final ImageView picture = (ImageView) detail.findViewById(R.id.iv_content);
		// The picture arrives after the screen opens, so it is waited for rather than asserted at
		// once.
		waitUntil("the picture", () -> picture.getDrawable() != null);
	}

	@Test
	public void myLocationBecomesAvailableOnTheFirstFixAndIsFollowedAgainAfterAReturn() {
		final ImageView button = (ImageView) map.findViewById(R.id.iv_mylocation);
		// The my-location button stays unclickable until the first fix arrives.
		assertFalse(button.isClickable());
		LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.68);
		here.setLongitude(139.76);
		here.setTime(System.currentTimeMillis());
		// The shadow hands the fix to every listener registered with the location manager, which
		// is what makes the button clickable.
		shadowOf(lm).simulateLocation(here);
		waitUntil("my location", button::isClickable);
		button.performClick();

		// Pausing must drop every location listener and resuming must register one again, so
		// following restarts after a return.
		new Instrumentation().callActivityOnPause(map);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		new Instrumentation().callActivityOnResume(map);
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withoutAFlagTheDetailClosesWithAToast() {
		// Built with no intent and so with no flag: setup alone must show the failure toast and
		// finish the screen.
		ActivityController<MapDetailActivity> controller = Robolectric.buildActivity(MapDetailActivity.class).setup();
		assertEquals(controller.get().getString(R.string.map_detail_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
		// Destroying the controller tears down the finished screen.
		controller.destroy();
	}
}
