/*
 * Splash screen that fetches the device location, attempts auto-login, and then routes the user
 * on. Control runs in order: ComputLocation callback, autoLogin, a delayed handler message 1, then
 * jump. jump sends a first-time visitor to CarouselActivity and records the visit; otherwise it
 * opens MainActivity or BeforeMainActivity depending on whether login left a user in the
 * application. VisitDb is opened in init and closed in onDestroy.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Location;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.db.VisitDb;
import elrarix.com.anna.util.ComputLocation;
import elrarix.com.anna.util.UserInfoOpt;

public class WelcomeActivity extends AppCompatActivity {

    private VisitDb visitDb;
    private MyApplication myApplication;

    /**
     * Handles message 1 only, which autoLogin posts 500 ms after login ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                jump();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        init();
    }

    private void init() {
        if (visitDb == null) {
            visitDb = new VisitDb(this);
        }

        myApplication = (MyApplication) getApplication();


        ComputLocation computLocation = new ComputLocation(this);
        computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {

            @Override
            public void onComplete(Location location) {
                // The location is stored only when one was found; login is attempted either way.
                if (location == null) {
                    autoLogin();
                } else {
                    myApplication.setLocation(location);
                    autoLogin();
                }
            }
        });
        computLocation.getLocation();
    }

    private void autoLogin() {
        UserInfoOpt opt = new UserInfoOpt();
        opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
            @Override
            public void onLoginResult(boolean result) {
                // Both outcomes wait the same 500 ms; the result reaches jump through the user
                // held by the application.
                if (result) {
                    handler.sendEmptyMessageDelayed(1, 500);
                } else {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        });
        opt.startAutoLogin(this);
    }

    private void jump() {
        if (visitDb.isFirstVisit()) {
            Intent intent = new Intent();
            intent.setClass(this, CarouselActivity.class);
            startActivity(intent);
            // The visit is recorded after the carousel starts, so later launches take the
            // login-based branch.
            visitDb.registVisit();
            finish();
        } else {
            UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
            if (userInfo == null) {
                Intent intent = new Intent();
                intent.setClass(this, BeforeMainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent in = new Intent();
                in.setClass(this, MainActivity.class);
                startActivity(in);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        visitDb.close();
        // Drops a pending message 1 so jump cannot run after destruction, when visitDb is already
        // closed.
        handler.removeCallbacksAndMessages(null);
    }
}
