/*
 * Tests the scenic grid for city 101: setUp opens it and waits until its first page of 20 spots is
 * shown. Scrolling to the end loads the next page, pulling down at the top empties and reloads the
 * grid, and a repeated stop at the end while a page is loading asks for only one page. A screen
 * closed before its answer arrives must take the answer without failing, and clicks on the map
 * button or on a spot start screens with the expected extras.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.drag;
import static com.briberix.wayou.TestSupport.nextIntent;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.GridView;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.entity.BaseGridEntity;
import com.briberix.wayou.entity.MapFlag;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScenicTest {

	private ScenicActivity scenic;
	private GridView grid;

	@Before
	public void setUp() {
		TestSupport.device();
		Intent intent = new Intent(TestSupport.app(), ScenicActivity.class).putExtra("city", 101);
		scenic = Robolectric.buildActivity(ScenicActivity.class, intent).setup().get();
		grid = (GridView) scenic.findViewById(R.id.gv_base);
		spots(20);
	}

	private void spots(final int count) {
		// Waits for an exact count, so a page too many also keeps it waiting.
		waitUntil(count + " spots", () -> grid.getAdapter().getCount() == count);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndPullingReloads() {
		assertEquals("浅草寺", ((BaseGridEntity) grid.getAdapter().getItem(0)).getName());
		// Two drags reach the end of the first 20 spots, which makes the grid load the second
		// page.
		drag(grid, 400, 0);
		drag(grid, 400, 0);
		spots(40);
		assertEquals("神乐坂", ((BaseGridEntity) grid.getAdapter().getItem(39)).getName());

		grid.setSelection(0);
		waitUntil("the top", () -> grid.getFirstVisiblePosition() == 0);
		// A downward pull from the top empties the grid at once, before the first page loads
		// again.
		drag(grid, 10, 410);
		assertEquals(0, grid.getAdapter().getCount());
		spots(20);
	}

	@Test
	public void aSecondStopAtTheEndWhileAPageLoadsAsksNoMore() {
		AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
		// Calling the listener directly: first 0, 20 visible and 20 in all puts the last spot on
		// screen, and two idle states follow before any answer.
		scroll.onScroll(grid, 0, 20, 20);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		spots(40);
		final long settled = System.currentTimeMillis() + 1500;
		waitUntil("another page's time", () -> System.currentTimeMillis() > settled);
		// 1.5 s later the count is still 40, so the second idle state asked for nothing.
		assertEquals(40, grid.getAdapter().getCount());
	}

	@Test
	public void aScreenClosedBeforeItsSpotsArriveTakesThemQuietly() {
		Intent intent = new Intent(TestSupport.app(), ScenicActivity.class).putExtra("city", 101);
		// The screen is destroyed straight after setup, so its request is still out.
		Robolectric.buildActivity(ScenicActivity.class, intent).setup().destroy();
		// The main looper is not run while waiting, so the answer stays queued on it; a short
		// sleep then running the looper delivers it to the closed screen, and the test passes if
		// nothing throws.
		TestSupport.waitOffTheLooper("the spots' answer", () -> !shadowOf(Looper.getMainLooper()).isIdle());
		TestSupport.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void theMapButtonShowsTheFirstSpot() {
		scenic.onRightClick(null);
		Intent intent = nextIntent();
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		// The scenic screen sends mapType 2 and a single flag for its first spot.
		assertEquals(2, intent.getIntExtra("mapType", 0));
		ArrayList<MapFlag> flags = intent.getParcelableArrayListExtra("MapFlag");
		assertEquals(1, flags.size());
		assertEquals("浅草寺", flags.get(0).getName());
	}

	@Test
	public void aSpotOpensItsDetailAtItsPlace() {
		shadowOf(grid).performItemClick(3);
		Intent intent = nextIntent();
		assertEquals(ScenicDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("position", -1));
		// Position 3 carries spot id 1004, and total is 45, the full count of spots, although only
		// 20 are loaded.
		assertEquals(1004, intent.getIntExtra("id", -1));
		assertEquals(45, intent.getIntExtra("total", -1));
	}
}
