package com.briberix.wayou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briberix.wayou.R;
import com.briberix.wayou.utils.SyncImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the list and grid adapters whose rows show pictures loaded by asyncImageLoader. The
 * scroll listeners lock the loader while the list moves and call loadImage once it rests.
 */
public abstract class SynAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected AbsListView mView;
	public SyncImageLoader asyncImageLoader;
	protected HashMap<String, Bitmap> bms;
	protected List<? extends Object> mData;

	protected SynAdapter() {
	}

	protected SynAdapter(Context ctx, AbsListView view) {
		inflater = LayoutInflater.from(ctx);
		mView = view;
		asyncImageLoader = new SyncImageLoader();
		bms = new HashMap<String, Bitmap>();
	}

	public void setDataList(List<? extends Object> list) {
		mData = list;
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

	/**
	 * Lets the loader fetch the pictures of the rows now visible.
	 */
	public void loadImage() {
		int start = mView.getFirstVisiblePosition();
		int end = mView.getLastVisiblePosition();
		asyncImageLoader.setLoadLimit(start, end);
		asyncImageLoader.setCurrentVisible(start, end);
		asyncImageLoader.unlock();
	}

	/**
	 * Shows the placeholder, then the picture at url once the loader has it.
	 */
	protected void showPicture(ImageView iv, int position, String url) {
		iv.setBackgroundResource(R.drawable.icon_default600_125);
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = asyncImageLoader.loadBitmap(position, url, iv, SyncImageLoader.FLAG_DRAWABLE);
			if (bitmap != null) {
				iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}

	/**
	 * Frees the loaded pictures.
	 */
	public void clear() {
		asyncImageLoader.clear();
		Iterator<Bitmap> it = bms.values().iterator();
		while (it.hasNext()) {
			Bitmap bm = it.next();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		bms.clear();
	}
}
