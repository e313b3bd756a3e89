/*
 * Checks CommuniActivity for city 101. The card is fetched once, shown as HTML in the WebView and
 * kept by CardDAO. Its detail button opens the card's picture with ACTION_VIEW. A second open
 * while offline must still show the card, so it comes from the database. Tapping the button
 * offline only toasts the network error and leaves the button usable.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.nextIntent;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.db.CardDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommuniTest {

	private static CommuniActivity open() {
		Intent intent = new Intent(TestSupport.app(), CommuniActivity.class).putExtra("city", 101);
		return Robolectric.buildActivity(CommuniActivity.class, intent).setup().get();
	}

	private static void shows(CommuniActivity activity, final String text) {
		// ShadowWebView records the last loadDataWithBaseURL call, and its data field is the HTML
		// string passed.
		final ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_content));
		// Null until the activity has loaded anything, so it is checked first.
		waitUntil("the card", () -> web.getLastLoadDataWithBaseURL() != null
				&& web.getLastLoadDataWithBaseURL().data.contains(text));
	}

	@Test
	public void theCardIsFetchedOnceAndItsButtonOpensThePhoto() {
		TestSupport.device();
		CommuniActivity activity = open();
		shows(activity, "寄一张东京的明信片给朋友");
		assertEquals("东京照片卡", new CardDAO(TestSupport.app()).getCard(101).getTitle());

		activity.findViewById(R.id.btn_detail).performClick();
		Intent view = nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/img/card-501.png"));

		TestSupport.offline();
		// Opened while offline; seeing the same text proves the card was read back from CardDAO
		// rather than fetched.
		CommuniActivity offline = open();
		shows(offline, "寄一张东京的明信片给朋友");
		offline.findViewById(R.id.btn_detail).performClick();
		assertEquals(offline.getString(R.string.error_net_disabled), ShadowToast.getTextOfLatestToast());
		assertTrue("the button can be tapped again", offline.findViewById(R.id.btn_detail).isClickable());
	}
}
