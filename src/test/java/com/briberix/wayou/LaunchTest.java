package com.briberix.wayou;

import static com.briberix.wayou.TestSupport.next;
import static org.junit.Assert.assertTrue;

import com.briberix.wayou.main.DestinationActivity;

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

	@Test
	public void firstRunShowsTheGuideThenTheDestinations() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		next(GuideActivity.class);
		assertTrue(launch.isFinishing());

		Robolectric.buildActivity(LaunchActivity.class).setup();
		next(DestinationActivity.class);
	}
}
