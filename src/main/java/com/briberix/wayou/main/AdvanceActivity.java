/*
 * Sends a feedback text and an email address to the server and tells the user whether it was
 * accepted. submit checks the network, then the text, then the email, stopping with a toast at the
 * first problem. The request runs on a new thread and its result is posted to handler, which
 * closes the progress dialog and shows the outcome.
 */
package com.briberix.wayou.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.draveza.util.Utils;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.utils.Requests;

import org.json.JSONObject;

public class AdvanceActivity extends BaseActivity {

	private NetworkManager networkManager;
	private EditText et_advance, et_email;
	private DialogTools tools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_advance);
		et_advance = (EditText) findViewById(R.id.et_advance);
		et_email = (EditText) findViewById(R.id.et_email);

		tools = new DialogTools(this);

		networkManager = new NetworkManager(this);

	}

	private void submit() {
		if (!networkManager.isNetworkAvailable()) {
			Utils.showToast(this, R.string.error_net_disabled);
		} else {
			// The text is trimmed, so input made only of spaces counts as empty.
			final String content = et_advance.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Utils.showToast(this, R.string.advance_empty);
			} else {
				final String email = et_email.getText().toString().trim();
				if (TextUtils.isEmpty(email)) {
					Utils.showToast(this, R.string.advance_hint_email);
				} else {
					// The request runs off the main thread; its JSON result, null on failure, goes
					// to handler as msg.obj.
					new Thread() {
						@Override
						public void run() {
							tools.showProgress(getString(R.string.advance_ing), true, DialogTools.finishCancel);

							JSONObject result = new Requests(AdvanceActivity.this).advance(content, email);

							Message msg = handler.obtainMessage();
							msg.obj = result;
							handler.sendMessage(msg);

						};
					}.start();
				}
			}
		}
	}

	/**
	 * The handler is created on the main thread, so handleMessage dismisses the progress dialog
	 * and shows the toast there. A request that failed gives no result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tools.dismissProgress();
			Utils.showToast(AdvanceActivity.this, getString(msg.obj == null ? R.string.advance_fail : R.string.advance_ok));
		}
	};

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * The right-hand button sends the feedback.
	 */
	public void onRightClick(View v) {
		submit();
	}

}
