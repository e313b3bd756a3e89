package com.briberix.wayou;

import static com.briberix.wayou.TestSupport.next;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.briberix.wayou.main.DestinationActivity;
import com.briberix.wayou.main.UpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		TestSupport.device();
	}

	private static void start(GuideActivity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.btn_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		assertTrue(guide.isFinishing());
	}

	@Test
	public void aFirstRunShowsTheGuideWhoseLastPageGoesOnToTheDestinations() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		GuideActivity guide = next(GuideActivity.class);
		assertTrue(launch.isFinishing());
		start(guide);
		next(DestinationActivity.class);
		next(UpgradeActivity.class);

		Robolectric.buildActivity(LaunchActivity.class).setup();
		next(DestinationActivity.class);
	}

	@Test
	public void theGuideOpenedFromTheSettingsOnlyCloses() {
		Intent intent = new Intent(TestSupport.app(), GuideActivity.class).putExtra("isSetting", 1);
		start(Robolectric.buildActivity(GuideActivity.class, intent).setup().get());
		assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
	}
}
