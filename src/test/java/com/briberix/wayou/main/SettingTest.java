/*
 * Tests the settings screen and the screens it opens: the wifi-only switch, the picture cache, the
 * guide and about links, feedback posting and the recommended apps. setUp builds a new settings
 * screen for each test. The cache test first fills the cache from the scenic grid and then builds
 * a second settings screen, because the first one read the cache before any picture existed.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.next;
import static com.briberix.wayou.TestSupport.nextIntent;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.wayou.App;
import com.briberix.wayou.GuideActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.adapter.SynAdapter;
import com.briberix.wayou.entity.RecommApp;
import com.briberix.wayou.utils.Settings;
import com.briberix.wayou.utils.SyncImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private SettingActivity setting;

	@Before
	public void setUp() {
		TestSupport.device();
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private String cache() {
		// The cache label shows empty text when there is no cache.
		return ((TextView) setting.findViewById(R.id.tv_cache)).getText().toString();
	}

	@Test
	public void theWifiSwitchIsKept() {
		CheckBox wifi = (CheckBox) setting.findViewById(R.id.cb_only_wifi);
		// The switch starts on, and one click stores false.
		assertTrue(wifi.isChecked());
		wifi.performClick();
		assertFalse(new Settings(TestSupport.app()).readOnlyWifi());
	}

	/** Native graphics, as on a phone: a picture missing from the cache decodes to nothing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePicturesAScreenShowedAreSizedAndCleared() throws Exception {
		// Loading the scenic grid writes its pictures into App.HOME_PATH, the cache the settings
		// screen measures.
		Intent scenic = new Intent(TestSupport.app(), ScenicActivity.class).putExtra("city", 101);
		final GridView grid = (GridView) Robolectric.buildActivity(ScenicActivity.class, scenic).setup().get()
				.findViewById(R.id.gv_base);
		waitUntil("the pictures", () -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (!TestSupport.showsAPicture(grid.getChildAt(i))) {
					return false;
				}
			}
			// Requiring at least one child stops an empty grid from passing the loop with nothing
			// checked.
			return grid.getChildCount() > 0;
		});
		// The loader may still hold requests that a layout made twice; they end before the clearing.
		Field pool = SyncImageLoader.class.getDeclaredField("executorService");
		pool.setAccessible(true);
		final ThreadPoolExecutor loader = (ThreadPoolExecutor) pool.get(((SynAdapter) grid.getAdapter()).asyncImageLoader);
		waitUntil("the loader to finish", () -> loader.getActiveCount() == 0 && loader.getQueue().isEmpty());
		// One cached file per grid item.
		assertEquals(grid.getAdapter().getCount(), new File(App.HOME_PATH).list().length);
		// The first settings screen measured the cache before it existed and still shows nothing.
		assertEquals("", cache());
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The size is filled in later and ends in "KB)".
		waitUntil("the cache size", () -> cache().endsWith("KB)"));
		setting.findViewById(R.id.ll_clear).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the cleared cache", () -> cache().isEmpty());
		// Clearing removes the cache folder itself, not just its files.
		assertFalse(new File(App.HOME_PATH).exists());
		assertEquals(setting.getString(R.string.setting_cache_ok), ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.ll_clear).performClick();
		// A second clear with nothing cached shows the empty-cache toast.
		assertEquals(setting.getString(R.string.setting_cache_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLinksOpenTheGuideAndTheAboutSections() {
		setting.findViewById(R.id.ll_guide).performClick();
		// The guide opened from settings gets isSetting set to 1.
		assertEquals(1, next(GuideActivity.class).getIntent().getIntExtra("isSetting", 0));
		setting.findViewById(R.id.ll_about).performClick();
		LinearLayout sections = (LinearLayout) next(AboutActivity.class).findViewById(R.id.ll_about);
		// The about screen has three sections, and the third shows about_title3.
		assertEquals(3, sections.getChildCount());
		assertEquals(setting.getString(R.string.about_title3),
				((TextView) sections.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void feedbackNeedsBothFieldsAndIsPosted() {
		setting.findViewById(R.id.ll_advance).performClick();
		AdvanceActivity advance = next(AdvanceActivity.class);
		advance.onRightClick(null);
		// Feedback with no text is refused with advance_empty, and feedback with no email with
		// advance_hint_email.
		assertEquals(advance.getString(R.string.advance_empty), ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix keeps this run's text apart from earlier posts.
		String text = "希望增加更多城市 " + System.nanoTime();
		((EditText) advance.findViewById(R.id.et_advance)).setText(text);
		advance.onRightClick(null);
		assertEquals(advance.getString(R.string.advance_hint_email), ShadowToast.getTextOfLatestToast());
		((EditText) advance.findViewById(R.id.et_email)).setText("traveller@example.com");
		// A device without an IMEI cannot send it; the failure is told.
		advance.onRightClick(null);
		waitUntil("the failure", () -> advance.getString(R.string.advance_fail).equals(ShadowToast.getTextOfLatestToast()));
		// With a device id set, the same feedback is sent, reaches TestSupport.posted and ends in
		// the thanks toast.
		shadowOf((TelephonyManager) TestSupport.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		advance.onRightClick(null);
		TestSupport.posted(text);
		waitUntil("the thanks", () -> advance.getString(R.string.advance_ok).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRecommendedAppOpensItsPage() {
		setting.findViewById(R.id.ll_recommend).performClick();
		ListView list = (ListView) next(RecommendActivity.class).findViewById(R.id.lv_recommend);
		// Seven recommended apps; clicking item 1 must open its link with ACTION_VIEW.
		assertEquals(7, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		Intent intent = nextIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(((RecommApp) list.getAdapter().getItem(1)).getLinkUrl(), intent.getDataString());
	}
}
