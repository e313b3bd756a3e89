/*
 * Tests logging in to the chat service through the settings manager and the ServiceActivity
 * screen. An account already registered under the device's unique code is logged into once the
 * stored credentials are cleared. An unreachable chat port and a refused password both end in the
 * error_init toast with the progress dialog closed. Sorted by name, aRefused and anUnreachable run
 * before theDevicesExistingAccountIsLoggedInto.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.draveza.util.Utils;
import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.service.KFSettingsManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's connection outlives a test: the one that stays logged in runs last. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceAccountTest {

	@Test
	public void theDevicesExistingAccountIsLoggedInto() {
		TestSupport.device();
		String user = Utils.uniqueCode(TestSupport.app());
		KFSettingsManager settings = KFSettingsManager.getSettingsManager(TestSupport.app());
		// register returns 1 when it succeeds; the account is created with the device code as both
		// name and password.
		assertEquals(1, KFIMInterfaces.register(user, user));
		// Clearing the stored name and password leaves the screen to find the account from the
		// device code alone.
		settings.setUsername(null);
		settings.setPassword(null);

		ServiceTest.listsTheServicersAndOpensAChat();
		// The stored name afterwards shows the login used the device's account.
		assertEquals(user, settings.getUsername());
	}

	/** Opens the screen and waits for its error, the progress closed. */
	private static void showsTheError() {
		final ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		// The error is posted later, so the latest toast is polled for it.
		waitUntil("the error", () -> service.getString(R.string.error_init).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anUnreachableChatServerShowsTheError() {
		TestSupport.device();
		String port = System.getProperty("kf.xmpp.port");
		// Port 1 makes the chat server unreachable; the finally block puts back the saved value so
		// later tests can connect.
		System.setProperty("kf.xmpp.port", "1");
		try {
			showsTheError();
		} finally {
			System.setProperty("kf.xmpp.port", port);
		}
	}

	@Test
	public void aRefusedLoginShowsTheError() {
		TestSupport.device();
		KFSettingsManager settings = KFSettingsManager.getSettingsManager(TestSupport.app());
		// nanoTime makes a fresh name on each run, so registering it succeeds.
		String user = "traveller" + System.nanoTime();
		assertEquals(1, KFIMInterfaces.register(user, user));
		// A stored password that does not match the account makes the login fail.
		settings.setPassword("an old password");
		showsTheError();
	}
}
