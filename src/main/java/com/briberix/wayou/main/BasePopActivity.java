/*
 * Base activity for a city info screen with a drop-down chooser in the title bar. onCreate reads
 * the city code from the intent's "city" extra and sets up the views. Each onResume calls
 * loadIfNeeded, which asks the subclass's getGeneralEntityList for the city's entries on a worker
 * thread while none are held, then posts to the handler. update shows the entry at index selected:
 * its title, an icon chosen by getIconByTitle and its HTML content in the WebView. onRightClick
 * opens a popup that lists every title, and picking one changes selected and calls update.
 */
package com.briberix.wayou.main;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.draveza.util.Utils;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加右上角下拉按钮<br>
 * 前2步骤：1.创建继承GeneralEntity的新的Entity类 2.创建获取方法：getGeneralEntityList
 */
public abstract class BasePopActivity extends BaseActivity {
	/**
	 * -1 when the extra is missing; any negative value makes onCreate finish the activity.
	 */
	protected int cityCode;
	protected DialogTools dialogTools;
	protected NetworkManager nm;
	protected List<GeneralEntity> entities;
	protected PopupWindow popupWindow;
	/**
	 * Index into entities of the entry shown; reset to 0 on each fetch and set from the clicked
	 * popup row.
	 */
	protected int selected;
	protected ImageView iv_icon;
	private TextView tv_activityTitle;
	protected TextView tv_title;
	protected WebView wv_content;
	
	/**
	 * 获取活动的标题
	 * @return
	 */
	protected abstract String getActivityTitle();
	/**
	 * 获取根据标题更新图标
	 * @param title
	 * @return
	 */
	protected abstract int getIconByTitle(String title);
	/**
	 * 获取需要显示的信息
	 * @return
	 */
	protected abstract List<GeneralEntity> getGeneralEntityList(int cityCode);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop);
		cityCode = getIntent().getIntExtra("city", -1);
		if(cityCode < 0) {
			Utils.showToast(this, R.string.error_init);
			finish();
		} else {
			iv_icon = (ImageView) findViewById(R.id.iv_icon);
			tv_title = (TextView) findViewById(R.id.tv_title);
			wv_content = (WebView) findViewById(R.id.wv_content);
			wv_content.getSettings().setJavaScriptEnabled(true);
			wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
			//设置标题
			tv_activityTitle = (TextView) findViewById(R.id.tv_title_activity);
			tv_activityTitle.setText(getActivityTitle());
			nm = new NetworkManager(this);
			dialogTools = new DialogTools(this);
		}
	}
	
	/**
	 * Bound to the thread that creates the activity, so the worker's message runs update there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			update();
		}
	};
	
	/**
	 * A null list shows the parse-error toast, and an index past the end leaves the screen
	 * unchanged. A negative icon id from the subclass hides the icon view.
	 */
	protected void update() {
		if(entities == null) {
			Utils.showToast(this, R.string.error_json_parse);
		} else if(entities.size() > selected) {
			GeneralEntity entity = entities.get(selected);
			String title = entity.getTitle();
			int icon = getIconByTitle(title);
			if(icon < 0) {
				iv_icon.setVisibility(View.GONE);
			} else {
				iv_icon.setVisibility(View.VISIBLE);
				iv_icon.setImageResource(icon);
			}
			tv_title.setText(title);
			loadContent(wv_content, entity.getContent());
		}
	}
	
	/**
	 * Wraps the content in a minimal page that declares UTF-8, matching the encoding passed to
	 * loadDataWithBaseURL. Because Java string concatenation turns null into "null", a null
	 * content shows the word null.
	 */
	private void loadContent(WebView webView, String content) {
		String html = "<html><head><meta charset=\"utf-8\" /></head><body>";
		html += content + "</body></html>";
		webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
	}
	
	/**
	 * Called on every onResume but fetches only while entities is null. A fetch that returns null
	 * is tried again on the next resume, and a list that arrives is kept. The lock covers only the
	 * check and the thread start, not the worker's run.
	 */
	protected synchronized void loadIfNeeded() {
		if(entities == null) {
			if(!nm.isNetworkAvailable()) {
				Utils.showToast(this, R.string.error_net_disabled);
			} else {
				dialogTools.showProgress(getString(R.string.loading), true, DialogTools.finishCancel);
				new Thread() {
					public void run() {
						// selected is reset before the list is replaced, so update starts at the
						// first entry.
						selected = 0;
						entities = getGeneralEntityList(cityCode);
						try {
							sleep(500);
						} catch (InterruptedException e) {}
						dialogTools.dismissProgress();
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		}
	}
	
	/**
	 * 显示PopupWindow
	 * @param view 显示在哪个View下方
	 */
	private void showPopupWindow(View view) {
		// The popup is built once from the list held when it first opens and is reused afterwards.
		// Rows are added in list order, so a row position equals its index in entities.
		if(entities != null) {
			if(popupWindow == null) {
				View contentView = getLayoutInflater().inflate(R.layout.view_pop_more, null);
				ListView lv_pop = (ListView) contentView.findViewById(R.id.lv_pop);
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				for(int i = 0; i < entities.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("title", entities.get(i).getTitle());
					list.add(map);
				}
				SimpleAdapter popAdapter = new SimpleAdapter(this, list, R.layout.item_list_pop_more, new String[] {"title"}, new int[] {R.id.tv_name});
				lv_pop.setAdapter(popAdapter);
				lv_pop.setOnItemClickListener(onItemClick);
				//设置宽度为150dp
				int width = getMeasureWidth(150);
				popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setFocusable(true);
				//设置点外面以及返回键可消失
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
			}
			//显示在标题下方
			popupWindow.showAsDropDown(view);
		}
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg2 is the row position, which is also the entity index because rows mirror the
			// list order.
			selected = arg2;
			update();
		}
	};
	
	/**
	 * 根据设置的标准dp求出显示的最终像素
	 * @param standard
	 * @return
	 */
	private int getMeasureWidth(float standard) {
		// Converts dp to pixels with the display density: 150 dp at density 2.0 gives 300 px, and
		// the cast truncates any fraction.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int) (dm.density * standard);
	}
	
	public void onBackClick(View v) {
		finish();
	}
	
	/**
	 * Does nothing until a non-empty list has been loaded.
	 */
	public void onRightClick(View v) {
		if(entities != null && entities.size() > 0) {
			showPopupWindow(v);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadIfNeeded();
	}
}
