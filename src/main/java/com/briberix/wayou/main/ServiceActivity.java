/*
 * Lists customer-service agents and opens a chat with the one tapped. Each resume checks the
 * network and the app key from manifest metadata, then a worker thread either fetches the agent
 * list when already logged in, logs in with stored credentials, or registers an account first.
 * Connection changes arrive through a receiver registered between onStart and onStop; state 3
 * reruns the same routine, which fetches the list and posts to the handler that fills the
 * ListView.
 */
package com.briberix.wayou.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.ui.activity.KFChatActivity;
import com.zaltetro.lib.utils.KFSLog;
import com.draveza.util.DebugUtil;
import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.draveza.util.Utils;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.adapter.ServiceAdapter;
import com.briberix.wayou.entity.Servicer;
import com.briberix.wayou.utils.Requests;

import java.util.List;

public class ServiceActivity extends BaseActivity {

	private static final String TAG = ServiceActivity.class.getSimpleName();

	/**
	 * Written on the worker thread and read on the main thread in update; once non-empty it is
	 * reused on later resumes instead of being fetched again.
	 */
	private List<Servicer> servicers;
	private ListView lv_service;
	private ServiceAdapter adapter;
	private String username;
	private String password;

	/**
	 * Read from the app's manifest metadata in onCreate; init stops while it is empty.
	 */
	private static String ZALTETRO_KEY;

	private KFSettingsManager mSettingsMgr;
	private DialogTools dialogTools;
	private NetworkManager networkManager;

	/**
	 * Bound to the main thread when the activity is built, so update runs there after the worker
	 * posts message 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogTools.dismissProgress();
			update();
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped agent's name is passed as the username extra for the chat screen.
			Servicer servicer = (Servicer) adapter.getItem(position);
			if (servicer == null) {
				return;
			} else {
				Intent intent = new Intent(ServiceActivity.this, KFChatActivity.class);
				intent.putExtra("username", servicer.getName());
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);

		lv_service = (ListView) findViewById(R.id.lv_service);
		lv_service.setOnItemClickListener(onItemClick);

		dialogTools = new DialogTools(this);
		networkManager = new NetworkManager(this);
		mSettingsMgr = KFSettingsManager.getSettingsManager(this);

		ZALTETRO_KEY = Utils.readAppMetaData(this, "com.zaltetro.lib.appkey");

		// Username and password both take the value from Utils.uniqueCode, so the register call
		// sends the same value twice.
		username = Utils.uniqueCode(this);
		password = username;
		DebugUtil.debug(TAG, "username : " + username);
	}

	private void update() {
		// A null or empty list after a fetch shows an error and leaves any earlier adapter in
		// place.
		if (servicers == null || servicers.size() <= 0) {
			Utils.showToast(this, R.string.service_get_error);
			return;
		}

		adapter = new ServiceAdapter(this, servicers);
		lv_service.setAdapter(adapter);
	}

	private void init() {
		if (!networkManager.isNetworkAvailable()) {
			Utils.showToast(this, R.string.error_net_disabled);
			return;
		}

		// An empty key stops the routine here, after the network check and before any progress
		// dialog is shown.
		if (TextUtils.isEmpty(ZALTETRO_KEY)) {
			Utils.showToast(this, R.string.error_init);
			return;
		}

		dialogTools.showProgress(getString(R.string.initing), true,
				DialogTools.finishCancel);

		loginAndGetServerList();
	}

	private void loginAndGetServerList() {
		new Thread() {
			@Override
			public void run() {
				// The login branches post nothing to handler; the list is fetched only when
				// updateStatus sees state 3 and runs this routine again, which then takes the
				// logged-in branch once KFIMInterfaces.isLogin reports true.
				boolean isLogin = KFIMInterfaces.isLogin();
				if (isLogin) {
					if (servicers != null && servicers.size() > 0) {
						handler.sendEmptyMessage(0);
					} else {
						dialogTools
								.showProgress(
										getString(R.string.service_getting_list),
										true, DialogTools.finishCancel);
						servicers = new Requests(ServiceActivity.this)
								.getServicerList();
						handler.sendEmptyMessage(0);
					}
				} else if (!TextUtils.isEmpty(mSettingsMgr.getUsername())
						&& !TextUtils.isEmpty(mSettingsMgr.getPassword())) {
					KFIMInterfaces.login(mSettingsMgr.getUsername(),
							mSettingsMgr.getPassword(), ServiceActivity.this);
				} else {
					// Result 1 logs in with the stored pair; -400003 first stores the local pair
					// and then logs in; any other result ends with an error toast.
					int resultCode = KFIMInterfaces.register(username,
							password);
					DebugUtil.debug(TAG, "Register requestCode : "
							+ resultCode);
					if (resultCode == 1) {
						KFIMInterfaces.login(mSettingsMgr.getUsername(),
								mSettingsMgr.getPassword(), ServiceActivity.this);
					} else if (resultCode == -400003) {
						// account already registered: store the credentials and log in
						mSettingsMgr.setUsername(username);
						mSettingsMgr.setPassword(password);
						KFIMInterfaces.login(mSettingsMgr.getUsername(),
								mSettingsMgr.getPassword(), ServiceActivity.this);
					} else {
						// The dialog and the toast are touched from the main thread, so this
						// branch posts to it instead of calling them from the worker.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialogTools.dismissProgress();
								Utils.showToast(ServiceActivity.this, R.string.error_init);
							}
						});
					}
				}
			}
		}.start();
	}

	private static final String KFLIB_ACTION_XMPP_CONNECTION_CHANGED = "com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED";

	private BroadcastReceiver mXmppReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the connection-change action is handled; a missing new_state extra gives 0,
			// which has no case and goes to the default branch.
			if (intent.getAction().equals(
					KFLIB_ACTION_XMPP_CONNECTION_CHANGED)) {
				updateStatus(intent.getIntExtra("new_state", 0));
			}
		}
	};

	private void updateStatus(int status) {
		switch (status) {
		case 1:
			KFSLog.d("未登录");
		case 2:
			KFSLog.d("登录中");
		case 4:
			KFSLog.d("登出中");
		case 5:
		case 6:
			KFSLog.d("waiting to connect");
			break;
		// State 3 reruns the login routine to reach the list fetch.
		case 3:
			KFSLog.d("登录成功");
			loginAndGetServerList();
			break;
		// Any state not listed, including 0, closes the progress dialog and shows the init error.
		default:
			dialogTools.dismissProgress();
			Utils.showToast(ServiceActivity.this, R.string.error_init);
			break;
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// init runs on every resume, so coming back to the screen re-checks the network, the key
		// and the login.
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(KFLIB_ACTION_XMPP_CONNECTION_CHANGED);
		// Registered here and unregistered in onStop, so connection changes are seen only while
		// the screen is visible; the calls must stay paired, since unregisterReceiver throws for a
		// receiver that is not registered.
		registerReceiver(mXmppReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mXmppReceiver);
	}
}
