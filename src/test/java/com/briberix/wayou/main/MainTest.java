/*
 * Checks MainActivity, the tile menu for one city. setUp opens it with 东京 (101) as the
 * "destination" extra. Each of eleven tiles must start its own screen with "city" set to 101.
 * Without a destination, the tiles must start nothing. The visitor must get logged in, and the
 * chat tile must then open KFChatActivity.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.next;
import static com.briberix.wayou.TestSupport.nextIntent;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.entity.Destination;
import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.ui.activity.KFChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.device();
		Destination tokyo = new Destination(101);
		tokyo.setName("东京");
		Intent intent = new Intent(TestSupport.app(), MainActivity.class).putExtra("destination", tokyo);
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void eachTileOpensItsScreenForTheCity() {
		// tiles and screens are parallel arrays: the tile at index i must open the screen at index
		// i; iv_left3 opens the chat and is tested on its own.
		int[] tiles = { R.id.iv_left1, R.id.iv_left2, R.id.iv_left4, R.id.iv_left5, R.id.iv_left6, R.id.iv_right1,
				R.id.iv_right2, R.id.iv_right3, R.id.iv_right4, R.id.iv_right5, R.id.iv_right6 };
		Class<?>[] screens = { ScenicActivity.class, RecreationActivity.class, FoodActivity.class, EntryActivity.class,
				TipsActivity.class, CommuniActivity.class, TrafficActivity.class, MapActivity.class, ShopActivity.class,
				RouteActivity.class, MemoActivity.class };
		// Waiting for the title ensures the activity has loaded the city before any tile is
		// clicked.
		waitUntil("the city's name", () -> "东京".equals(((TextView) main.findViewById(R.id.tv_title)).getText().toString()));
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			// Each call removes one started intent, so every pass sees only the intent from its
			// own click.
			Intent intent = nextIntent();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// -1 is the fallback when the extra is missing, so a missing city fails the check.
			assertEquals(101, intent.getIntExtra("city", -1));
		}
	}

	@Test
	public void withoutACityTheTilesOpenNothing() {
		final MainActivity bare = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the listener is set, so that starting nothing is shown by the click itself
		// and not by a screen still loading.
		waitUntil("the tiles", () -> bare.findViewById(R.id.iv_left1).hasOnClickListeners());
		bare.findViewById(R.id.iv_left1).performClick();
		assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
	}

	@Test
	public void theVisitorIsLoggedInAndTheChatTileOpensTheChat() {
		// The chat tile is tapped only after KFIMInterfaces reports a login.
		waitUntil("the visitor's login", KFIMInterfaces::isLogin);
		main.findViewById(R.id.iv_left3).performClick();
		KFChatActivity chat = next(KFChatActivity.class);
		ViewGroup layout = (ViewGroup) chat.findViewById(android.R.id.content);
		// The texts are read by position: the first child of the content view holds the title
		// first and then the support account's name.
		ViewGroup texts = (ViewGroup) layout.getChildAt(0);
		assertEquals("咨询客服", ((TextView) texts.getChildAt(0)).getText().toString());
		assertEquals("demo_support_01", ((TextView) texts.getChildAt(1)).getText().toString());
	}
}
