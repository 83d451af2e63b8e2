/*
 * Wraps one shared AsyncHttpClient with a 30-second timeout. Every get and post overload first
 * passes the URL through server(), which swaps the scheme and host for Config.server() when that
 * property is set. getHttpClient exposes the same client instance.
 */
package elrarix.com.anna.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpUtil {
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	static {
		// Timeout is in milliseconds and is set once when the class loads.
		httpClient.setTimeout(30000);
	}

	public static void get(String url, TextHttpResponseHandler responseHandler) {
		httpClient.get(server(url), responseHandler);
	}

	public static void get(String url, RequestParams params,
			TextHttpResponseHandler responseHandler) {
		httpClient.get(server(url), params, responseHandler);
	}

	public static void post(String url, TextHttpResponseHandler responseHandler) {
		httpClient.post(server(url), responseHandler);
	}

	public static void post(String url, RequestParams params,
			TextHttpResponseHandler responseHandler) {
		httpClient.post(server(url), params, responseHandler);
	}

	// 设置了 Config.server() 时，把请求地址的协议和主机换成它
	private static String server(String url) {
		String server = Config.server();
		int path = url.indexOf('/', url.indexOf("//") + 2);
		if (server == null || server.length() == 0 || path < 0) {
			return url;
		}
		return server + url.substring(path);
	}

	public static AsyncHttpClient getHttpClient() {
		return httpClient;
	}

}
