/*
 * Tests the spot detail pager opened from the scenic grid: setUp opens the grid for city 101,
 * waits for its first 20 spots and clicks the last one, keeping the detail screen and its pager.
 * Swiping past the spots loaded so far makes the detail fetch the next page of spots, and going
 * back hands those spots to the grid through the screen result. page() waits for a page to have
 * both title and picture, swipeTo() runs a smooth scroll frame by frame, and loadOn() combines the
 * two waits used by the paging tests.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.drag;
import static com.briberix.wayou.TestSupport.next;
import static com.briberix.wayou.TestSupport.nextIntent;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.entity.BaseGridEntity;
import com.briberix.wayou.entity.MapFlag;
import com.mapquest.android.maps.MapView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScenicDetailTest {

	private ScenicActivity scenic;
	private GridView grid;
	private ScenicDetailActivity detail;
	private ViewPager pager;

	@Before
	public void setUp() {
		TestSupport.device();
		Intent intent = new Intent(TestSupport.app(), ScenicActivity.class).putExtra("city", 101);
		scenic = Robolectric.buildActivity(ScenicActivity.class, intent).setup().get();
		grid = (GridView) scenic.findViewById(R.id.gv_base);
		waitUntil("the spots", () -> grid.getAdapter().getCount() == 20);
		// Item 19 is the last loaded spot, so the next swipe goes past what the grid had.
		shadowOf(grid).performItemClick(19);
		detail = next(ScenicDetailActivity.class);
		pager = (ViewPager) detail.findViewById(R.id.vp_detail);
	}

	/** The page now shown, once its spot has loaded. */
	private View page(final String title) {
		final View[] page = new View[1];
		// A page only counts once both its title and its picture are set, since the spot loads
		// after the page is built.
		waitUntil(title + "'s page", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				TextView tv = (TextView) child.findViewById(R.id.tv_title);
				if (title.equals(tv.getText().toString())
						&& ((ImageView) child.findViewById(R.id.iv_content)).getDrawable() != null) {
					page[0] = child;
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	/** Moves to a page as a swipe does, the pager's frames drawn until it settles. */
	private void swipeTo(int item) {
		pager.setCurrentItem(item, true);
		// Each poll of the condition advances the smooth scroll by one frame; the wait ends after
		// a second has passed rather than when the scroll reports done.
		long end = System.currentTimeMillis() + 1000;
		waitUntil("the pager to settle", () -> {
			pager.computeScroll();
			return System.currentTimeMillis() > end;
		});
	}

	@Test
	public void eachPageShowsItsSpotAndTheEndLoadsTheNextPage() {
		assertEquals(19, pager.getCurrentItem());
		assertEquals("日本桥", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		LinearLayout rows = (LinearLayout) page("日本桥").findViewById(R.id.ll_content);
		// The text of the first content row is taken from the row at index 1.
		TextView first = (TextView) ((ViewGroup) rows.getChildAt(1)).findViewById(R.id.tv_content);
		assertEquals("Nihonbashi", first.getText().toString());

		swipeTo(20);
		// At least 25 only shows that a further page arrived; the pager's current item must still
		// be 20.
		waitUntil("the next page", () -> pager.getAdapter().getCount() >= 25);
		assertEquals(20, pager.getCurrentItem());
		assertEquals("银座", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		page("银座");
	}

	/** Settles on the page after the loaded spots and waits for the next page of spots. */
	private void loadOn(final int loaded) {
		swipeTo(loaded);
		// With 45 spots in all, loadOn(40) passes only once the final page of 5 has arrived.
		waitUntil("the page after " + loaded, () -> pager.getAdapter().getCount() >= loaded + 5);
	}

	@Test
	public void backOnTheGridTheSpotsTheDetailLoadedShowAndScrollingLoadsTheRest() {
		loadOn(20);
		// Robolectric does not deliver the result on its own, so the detail's result intent is
		// handed back to the grid by hand with request code 703.
		detail.onBackClick(null);
		shadowOf(scenic).receiveResult(detail.getIntent(), 703, shadowOf(detail).getResultIntent());
		// The grid takes over the 40 spots the detail loaded.
		waitUntil("40 spots", () -> grid.getAdapter().getCount() == 40);

		for (int i = 0; i < 5; i++) {
			drag(grid, 400, 0);
			// A condition that is already true just lets the main looper run the pending layout.
			waitUntil("the grid to lay out", () -> true);
		}
		waitUntil("45 spots", () -> grid.getAdapter().getCount() == 45);
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 45; i++) {
			ids.add(((BaseGridEntity) grid.getAdapter().getItem(i)).getId());
		}
		// 45 distinct ids show that merging the spots from the detail and then scrolling repeated
		// no spot.
		assertEquals(45, ids.size());
	}

	@Test
	public void theLastSpotIsTheLastPage() {
		loadOn(20);
		loadOn(40);
		// The pager stops at 45, and mData reports that the last page has been reached.
		assertEquals(45, pager.getAdapter().getCount());
		assertTrue(detail.mData.isEnd());
	}

	@Test
	public void theMapButtonCentresTheMapOnTheSpotOnThePage() {
		// The map button passes the current page's spot first in the MapFlag list.
		detail.onRightClick(null);
		Intent intent = nextIntent();
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<MapFlag> flags = intent.getParcelableArrayListExtra("MapFlag");
		assertEquals("日本桥", flags.get(0).getName());

		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		final MapView mapView = (MapView) map.findViewById(R.id.map);
		// The map must be laid out before tapping its centre, or the tap lands at 0,0.
		waitUntil("the map", () -> mapView.getWidth() > 0);
		MapTest.tapTheCentre(mapView);
		assertEquals("日本桥", ((TextView) map.findViewById(R.id.tv_type_name)).getText().toString());
	}
}
