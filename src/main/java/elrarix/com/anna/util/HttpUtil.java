package elrarix.com.anna.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpUtil {
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	static {
		httpClient.setTimeout(30000);
	}

	public static void get(String url, TextHttpResponseHandler responseHandler) {
		httpClient.get(url, responseHandler);
	}

	public static void get(String url, RequestParams params,
			TextHttpResponseHandler responseHandler) {
		httpClient.get(url, params, responseHandler);
	}

	public static void post(String url, TextHttpResponseHandler responseHandler) {
		httpClient.post(url, responseHandler);
	}

	public static void post(String url, RequestParams params,
			TextHttpResponseHandler responseHandler) {
		httpClient.post(url, params, responseHandler);
	}

	public static AsyncHttpClient getHttpClient() {
		return httpClient;
	}

}
