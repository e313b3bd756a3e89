/*
 * Builds one detail page for a view pager. The constructor checks the category, inflates
 * item_vp_detail and sizes the picture frame, and getView hands out the root view. load starts a
 * worker thread that, for the scenic category, fetches the entity once through the subclass's
 * getDetailEntity, then reads the picture from local storage or over HTTP. Results reach the UI
 * through the handler as FLAG_WORD (text and detail rows) and FLAG_PIC (bitmap). recycle frees the
 * bitmap and sets the flag that isRecycle reports, and load clears it again, so a page can be
 * loaded, recycled and reloaded while keeping its entity.
 */
package com.briberix.wayou.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draveza.util.Decoder;
import com.draveza.util.ImageLoader;
import com.draveza.util.Utils;
import com.briberix.wayou.App;
import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;

import java.util.HashMap;

public abstract class BasePagerDetail {
	/**
	 * Category codes passed as cate; in load only CATE_PAGER_SCENIC fetches data, and init rejects
	 * any negative value.
	 */
	public static final int CATE_PAGER_EMPTY = 0;
	public static final int CATE_PAGER_SCENIC = 1;
	public static final int CATE_PAGER_SHOP = 2;
	public static final int CATE_PAGER_RECREATION = 3;
	public static final int CATE_PAGER_FOOD = 4;
	
	private static final int FLAG_WORD = 0;	//文字
	private static final int FLAG_PIC = 1;	//图片
	
	protected Activity mContext;	//活动页面
	protected int mId;	//数据ID
	protected LayoutInflater inflater;
	protected View container;	//视图
	protected FrameLayout fl_content;	//图片显示框
	protected ProgressBar pb_pic;	//图片载入框
	protected ImageView iv_pic;	//图片显示
	protected TextView tv_title;	//标题
	protected TextView tv_desc;	//描述
	protected LinearLayout ll_content;	//根据JSON添加内容
	protected ProgressBar pb_loading;	//载入框
	protected GeneralEntity entity;
	/**
	 * Stays -1 only if never set; init treats any negative value as invalid.
	 */
	protected int mCate = -1;
	protected Bitmap mBmp;	//图片
	/**
	 * Starts true, is cleared by load and set again by recycle, so callers can tell whether
	 * recycle has run since the last load.
	 */
	private boolean isRecycle = true;	//是否回收图片内存
	
	public BasePagerDetail(Activity context, int id, int cate) {
		mContext = context;
		mId = id;
		mCate = cate;
		init();
	}
	
	/**
	 * Created together with the object, so it handles messages on the constructing thread and may
	 * touch views there even though load posts from a worker thread. For either message, a null
	 * entity only hides the page spinner and shows the parse-error toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pb_loading.setVisibility(View.GONE);
			if(entity == null) {
				Utils.showToast(mContext, R.string.error_json_parse);
			} else {
				switch(msg.what) {
				case FLAG_WORD:
					tv_title.setText(entity.getTitle());
					tv_desc.setText(entity.getContent());
					loadContent(ll_content, entity);
					// The picture spinner is shown because the worker goes on to fetch the bitmap,
					// and FLAG_PIC follows.
					pb_pic.setVisibility(View.VISIBLE);
					break;
				case FLAG_PIC:
					if(mBmp != null) {
						// When no bitmap could be loaded the picture spinner stays visible.
						pb_pic.setVisibility(View.GONE);
						iv_pic.setImageBitmap(mBmp);
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Runs from the constructor, so a subclass override runs before that subclass's own field
	 * initialisers. On a negative category the activity is finished and every view stays null, so
	 * getView then returns null.
	 */
	protected void init() {
		if(mCate < 0) {
			Utils.showToast(mContext, R.string.error_init);
			mContext.finish();
		} else {
			inflater = LayoutInflater.from(mContext);
			findView();
		}
	}
	
	protected void findView() {
		container = LayoutInflater.from(mContext).inflate(R.layout.item_vp_detail, null);
		fl_content = (FrameLayout) container.findViewById(R.id.fl_content);
		//设置固定的宽高（按3:2）
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Example: a screen 1080 px wide gives 1080 * 2 / 3 = 720 px high; integer division drops
		// any fraction.
		int height = width * 2 / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		fl_content.setLayoutParams(params);
		pb_pic = (ProgressBar) container.findViewById(R.id.pb_content);
		iv_pic = (ImageView) container.findViewById(R.id.iv_content);
		tv_title = (TextView) container.findViewById(R.id.tv_title);
		tv_desc = (TextView) container.findViewById(R.id.tv_desc);
		ll_content = (LinearLayout) container.findViewById(R.id.ll_content);
		pb_loading = (ProgressBar) container.findViewById(R.id.pb_loading);
	}
	
	public View getView() {
		return container;
	}
	
	/**
	 * 获取数据
	 * @param id
	 * @return
	 */
	protected abstract GeneralEntity getDetailEntity(int id);
	
	/**
	 * Adds one row per known key of the details map in a fixed order; missing or empty values are
	 * skipped inside addContent.
	 */
	private void loadContent(LinearLayout ll_content, GeneralEntity entity) {
		if(entity != null) {
			if(entity.getDetails() != null) {
				HashMap<String, String> map = entity.getDetails();
				addContent("英文名", map.get("english_title"));
				addContent("地址", map.get("address"));
				addContent("交通", map.get("transport"));
				addContent("门票价格", map.get("price"));
				addContent("联系电话", map.get("tel"));
				addContent("用时参考", map.get("trip_time"));
			}
		}
	}
	
	private void addContent(String title, String content) {
		// The tag lookup makes a later FLAG_WORD add each title at most once. The separator line
		// is added only together with its row.
		if(!TextUtils.isEmpty(content) && ll_content.findViewWithTag(title) == null) {
			//创建行分隔线
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(0, 10, 0, 10);
			iv.setLayoutParams(params);
			iv.setBackgroundResource(R.drawable.line);
			ll_content.addView(iv);
			//添加内容项
			View view = inflater.inflate(R.layout.view_detail_item, null);
			TextView itemTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView itemContent = (TextView) view.findViewById(R.id.tv_content);
			itemTitle.setText(title);
			itemContent.setText(content);
			ll_content.addView(view);
			//防止重复添加(Tag 在ll_content中找不到)
			view.setTag(title);
		}
	}
	
	/**
	 * Needs a page built with a valid category. On the first run the page spinner is shown; once
	 * an entity exists only the picture spinner is shown, since the text is already in place.
	 */
	public void load() {
		isRecycle = false;
		if(entity == null) {
			pb_loading.setVisibility(View.VISIBLE);
		} else {
			pb_pic.setVisibility(View.VISIBLE);
		}
		new Thread() {
			public void run() {
				// Only the scenic category fetches here, and only while entity is null, so a
				// reloaded page reuses its entity. Other categories post FLAG_WORD with whatever
				// entity a subclass has set.
				if(mCate == CATE_PAGER_SCENIC) {
					if(entity == null) {
						entity = getDetailEntity(mId);	//若存在，则不向服务器请求
						handler.sendEmptyMessage(FLAG_WORD);
					}
				} else {
					handler.sendEmptyMessage(FLAG_WORD);
				}
				if(entity != null) {
					// The local path is App.HOME_PATH plus the image name taken from the entity's
					// picture address and passed through Decoder.decodeImg. The HTTP download is
					// tried only when no local bitmap is found.
					String picName = App.HOME_PATH + Decoder.decodeImg(ImageLoader.getImageName(entity.getPic()));
					mBmp = ImageLoader.getLocalBitmap(picName);
					if(mBmp == null) {
						mBmp = ImageLoader.getHttpBitmap(entity.getPic());
					}
					try {
						sleep(500);
					} catch (InterruptedException e) {
					}
				}
				// Posted whether or not an entity exists, so a null entity triggers the error
				// toast once for each message.
				handler.sendEmptyMessage(FLAG_PIC);
			}
		}.start();
	}
	
	/**
	 * 是否需要回收内存
	 * @return
	 */
	public boolean isRecycle() {
		return isRecycle;
	}
	
	/**
	 * The ImageView is cleared before the bitmap is recycled so it does not draw a recycled
	 * bitmap. mBmp is nulled, so a second call leaves it alone.
	 */
	public void recycle() {
		iv_pic.setImageBitmap(null);
		if(mBmp != null) {
			mBmp.recycle();
			mBmp = null;
		}
		pb_loading.setVisibility(View.GONE);
		isRecycle = true;
	}
}
