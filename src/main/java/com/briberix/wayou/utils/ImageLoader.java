/*
 * Static image helpers. They fetch bitmaps and drawables over HTTP, read and write image files,
 * scale a bitmap to a width, take a file name from a URL and copy a file into app-private storage.
 * Every local path is passed through Decoder.decodeImg first, and a null result is treated as "not
 * an image path". Failures are logged and returned as null or false, or the call just does
 * nothing; nothing is thrown to the caller.
 */
package com.briberix.wayou.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.draveza.util.DebugUtil;
import com.draveza.util.Decoder;
import com.draveza.util.Parameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/**
	 * Synchronized on the class, so only one bitmap download runs at a time across all callers.
	 * Returns null for a null or empty url, on any exception, or when BitmapFactory cannot decode
	 * the data.
	 */
	public static synchronized Bitmap getHttpBitmap(String url) {

		Bitmap bitmap = null;

		if (url != null && !"".equals(url)) {
			// 创建一个URL对象
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(url);
				// 打开一个HttpURLConnection连接

				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				// 设置超时时间
				conn.setConnectTimeout(60000);
				// 60000 ms, that is 60 seconds, for both connect and read.
				conn.setReadTimeout(60000);
				// 连接设置获得数据流
				conn.setDoInput(true);
				conn.connect();
				// 得到数据流
				InputStream is = conn.getInputStream();
				// 解析得到图片
				bitmap = BitmapFactory.decodeStream(is);
				// 关闭数据流
				is.close();
			} catch (Exception e) {
				// One catch covers a bad URL, timeouts, HTTP I/O errors and decoding errors.
				DebugUtil.debug(TAG, "get http bitmap error:" + e.getMessage());
				DebugUtil.debug(TAG, "error url:" + url);
			}

		}

		return bitmap;
	}

	/**
	 * Same request as getHttpBitmap but returns a Drawable, and it is not synchronized, so calls
	 * can overlap.
	 */
	public static Drawable getHttpDrawable(String url) {

		Drawable drawable = null;

		if (url != null && !"".equals(url)) {
			// 创建一个URL对象
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A malformed URL returns null before any connection is opened.
				return drawable;
			}

			try {
				// 打开一个HttpURLConnection连接

				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				// 设置超时时间
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(60000);
				// 连接设置获得数据流
				conn.setDoInput(true);
				conn.connect();
				// 得到数据流
				InputStream is = conn.getInputStream();
				// 解析得到图片
				drawable = Drawable.createFromStream(is, null);
				// 关闭数据流
				is.close();
			} catch (IOException e) {
				// Only IOException is caught here; the URL that failed is logged.
				DebugUtil.debug(TAG, "get http Drawable error:" + url);
			}

		}

		return drawable;
	}

	public static Bitmap getLocalBitmap(String picPath) {
		Bitmap bitmap;
		// decodeImg returning null means there is no usable image path; decodeFile itself returns
		// null for a missing or undecodable file.
		picPath = Decoder.decodeImg(picPath);// 解密
		if (picPath == null) {
			DebugUtil.debug(TAG, "文件路径不是图片文件。");
			bitmap = null;
		} else {
			bitmap = BitmapFactory.decodeFile(picPath);
		}
		return bitmap;
	}

	public static Bitmap getTempBitmap(String picName) {
		// No separator is added, so picName is joined directly onto TEMP_PATH.
		String picPath = Parameters.TEMP_PATH + picName;
		return getLocalBitmap(picPath);
	}

	public static Drawable getLocalDrawable(String picPath) {
		Drawable drawable;
		picPath = Decoder.decodeImg(picPath);// 解密
		if (picPath == null) {
			DebugUtil.debug(TAG, "文件路径不是图片文件。");
			drawable = null;
		} else {
			drawable = Drawable.createFromPath(picPath);
		}
		return drawable;
	}

	/**
	 * save in sd card
	 * 
	 * @param bm
	 * @param picPath
	 *            image path
	 */
	public static void saveBitmapToSd(Bitmap bm, String picPath) {
		// The two-argument form always runs the path through decodeImg.
		saveBitmapToSd(bm, picPath, true); // true, decode the path
	}

	/**
	 * save in sd card
	 * 
	 * @param bm
	 * @param picPath
	 *            image path
	 * @param decode
	 *            whether the path is passed through Decoder.decodeImg first
	 */
	public static void saveBitmapToSd(Bitmap bm, String picPath,
			boolean decode) {
		// When external storage is not mounted, nothing is saved and nothing reports it.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (bm == null) {
				DebugUtil.debug(TAG, " trying to save null bitmap");
			} else {
				// make sure the path is exists !!
				// which will throws FileNotFoundException if not exists
				String dirPath = picPath.substring(0,
						picPath.lastIndexOf("/"));
				// The directory is taken from the path before decoding; a picPath with no "/"
				// makes substring(0, -1) throw, and that is not caught.
				File dirFile = new File(dirPath);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}

				if (decode) {
					picPath = Decoder.decodeImg(picPath);// 解密
				}
				if (picPath == null) {
					DebugUtil.debug(TAG, "文件路径不是图片文件。");
				} else {
					File file = new File(picPath);
					try {
						// An existing file is never overwritten, so saving again to the same path
						// keeps the old image.
						if (!file.exists()) {
							file.createNewFile();
							OutputStream outStream = new FileOutputStream(file);
							// Always written as JPEG at quality 100, whatever the file extension;
							// JPEG keeps no alpha channel.
							bm.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
							outStream.flush();
							outStream.close();
						}
					} catch (FileNotFoundException e) {
						DebugUtil.debug(TAG,
								"FileNotFoundException:" + e.getMessage());
					} catch (IOException e) {
						DebugUtil.debug(TAG, "IOException:" + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Same steps as saveBitmapToSd, but it creates TEMP_PATH itself and always decodes the name
	 * built on it.
	 */
	public static void saveTempBitmapToSd(Bitmap bm, String picName) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (bm == null) {
				DebugUtil.debug(TAG, " trying to savenull bitmap");
			} else {
				// make sure the path is exists !!
				// which will throws FileNotFoundException if not exists
				File dirFile = new File(Parameters.TEMP_PATH);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}

				String picPath = Parameters.TEMP_PATH + picName;
				picPath = Decoder.decodeImg(picPath);// 解密
				if (picPath == null) {
					DebugUtil.debug(TAG, "文件路径不是图片文件。");
				} else {
					File file = new File(picPath);
					try {
						if (!file.exists()) {
							file.createNewFile();
							OutputStream outStream = new FileOutputStream(file);
							bm.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
							outStream.flush();
							outStream.close();
						}
					} catch (FileNotFoundException e) {
						DebugUtil.debug(TAG,
								"FileNotFoundException:" + e.getMessage());
					} catch (IOException e) {
						DebugUtil.debug(TAG, "IOException:" + e.getMessage());
					}
				}
			}
		}
	}

	public static boolean isPicExists(String picPath) {
		boolean result;
		// A null decoded path counts as not existing.
		picPath = Decoder.decodeImg(picPath);// 解密
		if (picPath == null) {
			DebugUtil.debug(TAG, "文件路径不是图片文件。");
			result = false;
		} else {
			File file = new File(picPath);
			result = file.exists();
		}
		return result;
	}

	/**
	 * Scales both axes by the same factor so the width becomes scrWidth; 400x300 with scrWidth
	 * 1080 gives factor 2.7 and a 1080x810 result. A null bitmap or a width of 0 returns the input
	 * unchanged.
	 */
	public static Bitmap drawMaxWidthBitmap(Bitmap bm, int scrWidth) {
		// 得到原始的图片的宽和高
		if (bm != null && scrWidth != 0) {
			int bmWidth = bm.getWidth();
			int bmHeight = bm.getHeight();
			// 得到图片可以显示的最大的宽度
			int maxWidth = scrWidth;
			// 计算放大的距离
			float widthScale = (float) maxWidth
					/ (float) bmWidth;

			Matrix matrix = new Matrix();
			matrix.postScale(widthScale, widthScale);

			bm = Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
		}
		return bm;
	}

	/**
	 * Keeps the text after the last "/" and cuts off any query, so "img/a.jpg?w=100" gives
	 * "a.jpg"; with no "/", the whole string is used. A null imageUrl throws.
	 */
	public static String getImageName(String imageUrl) {
		String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
				imageUrl.length());
		if (imageName.contains("?")) {
			imageName = imageName.substring(0, imageName.indexOf("?"));
		}
		return imageName;
	}

	/**
	 * write data from file to localization
	 * 
	 * @param activity
	 * @param fromPath
	 * @param toPath
	 */
	public static boolean writeFileData(Activity activity, String fromPath,
			String toPath) {
		boolean result = false;
		// toPath is a file name inside the app's private files; MODE_PRIVATE replaces any existing
		// content.
		if (!TextUtils.isEmpty(fromPath) && !TextUtils.isEmpty(toPath)) {
			try {
				FileInputStream fin = new FileInputStream(fromPath);
				FileOutputStream fout = activity.openFileOutput(toPath,
						Context.MODE_PRIVATE);
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				byte[] buffer = new byte[1024];
				int readsize;
				while (true) { // 读取与写入数据
					readsize = fin.read(buffer);
					if (readsize == -1)
						break;
					fout.write(buffer, 0, readsize);
				}
				fin.close();
				fout.close();
				// True only when the copy and both closes finish without an exception.
				result = true;
			} catch (Exception e) {
				DebugUtil.error(TAG, e.getMessage());
			}
		} else {
			DebugUtil.error(TAG, "writeFileData fail: fromPath or toPath is null");
		}
		return result;
	}

}
