/*
 * Shows the hub screen for one destination as a grid of twelve image tiles, each of which opens a
 * different screen for that destination. onCreate shows a progress dialog and runs init on a
 * worker thread. init finds the views, wires every tile to the shared onClick listener and reads
 * the Destination from the launching Intent. The thread then dismisses the dialog and sends an
 * empty message, so that update runs through handler and sets the title to the destination's name.
 * onClick builds one Intent per tile and always attaches the destination and its id before
 * starting the screen.
 */
package com.briberix.wayou.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltetro.lib.interfaces.KFInterfaces;
import com.zaltetro.lib.ui.activity.KFChatActivity;
import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.entity.Destination;

public class MainActivity extends BaseActivity {

	private DialogTools dialogTools;
	private NetworkManager networkManager;

	private ImageView iv_left1, iv_left2, iv_left3, iv_left4, iv_left5, iv_left6, iv_right1, iv_right2, iv_right3,
			iv_right4, iv_right5, iv_right6;
	private TextView tv_title;
	private Destination destination;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
	 * update, and its write to tv_title, run on that thread rather than on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			update();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		dialogTools = new DialogTools(this);
		dialogTools.showProgress(getString(R.string.initing), false, null);
		// The worker sends the message only after init returns, so update always sees tv_title
		// looked up and destination read.
		new Thread() {
			public void run() {
				init();
				dialogTools.dismissProgress();
				handler.sendEmptyMessage(0);
			};
		}.start();
		networkManager = new NetworkManager(this);
		KFInterfaces.visitorLogin(this);
	}

	private void init() {
		iv_left1 = (ImageView) findViewById(R.id.iv_left1);
		iv_left2 = (ImageView) findViewById(R.id.iv_left2);
		iv_left3 = (ImageView) findViewById(R.id.iv_left3);
		iv_left4 = (ImageView) findViewById(R.id.iv_left4);
		iv_left5 = (ImageView) findViewById(R.id.iv_left5);
		iv_left6 = (ImageView) findViewById(R.id.iv_left6);
		iv_right1 = (ImageView) findViewById(R.id.iv_right1);
		iv_right2 = (ImageView) findViewById(R.id.iv_right2);
		iv_right3 = (ImageView) findViewById(R.id.iv_right3);
		iv_right4 = (ImageView) findViewById(R.id.iv_right4);
		iv_right5 = (ImageView) findViewById(R.id.iv_right5);
		iv_right6 = (ImageView) findViewById(R.id.iv_right6);
		iv_left1.setOnClickListener(onClick);
		iv_left2.setOnClickListener(onClick);
		iv_left3.setOnClickListener(onClick);
		iv_left4.setOnClickListener(onClick);
		iv_left5.setOnClickListener(onClick);
		iv_left6.setOnClickListener(onClick);
		iv_right1.setOnClickListener(onClick);
		iv_right2.setOnClickListener(onClick);
		iv_right3.setOnClickListener(onClick);
		iv_right4.setOnClickListener(onClick);
		iv_right5.setOnClickListener(onClick);
		iv_right6.setOnClickListener(onClick);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// This is null when the launching Intent carries no "destination" extra; update and
		// onClick both check for that case.
		destination = getIntent().getParcelableExtra("destination");
	}

	private void update() {
		if (destination != null)
			tv_title.setText(destination.getName());
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every screen here is for the chosen city, so without one the tiles open nothing.
			if (destination == null)
				return;
			// The tile's view id selects the target class, and some tiles add extras of their own;
			// the extras set after the switch are shared by all tiles.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.iv_left1:
				intent.setClass(MainActivity.this, ScenicActivity.class);
				break;
			case R.id.iv_left2:
				intent.setClass(MainActivity.this, RecreationActivity.class);
				break;
			case R.id.iv_left3:
				// The chat tile is given a username, a greeting and a title as extras, alongside
				// the shared extras added below.
				intent.setClass(MainActivity.this, KFChatActivity.class);
				intent.putExtra("username", "demo_support_01");// 客服系统帳號
				intent.putExtra("greetings", "您好,请问有什么可以帮您？");// 欢迎语
				intent.putExtra("title", "咨询客服");// 主标题
				break;
			case R.id.iv_left4:
				intent.setClass(MainActivity.this, FoodActivity.class);
				break;
			case R.id.iv_left5:
				intent.setClass(MainActivity.this, EntryActivity.class);
				break;
			case R.id.iv_left6:
				intent.setClass(MainActivity.this, TipsActivity.class);
				break;
			case R.id.iv_right1:
				intent.setClass(MainActivity.this, CommuniActivity.class);
				break;
			case R.id.iv_right2:
				intent.setClass(MainActivity.this, TrafficActivity.class);
				break;
			case R.id.iv_right3:
				intent.setClass(MainActivity.this, MapActivity.class);
				// TYPE_MAP_ALL makes MapActivity show its type filter buttons and fetch every flag
				// for the city over the network.
				intent.putExtra("mapType", MapActivity.TYPE_MAP_ALL);
				break;
			case R.id.iv_right4:
				intent.setClass(MainActivity.this, ShopActivity.class);
				break;
			case R.id.iv_right5:
				intent.setClass(MainActivity.this, RouteActivity.class);
				break;
			case R.id.iv_right6:
				intent.setClass(MainActivity.this, MemoActivity.class);
				// The memo screen also gets the destination's name under its own key.
				intent.putExtra("name", destination.getName());
				break;
			}
			// MapActivity reads this "city" extra with getIntExtra as the city code for its flag
			// request, defaulting to -1.
			intent.putExtra("city", destination.getId());
			intent.putExtra("destination", destination);
			startActivity(intent);
		}
	};

	public void onBackClick(View view) {
		// Closing this screen returns to whichever screen started it.
		finish();
	}

	public void onRightClick(View view) {

	}
}
