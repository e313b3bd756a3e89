/*
 * Backs an ExpandableListView of countries (groups) and their cities (children), and binds a name,
 * an icon and, for cities, a selection checkbox to each row. Every row gets one integer key:
 * group*100+child for a city and group*100-1 for a country header. That key is used both for icon
 * requests to SyncImageLoader and for the groups/children view maps. loadImage() turns the first
 * and last visible positions into a window of these keys and lets the loader run, and lock()
 * pauses it, so callers alternate the two around scrolling. A checkbox tap writes the selection
 * into the Country.City object before the listener is told.
 */
package com.briberix.wayou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.Country;
import com.briberix.wayou.utils.SyncImageLoader;

import java.util.HashMap;
import java.util.List;

public class AddAdapter extends BaseExpandableListAdapter {
	/**
	 * Set by setDataList; every accessor treats a null list as empty rather than throwing.
	 */
	private List<Country> mData;
	private LayoutInflater inflater;
	private OnChildClickListener mListener;
	private ExpandableListView mView;
	private SyncImageLoader syncImageLoader;
	private HashMap<String, Bitmap> bms;
	/**
	 * Both holders are reassigned on every getView call, so they only refer to the row currently
	 * being bound.
	 */
	private CountryHolder countryHolder;
	private CityHolder cityHolder;
	/**
	 * Last view handed out for each group position and each city key; entries are overwritten when
	 * rows are recycled and are not removed in this code.
	 */
	private HashMap<Integer, View> groups;
	private HashMap<Integer, View> children;

	public AddAdapter(Context ctx, ExpandableListView view) {
		inflater = LayoutInflater.from(ctx);
		mView = view;
		syncImageLoader = new SyncImageLoader();
		bms = new HashMap<String, Bitmap>();
		groups = new HashMap<Integer, View>();
		children = new HashMap<Integer, View>();
	}

	public void setOnChildClickListener(OnChildClickListener listener) {
		mListener = listener;
	}

	/**
	 * The cast is unchecked, so an element that is not a Country fails only later, with a
	 * ClassCastException when it is read.
	 */
	public void setDataList(List<? extends Object> list) {
		mData = (List<Country>) list;
	}

	/**
	 * 获取当前显示的view，进行图片的加载
	 */
	public void loadImage() {
		long first = mView.getExpandableListPosition(mView
				.getFirstVisiblePosition());
		int groupStart = ExpandableListView
				.getPackedPositionGroup(first);
		int childStart = ExpandableListView.getPackedPositionChild(first);
		long last = mView.getExpandableListPosition(mView
				.getLastVisiblePosition());
		int groupEnd = ExpandableListView.getPackedPositionGroup(last);
		int childEnd = ExpandableListView.getPackedPositionChild(last);
		// The window is padded by three keys on each side. Example: the first visible row is group
		// 1's header (packed child -1) and the last is group 2 child 4, so start = 100-1-3 = 96
		// and end = 200+4+3 = 207.
		int start = groupStart * 100 + childStart - 3;
		int end = groupEnd * 100 + childEnd + 3;
		// Clamping keeps group 0's header key (-1) inside the window; for example, group 0 child 0
		// at the top gives -3, which is raised to -1.
		if (start < -1) {
			start = -1;
		}
		// The load limit and the visible range get the same window before unlock releases the
		// paused loads.
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.setCurrentVisible(start, end);
		syncImageLoader.unlock();
	}

	/**
	 * 锁定线程，暂停图片的加载
	 */
	public void lock() {
		syncImageLoader.lock();
	}

	public Object getChild(int groupPosition, int childPosition) {
		// A null list or a country without cities yields null here instead of throwing.
		return mData == null ? null : mData.get(groupPosition).getCities() == null ? null
				: mData.get(groupPosition).getCities().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return mData == null ? 0 : mData.get(groupPosition).getCities() == null ? 0
				: mData.get(groupPosition).getCities().get(childPosition).getId();
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row already carries its CityHolder as its tag, so the views are looked up
		// only when a row is newly inflated.
		if (convertView != null) {
			cityHolder = (CityHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_expand_city, null);
			cityHolder = new CityHolder();
			cityHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			cityHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			cityHolder.cb_city = (CheckBox) convertView
					.findViewById(R.id.cb_city);
			convertView.setTag(cityHolder);
		}
		if (mData != null && mData.get(groupPosition) != null
				&& mData.get(groupPosition).getCities() != null) {
			Country.City city = mData.get(groupPosition).getCities().get(childPosition);
			if (city != null) {
				cityHolder.tv_name.setText(city.getName());
				// The placeholder is set first, so a recycled row never keeps the previous city's
				// icon while its own icon loads.
				cityHolder.iv_icon
						.setBackgroundResource(R.drawable.icon_default68);
				cityHolder.cb_city.setChecked(city.isSelected());
				// 记录每一个checkbox对应的位置
				cityHolder.cb_city.setTag(groupPosition * 100 + childPosition);
				String imageAddress = city.getImageUrl();
				// A non-null bitmap returned at once is applied immediately; null leaves the
				// placeholder showing.
				if (!"".equals(imageAddress) && imageAddress != null) {
					Bitmap bitmap = syncImageLoader.loadBitmap(
							groupPosition * 100 + childPosition, imageAddress,
							cityHolder.iv_icon, SyncImageLoader.FLAG_DRAWABLE);
					if (bitmap != null) {
						cityHolder.iv_icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				}
				// Listeners are bound again on every bind, because a recycled view would otherwise
				// report the positions of the row it showed last.
				bindChildListener(convertView, groupPosition, childPosition);
			}
		}
		children.put(groupPosition * 100 + childPosition, convertView);
		return convertView;
	}

	private void bindChildListener(View convertView, final int groupPosition,
			final int childPosition) {
		final CheckBox cb = (CheckBox) convertView
				.findViewById(R.id.cb_city);
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs, the checkbox has already toggled, so the model
				// receives the new state.
				boolean check = cb.isChecked();
				Country.City city = mData.get(groupPosition).getCities().get(childPosition);
				city.setSelected(check);
				if (mListener != null) {
					mListener.onCheckChanged(groupPosition, childPosition,
							check);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onViewClick(groupPosition, childPosition);
				}
			}
		});
	}

	public int getChildrenCount(int groupPosition) {
		return mData == null ? 0 : mData.get(groupPosition).getCities() == null ? 0
				: mData.get(groupPosition).getCities().size();
	}

	public Object getGroup(int groupPosition) {
		return mData == null ? null : mData.get(groupPosition);
	}

	public int getGroupCount() {
		return mData == null ? 0 : mData.size();
	}

	public long getGroupId(int groupPosition) {
		return mData == null ? 0 : mData.get(groupPosition) == null ? 0
				: mData.get(groupPosition).getId();
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView != null) {
			countryHolder = (CountryHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_expand_country, null);
			countryHolder = new CountryHolder();
			countryHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			countryHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			convertView.setTag(countryHolder);
		}
		if (mData != null && mData.get(groupPosition) != null) {
			Country country = mData.get(groupPosition);
			countryHolder.tv_name.setText(country.getName());
			countryHolder.iv_icon.setBackgroundResource(R.drawable.icon_default68);
			// The header key sits just below its group's first city key: group 2 gives 199, next
			// to 200 for its first city.
			int identity = groupPosition * 100 - 1;
			String imageAddress = country.getImageUrl();
			if (!"".equals(imageAddress) && imageAddress != null) {
				Bitmap bitmap = syncImageLoader.loadBitmap(identity,
						imageAddress, countryHolder.iv_icon, SyncImageLoader.FLAG_DRAWABLE);
				if (bitmap != null) {
					countryHolder.iv_icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		}
		groups.put(groupPosition, convertView);
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	};

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public interface OnChildClickListener {

		void onCheckChanged(int group, int child, boolean check);

		void onViewClick(int group, int child);

	}

	class CountryHolder {
		TextView tv_name;
		ImageView iv_icon;
	}

	class CityHolder {
		TextView tv_name;
		ImageView iv_icon;
		CheckBox cb_city;
	}

	/**
	 * Applies a finished icon only when the view stored for that key still has an ImageView whose
	 * tag equals the URL, so a recycled row never gets another row's image. A negative child means
	 * a group header. It returns early when the list has no child view at index group.
	 */
	private AddSynLoader.OnImageLoadListener imageLoadListener = new AddSynLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(String url, Integer group, Integer child,
				Bitmap bitmap) {
			View parent = mView.getChildAt(group);
			if (parent != null) {
				if (child < 0) {
					View view = groups.get(group);
					if (view != null) {
						ImageView icon = (ImageView) view
								.findViewById(R.id.iv_icon);
						if (url.equals(icon.getTag())) {
							icon.setImageBitmap(bitmap);
						}
					}
				} else {
					// Rebuilds the same group*100+child key that getChildView used when it stored
					// the view.
					View view = children.get(group * 100 + child);
					if (view != null) {
						ImageView icon = (ImageView) view
								.findViewById(R.id.iv_icon);
						if (url.equals(icon.getTag())) {
							icon.setImageBitmap(bitmap);
						}
					}
				}
			}
		}

		@Override
		public void onError(Integer group, Integer child) {
		}
	};

}
