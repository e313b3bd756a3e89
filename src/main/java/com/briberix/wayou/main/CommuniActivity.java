/*
 * Shows a city's card as HTML and opens its purchase page. update first asks the local CardDAO
 * store for the city named by the "city" extra. When no usable card is stored it calls loadCard,
 * which fetches cards over the network on a worker thread, stores the first one and posts
 * LOAD_CARD so update runs again. Tapping the button makes it unclickable, and loadDetail fetches
 * the card's URL on another thread. LOAD_DETAIL opens that URL with an ACTION_VIEW intent and
 * makes the button clickable again.
 */
package com.briberix.wayou.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.draveza.util.DialogTools;
import com.draveza.util.NetworkManager;
import com.draveza.util.Utils;
import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.db.CardDAO;
import com.briberix.wayou.entity.Card;
import com.briberix.wayou.entity.Destination;
import com.briberix.wayou.utils.Requests;

import java.util.List;

public class CommuniActivity extends BaseActivity {
	private static final String TAG = CommuniActivity.class.getSimpleName();
	private static final int LOAD_CARD = 1;	//载入卡片
	private static final int LOAD_DETAIL = 2;	//载入卡片具体内容
	private int cityCode;
	private Destination destination;
	private NetworkManager nm;
	private DialogTools dialogTools;
	private WebView wv_content;
	private Button btn_detail;
	private Card card;
	private CardDAO dao;
	private boolean loaded = false;	//网络请求后判断是否获取过数据（用于解决请求多次问题）
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_communi);
		cityCode = getIntent().getIntExtra("city", -1);
		destination = getIntent().getParcelableExtra("destination");
		if(cityCode < 0) {
			Utils.showToast(this, R.string.error_init);
			finish();
		} else {
			wv_content = (WebView) findViewById(R.id.wv_content);
			wv_content.getSettings().setJavaScriptEnabled(true);
			wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
			btn_detail = (Button) findViewById(R.id.btn_detail);
			nm = new NetworkManager(this);
			dialogTools = new DialogTools(this);
			update();
		}
	}
	
	/**
	 * Created with the activity, so it runs on that thread. A failed card fetch disables the
	 * button for good on this screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogTools.dismissProgress();
			switch(msg.what) {
			case LOAD_CARD:
				if(card == null) {
					Utils.showToast(CommuniActivity.this, R.string.communi_get_error);
					btn_detail.setEnabled(false);
				} else {
					// loaded is set before update, so a fetched card whose id is 0 shows nothing
					// instead of starting another fetch.
					loaded = true;
					update();
				}
				break;
			case LOAD_DETAIL:
				// Tappable again, also when no page opens.
				btn_detail.setClickable(true);
				String buyUrl = (String) msg.obj;
				if(TextUtils.isEmpty(buyUrl)) {
					Utils.showToast(CommuniActivity.this, R.string.communi_get_error);
				} else {
					//打开网页
					try {
						// Any failure to start a viewer, such as no app that handles the URL,
						// falls back to the same error toast.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(buyUrl);
						intent.setData(content_url);
						startActivity(intent);
					} catch (Exception e) {
						Utils.showToast(CommuniActivity.this, R.string.communi_get_error);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 从数据库读取新数据后更新界面
	 */
	private void update() {
		// The store is queried only while no card is held; a card already in memory is reused. A
		// card with id 0 counts as missing.
		if(card == null) {
			if(dao == null) {
				dao = new CardDAO(this);
			}
			card = dao.getCard(cityCode);
		}
		// The click listener is attached only here, so the button does nothing until a card with a
		// non-zero id is shown.
		if(card != null && card.getCardId() != 0) {
			loadContent(wv_content, card.getContent());
			btn_detail.setOnClickListener(onClick);
		} else if(!loaded) {
			loadCard();
		}
	}
	
	/**
	 * 加载网页内容
	 * @param webView 显示内容
	 * @param content 要显示的内容
	 */
	private void loadContent(WebView webView, String content) {
		// Same wrapping as a plain page with a UTF-8 meta tag; a null content is shown as the text
		// null through string concatenation.
		String html = "<html><head><meta charset=\"utf-8\" /></head><body>";
		html += content + "</body></html>";
		webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
	}
	
	/**
	 * Reached only from update, after dao has been created. Only the first card returned is kept
	 * and inserted into the store. A null or empty list leaves card null, and the handler reports
	 * that.
	 */
	private synchronized void loadCard() {
		if(!nm.isNetworkAvailable()) {
			Utils.showToast(this, R.string.error_net_disabled);
		} else {
			dialogTools.showProgress(getString(R.string.loading), true, DialogTools.finishCancel);
			new Thread() {
				public void run() {
					List<Card> cards = new Requests(CommuniActivity.this).getCards(cityCode);
					if(cards != null && cards.size() > 0) {
						card = cards.get(0);
						dao.insert(card);
					}
					try {
						sleep(500);
					} catch (InterruptedException e) {
					}
					dialogTools.dismissProgress();
					handler.sendEmptyMessage(LOAD_CARD);
				}
			}.start();
		}
	}
	
	/**
	 * card is non-null here because the button listener is attached only once a card is shown.
	 * Without network the button is made clickable again at once, since no LOAD_DETAIL will
	 * arrive.
	 */
	private synchronized void loadDetail() {
		if(!nm.isNetworkAvailable()) {
			Utils.showToast(this, R.string.error_net_disabled);
			btn_detail.setClickable(true);
		} else {
			dialogTools.showProgress(getString(R.string.loading), true, DialogTools.finishCancel);
			new Thread() {
				public void run() {
					String buyUrl = new Requests(CommuniActivity.this).getCardDetail(card.getCardId());
					try {
						sleep(500);
					} catch (InterruptedException e) {
					}
					dialogTools.dismissProgress();
					// The URL travels in msg.obj; the handler reports a null or empty value as an
					// error.
					Message msg = handler.obtainMessage();
					msg.what = LOAD_DETAIL;
					msg.obj = buyUrl;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * 跳到url，获取购买方式
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clickability is restored once the answer is handled, and in onResume.
			btn_detail.setClickable(false);	//防止重复点击
			loadDetail();
		}
	};
	
	public void onBackClick(View v) {
		finish();
	}
	
	@Override
	protected void onResume() {
		btn_detail.setClickable(true);
		super.onResume();
	}
}
