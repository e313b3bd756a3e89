package com.draveza.util.crash;

import static com.briberix.wayou.TestSupport.posted;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.briberix.wayou.TestSupport;
import com.briberix.wayou.main.MemoActivity;
import com.briberix.wayou.utils.Urls;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

	@Before
	public void setUp() {
		TestSupport.device();
	}

	@Test
	public void anUncaughtExceptionIsReportedAndTheAppCloses() {
		reportedAndClosed(title -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
				Thread.currentThread(), new IllegalStateException(title)));
	}

	@Test
	public void aCrashOnAWorkerThreadIsReportedAndTheAppCloses() {
		reportedAndClosed(title -> new Thread(() -> {
			throw new IllegalStateException(title);
		}).start());
	}

	/** Crashes with a new title and sees the report reach the bug address and the app close. */
	private static void reportedAndClosed(Consumer<String> crash) {
		Activity screen = Robolectric.buildActivity(MemoActivity.class).setup().get();
		String title = "boom " + System.nanoTime();
		Runnable allowExit = TestSupport.blockExit();
		try {
			crash.accept(title);
			posted(title);
			waitUntil("the app to close", () -> false);
			fail();
		} catch (SecurityException expected) {
			assertEquals("exit 1", expected.getMessage());
		} finally {
			allowExit.run();
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aReportThatFailsToUploadIsKeptAndSentWithTheNext() throws Exception {
		CrashShp shp = new CrashShp(TestSupport.app());
		String first = "first " + System.nanoTime();
		new CrashUploader(TestSupport.app(), new JSONObject().put("title", first)).upload("http://127.0.0.1:1/bug");
		assertEquals(first, new JSONArray(shp.readError()).getJSONObject(0).getString("title"));

		String second = "second " + System.nanoTime();
		new CrashUploader(TestSupport.app(), new JSONObject().put("title", second)).upload(Urls.URL_SUBMIT_ERROR);
		posted("\"title\":\"" + first + "\"},{\"title\":\"" + second);
		assertNull(shp.readError());
	}
}
