/*
 * Appends a check value to request URLs. ELFHash() runs the classic ELF hash over TOKEN_HEAD plus
 * the input, after removing &, double quotes and commas, and masks the result to 31 bits.
 * urlWithHash() adds that value as an "xm" parameter.
 */
package com.draveza.util;

import android.text.TextUtils;

public class HashUtil {

    private static final String TOKEN_HEAD = "YOUR_TOKEN_HEAD";
    /**
     * 获取验证码，效验参数是否合法
     */
    public static long ELFHash(String str){
        // 为效验地址，避免非法修改添加口令
        String tempStr = TOKEN_HEAD + str.replace("&", "").replace("\"", "").replace(",", "");
        DebugUtil.debug("HttpUtil","HashUtil elfHash source : "+tempStr.substring(TOKEN_HEAD.length()));
        long h = 0;
        for(int i=0; i<tempStr.length(); i++){
            h = (h << 4) + tempStr.charAt(i);
            long g = h & 0xF0000000L;
            if(g != 0)
                h ^= g >> 24;
            h &= ~g;
        }
        return h & 0x7FFFFFFF;
    }

    /**
     * 效验地址合法性 -- 效验
     */
    public static String urlWithHash(String url){
        if(TextUtils.isEmpty(url)){
            return null;
        }
        long xm = ELFHash(url);
        // Joins with "&", so url is expected to carry a query string already.
        return url+"&xm="+xm;
    }
    /**
     * 效验地址合法性 -- 加密
     */
    public static String urlWithHash(String url, String param){
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(param)){
            return null;
        }
        long xm = ELFHash(param);
        return url+"&xm="+xm;
    }
}
