/*
 * Static helpers that the Robolectric tests and Launcher share. device and offline set the
 * shadowed connectivity and storage state. There are two kinds of wait. waitUntil idles the main
 * looper, so callbacks posted by worker threads run. waitOffTheLooper, posted and sleep only
 * sleep, so work queued for the UI thread stays pending and a test can look at state before the UI
 * takes it. nextIntent is built on waitUntil, and next on nextIntent, so an activity started from
 * a posted callback is still caught.
 */
package com.briberix.wayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests share: the device's part of the host (a connected Wi-Fi network, mounted
 * external storage, an ANDROID_ID), waiting for the app's worker threads, and following the app
 * from screen to screen.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Gives the device a connected Wi-Fi network, mounted external storage and an ANDROID_ID. */
	public static void device() {
		wifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// nanoTime makes each call's id distinct, such as "dev" followed by the current nanosecond
		// count.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID,
				"dev" + System.nanoTime());
	}

	/** Disconnects the device's Wi-Fi. */
	public static void offline() {
		wifi(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
	}

	private static void wifi(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are subtype 0 and available = true, with the given states; the same
		// TYPE_WIFI slot is overwritten each time, so offline followed by device reconnects.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/**
	 * Waits, without running the main looper, until a worker thread has made the condition hold;
	 * fails after 10 s.
	 */
	public static void waitOffTheLooper(String what, BooleanSupplier condition) {
		// Wall-clock limit; the condition is checked before each time check, so a condition that
		// turns true during the last sleep still passes.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(50);
		}
	}

	/**
	 * Runs the main looper, its clock keeping pace with the worker threads, until the condition
	 * holds; fails after 20 s.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass moves the looper's clock 50 ms and runs what is due; with the 50 ms real
			// sleep below, a delayed post fires about as late as it would on a phone.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			// Reached only while the condition is false, so a condition that holds after the final
			// idle still passes.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(50);
		}
	}

	/** Whether the row's picture (R.id.iv_content) is one from the backend stand-in, 300 px wide. */
	public static boolean showsAPicture(View row) {
		// findViewById returns null if the row has no R.id.iv_content, and getBackground then
		// throws NullPointerException.
		Drawable picture = row.findViewById(R.id.iv_content).getBackground();
		// A null background, another drawable type or a bitmap of any other width counts as no
		// picture.
		return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().getWidth() == 300;
	}

	/** A finger drawn from (100, fromY) to (100, toY) on the view, in ten steps. */
	public static void drag(View view, int fromY, int toY) {
		// All events share downTime t; the move times step 50 ms, so the moves span 500 ms and the
		// UP comes at 600 ms. These are event times only, and the looper clock is not advanced.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/**
	 * Waits, without running the main looper, until the backend stand-in has kept a post that
	 * holds the text.
	 */
	public static void posted(final String text) {
		// The backend.posts system property names the folder where each post is kept; if the
		// property is unset, new File(null) throws NullPointerException.
		File folder = new File(System.getProperty("backend.posts"));
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; sleep(50)) {
			File[] files = folder.listFiles();
			// listFiles returns null while the folder does not exist, which counts as no post yet.
			for (int i = 0; files != null && i < files.length; i++) {
				try {
					if (new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8).contains(text)) {
						return;
					}
				} catch (IOException e) {
					// A file that cannot be read fails the test at once rather than being retried.
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("timed out waiting for a post with " + text);
	}

	/** Sleeps on the test's thread; the main looper does not run meanwhile. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Makes System.exit throw a SecurityException that names its status, so that a test can see
	 * the app close itself; returns what undoes it.
	 */
	public static Runnable blockExit() {
		// Kept so that the returned Runnable can put it back.
		final SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// Allowing every other permission keeps the rest of the run working, including the
			// later call that restores the previous manager.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		return () -> System.setSecurityManager(before);
	}

	/** Waits for the next screen the app starts, checks its class and brings it up. */
	public static <T extends Activity> T next(Class<T> expected) {
		Intent intent = nextIntent();
		// The intent's component carries only a class name, so names are compared.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Waits for the next intent the app starts an activity with. */
	public static Intent nextIntent() {
		// A one-element array lets the lambda hand the intent out. Each poll removes one intent
		// from the shadow's queue of started activities, so intents are returned in the order they
		// were started, and one left untaken is the next returned.
		final Intent[] intent = new Intent[1];
		waitUntil("an activity to start", () -> (intent[0] = shadowOf(app())
				.getNextStartedActivity()) != null);
		return intent[0];
	}
}
