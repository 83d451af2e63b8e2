/*
 * Settings screen whose only action is logout. Logout clears the application's user, deletes the
 * stored auto-login token, and returns LOGOUT to the caller before closing.
 */
package elrarix.com.anna.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.db.AutoLoginDb;
import elrarix.com.anna.util.ToastUtil;

/**
 * 功能描述：设置：退出登录（清除用户和自动登录的token，返回 101 让个人中心回到登录前界面）
 */
public class SettingActivity extends ToolBarActivity {

    /**
     * A custom result code, distinct from RESULT_OK and RESULT_CANCELED, that the caller checks to
     * learn the user logged out.
     */
    public static final int LOGOUT = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("设置");
        findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    //退出登录
    private void logout() {
        ((MyApplication) getApplication()).setUserInfo(null);
        // The database helper is needed only for this delete, so it is closed right after.
        AutoLoginDb autoLoginDb = new AutoLoginDb(this);
        autoLoginDb.delAutoLoginToken();
        autoLoginDb.close();
        ToastUtil.showToast("已退出登录", this);
        setResult(LOGOUT);
        finish();
    }
}
