package com.briberix.wayou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.utils.SyncImageLoader;

import java.util.HashMap;

/**
 * The rows of BaseListActivity: each GeneralEntity's picture and title.
 */
public class RecreationAdapter extends SynAdapter {

	public RecreationAdapter(Context ctx, ListView view) {
		inflater = LayoutInflater.from(ctx);
		mView = view;
		asyncImageLoader = new SyncImageLoader();
		bms = new HashMap<String, Bitmap>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_destination, null);
		}
		GeneralEntity entity = (GeneralEntity) mData.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(entity.getTitle());
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_content);
		showPicture(asyncImageLoader, iv, position, entity.getPic());
		return convertView;
	}

	/**
	 * Shows the placeholder, then the picture at url once the loader has it.
	 */
	static void showPicture(SyncImageLoader loader, ImageView iv, int position, String url) {
		iv.setBackgroundResource(R.drawable.icon_default600_125);
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = loader.loadBitmap(position, url, iv, SyncImageLoader.FLAG_DRAWABLE);
			if (bitmap != null) {
				iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}
}
