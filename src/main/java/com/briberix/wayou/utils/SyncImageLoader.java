/*
 * Returns a picture for a URL from a soft-reference memory cache or from a file under
 * App.HOME_PATH, and otherwise downloads it on a pool of ten threads, saves it to that file,
 * caches it and posts to a Handler that puts it on the ImageView. lock() and unlock() pause and
 * resume queued downloads, setLoadLimit decides which positions are fetched at all, and
 * setCurrentVisible decides which finished results are shown. When a download is queued the caller
 * gets null and the view is filled later.
 */
package com.briberix.wayou.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.draveza.util.DebugUtil;
import com.draveza.util.ImageLoader;
import com.briberix.wayou.App;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片
 * 
 */
public class SyncImageLoader {
	private Object lock = new Object();
	/**
	 * Cleared by lock(). restore() sets it again but wakes no one, so only unlock() releases tasks
	 * already waiting on lock.
	 */
	private boolean mAllowLoad = true;
	/**
	 * Inclusive bounds, checked when a task runs rather than when it is queued. With the defaults
	 * 0..20, position 21 is never downloaded.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 20;
	/**
	 * A result whose position falls outside this inclusive range is still cached but is not set on
	 * the view.
	 */
	private int mCurStartVisible = 0;
	private int mCurStopVisible = 20;
	// Filled by the pool's threads while the UI thread reads it.
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * Holds the last URL asked for each view, so a late result for a URL the view no longer wants
	 * fails the equals check in the handler.
	 */
	private HashMap<ImageView, String> imageViews = new HashMap<ImageView, String>();
	/**
	 * A URL asked for at two positions keeps only the later one.
	 */
	private HashMap<String, Integer> pathPositions = new HashMap<String, Integer>();
	private ExecutorService executorService = Executors.newFixedThreadPool(10);
	public static final int FLAG_BITMAP = 1110;
	public static final int FLAG_DRAWABLE = 1111;

	/**
	 * An inverted range is ignored. Equal bounds are allowed and limit loading to one position.
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void setCurrentVisible(int start, int stop) {
		if (start > stop) {
			return;
		}
		mCurStartVisible = start;
		mCurStopVisible = stop;
	}

	public void restore() {
		mAllowLoad = true;
	}

	public void lock() {
		mAllowLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param position
	 *            图片位置
	 * @param imageUrl
	 *            图片URL
	 * @param imageView
	 *            imageView控件
	 * @param flag
	 *            加载图片标识
	 * @return 返回图片
	 */
	public Bitmap loadBitmap(final int position, final String imageUrl,
			final ImageView imageView, final int flag) {
		Bitmap bm = null;
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// A reclaimed soft reference gives null and falls through to the disk lookup.
			bm = softReference.get();
			if (bm != null) {
				return bm;
			}
		}

		final String imageName = App.HOME_PATH + ImageLoader.getImageName(imageUrl);
		bm = ImageLoader.getLocalBitmap(imageName);

		if (bm != null) {
			// A disk hit is only cached and returned. The caller sets it on the view itself.
			imageCache.put(imageUrl, new SoftReference<Bitmap>(bm));
		} else {
			imageView.setTag(imageUrl);
			imageViews.put(imageView, imageUrl);
			pathPositions.put(imageUrl, position);

			// The Handler binds to the calling thread's Looper, so loadBitmap must be called on a
			// thread that has one, such as the UI thread, and handleMessage runs there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String imageViewTag = imageView.getTag().toString();
					int position = pathPositions.get(imageViewTag);
					if (imageViewTag != null
							&& imageViewTag.equals(imageViews.get(imageView))
							&& imageCache.containsKey(imageViewTag)
							&& position >= mCurStartVisible
							&& position <= mCurStopVisible) {
						// Reads the bitmap again from the cache rather than from the message. It
						// may already be reclaimed, and then nothing is shown.
						Bitmap bm = imageCache.get(imageViewTag).get();
						if (bm != null) {
							switch (flag) {
							case FLAG_BITMAP:
								imageView.setImageBitmap(bm);
								break;
							case FLAG_DRAWABLE:
								// Clears the foreground so the background drawable is not hidden.
								imageView.setImageBitmap(null);
								imageView.setBackgroundDrawable(new BitmapDrawable(bm));
								break;
							default:
								break;
							}
						}
					}
				}
			};
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					if (!mAllowLoad) {
						synchronized (lock) {
							try {
								// Checked again under the lock, so an unlock() just before is not missed.
								if (!mAllowLoad)
									lock.wait();
							} catch (InterruptedException e) {
								DebugUtil.debug("SynImageLoader", "InterruptedException :" + e.getMessage());
							}
						}
					}
					if (mAllowLoad && position <= mStopLoadLimit
							&& position >= mStartLoadLimit) {
						Bitmap bm = ImageLoader.getHttpBitmap(imageUrl);
						// Cached before the message is sent so that the handler's containsKey
						// check finds it.
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bm));
						ImageLoader.saveBitmapToSd(bm, imageName);
						Message message = handler.obtainMessage(0, bm);
						handler.sendMessage(message);
					}
				}
			});
		}
		// Null here means a download was queued.
		return bm;
	}

	/**
	 * 
	 * 清除缓存
	 */
	public void clear() {
		// Recycled bitmaps can no longer be drawn, so call this only when no view still shows one
		// of them.
		if (imageCache != null && imageCache.size() > 0) {
			Collection<SoftReference<Bitmap>> imgs = imageCache.values();
			Iterator<SoftReference<Bitmap>> its = imgs.iterator();
			while (its.hasNext()) {
				Bitmap bm = its.next().get();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
			// Emptied, not dropped, so it takes the pictures still arriving and later loads.
			imageCache.clear();
		}
	}

	/**
	 * 图片加载后回调接口
	 * 
	 */
	public interface OnImageLoadListener {

		/**
		 * 成功取到图片
		 * 
		 * @param drawable
		 *            图片
		 */
		public void onImageLoad(Integer t, Drawable drawable);

		/**
		 * 出错
		 */
		public void onError(Integer t);

	}
}
