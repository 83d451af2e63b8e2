package elrarix.com.anna.util;

public class Config {
	public static final String PREFIX="http://app.example";
	public static final String HOMEPAGE="http://app.example";
	public static final String HOMEPAGE_WX=HOMEPAGE + "/?/";
	public static final String WEB_KEY = "anna_sanqianfang";

	public static final String SHARE_TITLE = "全屋家具";
	public static final String SHARE_DES = "全品类家具";
}
