/*
 * Shows a fixed five-item checklist and remembers which items are ticked across visits. prepare
 * reads the saved string from Settings, marks those positions in check and builds one row map per
 * item; update hands the rows to MemoListAdapter with a listener that toggles an item and rewrites
 * the saved string. The saved string holds each ticked position as ">n<", joined by "-".
 */
package com.briberix.wayou.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.wayou.BaseActivity;
import com.briberix.wayou.R;
import com.briberix.wayou.adapter.MemoListAdapter;
import com.briberix.wayou.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;

public class MemoActivity extends BaseActivity {

	/**
	 * name, eName and check are parallel arrays indexed by position, and that position is the
	 * number written to the saved string.
	 */
	private static final String[] name = {"护照","机票行程单","酒店确认单","旅行行程单","信用卡、银联单"};
	private static final String[] eName = {"Passbook","Ticket","Hotel confirmations","Passbook","Credit card"};
	private Boolean[] check = {false,false,false,false,false};
	
	private TextView tv_title;
	private ListView lv_memo;
	
	private MemoListAdapter adapter;
	private ArrayList<HashMap<String, Object>> data;
	
	private Settings settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memo);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("name"));
		lv_memo = (ListView) findViewById(R.id.lv_memo);
		
		settings = new Settings(this);
		prepare();
		update();
	}
	
	/*-
	 * 格式 >num<->num<->num<
	 */
	private void prepare(){
		String pos = settings.readMemoCheck();
		if(!TextUtils.isEmpty(pos)){
			String[] posStr = pos.split("-");
			if(posStr != null && posStr.length > 0){
				int posInt;
				for (int i = 0; i < posStr.length; i++) {
					// Each token loses its brackets before parsing, so ">0<->3<" splits into ">0<"
					// and ">3<" and ticks items 0 and 3; a position past the list is ignored, and
					// a token that is not a number makes Integer.valueOf throw.
					posInt = Integer.valueOf(posStr[i].replace("<", "").replace(">", ""));
					if(posInt < name.length)
						check[posInt] = true;
				}
			}
		}
		data = new ArrayList<HashMap<String,Object>>();
		
		HashMap<String, Object> map;
		for(int i=0;i<name.length;i++){
			map = new HashMap<String, Object>();
			map.put("name", name[i]);
			map.put("eName", eName[i]);
			map.put("check", check[i]);
			data.add(map);
		}
	}
	
	private void update(){
		if(data != null){
			adapter = new MemoListAdapter(this, data,new MemoListAdapter.OnMemoClickListener() {
				
				@Override
				public void onClick(int pos) {
					// Rereads the stored string on each click instead of keeping a copy. The
					// brackets make ">1<" match only its own entry. Removal tries "-entry" first
					// so the separator goes too, then "entry-" for a leading entry, then the bare
					// entry: unchecking 0 in ">0<->3<" finds no "->0<", removes ">0<-" and leaves
					// ">3<".
					String saved = settings.readMemoCheck();
					String entry = ">"+pos+"<";
					boolean wasChecked = check[pos];
					
					if(TextUtils.isEmpty(saved))
						saved = entry;
					else{
						if(!wasChecked)
							saved += "-"+entry;
						else {
							if(saved.contains("-"+entry))
								saved = saved.replace("-"+entry, "");
							else if(saved.contains(entry+"-"))
								saved = saved.replace(entry+"-", "");
							else if(saved.contains(entry))
								saved = saved.replace(entry, "");
						}
					}
					
					settings.writeMemoCheck(saved);
					check[pos] = !wasChecked;
					// The row map is updated as well, so the adapter's data matches check.
					data.get(pos).put("check", check[pos]);
				}
			});
			lv_memo.setAdapter(adapter);
		}
	}
	
	public void onBackClick(View v){
		finish();
	}
}
