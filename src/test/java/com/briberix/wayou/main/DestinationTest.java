package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.next;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.briberix.wayou.App;
import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.db.CityDAO;
import com.briberix.wayou.entity.Destination;
import com.briberix.wayou.utils.SyncImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DestinationTest {

	/**
	 * Works on the same application database the activity reads; a new one is made in each setUp.
	 */
	private CityDAO dao;

	@Before
	public void setUp() {
		TestSupport.device();
		dao = new CityDAO(TestSupport.app());
		dao.insert(city(102, "京都"));
		dao.insert(city(301, "巴黎"));
	}

	private static Destination city(int id, String name) {
		Destination d = new Destination(id);
		d.setName(name);
		return d;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Destination) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static ListView showList(ActivityController<DestinationActivity> controller, final int rows) {
		final ListView list = (ListView) controller.get().findViewById(R.id.lv_destination);
		// Needs both a set adapter and exactly rows entries; any other count times out after 20 s.
		waitUntil("the destinations", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void listsSavedCitiesNewestFirstThenTheRecommendedOnes() {
		ActivityController<DestinationActivity> controller = Robolectric.buildActivity(DestinationActivity.class).setup();
		ListView list = showList(controller, 4);
		// The saved cities come newest first (巴黎 was inserted after 京都), then the recommended 东京
		// and 曼谷.
		assertEquals(List.of("巴黎", "京都", "东京", "曼谷"), names(list));

		// The screen starts UpgradeActivity first; that intent must be taken so that the row
		// click's intent is the next one.
		next(UpgradeActivity.class);
		shadowOf(list).performItemClick(2);
		MainActivity main = next(MainActivity.class);
		waitUntil("the city's name", () -> "东京".equals(((android.widget.TextView) main.findViewById(R.id.tv_title)).getText().toString()));
	}

	/** Whether every row shown whose city has a picture address shows its picture. */
	private static boolean picturesShown(ListView list) {
		// Child index i is used as the adapter position too, which holds while the first visible
		// row is position 0.
		for (int i = 0; i < list.getChildCount(); i++) {
			Destination city = (Destination) list.getAdapter().getItem(i);
			// Rows whose city has no picture address are skipped; the two cities from setUp have
			// none unless given one.
			if (city.getDestUrl() != null && !TestSupport.showsAPicture(list.getChildAt(i))) {
				return false;
			}
		}
		// An empty, not yet laid-out list gives false so that it cannot pass early.
		return list.getChildCount() > 0;
	}

	/** Native graphics, as on a phone: a picture missing from the cache decodes to nothing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePicturesAreCachedWholeAndShownAgain() {
		final ListView first = showList(Robolectric.buildActivity(DestinationActivity.class).setup(), 4);
		waitUntil("the pictures", () -> picturesShown(first));
		dao.update(102, System.getProperty("wayou.url.root") + "img/city-102.png");
		final ListView second = showList(Robolectric.buildActivity(DestinationActivity.class).setup(), 4);
		waitUntil("the saved city's picture", () -> picturesShown(second));
		String[] cached = new File(App.HOME_PATH).list();
		// 3 files: 东京 and 曼谷 from the first open plus 京都's; each must decode, meaning no file was
		// kept cut short.
		assertEquals(3, cached.length);
		for (String name : cached) {
			assertNotNull(name, BitmapFactory.decodeFile(App.HOME_PATH + name));
		}
		// The third open must show all pictures again, from the kept files.
		final ListView again = showList(Robolectric.buildActivity(DestinationActivity.class).setup(), 4);
		waitUntil("the pictures shown again", () -> picturesShown(again));
	}

	@Test
	public void aClearedPictureLoaderStillLoads() {
		SyncImageLoader loader = new SyncImageLoader();
		ImageView view = new ImageView(TestSupport.app());
		String url = System.getProperty("wayou.url.root") + "img/city-101.png";
		// Index 0 and FLAG_DRAWABLE; the test passes if loading again after clear does not throw.
		loader.loadBitmap(0, url, view, SyncImageLoader.FLAG_DRAWABLE);
		loader.clear();
		loader.loadBitmap(0, url, view, SyncImageLoader.FLAG_DRAWABLE);
	}

	@Test
	public void appliesTheCitiesThatTheAddScreenReturns() {
		ActivityController<DestinationActivity> controller = Robolectric.buildActivity(DestinationActivity.class).setup();
		ListView shown = showList(controller, 4);
		next(UpgradeActivity.class);
		// iv_add starts the add screen; its intent is passed back below as the request that the
		// result answers.
		controller.get().findViewById(R.id.iv_add).performClick();
		Intent add = TestSupport.nextIntent();
		Intent result = new Intent();
		// 曼谷 is new, 京都 is already saved, and 巴黎 is removed.
		result.putParcelableArrayListExtra("addCities", new ArrayList<Destination>(List.of(city(201, "曼谷"), city(102, "京都"))));
		result.putParcelableArrayListExtra("removedCities", new ArrayList<Destination>(List.of(city(301, "巴黎"))));
		shadowOf(controller.get()).receiveResult(add, Activity.RESULT_OK, result);
		// The worker fills a new list; the one shown changes only when the UI thread takes it.
		TestSupport.waitOffTheLooper("the removal", () -> dao.getCity(301) == null);
		// Gives the worker time to finish; because the looper has not run, the list shown must
		// still be the old one.
		TestSupport.sleep(300);
		assertEquals(List.of("巴黎", "京都", "东京", "曼谷"), names(shown));

		// showList runs the looper, so the UI thread takes the new list here.
		ListView list = showList(controller, 4);
		// 曼谷 is now saved and newest, so it comes first and also stays in the recommended part; 巴黎
		// is gone, and 京都 is not doubled.
		assertEquals(List.of("曼谷", "京都", "东京", "曼谷"), names(list));
		// The expected toast text ends with a space.
		assertEquals("成功删除了巴黎 ", ShadowToast.getTextOfLatestToast());
		assertNull(dao.getCity(301));
	}

	@Test
	public void longPressDeletesASavedCityOnly() {
		ActivityController<DestinationActivity> controller = Robolectric.buildActivity(DestinationActivity.class).setup();
		ListView list = showList(controller, 4);
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Position 3 is a recommended row (曼谷); a long press there opens no dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// Position 0 is 巴黎, the newest saved city; the press is consumed and a confirm dialog
		// opens, whose positive button deletes it.
		assertTrue("the long press is consumed", list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		list = showList(controller, 3);
		assertEquals(List.of("京都", "东京", "曼谷"), names(list));
		assertNull(dao.getCity(301));
	}

	@Test
	public void backTwiceClosesEveryScreen() {
		// A second activity exists so the test can check that exiting finishes screens other than
		// the current one.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DestinationActivity activity = Robolectric.buildActivity(DestinationActivity.class).setup().get();
		// The first back only warns with a toast.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		Runnable allowExit = TestSupport.blockExit();
		try {
			// The second back calls System.exit(0), which blockExit turns into a
			// SecurityException; finally restores the previous manager even if the assertions
			// fail.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail();
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			allowExit.run();
		}
		// Both activities were already finishing before exit was called.
		assertTrue(activity.isFinishing());
		assertTrue(main.isFinishing());
	}
}
