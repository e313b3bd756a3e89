package com.briberix.wayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.RecommApp;

import java.util.List;

/**
 * The rows of RecommendActivity: each app's icon and name.
 */
public class RecommendlistAdapter extends BaseAdapter {
	private List<RecommApp> mData;
	private LayoutInflater inflater;

	public RecommendlistAdapter(Context ctx, List<RecommApp> data) {
		inflater = LayoutInflater.from(ctx);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_expand_country, null);
		}
		RecommApp app = mData.get(position);
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(app.getIconResource());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(app.getName());
		return convertView;
	}
}
