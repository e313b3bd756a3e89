package com.briberix.wayou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;

/**
 * The rows of BaseListActivity: each GeneralEntity's picture and title.
 */
public class RecreationAdapter extends SynAdapter {

	public RecreationAdapter(Context ctx, ListView view) {
		super(ctx, view);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_destination, null);
		}
		GeneralEntity entity = (GeneralEntity) mData.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(entity.getTitle());
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_content);
		showPicture(iv, position, entity.getPic());
		return convertView;
	}
}
