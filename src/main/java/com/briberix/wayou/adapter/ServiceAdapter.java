package com.briberix.wayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.Servicer;

import java.util.List;

/**
 * The rows of ServiceActivity: each servicer's icon and name.
 */
public class ServiceAdapter extends BaseAdapter {
	private List<Servicer> mData;
	private LayoutInflater inflater;

	public ServiceAdapter(Context ctx, List<Servicer> data) {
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
		Servicer servicer = mData.get(position);
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(servicer.getIcon());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(servicer.getName());
		return convertView;
	}
}
