/*
 * Login screen: unless MyApplication already holds a user, it checks the account and password
 * fields, posts them to the login endpoint and parses the JSON reply into UserInfo. When the
 * reply's ret is 1, it does three things. It stores the user in MyApplication. It builds an
 * auto-login token from the member id, the current time and an MD5 of the password. It then writes
 * that token through AutoLoginDb, updating the stored token if there is one and adding it
 * otherwise. The isLogining flag is set in login() and cleared either by a failed field check or
 * by the response handler's onFinish, so taps while a request is pending send nothing. The
 * "callback" and "type" intent extras decide whether a result code is set and whether MainActivity
 * is opened before the screen finishes.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.db.AutoLoginDb;
import elrarix.com.anna.util.Base64Utils;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.MD5Convert;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.Date;

import org.apache.http.Header;

/**
 * 登录
 */
public class LoginActivity extends ToolBarActivity {

    private EditText et_account;
    private EditText et_password;
    /**
     * Set when login() starts; cleared on an empty field or in onFinish, so at most one request is
     * pending.
     */
    private boolean isLogining = false;
    private MyProgressDialog dialog;
    private AutoLoginDb autoLoginDb;
    /**
     * From the "callback" extra; only the value CALLBACK (10) makes this screen call setResult
     * before finishing.
     */
    private int visitType;//回调请求码
    public static final int CALLBACK = 10;//回调
    /**
     * From the "type" extra; only the value 1 makes a successful login start MainActivity before
     * finishing.
     */
    private int type;//类型
    public static final int LOGIN = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // Both extras default to 0 when absent, which matches neither CALLBACK nor 1, so a plain
        // start sets no result and opens nothing after login.
        visitType = intent.getIntExtra("callback", 0);
        type = intent.getIntExtra("type", 0);
//判断是否已登录
        MyApplication myApplication = (MyApplication) getApplication();
        UserInfo userInfo = myApplication.getUserInfo();
        // An existing user ends the screen here, before any view, dialog or AutoLoginDb is set up,
        // so login() can only run once those fields exist.
        if (userInfo != null) {
            ToastUtil.showToast("\u60a8\u5df2\u7ecf\u767b\u5f55", this);
            if (visitType == CALLBACK) {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            // Opened here and closed in onDestroy, whose null check covers the already-logged-in
            // path, where this line never runs.
            autoLoginDb = new AutoLoginDb(this);
            dialog = MyProgressDialog.createDialog(this);
            // Only onFinish dismisses the progress dialog, so a touch outside can't hide it while
            // the request runs.
            dialog.setCanceledOnTouchOutside(false);
            et_account = (EditText) findViewById(R.id.login_account);
            et_password = (EditText) findViewById(R.id.login_password);
            TextView tv_commit = (TextView) findViewById(R.id.login_commit);
            TextView regist = (TextView) findViewById(R.id.login_regist);
            TextView fetchPsd = (TextView) findViewById(R.id.login_fetch_password);
//立即注册
            regist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, RegistActivity.class);
                    startActivity(intent);
                }
            });

            fetchPsd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, FetchPasswordActivity.class);
                    startActivity(intent);
                }
            });

            tv_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //登录
                    login();
                }
            });

        }
    }

    //登录
    private void login() {
        if (!isLogining) {
            isLogining = true;
            // The account is trimmed but the password is not, so spaces around the password are
            // sent and hashed as typed.
            String account = et_account.getText().toString().trim();
            final String password = et_password.getText().toString();
            // No request is sent on this path, so onFinish never runs; the flag has to be cleared
            // here before returning.
            if ("".equals(account)) {
                ToastUtil.showToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801", this);
                isLogining = false;
                return;
            }
            if ("".equals(password)) {
                ToastUtil.showToast("\u8bf7\u8f93\u5165\u5bc6\u7801", this);
                isLogining = false;
                return;
            }
            dialog.setMsg("\u767b\u5f55\u4e2d...");
            dialog.show();
            String url = "https://shop.example/?api/login/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            params.put("userid", account);
            params.put("password", password);
            // The loopj handler calls onFinish after onSuccess or onFailure, so the dialog and
            // flag are reset whatever the outcome.
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    ToastUtil.showToast("\u7f51\u7edc\u65e0\u6cd5\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", LoginActivity.this);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    UserInfo userInfo = null;
                    // A body that isn't valid JSON for UserInfo throws and leaves userInfo null,
                    // so it gets the same error toast as an empty body.
                    try {
                        userInfo = gson.fromJson(s, UserInfo.class);
                    } catch (Exception e) {

                    }
                    if (userInfo == null) {
                        ToastUtil.showToast("\u6570\u636e\u9519\u8bef", LoginActivity.this);
                    } else {
                        // Only ret 1 counts as success; any other value shows the server's msg and
                        // keeps the screen open for another try.
                        if (userInfo.getRet() == 1) {
                            //保存用户信息
                            MyApplication myApplication = (MyApplication) getApplication();
                            myApplication.setUserInfo(userInfo);
//生成tokne
                            int mid = userInfo.getMid();
                            // Token example: for mid 42 and time 1000, md5Str is the MD5 of "42",
                            // the salt constant, md5(password) and "1000" joined in that order;
                            // "42:1000:" plus md5Str is then Base64-encoded.
                            long time = new Date().getTime();
                            String md5Psd = MD5Convert.md5(password);
                            // If either hash is null, no token is stored, yet the login still
                            // counts as successful and the screen finishes below.
                            if (md5Psd != null) {
                                String md5Str = MD5Convert.md5(mid + "YOUR_TOKEN_SALT" + md5Psd + time);
                                if (md5Str != null) {
                                    String str = mid + ":" + time + ":" + md5Str;
                                    try {
                                        String token = Base64Utils.encode(str.getBytes());
                                        // Any exception from encoding or the database is caught
                                        // here, so a failure to store the token never stops the
                                        // login.
                                        String storeToken = autoLoginDb.getAutoLoginToken();
                                        if (storeToken != null) {
                                            autoLoginDb.updateAutoLoginToken(token);//更新token
                                        } else {
                                            autoLoginDb.addAutoLoginToken(token);//保存token
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            ToastUtil.showToast("\u767b\u5f55\u6210\u529f", LoginActivity.this);
                            // The result is set before finish() so that the activity which started
                            // this one for a result receives RESULT_OK.
                            if (visitType == CALLBACK) {
                                setResult(RESULT_OK);
                            }
                            if (type == 1) {//首页进入
                                Intent mainIntent = new Intent();
                                mainIntent.setClass(LoginActivity.this, MainActivity.class);
                                startActivity(mainIntent);
                            }
                            finish();
                        } else {
                            ToastUtil.showToast(userInfo.getMsg(), LoginActivity.this);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                    isLogining = false;
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoLoginDb != null) {
            autoLoginDb.close();
        }
    }
}
