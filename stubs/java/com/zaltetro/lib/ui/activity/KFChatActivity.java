/*
 * Stand-in for the chat SDK's KFChatActivity (com.zaltetro.lib.ui.activity), outside code that
 * cannot be had: a plain screen that shows its "title", its "greetings" and whom ("username") it
 * chats with.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KFChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		String[] keys = { "title", "username", "greetings" };
		for (String key : keys) {
			TextView tv = new TextView(this);
			tv.setText(getIntent().getStringExtra(key));
			tv.setPadding(16, 16, 16, 16);
			layout.addView(tv);
		}
		setContentView(layout);
		setTitle(getIntent().getStringExtra("title"));
	}
}
