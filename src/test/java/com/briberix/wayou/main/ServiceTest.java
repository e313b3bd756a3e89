/*
 * Opens the service screen and checks that it registers the device, logs in and lists two
 * servicers, and that clicking one starts a chat with that servicer.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.next;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.entity.Servicer;
import com.draveza.util.Utils;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.ui.activity.KFChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/** Opens the screen and waits for its servicers; opens a chat with the second. */
	static void listsTheServicersAndOpensAChat() {
		final ListView list = (ListView) Robolectric.buildActivity(ServiceActivity.class).setup().get()
				.findViewById(R.id.lv_service);
		// The adapter is set only once the servicers arrive.
		waitUntil("the servicers", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("demo_support_01", ((Servicer) list.getAdapter().getItem(0)).getName());
		// Clicking item 1, the second servicer, must pass its name as the chat's username extra.
		shadowOf(list).performItemClick(1);
		assertEquals("demo_support_02", next(KFChatActivity.class).getIntent().getStringExtra("username"));
	}

	@Test
	public void registersTheDeviceLogsInAndListsTheServicers() {
		TestSupport.device();
		listsTheServicersAndOpensAChat();
		// After the run, the stored login name equals the device's unique code.
		assertEquals(Utils.uniqueCode(TestSupport.app()), KFSettingsManager.getSettingsManager(TestSupport.app()).getUsername());
	}
}
