package com.briberix.wayou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.BaseGridEntity;

/**
 * The cells of BaseGridActivity: each BaseGridEntity's picture and name.
 */
public class BaseGridAdapter extends SynAdapter {

	public BaseGridAdapter(Context ctx, GridView view) {
		super(ctx, view);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_destination, null);
		}
		BaseGridEntity entity = (BaseGridEntity) mData.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(entity.getName());
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_content);
		showPicture(iv, position, entity.getPicUrl());
		return convertView;
	}
}
