/*
 * Base for a list screen whose entries come from the subclass's getDataEntities, called on a
 * background thread whenever the screen resumes without data. After a 500 ms pause the thread
 * dismisses the progress dialog and posts to handler, whose update() either reports a parse error
 * for a null result or binds the entries to the adapter and click listener. A tap puts the entries
 * in Parameters.detailList and opens getItemClass() with the position and city.
 */
package com.briberix.wayou.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.draveza.util.Parameters;
import com.draveza.util.Utils;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.adapter.RecreationAdapter;
import com.briberix.wayou.entity.GeneralEntity;

import java.util.List;

/**
 * 不带网络加载的ListView列表页的Activity基类
 */
public abstract class BaseListActivity extends BaseActivity {
	
	private ListView lv_recreation;
	private TextView tv_title;
	private RecreationAdapter adapter;
	private DialogTools dialogTools;
	private NetworkManager nm;
	private int cityCode;
	
	/**
	 * Stays null until getDataEntities returns; a null result leads to another load on the next
	 * onResume.
	 */
	private List<GeneralEntity> entities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recreation);
		cityCode = getIntent().getIntExtra("city", -1);
		// A missing city extra defaults to -1 and closes the screen.
		if (cityCode < 0) {
			Utils.showToast(this, R.string.error_init);
			finish();
		} else {
			lv_recreation = (ListView) findViewById(R.id.lv_recreation);
			adapter = new RecreationAdapter(this, lv_recreation); 
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(getActivityTitle());
			nm = new NetworkManager(this); 
			dialogTools = new DialogTools(this);
		}
	}
	
	/**
	 * Created with the activity, so its messages are handled on the thread that built the screen
	 * rather than the loader thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			update();
		};
	};
	
	private void update() {
		// A null result is reported as a parse error, and no adapter or click listener is set.
		if (entities == null) {
			Utils.showToast(this, R.string.error_json_parse);
		} else {
			adapter.setDataList(entities);
			lv_recreation.setAdapter(adapter);
			lv_recreation.setOnItemClickListener(onItemClick);
		}
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Parameters.detailList = entities;
			Intent intent = new Intent(BaseListActivity.this, getItemClass());
			intent.putExtra("position", position);
			intent.putExtra("city", cityCode);
			// cate and id of 0 stay non-negative, as BaseDetailActivity requires. The activity is
			// started without a result, so no Parameters.FLAG_DETAIL handling applies
			// here.
			intent.putExtra("cate", 0);
			intent.putExtra("id", 0);
			startActivity(intent);
		}
		
	};
	
	protected abstract List<GeneralEntity> getDataEntities(int cityCode);
	
	/**
	 * Loads only while entities is null, so resuming after a successful load reuses the data.
	 */
	private synchronized void loadIfNeeded() {
		if (entities == null) {
			if(!nm.isNetworkAvailable()) {
				Utils.showToast(this, R.string.error_net_disabled);
			} else {
				dialogTools.showProgress(
						getString(R.string.loading), 
						true, 
						DialogTools.finishCancel);
				new Thread() {

					@Override
					public void run() {
						// getDataEntities is called off the thread that built the screen, so
						// subclasses may block in it.
						entities = getDataEntities(cityCode);
						try {
							sleep(500);
						} catch (InterruptedException e) {}
						// The dialog is dismissed from this worker thread, while the list update
						// goes through handler.
						dialogTools.dismissProgress();
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		}
	}
	
	protected abstract Class getItemClass();
	
	protected abstract CharSequence getActivityTitle();
	
	public void onBackClick(View v)
	{
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadIfNeeded();
	}
	
}
