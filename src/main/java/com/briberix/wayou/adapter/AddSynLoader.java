/*
 * Loads images on background threads, posts the results to a listener through a Handler, and keeps
 * the bitmaps in a soft-reference cache keyed by URL. Each public loadImage call starts its own
 * thread. That thread waits on a shared monitor while loading is locked, and then loads on the
 * first pass or when its group lies inside the window set by setLoadLimit. lock() stops loading
 * and ends the first pass, unlock() wakes the waiting threads, and restore() returns to the
 * starting state.
 */
package com.briberix.wayou.adapter;

import android.graphics.Bitmap;
import android.os.Handler;

import com.draveza.util.DebugUtil;
import com.draveza.util.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AddSynLoader {
	private Object lock = new Object();
	private boolean mAllowLoad = true;
	/**
	 * Stays true until the first lock(); while it holds, requests load no matter what the window
	 * is.
	 */
	private boolean firstLoad = true;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	/**
	 * The Handler binds to the Looper of the thread that constructs this object, so callbacks run
	 * on that thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Soft references let the VM clear bitmaps under memory pressure; a cleared entry falls
	 * through to a fresh download.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range is ignored and the previous window is kept.
		if (startLoadLimit <= stopLoadLimit) {
			mStartLoadLimit = startLoadLimit;
			mStopLoadLimit = stopLoadLimit;
		}
	}

	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public AddSynLoader() {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * 
	 * @param group
	 *            The group position you loading for
	 * @param child
	 *            The child position you loading for
	 * @param imageUrl
	 *            the URL to load
	 * @param listener
	 *            the listener
	 */
	public synchronized void loadImage(Integer group, Integer child,
			final String imageUrl, final OnImageLoadListener listener) {
		final OnImageLoadListener mListener = listener;
		final String mImageUrl = imageUrl;
		final Integer mGroup = group;
		final Integer mChild = child;
		new Thread(new Runnable() {

			public void run() {
				if (!mAllowLoad) {
					DebugUtil.debug("prepare to load");
					synchronized (lock) {
						try {
							// Checked again under the lock, so an unlock() just before is not missed.
							if (!mAllowLoad)
								lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				if (mAllowLoad && firstLoad) {
					loadImage(mImageUrl, mGroup, mChild, mListener);
				}
				// The window is inclusive and tests only the group: group 5 loads for limits 0..5
				// but not for 6..9.
				if (mAllowLoad && mGroup <= mStopLoadLimit
						&& mGroup >= mStartLoadLimit) {
					loadImage(mImageUrl, mGroup, mChild, mListener);
				}
			}
		}).start();
	}

	/**
	 * Synchronized on the instance, so downloads from the many spawned threads run one at a time.
	 */
	private synchronized void loadImage(final String mImageUrl,
			final Integer group, final Integer child,
			final OnImageLoadListener mListener) {
		if (imageCache.containsKey(mImageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(mImageUrl);
			final Bitmap bm = softReference.get();
			if (bm != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The result is dropped if loading was locked between the cache hit and
						// its delivery.
						if (mAllowLoad) {
							mListener.onImageLoad(mImageUrl, group, child, bm);
						}
					}
				});
				return;
			}
		}
		try {
			final Bitmap bm = ImageLoader.getHttpBitmap(mImageUrl);
			if (bm != null) {
				imageCache.put(mImageUrl, new SoftReference<Bitmap>(bm));
			}
			// A null bitmap is still delivered to the listener but is never cached.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (mAllowLoad) {
						mListener.onImageLoad(mImageUrl, group, child, bm);
					}
				}
			});
		} catch (Exception e) {
			// Errors are delivered even while loading is locked.
			handler.post(new Runnable() {

				@Override
				public void run() {
					mListener.onError(group, child);
				}
			});
			e.printStackTrace();
		}
	}

	public interface OnImageLoadListener {

		void onImageLoad(String url, Integer group, Integer child, Bitmap bitmap);

		void onError(Integer group, Integer child);
	}
}
