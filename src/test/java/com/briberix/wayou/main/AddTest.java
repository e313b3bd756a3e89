package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.drag;
import static com.briberix.wayou.TestSupport.next;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.db.CityDAO;
import com.briberix.wayou.entity.Country;
import com.briberix.wayou.entity.Destination;
import com.briberix.wayou.utils.CityCache;
import com.draveza.views.PushExpandView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddTest {

	@Before
	public void setUp() {
		TestSupport.device();
		// The CityCache singleton outlives activities and tests, so it is cleared here; the second
		// test relies on it keeping the list between two opens in one test.
		CityCache.getInstance().setCountries(null);
	}

	private static AddActivity open() {
		Intent intent = new Intent(TestSupport.app(), AddActivity.class).putExtra("city", 0);
		return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
	}

	private static ExpandableListAdapter countries(AddActivity activity, final int count) {
		final PushExpandView list = (PushExpandView) activity.findViewById(R.id.elv_add);
		// Waits for exact equality, so a list that ends with 24 groups when 20 are expected never
		// matches and times out after 20 s.
		waitUntil(count + " countries", () -> list.getExpandableListAdapter().getGroupCount() == count);
		return list.getExpandableListAdapter();
	}

	@Test
	public void checkedCitiesGoBackToTheDestinations() {
		Destination kyoto = new Destination(102);
		kyoto.setName("京都");
		// 京都 is saved before opening, so its row (group 0, child 1) starts checked while 东京 (child
		// 0) does not.
		new CityDAO(TestSupport.app()).insert(kyoto);
		AddActivity activity = open();
		ExpandableListAdapter adapter = countries(activity, 20);
		assertEquals("日本", ((Country) adapter.getGroup(0)).getName());
		assertEquals("东京", ((Country.City) adapter.getChild(0, 0)).getName());
		assertFalse(((Country.City) adapter.getChild(0, 0)).isSelected());
		assertTrue(((Country.City) adapter.getChild(0, 1)).isSelected());

		// With null convertView and parent, the adapter builds a fresh row for that child;
		// clicking its checkbox toggles the city and toasts.
		adapter.getChildView(0, 0, false, null, null).findViewById(R.id.cb_city).performClick();
		assertEquals("添加了 东京", ShadowToast.getTextOfLatestToast());
		adapter.getChildView(0, 1, false, null, null).findViewById(R.id.cb_city).performClick();
		assertEquals("删除了 京都", ShadowToast.getTextOfLatestToast());

		// Clicking the row itself rather than its checkbox opens MainActivity for that city, here
		// 201.
		adapter.getChildView(1, 0, false, null, null).performClick();
		assertEquals(201, ((Destination) next(MainActivity.class).getIntent().getParcelableExtra("destination")).getId());

		// Back returns RESULT_OK with the cities checked and unchecked during the visit as two
		// lists.
		activity.onBackClick(null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		ArrayList<Destination> added = result.getParcelableArrayListExtra("addCities");
		ArrayList<Destination> removed = result.getParcelableArrayListExtra("removedCities");
		assertEquals("东京", added.get(0).getName());
		assertEquals(102, removed.get(0).getId());
	}

	@Test
	public void theListIsKeptForTheNextVisitAndPullingReloadsIt() {
		countries(open(), 20);
		// Offline before the second open, so the 20 groups it shows must come from CityCache.
		TestSupport.offline();
		AddActivity again = open();
		countries(again, 20);
		final PushExpandView list = (PushExpandView) again.findViewById(R.id.elv_add);
		// Pulls down 400 px from the top; offline, the refresh only toasts the network error, and
		// the header shrinks back to height 0.
		drag(list, 10, 410);
		assertEquals(again.getString(R.string.error_net_disabled), ShadowToast.getTextOfLatestToast());
		waitUntil("the header to close offline", () -> list.getChildAt(0).getHeight() == 0);

		TestSupport.device();
		// Back online, the same pull empties the adapter at once (checked without waiting) and
		// then refills it with 20 groups.
		drag(list, 10, 410);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		countries(again, 20);
		waitUntil("the header to close", () -> list.getChildAt(0).getHeight() == 0);
	}

	@Test
	public void scrollingToTheLastRowLoadsMoreWithCountriesOpen() {
		AddActivity activity = open();
		countries(activity, 20);
		final PushExpandView list = (PushExpandView) activity.findViewById(R.id.elv_add);
		// With two groups open the list is taller, so reaching its last row takes several drags,
		// and the last row may be a child.
		list.expandGroup(3);
		list.expandGroup(4);
		for (int i = 0; i < 4; i++) {
			drag(list, 400, 0);
			// The condition is true at once, so this idles the looper exactly one 50 ms step for
			// each drag.
			waitUntil("the list to settle", () -> true);
		}
		countries(activity, 24);
	}
}
