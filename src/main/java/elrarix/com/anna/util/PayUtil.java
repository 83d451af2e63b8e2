/*
 * pay blocks on PayTask.pay inside a new thread, then posts to the main thread whether
 * getResultStatus found exactly "9000" in the returned string.
 */
package elrarix.com.anna.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 功能描述：支付宝支付：在子线程调用 PayTask，结果 resultStatus 为 9000 才算支付成功，在主线程回调
 */
public class PayUtil {

    public static void pay(final Activity activity, final String orderInfo, final OnPayListener onPayListener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(activity).pay(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any other status, an unparsable result or a null result counts as
                        // unpaid; onPayListener must be non-null, or this throws on the main
                        // thread.
                        onPayListener.onPayResult("9000".equals(getResultStatus(result)));
                    }
                });
            }
        }).start();
    }

    /**
     * 取支付宝结果 resultStatus={9000};memo={...};result={...} 中的 resultStatus
     */
    private static String getResultStatus(String result) {
        if (result == null) {
            return null;
        }
        String key = "resultStatus={";
        // Splitting "resultStatus={9000};memo={};result={}" on ';' gives three pieces; the first
        // one matches, and cutting off the key and the closing brace leaves 9000.
        for (String param : result.split(";")) {
            if (param.startsWith(key) && param.endsWith("}")) {
                return param.substring(key.length(), param.length() - 1);
            }
        }
        return null;
    }

    public interface OnPayListener {
        void onPayResult(boolean paid);
    }
}
