/*
 * Tries an automatic login from a token saved in AutoLoginDb and reports the outcome through
 * OnLoginListener. The token is Base64-decoded and must split into three colon-separated parts,
 * the middle one being the grant time in milliseconds. Malformed tokens, tokens older than 14 days
 * and tokens dated in the future fail at once. A valid token is posted to the autologin endpoint,
 * and on ret 1 the parsed UserInfo is stored in MyApplication.
 */
package elrarix.com.anna.util;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.db.AutoLoginDb;

import java.util.Date;

import org.apache.http.Header;

/**
 * 执行自动登录或判断是否登陆
 * 
 */
public class UserInfoOpt {
    /**
     * Set by the response callbacks and read in onFinish, so the listener gets the outcome once
     * the request ends.
     */
    private boolean loginResult = false;

    /**
     * Optional; every report is skipped while this is null.
     */
    private OnLoginListener onLoginListener;

    /**
     * 通过从数据库中获取的token实现自动登录
     */
    public void startAutoLogin(final Context context) {
        AutoLoginDb autoLoginDb = new AutoLoginDb(context);
        String token = autoLoginDb.getAutoLoginToken();//无数据则返回null
        // Closed right after the read, before any network request starts.
        autoLoginDb.close();

        // A missing or empty token fails synchronously and no request is made.
        if (token == null || "".equals(token)) {//未取出
            if (onLoginListener != null) {
                onLoginListener.onLoginResult(false);
            }
        } else {
            String decodeStr = null;
            try {
                // A decoding exception leaves decodeStr null, which is reported as a failed login
                // below.
                decodeStr = new String(Base64Utils.decode(token));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (decodeStr == null) {
                if (onLoginListener != null) {
                    onLoginListener.onLoginResult(false);
                }
            } else {
                // A decoded string of the form x:grantMillis:y splits into three parts; only the
                // middle one is read here.
                String[] tokenArr = decodeStr.split(":");

                // A colon inside any part changes the count, and split drops trailing empty parts,
                // so "a:5:" has length 2; both cases fail.
                if (tokenArr.length != 3) {
                    if (onLoginListener != null) {
                        onLoginListener.onLoginResult(false);
                    }
                } else {
                    // 0 doubles as the parse-failure marker, so a stored grant time of 0 is
                    // rejected too.
                    long grantTime = 0;
                    try {
                        grantTime = Long.parseLong(tokenArr[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (grantTime == 0) {
                        if (onLoginListener != null) {
                            onLoginListener.onLoginResult(false);
                        }
                    } else {
                        //如果超过两周，则自动登录失败
                        long nowTime = new Date().getTime();
                        // 14 days in milliseconds, 1209600000, which still fits in an int.
                        long maxtime = 1000 * 60 * 60 * 24 * 14;
                        // Rejects tokens more than 14 days old and tokens whose grant time is
                        // later than now.
                        if ((nowTime - grantTime) > maxtime || nowTime - grantTime < 0) {
                            if (onLoginListener != null) {
                                onLoginListener.onLoginResult(false);
                            }
                        } else {
                            //尝试使用token自动登录
                            final String mUrl = "https://app.example/?api/autologin/YOUR_API_KEY/1";
                            RequestParams requestParams = new RequestParams();
                            // The whole original Base64 token is sent, not the decoded parts.
                            requestParams.put("value", token);
                            // The response arrives asynchronously; on this path startAutoLogin
                            // returns before the listener is called.
                            HttpUtil.post(mUrl, requestParams, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // Network or HTTP errors count as a failed login, which
                                    // onFinish reports.
                                    loginResult = false;
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    Gson gson = new Gson();
                                    UserInfo userInfo = null;
                                    try {
                                        // JSON that cannot be parsed is treated like a missing
                                        // user.
                                        userInfo = gson.fromJson(responseString, UserInfo.class);
                                    } catch (Exception e) {
                                        userInfo = null;
                                    }

                                    if (userInfo == null) {
                                        loginResult = false;
                                    } else {
                                        // A ret of 1 marks success; any other value fails.
                                        if (userInfo.getRet() == 1) {
                                            // The application context must be a MyApplication for
                                            // this cast to succeed.
                                            MyApplication myApplication = (MyApplication) context.getApplicationContext();
                                            myApplication.setUserInfo(userInfo);

                                            loginResult = true;
                                        } else {
                                            loginResult = false;
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // onFinish runs after onSuccess or onFailure, so loginResult
                                    // holds this request's outcome.
                                    if (onLoginListener != null) {
                                        onLoginListener.onLoginResult(loginResult);
                                    }
                                }
                            });

                        }
                    }
                }
            }
        }
    }

    /**
     * Set this before startAutoLogin, because the early failure paths report synchronously.
     */
    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    /**
     * Receives true only when the server answered the token with ret 1.
     */
    public interface OnLoginListener {
        public void onLoginResult(boolean result);
    }

}
