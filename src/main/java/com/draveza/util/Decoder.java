/*
 * Swaps image file suffixes between real and custom forms: decodeImg() turns gif into "jg" and
 * png, jpg, jpeg or bmp into "js", and encodeImg() maps them back. Only the text after the last
 * dot changes; other paths come back unchanged.
 */
package com.draveza.util;

import android.text.TextUtils;

public class Decoder {

    // 静态图片后缀字母
    private static final String staticSuf = "js";

    // 动态图片
    private static final String gif  = "gif";
    private static final String gifSuf = "jg";

    // 可转化为静态图的格式后缀集合
    private static final String [] suffixes = {"png","jpg","jpeg","bmp"};


    /**
     * 图片加密
     */
    public static String decodeImg(String imgPath){
        if(TextUtils.isEmpty(imgPath)){
            return null;
        }
        // 获取图片后缀
        int endIngex = imgPath.lastIndexOf(".");
        // With no dot, lastIndexOf gives -1 and the whole path is treated as the suffix, so a bare
        // "gif" becomes "jg".
        String suffix = imgPath.substring(endIngex+1);
        // 动态图片地址转换成自定义后缀；
        if(gif.equalsIgnoreCase(suffix)){
            return imgPath.substring(0,endIngex+1)+gifSuf;
        }
        // 静态图片转换后缀
        for (String item : suffixes){
            if(item.equalsIgnoreCase(suffix)){
                // Example: "a/pic.JPG" has its dot at index 5, matches "jpg" ignoring case, and
                // becomes "a/pic.js".
                return imgPath.substring(0,endIngex+1)+staticSuf;
            }
        }
        return imgPath;
    }

    /**
     * 图片解密
     */
    public static String encodeImg(String imgPath){
        if(TextUtils.isEmpty(imgPath)){
            return null;
        }
        // 获取图片后缀
        int endIngex = imgPath.lastIndexOf(".");
        String suffix = imgPath.substring(endIngex+1);
        // 静态图片地址恢复成原格式
        if(staticSuf.equalsIgnoreCase(suffix)){
            // Every static image comes back as suffixes[0], so "pic.js" becomes "pic.png" even if
            // it started as a jpg.
            return imgPath.substring(0,endIngex+1)+suffixes[0];
        }
        // 动态图片恢复格式
        if(gifSuf.equalsIgnoreCase(suffix)){
            return imgPath.substring(0,endIngex+1)+gif;
        }
        return imgPath;
    }

}
