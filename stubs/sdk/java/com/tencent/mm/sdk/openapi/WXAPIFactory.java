// Stand-in for the old WeChat SDK's WXAPIFactory. There is no WeChat app here: the IWXAPI it makes registers the app
// id, keeps the last request it is handed (see lastRequest(), for tests) and answers false to sendReq, as the SDK does
// when WeChat is not installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    private static SendMessageToWX.Req lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastRequest = req;
                return false;
            }
        };
    }

    /** Stand-in only: the last request any IWXAPI was handed, or null. */
    public static SendMessageToWX.Req lastRequest() {
        return lastRequest;
    }
}
