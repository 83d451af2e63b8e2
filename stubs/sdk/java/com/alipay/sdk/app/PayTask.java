// Stand-in for Alipay's mobile payment SDK class com.alipay.sdk.app.PayTask (alipaySdk). pay() takes the
// order string and answers in Alipay's plain form resultStatus={...};memo={...};result={...}. There is no
// payment service here, so it always answers unpaid: 6001, 用户取消. Only test code (src/test) may replace
// `answer` to make a payment succeed (resultStatus 9000); nothing in the app sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * What pay() answers for an order string.
     */
    public interface Answer {
        String answer(String orderInfo);
    }

    /**
     * The answer pay() gives. By default: unpaid, cancelled by the user.
     */
    public static Answer answer = new Answer() {
        @Override
        public String answer(String orderInfo) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
    };

    public PayTask(Activity activity) {
    }

    /**
     * Like Alipay's, meant to be called off the main thread; returns the raw result string.
     */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return answer.answer(orderInfo);
    }
}
