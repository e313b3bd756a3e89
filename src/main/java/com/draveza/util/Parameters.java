/*
 * Holds the app's directories on external storage, the integer codes sent as Handler messages, and
 * a few mutable static fields that any code can read and replace. The paths are computed once,
 * when the class is initialized.
 */
package com.draveza.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Parameters {
	/** 根目录 */
	public static final String HOME_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/draveza/";

	/** 缓存 */
	public static final String TEMP_PATH = Parameters.HOME_PATH+"temPic/";  
	/**
	 * Like the other directories, TEMP_LARGE ends in '/', so a name is appended directly, e.g.
	 * TEMP_LARGE + "b.jpg"; TEMP_CAMERAPIC_PATH is the one full file path.
	 */
	public static final String TEMP_LARGE = Parameters.HOME_PATH+"temLarge/";   
	/** 拍照时，存放的临时路径 */
	public static final String TEMP_CAMERAPIC_PATH = Parameters.TEMP_PATH+"temp.jpg"; 
	
	/** log */
	public static final String CRASH_PATH = Parameters.HOME_PATH+"log/"; 

	/** 
	 * 离线下载路径 
	 */
	public static final String OFFLINE_PATH = Parameters.HOME_PATH+"offline/";
	/** 离线下载列表保存路径 */
	public static final String OFFLINE_LIST_PATH = OFFLINE_PATH+"list/";
	/** app启动时加载显示的图片 */
	public static final String LOAD_IMG_PATH = Parameters.HOME_PATH+"welcome/";

	/**flags定义 */
	public static final int LOCATION_READY = 401; //位置获取成功
	public static final int LIST_READY = 406; //列表获取成功
	public static final int CITY_READY = 407; //城市获取成功
	/**
	 * SynImageManager.download sends FLAG_ERROR_SERVICE, FLAG_ERROR_MALFORMED_URL,
	 * FLAG_ERROR_FILE_NOT_FOUND and FLAG_ERROR_IO as the what field of empty messages. Receivers
	 * tell messages apart only by these values, so codes sent to one Handler must stay distinct.
	 */
	public static final int FLAG_ERROR_SERVICE = 110;//服务端错误
	public static final int FLAG_ERROR_SDCARD = 111;//sd卡读取失败
	public static final int FLAG_ERROR_NETWORK = 112; //网络错误
	public static final int FLAG_ERROR_PARSE = 113; //返回参数JSONException
	public static final int FLAG_ERROR_MALFORMED_URL = 114; // 链接失败
	public static final int FLAG_ERROR_FILE_NOT_FOUND = 115;//文件未找到
	public static final int FLAG_ERROR_IO = 116;//文件读取异常
	public static final int FLAG_DOWNLOAD_COMPLETED = 500; //下载完成
	public static final int FLAG_DOWNLOAD_ERROR = 501;//下载失败
	
	/**
	 * These codes share the 700 range with FLAG_DETAIL.
	 */
	public static final int FLAG_WTF_WORD = 700; //瞎说-段子的消息（广播）
	public static final int FLAG_WTF_PIC = 701;  //瞎说-图片的消息（广播）
	public static final int FLAG_WTF_NEIHAN = 702; //瞎说－内涵图广播
	
	
	public static final int FLAG_DETAIL = 703;  //瞎说－内涵图大图查看的广播
	
	/**
	 * These static fields start null and are assigned elsewhere. Because they are static, whatever
	 * they hold stays reachable for the life of the process until it is replaced, including the
	 * Bitmap in zoom_detail_bm.
	 */
	public static ArrayList<Integer> wordMarks = null; //瞎说-段子
	
	public static HashMap<String, Integer> hotMarks = null; //瞎说-图片，热门图片
	
	public static List<? extends Object> detailList = null; //瞎说－内涵图大图查看
	
	public static Bitmap zoom_detail_bm = null; //瞎说－查看器处理过的bitmap

}
