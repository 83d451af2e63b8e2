/*
 * Landing screen for users who are not logged in: one button opens the login screen and the other
 * opens the main screen directly. Either way this screen finishes after starting the next one, so
 * pressing back does not return here.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import elrarix.com.anna.R;

/**
 * 功能描述：未登录用户进入首页之前的界面：登录，或直接进入首页
 */
public class BeforeMainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_main);
        findViewById(R.id.before_main_login).setOnClickListener(this);
        findViewById(R.id.before_main_enter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.before_main_login://登录，登录成功后进入首页
                intent.setClass(this, LoginActivity.class);
                // The type 1 extra tells the login screen to continue to the main screen after
                // success.
                intent.putExtra("type", 1);
                break;
            case R.id.before_main_enter://随便看看
                intent.setClass(this, MainActivity.class);
                break;
        }
        startActivity(intent);
        finish();
    }
}
