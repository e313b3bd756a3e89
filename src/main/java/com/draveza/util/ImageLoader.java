/*
 * Loads images from HTTP URLs or from files under Parameters.TEMP_PATH, writes bitmaps as JPEG
 * files to external storage, scales a bitmap to a target width and derives a file name from a URL.
 * Every local path first passes through Decoder.decodeImg, and a null result stops the read, write
 * or existence check. Saving and loading meet at the same file only when both use the same name
 * and that same rewriting. The loaders return null on failure instead of throwing, so callers must
 * check the result. getHttpBitmap is synchronized on the class, so only one such download runs at
 * a time.
 */
package com.draveza.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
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
	 * 从网络获取bitmap对象
	 * @param url 网络上bitmap对象的url
	 * @return 返回Bitmap对象或null,请注意是否为空
	 */
	public static synchronized Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		// A null or empty url returns null at once, without touching the network.
		if(url==null||"".equals(url)){
			return bitmap;
		}
		try {
			// A malformed url is only logged, so myFileUrl stays null and the check below returns
			// null.
			myFileUrl = new URL(url);
		} catch (Exception e) {
			DebugUtil.debug(TAG, "get http bitmap error:"+e.getMessage());
		}
		if(myFileUrl==null){
			DebugUtil.debug(TAG, "error url:"+url);
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// Both timeouts are 60000 ms, so a stalled server can hold this call, and with it the
			// class lock that every other getHttpBitmap caller waits on.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, and that null becomes the
			// result.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			// Any failure after the URL is built, including an HTTP error thrown from
			// getInputStream, is logged and leaves bitmap null.
			DebugUtil.debug(TAG, "get http bitmap error:"+e.getMessage());
			DebugUtil.debug(TAG, "error url:"+url);
		}
		return bitmap;
	}

	/**
	 * 根据图片链接，获取图片
	 * @param url
	 * 			图片链接地址
	 * @return
	 */
	public static Drawable getHttpDrawable(String url) {
		Drawable drawable = null;
		if(url==null||"".equals(url)){
			return drawable;
		}
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myFileUrl == null) {
			return drawable;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// createFromStream is given a null source name and returns null if the stream cannot
			// be decoded.
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			// Only IOException is caught here, so a runtime exception from the connection or
			// decoding reaches the caller.
			DebugUtil.debug(TAG, "get http Drawable error:" + url);
		}
		return drawable;
	}


	/**
	 * 从本地获取bitmap对象
	 * @return 返回Bitmap对象或null,请注意是否为空
	 */
	public static Bitmap getLocalBitmap(String picPath) {
		Bitmap bitmap = null;
		// The path is rewritten by Decoder.decodeImg before reading, and a null rewrite skips
		// decoding and returns null.
		picPath = Decoder.decodeImg(picPath);
		if (picPath == null) {
			DebugUtil.debug(TAG, "文件路径不是图片文件。");
		} else {
			// decodeFile returns null for a missing or unreadable file, so a nonexistent path also
			// yields null.
			bitmap = BitmapFactory.decodeFile(picPath);
		}
		return bitmap;
	}

	/**
	 * 从本地缓存目录获取bitmap对象
	 * @return 返回Bitmap对象或null,请注意是否为空
	 */
	public static Bitmap getTempBitmap(String picName) {
		// picName is appended directly to TEMP_PATH, which ends in '/', so "a.jpg" becomes
		// HOME_PATH + "temPic/a.jpg".
		String picPath = Parameters.TEMP_PATH + picName;
		return getLocalBitmap(picPath);
	}

	/**
	 * 从本地，获取图片
	 * @param picName
	 * 			本地图片名称
	 * @return
	 * 		返回图片对象
	 */
	public static Drawable getLocalDrawable(String picName) {
		String picPath = Parameters.TEMP_PATH + picName;
		Drawable drawable = null;
		picPath = Decoder.decodeImg(picPath);
		if (picPath == null) {
			DebugUtil.debug(TAG, "文件路径不是图片文件。");
		} else {
			drawable = Drawable.createFromPath(picPath);
		}
		return drawable;
	}

	/**
	 * 将bitmap对象写入sd卡中,不需进行图片后缀修改
	 * @param bm bitmap对象
	 * @param picPath 路径
	 */	
	public static void saveBitmapToSd(Bitmap bm, String picPath){
		// Delegates with decode true, so the path passes through Decoder.decodeImg before writing.
		saveBitmapToSd(bm, picPath, true);
	}

	/**
	 * 将bitmap对象写入sd卡中
	 * @param bm bitmap对象
	 * @param picPath 路径
	 * @param decode 是否需要进行图片后缀修改
	 */
	public static void saveBitmapToSd(Bitmap bm, String picPath, boolean decode) {
		// 如果不挂载没有权限
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Nothing is written when storage is not mounted, and a null bitmap is only logged.
			if (bm == null) {
				DebugUtil.debug(TAG, " trying to save null bitmap");
			} else {
				// 判断文件夹是否存在
				String dirPath = picPath.substring(0, picPath.lastIndexOf("/"));
				// The directory is everything before the last '/', so "/sdcard/x/a.jpg" gives
				// "/sdcard/x". A path with no '/' makes lastIndexOf return -1, and substring then
				// throws.
				File dirFile = new File(dirPath);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				
				// 创建文件
				if(decode){
					// The directory was made from picPath before this rewrite, so the file lands
					// inside it only if decodeImg keeps the directory part.
					picPath = Decoder.decodeImg(picPath);
				}
				if (picPath == null) {
					DebugUtil.debug(TAG, "文件路径不是图片文件。");
				} else {
					File file = new File(picPath);
					try {
						// 如果存在文件跳过本步骤
						if (!file.exists()) {
							// An existing file is left untouched, so saving a different bitmap
							// under a used name keeps the old image.
							file.createNewFile();
							OutputStream outStream = new FileOutputStream(file); 
							// JPEG at quality 100 is written whatever the suffix, so any
							// transparency in the bitmap is lost.
							bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
							outStream.flush();
							outStream.close();
						}
					} catch (FileNotFoundException e) {
						DebugUtil.debug(TAG, "FileNotFoundException:"
								+ e.getMessage());
					} catch (IOException e) {
						DebugUtil.debug(TAG, "IOException:" + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * 将bitmap对象保存到本地
	 * @param bm
	 * 			bitmap对象
	 * @param picName
	 * 			图片名称
	 */
	public static void saveTempBitmapToSd(Bitmap bm, String picName) {
		// 如果不挂载没有权限
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (bm == null) {
				DebugUtil.debug(TAG, " trying to savenull bitmap");
			} else {
				// 判断文件夹是否存在
				File dirFile = new File(Parameters.TEMP_PATH);
				if (!dirFile.exists()) {
					// Only TEMP_PATH itself is created, so a picName containing subfolders saves
					// only if those folders already exist; otherwise createNewFile fails and the
					// IOException is logged.
					dirFile.mkdirs();
				}
				// 创建文件
				String picPath = Parameters.TEMP_PATH + picName;
				picPath = Decoder.decodeImg(picPath);
				if (picPath == null) {
					DebugUtil.debug(TAG, "文件路径不是图片文件。");
				} else {
					File file = new File(picPath);
					try {
						// 如果存在文件跳过本步骤
						if (!file.exists()) {
							file.createNewFile();
							OutputStream outStream = new FileOutputStream(file); 
							bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
							outStream.flush();
							outStream.close();
						}
					} catch (FileNotFoundException e) {
						DebugUtil.debug(TAG, "FileNotFoundException:"
								+ e.getMessage());
					} catch (IOException e) {
						DebugUtil.debug(TAG, "IOException:" + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * 判断图片是否存在
	 * @param picName
	 * 			图片名称
	 * @return
	 */
	public static boolean isPicExists(String picName) {
		// Uses the same TEMP_PATH + name + decodeImg mapping as saveTempBitmapToSd and
		// getTempBitmap, so it tells whether an earlier save under that name exists.
		String picPath = Parameters.TEMP_PATH + picName;
		picPath = Decoder.decodeImg(picPath);
		if (picPath == null) {
			DebugUtil.debug(TAG, "文件路径不是图片文件。");
		} else {
			File file = new File(picPath);
			return file.exists();
		}
		// A path rejected by decodeImg counts as absent.
		return false;
	}

	/**
	 * 返回伸缩后的bitmap
	 */
	public static Bitmap drawMaxWidthBitmap(Bitmap bm, int scrWidth){
		// A null bitmap or a zero width returns the input unchanged, with no new bitmap made.
		if(bm == null || scrWidth ==0){
			return bm;
		}
		int bmWidth=bm.getWidth();
		int bmHeight=bm.getHeight();
		// One factor for both axes keeps the aspect ratio: a 400x300 bitmap with scrWidth 800
		// gives scale 2.0 and an 800x600 result, and a smaller scrWidth scales down the same way.
		float scale=(float)scrWidth/bmWidth;
		//计算出这次要缩放的比例
		Matrix matrix = new Matrix(); 
		// The true filter flag in createBitmap below smooths the scaled pixels.
		matrix.postScale(scale,scale); 
		//产生缩放后的Bitmap对象
		return Bitmap.createBitmap(bm,0,0,bmWidth,bmHeight,matrix,true);
	}

	/**
	 * 获取图片名称
	 * @param imageUrl 图片链接
	 * @return
	 * 		返回图片名称
	 */
	public static String getImageName(String imageUrl){
		String imageName = imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.length());
		// The query is cut at the first '?', so the example becomes "a.jpg".
		if(imageName.contains("?")){
			imageName = imageName.substring(0, imageName.indexOf("?"));
		}
		return imageName;
	}
}
