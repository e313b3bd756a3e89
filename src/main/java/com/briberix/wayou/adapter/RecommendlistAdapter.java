package com.briberix.wayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.RecommApp;

import java.util.List;

/**
 * The rows of RecommendActivity: each app's icon and name.
 */
public class RecommendlistAdapter extends ArrayAdapter<RecommApp> {

	public RecommendlistAdapter(Context ctx, List<RecommApp> data) {
		super(ctx, R.layout.item_expand_country, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_expand_country, null);
		}
		RecommApp app = getItem(position);
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(app.getIconResource());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(app.getName());
		return convertView;
	}
}
