/*
 * Robolectric tests that drive the account screens through their real activities, while a Backend
 * obtained from Host holds members, SMS codes and uploads. Each test seeds a member under its own
 * mobile number, taps and types through Host helpers, and checks toasts, which activity opens or
 * finishes, the user held by MyApplication and what the backend recorded. The private helpers at
 * the end reach the user tab, open screens, and read or build the auto-login token kept in
 * AutoLoginDb.
 */
package elrarix.com.anna;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Member;
import elrarix.com.anna.activity.BeforeMainActivity;
import elrarix.com.anna.activity.CityActivity;
import elrarix.com.anna.activity.FetchPasswordActivity;
import elrarix.com.anna.activity.LoginActivity;
import elrarix.com.anna.activity.MainActivity;
import elrarix.com.anna.activity.MyInfoActivity;
import elrarix.com.anna.activity.RegistActivity;
import elrarix.com.anna.activity.SettingActivity;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Location;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.db.AutoLoginDb;
import elrarix.com.anna.util.Base64Utils;
import elrarix.com.anna.util.MD5Convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset the password, auto-login, log out, my info, city. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    // LoginActivity's own toasts: empty phone, empty password, success
    private static final String EMPTY_PHONE = "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801";
    private static final String EMPTY_PASSWORD = "\u8bf7\u8f93\u5165\u5bc6\u7801";
    private static final String LOGGED_IN = "\u767b\u5f55\u6210\u529f";

    private Backend backend;
    private MyApplication app;

    /**
     * Each test gets the backend and the application afresh before it runs.
     */
    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Host.laterVisit();
    }

    @Test
    public void logInFromTheWayIn() throws Exception {
        Member m = backend.addMember("13905550001", "secret1");
        Activity before = Host.launch();
        // With no saved token, launch is expected to open the pre-main screen, not MainActivity.
        assertTrue(before instanceof BeforeMainActivity);
        Host.click(before, R.id.before_main_login);
        Activity login = Host.awaitNext();
        assertTrue(login instanceof LoginActivity);

        // The login checks are walked one at a time: empty phone, empty password, wrong password,
        // unregistered number, then success.
        Host.click(login, R.id.login_commit);
        Host.expectToast(EMPTY_PHONE);
        Host.type(login, R.id.login_account, m.mobile);
        Host.click(login, R.id.login_commit);
        Host.expectToast(EMPTY_PASSWORD);
        Host.type(login, R.id.login_password, "secret2");
        Host.click(login, R.id.login_commit);
        Host.expectToast("密码错误");
        // A number with no member, typed with another member's correct password, must still be
        // refused as unregistered.
        Host.type(login, R.id.login_account, "13905559999");
        Host.type(login, R.id.login_password, "secret1");
        Host.click(login, R.id.login_commit);
        Host.expectToast("该手机号未注册");
        // None of the failed attempts may leave a user in the application.
        assertNull(app.getUserInfo());

        // The password field still holds secret1 from before, so only the account is retyped.
        Host.type(login, R.id.login_account, m.mobile);
        Host.click(login, R.id.login_commit);
        Host.expectToast(LOGGED_IN);
        assertTrue(Host.awaitNext() instanceof MainActivity);
        // A successful login opens MainActivity and closes the login screen.
        assertTrue(login.isFinishing());
        assertEquals(m.mid, app.getUserInfo().getMid());
        // A successful login also saves an auto-login token.
        assertNotNull(token());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        Member taken = backend.addMember("13905550002", "secret1");
        String mobile = "13905550003";
        Activity regist = fromLogin(R.id.login_regist);
        assertTrue(regist instanceof RegistActivity);

        // A number that is already registered gets an error, and no code is stored for it.
        Host.type(regist, R.id.regist_mobile, taken.mobile);
        Host.click(regist, R.id.regist_send_validcode);
        Host.expectToast("手机号已被注册！");
        assertNull(backend.smsCode(taken.mobile, "regist"));

        Host.type(regist, R.id.regist_mobile, mobile);
        Host.click(regist, R.id.regist_send_validcode);
        Host.expectToast("已发送验证码到手机");
        // The backend keeps the code it sent under the number and the "regist" purpose; the test
        // reads it back to type it in.
        String code = backend.smsCode(mobile, "regist");
        assertNotNull(code);

        Host.type(regist, R.id.regist_validcode, code);
        // The code is right here, so the five-character password alone causes the refusal.
        Host.type(regist, R.id.regist_password, "12345");
        Host.click(regist, R.id.regist_regist);
        Host.expectToast("密码不少于6个字符");

        // The code from Host.wrong must be refused even with a valid password, and no member may
        // be created.
        Host.type(regist, R.id.regist_validcode, Host.wrong(code));
        Host.type(regist, R.id.regist_password, "newpass1");
        Host.click(regist, R.id.regist_regist);
        Host.expectToast("发送验证失败,验证码错误");
        assertNull(backend.memberByMobile(mobile));

        // The password field still holds newpass1, so only the code is retyped.
        Host.type(regist, R.id.regist_validcode, code);
        Host.click(regist, R.id.regist_regist);
        Host.expectToast("注册成功，请登录使用吧");
        assertTrue(regist.isFinishing());
        // The member is stored with the password exactly as it was typed.
        assertEquals("newpass1", backend.memberByMobile(mobile).password);
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        Member m = backend.addMember("13905550004", "oldpass1");
        // Starts directly on the login screen, so that after the reset screen finishes, the same
        // login screen can check the new password.
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        Host.click(login, R.id.login_fetch_password);
        Activity fetch = Host.awaitNext();
        assertTrue(fetch instanceof FetchPasswordActivity);

        Host.type(fetch, R.id.fetchpsd_mobile, m.mobile);
        Host.click(fetch, R.id.fetchpsd_send_validcode);
        Host.expectToast("已发送验证码到手机");
        // Reset codes are kept under the "fetchPsd" purpose, apart from registration codes.
        String code = backend.smsCode(m.mobile, "fetchPsd");
        Host.type(fetch, R.id.fetchpsd_validcode, Host.wrong(code));
        Host.type(fetch, R.id.fetchpsd_password, "newpass1");
        Host.click(fetch, R.id.fetchpsd_commit);
        Host.expectToast("发送验证失败,验证码错误");
        // Retyping the right code, with newpass1 still in the field, completes the reset.
        Host.type(fetch, R.id.fetchpsd_validcode, code);
        Host.click(fetch, R.id.fetchpsd_commit);
        Host.expectToast("新密码已修改");
        assertTrue(fetch.isFinishing());

        // After the reset the old password is refused and the new one works.
        Host.type(login, R.id.login_account, m.mobile);
        Host.type(login, R.id.login_password, "oldpass1");
        Host.click(login, R.id.login_commit);
        Host.expectToast("密码错误");
        Host.type(login, R.id.login_password, "newpass1");
        Host.click(login, R.id.login_commit);
        Host.expectToast(LOGGED_IN);
        assertEquals(m.mid, app.getUserInfo().getMid());
    }

    @Test
    public void autoLoginAtLaunchAndFromTheUserTab() throws Exception {
        Member m = backend.addMember("13905550005", "secret1");
        // Logging in stores a token; clearing only the in-memory user leaves the token behind.
        Host.logIn(Host.start(new Intent(app, LoginActivity.class)), m.mobile, "secret1");
        app.setUserInfo(null);
        // With the token saved, launch goes to MainActivity and restores the member from it.
        assertTrue(Host.launch() instanceof MainActivity);
        assertEquals(m.mid, app.getUserInfo().getMid());

        // Second route: with the user cleared again, opening the user tab must restore the member
        // from the token too.
        app.setUserInfo(null);
        final Activity main = Host.start(new Intent(app, MainActivity.class));
        Host.click(main, R.id.user_center);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) main.findViewById(R.id.user_center_name);
                return name != null && name.isShown();
            }
        }));
        assertEquals(m.mobile, Host.text(main, R.id.user_center_name));
        assertEquals(m.mid, app.getUserInfo().getMid());
        // Restoring on the user tab must not start any other activity, such as the login screen.
        assertNull(Host.startNext());
    }

    @Test
    public void autoLoginRefusesAStaleToken() throws Exception {
        Member m = backend.addMember("13905550006", "secret1");
        // A token built the same way as a real one but stamped 15 days earlier (15 * 24 * 60 * 60
        // * 1000 = 1,296,000,000 ms); launch must ignore it and leave no user.
        saveToken(token(m.mid, System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000, "secret1"));
        assertTrue(Host.launch() instanceof BeforeMainActivity);
        assertNull(app.getUserInfo());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        Member m = backend.addMember("13905550007", "secret1");
        Activity main = userCentre(m.mobile, "secret1");
        Host.click(main, R.id.user_center_settting);
        Activity setting = Host.awaitNext();
        assertTrue(setting instanceof SettingActivity);
        // Logging out finishes settings; once back on main, the pre-main screen opens and main
        // finishes too.
        Host.click(setting, R.id.setting_logout);
        assertTrue(setting.isFinishing());
        Host.returnTo(main, setting);
        assertTrue(Host.awaitNext() instanceof BeforeMainActivity);
        assertTrue(main.isFinishing());
        assertNull(app.getUserInfo());
        // The token is deleted as well, so a fresh launch does not log back in.
        assertNull(token());
        assertTrue(Host.launch() instanceof BeforeMainActivity);
        assertNull(app.getUserInfo());
    }

    @Test
    public void myInfoSavesNicknameAndRealName() throws Exception {
        Member m = backend.addMember("13905550008", "secret1");
        // The names are set on the backend member before the screen opens, so the first load must
        // show them.
        m.nickname = "小李";
        m.realname = "李雷";
        Activity main = userCentre(m.mobile, "secret1");
        Activity info = openMyInfo(main);
        assertEquals("小李", Host.text(info, R.id.my_info_nickname));
        assertEquals("李雷", Host.text(info, R.id.my_info_realname));
        assertEquals(m.mobile, Host.text(info, R.id.my_info_mobile));

        // A real name of a single space counts as empty and is refused.
        Host.type(info, R.id.my_info_realname, " ");
        Host.click(info, R.id.my_info_save);
        Host.expectToast("请输入真实姓名");
        Host.type(info, R.id.my_info_nickname, "小明");
        Host.type(info, R.id.my_info_realname, "王明");
        Host.click(info, R.id.my_info_save);
        Host.expectToast("保存成功");
        assertTrue(info.isFinishing());
        // Saving updates both the backend member and the user held by the application, whose
        // userid is the mobile number.
        assertEquals("小明", m.nickname);
        assertEquals("王明", m.realname);
        UserInfo held = app.getUserInfo();
        assertEquals("王明", held.getRealname());
        assertEquals(m.mobile, held.getUserid());
        Host.returnTo(main, info);

        // Reopening the screen must read the saved names back.
        info = openMyInfo(main);
        assertEquals("小明", Host.text(info, R.id.my_info_nickname));
        assertEquals("王明", Host.text(info, R.id.my_info_realname));
    }

    @Test
    public void avatarFromAlbumOrCameraIsUploaded() throws Exception {
        final Member m = backend.addMember("13905550009", "secret1");
        Host.logIn(Host.start(new Intent(app, LoginActivity.class)), m.mobile, "secret1");
        Activity info = Host.start(new Intent(app, MyInfoActivity.class));
        // Waiting for the mobile number means the screen has loaded the user.
        Host.waitForText(info, m.mobile);

        // A PNG written to a temp file is returned as the album choice through receiveResult, with
        // a file URI as data.
        File picked = File.createTempFile("album", ".png");
        Host.writePng(picked);
        Intent album = choosePhoto(info, R.id.popup_from_album);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload is awaited by polling until the backend member has a face URL.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return m.face != null && !"".equals(m.face);
            }
        }));
        final String first = m.face;
        // The face URL lies under the backend's /uploads/ path, and its last path segment names a
        // stored upload.
        assertTrue(first.startsWith(backend.url() + "/uploads/"));
        assertNotNull(backend.upload(first.substring(first.lastIndexOf('/') + 1)));
        // After a short settle, the application's user carries the same face URL.
        Host.settle(300);
        assertEquals(first, app.getUserInfo().getFace());

        Intent camera = choosePhoto(info, R.id.popup_from_camera);
        // For the camera choice the photo goes to the file named in the intent's EXTRA_OUTPUT. The
        // test writes the PNG there and returns RESULT_OK with no data.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Host.writePng(new File(output.getPath()));
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second upload must replace the first face URL.
                return !first.equals(m.face);
            }
        }));
        assertTrue(m.face.startsWith(backend.url() + "/uploads/"));

        // the user tab shows the avatar with corners of 10 dp
        final Activity main = Host.start(new Intent(app, MainActivity.class));
        Host.click(main, R.id.user_center);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View face = main.findViewById(R.id.user_center_face);
                return face != null && ((ImageView) face).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
            }
        }));
        // cornerRadius is private in RoundedDrawable, so it is read by reflection. 10 dp is 10
        // times the density in pixels, checked to within 1 px.
        Field radius = RoundedBitmapDisplayer.RoundedDrawable.class.getDeclaredField("cornerRadius");
        radius.setAccessible(true);
        assertEquals(10 * main.getResources().getDisplayMetrics().density,
                radius.getFloat(((ImageView) main.findViewById(R.id.user_center_face)).getDrawable()), 1);
    }

    @Test
    public void pickCityOnTheHomeTab() throws Exception {
        final Activity main = Host.start(new Intent(app, MainActivity.class));
        // The test waits until the area view has a click listener before tapping it.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View area = main.findViewById(R.id.homepage_area);
                return area != null && area.hasOnClickListeners();
            }
        }));
        Host.click(main, R.id.homepage_area);
        Activity city = Host.awaitNext();
        assertTrue(city instanceof CityActivity);
        // Lets the city list load before its rows are read.
        Host.settle(300);

        ListView list = (ListView) city.findViewById(R.id.city_list);
        // Rows are built straight from the adapter, so off-screen positions can be checked without
        // scrolling.
        assertEquals("北京市", cityName(list, 0));
        assertEquals("长沙市", cityName(list, 2));
        assertEquals("厦门市", cityName(list, 23));
        assertEquals("郑州市", cityName(list, list.getAdapter().getCount() - 1));
        // Row 23 starts below the visible rows, so reaching it needs the side bar.
        assertTrue(list.getLastVisiblePosition() < 23);

        View sideBar = city.findViewById(R.id.city_sidebar);
        // The bar is split into 27 equal bands, one for each letter A to Z plus #. X is band 23
        // counting from 0, so 23.5/27 of the height is its middle.
        float y = sideBar.getHeight() * 23.5f / 27; // X of A-Z and #
        long t = SystemClock.uptimeMillis();
        // A single DOWN at x = 5 on the bar must be enough to jump the list.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        Host.settle(300);
        // The letter overlay shows the touched letter, and row 23 comes into view headed by that
        // letter.
        assertEquals("X", Host.text(city, R.id.city_letter_txt));
        assertTrue(list.getFirstVisiblePosition() <= 23 && 23 <= list.getLastVisiblePosition());
        View row = list.getChildAt(23 - list.getFirstVisiblePosition());
        assertEquals("X", ((TextView) row.findViewById(R.id.city_letter)).getText().toString());
        // Tapping the row's city text picks that city and closes the city screen.
        row.findViewById(R.id.city_text).performClick();
        assertTrue(city.isFinishing());

        Host.returnTo(main, city);
        // The home tab shows the picked city. The application's location is then marked changed,
        // with that city's coordinates checked to 0.01 degrees.
        assertEquals("厦门市", Host.text(main, R.id.homepage_area_txt));
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getLocation() != null && app.getLocation().isChanged();
            }
        }));
        Location location = app.getLocation();
        assertEquals("厦门市", location.getCity());
        assertEquals(24.48, location.getLatitude(), 0.01);
        assertEquals(118.09, location.getLontitude(), 0.01);
    }

    // ---- the device's part ----

    private Activity userCentre(String mobile, String password) throws Exception {
        // A login started with extra type 1 is expected to open MainActivity next; the user tab is
        // then opened and awaited until the name shows.
        Host.logIn(Host.start(new Intent(app, LoginActivity.class).putExtra("type", 1)), mobile, password);
        final Activity main = Host.awaitNext();
        Host.click(main, R.id.user_center);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View name = main.findViewById(R.id.user_center_name);
                return name != null && name.isShown();
            }
        }));
        return main;
    }

    private Activity openMyInfo(Activity main) throws Exception {
        Host.click(main, R.id.user_center_my_information);
        Activity info = Host.awaitNext();
        assertTrue(info instanceof MyInfoActivity);
        Host.waitForText(info, app.getUserInfo().getMobile());
        return info;
    }

    /** Taps the avatar, then a choice of the photo popup; returns the intent it started for a result. */
    private Intent choosePhoto(Activity info, int choice) throws Exception {
        Host.click(info, R.id.my_info_headpic);
        Host.popup(choice).performClick();
        return shadowOf(info).getNextStartedActivityForResult().intent;
    }

    private Activity fromLogin(int link) throws Exception {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        Host.click(login, link);
        return Host.awaitNext();
    }

    private String token() {
        // Returns null when no token is saved, as the logout test expects.
        AutoLoginDb db = new AutoLoginDb(app);
        String value = db.getAutoLoginToken();
        db.close();
        return value;
    }

    private void saveToken(String value) {
        AutoLoginDb db = new AutoLoginDb(app);
        // Deletes first so that the built token is the only one saved.
        db.delAutoLoginToken();
        db.addAutoLoginToken(value);
        db.close();
    }

    /** A token as LoginActivity makes it. */
    private static String token(int mid, long time, String password) {
        // The hash is MD5 over mid, a fixed string, the MD5 of the password and time, all
        // concatenated. The token is Base64 of "mid:time:hash", so mid 7 with time t gives Base64
        // of "7:t:" followed by the hash.
        String hash = MD5Convert.md5(mid + "YOUR_TOKEN_SALT" + MD5Convert.md5(password) + time);
        return Base64Utils.encode((mid + ":" + time + ":" + hash).getBytes());
    }

    private static String cityName(ListView list, int position) {
        // A new row view is built through getView with nothing to reuse, so any position can be
        // read whether or not it is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.city_text)).getText().toString();
    }
}
