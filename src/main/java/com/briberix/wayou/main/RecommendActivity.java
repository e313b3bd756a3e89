/*
 * Lists a fixed set of recommended travel apps and opens the chosen one's web page. init builds
 * one RecommApp per entry from three parallel arrays of names, icon resources and links, and gives
 * the list to RecommendlistAdapter. An item click takes the entry back from the adapter and hands
 * its link to any activity that handles ACTION_VIEW, such as a browser.
 */
package com.briberix.wayou.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.adapter.RecommendlistAdapter;
import com.briberix.wayou.entity.RecommApp;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity {

	private ListView lv_recommend;
	private RecommendlistAdapter adapter;

	/**
	 * name, icon and url are read at the same index while the loop runs over name.length, so all
	 * three must keep the same length and order; a shorter icon or url array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] name = {"穷游锦囊","去哪儿攻略","旅行翻译官","旅游攻略","面包旅行","百度旅游","淘宝旅行"};
	private int[] icon = {R.drawable.recomm_qiongyou, R.drawable.recomm_quna,
							R.drawable.recomm_fanyiguan, R.drawable.recomm_lvyougonglve,
							R.drawable.recomm_mianbaolvxing, R.drawable.recomm_baidulvyou,
							R.drawable.recomm_taobaolvxing};
	private String[] url = {"http://apk.hiapk.com/html/2014/01/2287641.html?module=256&info=d3o4biaVylY%3D",
							"http://apk.hiapk.com/html/2014/02/2390394.html?module=256&info=u1PqVD9RO2VldQ%3D%3D",
							"http://apk.hiapk.com/html/2014/02/2365695.html?module=256&info=xWVMiPt%2F0YuYWw%3D%3D",
							"http://apk.hiapk.com/html/2014/02/2401076.html?module=256&info=xWU4bjtlZXU%3D",
							"http://apk.hiapk.com/html/2014/01/2277419.html?module=256&info=YpcFU8VlTIg%3D",
							"http://apk.hiapk.com/html/2014/01/2327102.html?module=256&info=fnamXsVlOG4%3D",
							"http://apk.hiapk.com/html/2014/01/2346923.html?module=256&info=2G2dW8VlTIg%3D"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		init();
	}
	
	private void init(){
		lv_recommend = (ListView) findViewById(R.id.lv_recommend);
		
		List<RecommApp> data = new ArrayList<RecommApp>();
		RecommApp app;
		for(int i=0;i<name.length;i++){
			app = new RecommApp();
			app.setIconResource(icon[i]);
			app.setName(name[i]);
			app.setLinkUrl(url[i]);
			
			data.add(app);
		}
		
		adapter = new RecommendlistAdapter(this, data);
		lv_recommend.setAdapter(adapter);
		lv_recommend.setOnItemClickListener(onItemClick);
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item comes from the adapter rather than the arrays; an entry without a link is
			// ignored, so a tap on it does nothing.
			RecommApp recommApp = (RecommApp)adapter.getItem(position);
			if(recommApp != null && !TextUtils.isEmpty(recommApp.getLinkUrl())){
				Intent intent = new Intent();
				// 指定intent的动作是“显示”
				intent.setAction(Intent.ACTION_VIEW);
				// 获取要从系统的浏览器打开的网页的地址
				Uri content_url = Uri.parse(recommApp.getLinkUrl());
				// 为intent设置数据
				intent.setData(content_url);
				// 启动Activity
				startActivity(intent);
			}
		}
	};
	
	public void onBackClick(View v){
		finish();
	}
}
