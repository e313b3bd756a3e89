/*
 * Binds destination rows in a ListView, each showing a name and a wide banner image that is looked
 * for in local files before the network. An http address is reduced to a file name. That name is
 * looked up first in the app's private files directory and then under App.HOME_PATH. A copy found
 * only there is written into private storage and, if that works, its name is saved for the
 * destination through CityDAO. Only when neither file exists is the async loader asked to download
 * the image, keyed by row position; other addresses are treated as stored names and never
 * downloaded.
 */
package com.briberix.wayou.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveza.util.Decoder;
import com.briberix.wayou.App;
import com.briberix.wayou.R;
import com.briberix.wayou.db.CityDAO;
import com.briberix.wayou.entity.Destination;
import com.briberix.wayou.utils.ImageLoader;
import com.briberix.wayou.utils.SyncImageLoader;

import java.io.File;
import java.util.HashMap;

public class DestinationListAdapter extends SynAdapter {
	private ViewHolder holder;
	private Activity activity;
	private CityDAO dao;

	public DestinationListAdapter(Context ctx, ListView view) {
		inflater = LayoutInflater.from(ctx);
		mView = view;
		// The context must be an Activity, because writeFileData receives it when copying files.
		activity = (Activity) ctx;
		dao = new CityDAO(ctx);
		asyncImageLoader = new SyncImageLoader();
		bms = new HashMap<String, Bitmap>();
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
		// Ids are just positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_list_destination, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_content = (ImageView) convertView.findViewById(R.id.iv_content);
			convertView.setTag(holder);
		}
		if (mData != null && mData.get(position) != null) {
			Destination des = (Destination) mData.get(position);
			holder.tv_name.setText(des.getName());
			// The placeholder is set first, so a recycled row drops the previous destination's
			// image until its own image is found.
			holder.iv_content.setBackgroundResource(R.drawable.icon_default600_125);
			loadImage(holder.iv_content, des, position);
		}
		return convertView;
	}

	private void loadImage(ImageView iv, Destination des, int position) {
		String imageAddress = des.getDestUrl();
		if (!TextUtils.isEmpty(imageAddress)) {
			if (imageAddress.startsWith("http:")) {
				// The local file name is derived from the URL's image name and then decoded, so
				// both lookups below use the same name.
				String name = Decoder.decodeImg(ImageLoader.getImageName(imageAddress));
				File dataFile = new File("/data/data/com.briberix.wayou/files/" + name);
				if (dataFile.exists()) {//data里面存
					iv.setBackgroundDrawable(Drawable.createFromPath(dataFile.getAbsolutePath()));
					
				} else {
					File sdFile = new File(App.HOME_PATH + name);
					if (sdFile.exists()) {//sd里面存
						iv.setBackgroundDrawable(Drawable.createFromPath(sdFile.getAbsolutePath()));
						// The image is already shown from the SD copy; the DAO update runs only
						// when the copy succeeds.
						boolean ret = ImageLoader.writeFileData(activity, sdFile.getAbsolutePath(), name);
						if (ret) {
							dao.update(des.getId(), name);
						}
					} else {//http
						// The row position is the request key; a bitmap that is already available
						// is applied at once.
						Bitmap bitmap = asyncImageLoader.loadBitmap(position, imageAddress, iv, SyncImageLoader.FLAG_DRAWABLE);
						if (bitmap != null) {
							iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					}
				}
			} else {
				// A non-http value names a stored file; if neither copy exists, the placeholder
				// stays.
				imageAddress = Decoder.decodeImg(imageAddress);
				File dataFile = new File("/data/data/com.briberix.wayou/files/" + imageAddress);
				if (dataFile.exists()) {//找到data下面的文件
					iv.setBackgroundDrawable(Drawable.createFromPath(dataFile.getAbsolutePath()));
				} else {
					File sdFile = new File(App.HOME_PATH + imageAddress);
					if (sdFile.exists()) {//找到sd下面的文件
						iv.setBackgroundDrawable(Drawable.createFromPath(sdFile.getAbsolutePath()));
						boolean ret = ImageLoader.writeFileData(activity, sdFile.getAbsolutePath(), imageAddress);
						if (ret) {//更新数据库
							dao.update(des.getId(), imageAddress);
						}
					}
				}
			} 
		}
	}
	
	class ViewHolder {
		ImageView iv_content;
		TextView tv_name;
	}
}
