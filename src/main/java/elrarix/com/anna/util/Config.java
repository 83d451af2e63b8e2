/*
 * Holds app-wide constants for base addresses and share text. server() reads an optional backend
 * override from the anna.server system property.
 */
package elrarix.com.anna.util;

public class Config {
	public static final String PREFIX="http://app.example";
	public static final String HOMEPAGE="http://app.example";
	/**
	 * HOMEPAGE followed by "/?/".
	 */
	public static final String HOMEPAGE_WX=HOMEPAGE + "/?/";
	public static final String WEB_KEY = "anna_sanqianfang";

	public static final String SHARE_TITLE = "全屋家具";
	public static final String SHARE_DES = "全品类家具";

	// 后端地址的设置：系统属性 anna.server（如 http://127.0.0.1:8080），为空时请求按原地址发出
	public static String server() {
		// Null when the property is unset; HttpUtil then sends URLs unchanged.
		return System.getProperty("anna.server");
	}
}
