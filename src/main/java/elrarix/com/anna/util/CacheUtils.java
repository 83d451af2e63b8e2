/*
 * Saves and reads response strings in shared preferences through SharedPreferencesUtil, using the
 * request URL as the key.
 */
package elrarix.com.anna.util;

import android.content.Context;

public class CacheUtils {
	/**
	 * 获取缓存
	 */
	public static String getCache(Context mContext, String url){
		SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
		// Passes an empty string as the fallback when nothing is stored for this URL.
		String result = sp.getString(url, "");
		return result;
	}
	
	/**
	 * 保存缓存
	 */
	public static void setCache(Context mContext, String url, String result){
		SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
		sp.putString(url, result);
	}
}
