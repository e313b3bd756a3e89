/*
 * Loads images for ImageViews asynchronously. loadBitmap returns a bitmap from a soft-reference
 * memory cache or from the temp directory when one is there; otherwise it returns null and queues
 * a download on a 20-thread pool. The worker makes up to three download attempts into the temp
 * file, decodes the file, scales it when width is set, caches it, and posts the URL to a Handler
 * that sets the bitmap on the ImageView registered for that URL. pause, resume and release steer
 * running downloads through volatile flags, and after release the shut-down pool rejects new
 * tasks.
 */
package com.draveza.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片
 * 
 */
public class SynImageManager {
	public static final int FLAG_BITMAP = 1110; // 加载图片 bitmap
	public static final int FLAG_DRAWABLE = 1111; // 加载图片 drawable

	/** 锁对象 */
	private Object lock = new Object();

	/**
	 * paused makes download sleep in 500 ms steps between chunks, finished makes it stop copying
	 * and report failure, and stop makes the Handler ignore deliveries. These flags are volatile
	 * because pool threads read values that other threads write.
	 */
	private volatile boolean paused = false; // 暂停
	private volatile boolean finished = false; // 结束
	private volatile boolean stop = false; // 停止
	/**
	 * A width of 0 means no scaling, and any other value goes to drawMaxWidthBitmap.
	 */
	private int width;

	// 存放已经缓存的图片
	// Filled by the pool's threads while the UI thread reads it.
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	// 存放正在下载的图片，防止重复下载
	private HashMap<String, ImageView> ivs = new HashMap<String, ImageView>();
	/**
	 * Up to 20 downloads run at once, and further tasks wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(20);

	/**
	 * A Handler built on the constructing thread, so that thread must have a Looper.
	 */
	private Handler eHandler = new Handler(); // 错误handler

	public SynImageManager() {
		width = 0;
	}

	public SynImageManager(int width) {
		this.width = width;
	}

	public Bitmap loadBitmap(final String imageUrl, ImageView imageView) {
		// A cached entry whose SoftReference has been cleared falls through to disk and network,
		// just like a miss.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}

		final String imageName = ImageLoader.getImageName(imageUrl);
		// 判断本地是否存在
		if (ImageLoader.isPicExists(imageName)) {
			Bitmap bitmap = ImageLoader.getTempBitmap(imageName);
			// The decoded file is cached under the URL even when it is null, and a later call then
			// sees a null referent and loads again.
			imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
			if (bitmap != null) {
				return bitmap;
			}
		}
		// A new Handler is built on each call, bound to the calling thread's Looper, so loadBitmap
		// must run on a thread that has one. Messages that arrive after release has set stop are
		// ignored.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (!stop) {
					synchronized (lock) {
						if (!stop) {
							String url = (String) message.obj;
							// ivs maps a URL to the first ImageView that asked for it, so only
							// that view is updated even when other views request the same URL
							// while it is downloading.
							ImageView iv = ivs.get(url);
							if (iv != null) {
								Bitmap bm = imageCache.get(url).get();
								iv.setImageBitmap(bm);
							}
						}
					}
				}
			}
		};
		// 下载
		if (!ivs.containsKey(imageUrl)) {
			// ivs also serves as the set of started downloads. A URL already present is not
			// fetched again, and its entry stays after completion until recycle or release removes
			// it.
			ivs.put(imageUrl, imageView);
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					String url = imageUrl;
					Bitmap bm = null;
					// Uses the same TEMP_PATH + name + decodeImg mapping that getTempBitmap reads
					// back.
					String savePath = Parameters.TEMP_PATH + imageName;
					savePath = Decoder.decodeImg(savePath);
					// 重试
					for (int i = 0; i < 3 && bm == null; i++) {
						if (download(imageUrl, savePath, eHandler)) {
							bm = ImageLoader.getTempBitmap(imageName);
						}
					}

					if (bm == null) {
						DebugUtil.debug("ImageLoader",
								"get bitmap from http failed,url: " + url);
					} else {
						// Scaling runs on the pool thread, before the bitmap enters the cache.
						if (width != 0) {
							bm = ImageLoader.drawMaxWidthBitmap(bm, width);
						}
						imageCache.put(url, new SoftReference<Bitmap>(bm));
						Message message = handler.obtainMessage();
						message.obj = url;
						handler.sendMessage(message);
					}
				}
			});
		}
		// Null means the image is not ready yet, and the view receives it later through the
		// Handler.
		return null;
	}

	/**
	 * Recycles the cached bitmap, so a view still showing it must not draw it afterwards. Dropping
	 * the ivs entry lets a later loadBitmap download the URL again.
	 */
	public void recycle(String imageUrl) {
		if (imageCache.containsKey(imageUrl)) {
			Bitmap bm = imageCache.get(imageUrl).get();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			imageCache.remove(imageUrl);
		}
		if (ivs.containsKey(imageUrl)) {
			ivs.remove(imageUrl);
		}
	}

	/**
	 * Only downloads that have started pause; new tasks still start and then block after reading
	 * their first chunk.
	 */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void release() {
		paused = true;
		finished = true;
		if (imageCache != null && imageCache.size() != 0) {
			Set<String> keys = imageCache.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				Bitmap bitmap = imageCache.get(key).get();
				// Only immutable bitmaps are recycled here.
				if (bitmap != null && !bitmap.isMutable()) {
					bitmap.recycle();
				}
			}
			imageCache.clear();
		}
		// Also with nothing cached yet, so that paused downloads are interrupted.
		executorService.shutdownNow();
		// stop is set after shutdownNow, so a message handled before this point can still update a
		// view.
		stop = true;
		if (ivs != null && ivs.size() != 0) {
			ivs.clear();
		}
	}

	/**
	 * 下载
	 * 
	 * @param downUrl
	 * @param savePath
	 * @param handler
	 */
	private boolean download(String downUrl, String savePath, Handler handler) {
		boolean down_succ = false;
		if (TextUtils.isEmpty(savePath)) {
			String fileName = downUrl.substring(downUrl.lastIndexOf('/'));
			savePath = Parameters.OFFLINE_PATH + fileName;
		}
		// 判断目录是否存在
		File file = new File(savePath.substring(0, savePath.lastIndexOf("/")));
		if (!file.exists()) {
			file.mkdirs();
		}

		Handler mHandler = handler; // 回调
		if (mHandler == null) {
			mHandler = new Handler();
		}
		try {
			URL url = new URL(downUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(60 * 1000);
			httpURLConnection.setReadTimeout(60 * 1000);
			// getResponseCode connects by itself, and any code other than 200 sends
			// FLAG_ERROR_SERVICE and returns false.
			if (httpURLConnection.getResponseCode() != 200) {
				handler.sendEmptyMessage(Parameters.FLAG_ERROR_SERVICE);
				return down_succ;
			}
			InputStream inputStream = httpURLConnection.getInputStream();
			// false means overwrite, so each retry rewrites the file from the start.
			OutputStream outputStream = new FileOutputStream(savePath, false);

			byte[] buffer = new byte[1024];
			int readsize = 0;
			// Copies in 1024-byte chunks. finished is checked before each write and paused blocks
			// in 500 ms sleeps, so either flag takes effect at the next chunk.
			while ((readsize = inputStream.read(buffer)) != -1) {
				if (finished) {// 判断是否执行停止
					break;
				}
				while (paused) { // 判断是否执行暂停或者恢复
					Thread.sleep(500);
				}
				outputStream.write(buffer, 0, readsize);
			}

			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			inputStream.close();
			outputStream.close();

			// When finished is set during the copy, a partial file can remain, but false is
			// returned, so the caller does not decode it.
			if (!finished) {
				down_succ = true;
			}
		} catch (MalformedURLException e) {
			handler.sendEmptyMessage(Parameters.FLAG_ERROR_MALFORMED_URL);
		} catch (FileNotFoundException e) {
			handler.sendEmptyMessage(Parameters.FLAG_ERROR_FILE_NOT_FOUND);
		} catch (IOException e) {
			handler.sendEmptyMessage(Parameters.FLAG_ERROR_IO);
		} catch (Throwable e) {
			// 其他异常视为下载失败
		} finally {
			// Returning from finally makes down_succ the result on every path and discards any
			// Throwable, including the InterruptedException raised by shutdownNow while a download
			// sleeps.
			return down_succ;
		}
	}
}
