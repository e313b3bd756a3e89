/*
 * Shows memo rows built from maps holding "check" (a Boolean), "name" and "eName" (Strings), each
 * row being a checkbox and two texts. Taps on the row and taps on the checkbox both report the
 * position to one OnMemoClickListener.
 */
package com.briberix.wayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briberix.wayou.R;

import java.util.HashMap;
import java.util.List;

public class MemoListAdapter extends BaseAdapter {
	/**
	 * Each map must hold a Boolean under "check", because getView unboxes it and a missing value
	 * throws NullPointerException.
	 */
	private List<HashMap<String, Object>> mData;
	private OnMemoClickListener mOnClick;
	private LayoutInflater inflater;
	private ViewHolder holder;

	public MemoListAdapter(Context ctx,
			List<HashMap<String, Object>> data, OnMemoClickListener onClick) {
		mData = data;
		mOnClick = onClick;
		inflater = LayoutInflater.from(ctx);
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
		// Ids are positions, so they shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_list_memo, null);
			holder = new ViewHolder();
			holder.cb_memo = (CheckBox) convertView.findViewById(R.id.cb_memo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_eName = (TextView) convertView.findViewById(R.id.tv_ename);
			convertView.setTag(holder);
		}
		if (mData != null && mData.get(position) != null) {
			HashMap<String, Object> map = mData.get(position);
			holder.cb_memo.setChecked((Boolean) map.get("check"));
			holder.tv_name.setText((String) map.get("name"));
			holder.tv_eName.setText((String) map.get("eName"));
			// Listeners are bound again on every bind, so a recycled view reports its current
			// position.
			bindListener(convertView, position);
		}
		return convertView;
	}

	private void bindListener(View view, final int pos) {
		if (view != null) {
			final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_memo);
			// On a row tap, the listener runs before the checkbox flips, so it sees the old state.
			// setChecked does not fire the checkbox's click listener, so one tap gives one
			// callback.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnClick != null) {
						mOnClick.onClick(pos);
					}
					
					cb.setChecked(!cb.isChecked());
				}
			});
			// A tap on the checkbox itself toggles it before onClick runs, so here the listener
			// sees the new state.
			cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnClick != null) {
						mOnClick.onClick(pos);
					}
				}
			});
		}
	}
	
	public interface OnMemoClickListener {
		
		void onClick(int pos);
	}
	
	class ViewHolder {
		CheckBox cb_memo;
		TextView tv_name;
		TextView tv_eName;
	}
}
