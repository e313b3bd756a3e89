/*
 * Runs the app the way a phone would, under Robolectric with native graphics, so the screen can be
 * looked at without a device. It first fills in the device state through TestSupport.device, then
 * brings up LaunchActivity and takes the intent that activity starts. The class named by that
 * intent is then brought up as the real screen. The main looper runs for about three seconds so
 * the workers' results reach the views. Finally it walks the window's views and draws the decor
 * view into a PNG.
 */
package com.briberix.wayou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (README), not a test: it launches LaunchActivity under Robolectric as
 * the host, lets the splash run, follows the app to the screen it opens, prints that screen's
 * texts and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		TestSupport.device();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		Intent intent = TestSupport.nextIntent();
		// The next screen is only known by the class name in the intent, so it is loaded by name;
		// asSubclass throws ClassCastException if that class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		long end = System.currentTimeMillis() + 3000;
		// The condition only turns true after 3 s of wall time, so waitUntil keeps idling the main
		// looper in 50 ms steps for that long; its own 20 s limit is never reached.
		TestSupport.waitUntil("the screen to load", () -> System.currentTimeMillis() > end);

		View root = screen.getWindow().getDecorView();
		System.out.println("== " + type.getSimpleName());
		print(root);
		// Sized from the decor view's laid-out size; Bitmap.createBitmap throws
		// IllegalArgumentException if either side is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + png.getAbsolutePath());
	}

	/**
	 * Depth-first in child order, so texts print top to bottom as the layout nests them; isShown
	 * is false when the view or any ancestor is hidden, which prunes whole hidden subtrees;
	 * buttons print too, being TextViews.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
