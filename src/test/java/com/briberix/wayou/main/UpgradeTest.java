/*
 * Tests the upgrade flow: opening the destination screen runs a check that once a day starts
 * UpgradeActivity for version 1.1 and stores today's date in Settings. Choosing update finishes
 * that screen and starts UpgradeService, which downloads the apk and posts a notification whose
 * intent installs it. A download that fails changes the notification's ticker and stops the
 * service.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.next;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.utils.Settings;
import com.briberix.wayou.utils.upgrade.UpgradeService;
import com.draveza.util.Parameters;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@Test
	public void theDailyCheckOffersTheNewVersionOnceADayAndDownloadsIt() {
		TestSupport.device();
		Robolectric.buildActivity(DestinationActivity.class).setup();
		UpgradeActivity upgrade = next(UpgradeActivity.class);
		// The stored date uses the yyyy-MM-dd form of today, which is what keeps a second check on
		// the same day silent.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), new Settings(TestSupport.app()).readVersionDate());
		assertEquals("1.1", ((TextView) upgrade.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("新增照片卡与地图分类，修复若干问题。", ((TextView) upgrade.findViewById(R.id.tv_content)).getText().toString());

		final ListView list = (ListView) Robolectric.buildActivity(DestinationActivity.class).setup().get()
				.findViewById(R.id.lv_destination);
		waitUntil("the destinations", () -> list.getAdapter() != null);
		// A second destination screen on the same day starts no activity.
		assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());

		upgrade.onUpdateClick(null);
		assertTrue(upgrade.isFinishing());
		Intent download = shadowOf(TestSupport.app()).getNextStartedService();
		// The service intent names the file wayou-1.1.apk.
		assertEquals("wayou-1.1.apk", download.getStringExtra("appName"));
		// Flags 0 and start id 1 deliver the download intent to the service.
		Robolectric.buildService(UpgradeService.class, download).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("the install notification", () -> {
			// The notification is found under the id R.drawable.ic_launcher, and it is awaited
			// until it carries FLAG_AUTO_CANCEL, the state that holds the install intent.
			Notification n = shadowOf(nm).getNotification(R.drawable.ic_launcher);
			return n != null && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0;
		});
		Intent install = shadowOf(shadowOf(nm).getNotification(R.drawable.ic_launcher).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The apk is written under Parameters.HOME_PATH, and the install intent must point at that
		// file, which must not be empty.
		File apk = new File(Parameters.HOME_PATH + "wayou-1.1.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void aFailedDownloadIsShownAndTheServiceStops() {
		// The download URL is built from the wayou.url.root property and a file name that is not
		// there.
		Intent download = new Intent(TestSupport.app(), UpgradeService.class)
				.putExtra("apkUrl", System.getProperty("wayou.url.root") + "missing.apk")
				.putExtra("appName", "missing.apk");
		final UpgradeService service = Robolectric.buildService(UpgradeService.class, download).create().startCommand(0, 1).get();
		// The service stops itself after the failure and leaves its ticker on the same
		// notification id.
		waitUntil("the service to stop", () -> shadowOf(service).isStoppedBySelf());
		NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("下载失败", shadowOf(nm).getNotification(R.drawable.ic_launcher).tickerText.toString());
	}
}
