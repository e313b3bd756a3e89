package com.briberix.wayou;

import android.app.Activity;
import android.os.Bundle;

import com.draveza.util.ActivityManager;

/**
 * Every screen registers with the ActivityManager while it lives, so the app can close them all at
 * once.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getManager().add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getManager().remove(this);
		super.onDestroy();
	}
}
