/*
 * Robolectric tests that drive the service screens end to end against an in-process backend. Each
 * test opens a screen, types and taps through its widgets via Host, then checks toasts, started
 * intents and the rows the backend stored. The helpers at the end either walk the real screens
 * (home icons, login for result) or put state straight into the application (a held user, a fixed
 * location). Stored records are read back from the backend's stores and filtered by member id and
 * type.
 */
package elrarix.com.anna;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Member;
import elrarix.com.anna.activity.BeforeMainActivity;
import elrarix.com.anna.activity.DetailActivity;
import elrarix.com.anna.activity.FreeDesignActivity;
import elrarix.com.anna.activity.FressDesignProcessActivity;
import elrarix.com.anna.activity.FurnitureRepairActivity;
import elrarix.com.anna.activity.LoginActivity;
import elrarix.com.anna.activity.MainActivity;
import elrarix.com.anna.activity.homedetail.AppointmentActivity;
import elrarix.com.anna.activity.homedetail.MiniSkillActivity;
import elrarix.com.anna.activity.homedetail.MiniSkillDetailActivity;
import elrarix.com.anna.activity.homedetail.QueryServiceActivity;
import elrarix.com.anna.activity.homedetail.QueryServiceDetailActivity;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.ExhibitionHall;
import elrarix.com.anna.bean.Foreman;
import elrarix.com.anna.bean.Location;
import elrarix.com.anna.bean.Option;
import elrarix.com.anna.bean.ServiceProvider;
import elrarix.com.anna.bean.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Free design, furniture repair, service providers, foremen. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Toast shown by both the free design and the furniture repair forms after a successful
     * application. The tests wait for it before checking the stored record.
     */
    private static final String APPLIED = "申请成功，请等待客服人员与您联系";

    private Backend backend;
    private MyApplication app;

    /**
     * Before each test the backend and the application are fetched, and Host.laterVisit runs
     * before any screen is started.
     */
    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Host.laterVisit();
    }

    /**
     * Walks the whole path from the first screen: the entry button leads to the home screen, the
     * design icon opens the form, and the form starts a login for result before it shows its
     * title. An application is recorded only after a valid SMS code, so the two refused attempts
     * must leave this member with no type 1 record.
     */
    @Test
    public void freeDesignFromTheStartWithLoginAndSmsCode() throws Exception {
        Member m = backend.addMember("13907770001", "secret1");
        Activity before = Host.launch();
        assertTrue(before instanceof BeforeMainActivity);
        Host.click(before, R.id.before_main_enter);
        Activity main = Host.awaitNext();
        assertTrue(main instanceof MainActivity);
        Activity design = fromHome(main, R.id.homepage_mini_design);
        assertTrue(design instanceof FreeDesignActivity);
        logInFor(design, m);
        assertEquals("微设计", Host.text(design, R.id.tv_title_toolbar));

        // The toolbar's right button starts the process screen; only the started intent is
        // checked, and that screen is not run.
        Host.click(design, R.id.tv_right_toolbar);
        assertEquals(FressDesignProcessActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Confirming the city picker with its first choice fills an area of three parts joined by
        // '-'. The record's city must equal the middle part, as asserted at the end.
        Host.click(design, R.id.free_design_my_address);
        Host.popup(R.id.city_picker_done).performClick();
        String area = Host.text(design, R.id.free_design_my_address);
        assertEquals(3, area.split("-").length);
        Host.type(design, R.id.free_design_house_address, "莲前西路1号");
        Host.type(design, R.id.free_design_name, "王芳");
        Host.type(design, R.id.free_design_phone, "13907770011");
        // The house type picker is confirmed with its default choice, which is its first option.
        Host.click(design, R.id.free_design_house_type);
        Host.popup(R.id.single_option_picker_done).performClick();
        assertEquals("一室一厅", Host.text(design, R.id.free_design_house_type));
        // Every other field is filled, so the missing code is the only reason this attempt is
        // refused.
        Host.click(design, R.id.free_design_apply);
        Host.expectToast("请填写验证码");

        // After a code is requested the button text contains 秒. Waiting for it makes sure the
        // request went out before the code is read from the backend.
        Host.click(design, R.id.free_design_get_valid_code);
        Host.expectToast("已发送验证码到手机");
        Host.waitForText(design, "秒");
        // The backend keeps the issued code per phone number and purpose. The purpose here is
        // freeDesign; the repair form uses furnitureRepair.
        String code = backend.smsCode("13907770011", "freeDesign");
        Host.type(design, R.id.free_design_valid_code, Host.wrong(code));
        Host.click(design, R.id.free_design_apply);
        Host.expectToast("发送验证失败,验证码错误");
        // A rejected code must not create a service order. Type 1 rows are this member's free
        // design applications.
        assertEquals(0, records(m.mid, 1).size());

        Host.type(design, R.id.free_design_valid_code, code);
        Host.click(design, R.id.free_design_apply);
        Host.expectToast(APPLIED);
        // A successful application closes the form.
        assertTrue(design.isFinishing());
        JsonObject record = records(m.mid, 1).get(0);
        assertEquals("一室一厅", record.get("houseType").getAsString());
        assertEquals("王芳", record.get("realname").getAsString());
        assertEquals("13907770011", record.get("mobile").getAsString());
        // For example, an area a-b-c gives b as the stored city.
        assertEquals(area.split("-")[1], record.get("city").getAsString());
        assertEquals(1, record.get("status").getAsInt());
    }

    /**
     * Fills the repair form with a member held in the application rather than logged in through
     * the screens. It then checks, in order, that the picked date is shown unpadded, that the form
     * refuses to send without a photo, and that after five photos are added and one is removed the
     * record carries exactly four image names.
     */
    @Test
    public void furnitureRepairWithOneToFivePhotos() throws Exception {
        Member m = backend.addMember("13907770002", "secret1");
        hold(m);
        Activity repair = fromHome(home(), R.id.homepage_furniture_repairs);
        assertTrue(repair instanceof FurnitureRepairActivity);

        Host.click(repair, R.id.furniture_repair_furniture_type);
        Host.popup(R.id.single_option_picker_done).performClick();
        String furniture = Host.text(repair, R.id.furniture_repair_furniture_type);
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.furniture_types)).contains(furniture));
        Host.click(repair, R.id.furniture_repair_my_address);
        Host.popup(R.id.city_picker_done).performClick();
        Host.type(repair, R.id.furniture_repair_house_address, "湖滨南路2号");
        Host.type(repair, R.id.furniture_repair_name, "李强");
        Host.type(repair, R.id.furniture_repair_phone, "13907770022");
        Host.click(repair, R.id.furniture_repair_get_valid_code);
        Host.expectToast("已发送验证码到手机");
        Host.type(repair, R.id.furniture_repair_valid_code, backend.smsCode("13907770022", "furnitureRepair"));

        // The booking day is three days after today. Its year, month and day are pushed into the
        // dialog before the positive button is tapped.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        Host.click(repair, R.id.furniture_repair_yuyue_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        // Pattern yyyy-M-d leaves month and day unpadded, so single-digit months and days appear
        // as one digit, which is how the field shows the date.
        String date = new SimpleDateFormat("yyyy-M-d").format(day.getTime());
        assertEquals(date, Host.text(repair, R.id.furniture_repair_yuyue_date));

        // no photo yet: the code is right, but nothing is sent
        Host.click(repair, R.id.furniture_repair_commit);
        // Nothing is stored until at least one photo is attached, even with a valid code.
        Host.expectToast("至少上传一张图片");
        assertEquals(0, records(m.mid, 2).size());

        // A single PNG file in the temp folder is returned as the album result for all five picks.
        File png = File.createTempFile("album", ".png");
        Host.writePng(png);
        final LinearLayout pics = (LinearLayout) repair.findViewById(R.id.furniture_repair_imgs);
        View add = repair.findViewById(R.id.furniture_repair_add_pic);
        // Each round taps add, chooses the album in the popup, checks that the launched intent is
        // a GET_CONTENT request and returns the file to it. Waiting for i children makes each
        // thumbnail land before the next pick starts.
        for (int i = 1; i <= 5; i++) {
            Host.click(repair, R.id.furniture_repair_add_pic);
            Host.popup(R.id.popup_from_album).performClick();
            Intent album = shadowOf(repair).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
            shadowOf(repair).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            final int count = i;
            assertTrue(Host.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pics.getChildCount() == count;
                }
            }));
        }
        // With five thumbnails the add button is hidden. Removing the first brings it back and
        // leaves four.
        assertEquals(View.GONE, add.getVisibility());
        pics.getChildAt(0).findViewById(R.id.add_pic_cancel).performClick();
        assertEquals(View.VISIBLE, add.getVisibility());

        Host.click(repair, R.id.furniture_repair_commit);
        Host.expectToast(APPLIED);
        assertTrue(repair.isFinishing());
        JsonObject record = records(m.mid, 2).get(0);
        assertEquals(furniture, record.get("furnitureType").getAsString());
        // bookTime is in seconds: the local midnight of the shown date in milliseconds, divided by
        // 1000.
        assertEquals(new SimpleDateFormat("yyyy-M-d").parse(date).getTime() / 1000, record.get("bookTime").getAsLong());
        // images is one comma-separated string. The part of each entry after its last slash must
        // name a file the backend holds as an upload.
        String[] images = record.get("images").getAsString().split(",");
        assertEquals(4, images.length);
        for (String image : images) {
            assertNotNull(backend.upload(image.substring(image.lastIndexOf('/') + 1)));
        }
    }

    /**
     * Four providers are listed around the held location. A 10km radius keeps two of them, and
     * picking a county changes both the set and the order. The map then carries one marker per
     * listed provider, and its info window must open the same detail screen, with the same aid, as
     * a list row.
     */
    @Test
    public void providersByDistanceAndCountyOnListAndMap() throws Exception {
        holdXiamen();
        final Activity query = fromHome(home(), R.id.homepage_query_service);
        assertTrue(query instanceof QueryServiceActivity);
        ListView list = (ListView) query.findViewById(R.id.lv_query_service);
        waitForProviders(list, "鹭岛家具维修服务中心", "湖里安居家装服务部", "集美木作服务站", "榕城家居服务");

        // 10km around the centre of Xiamen
        Host.click(query, R.id.linear_distance_queryservice);
        // Options are chosen by name, not position, so the order of the dropdown does not matter.
        pick((ListView) query.findViewById(R.id.lv_distance_queryservice), "10km");
        waitForProviders(list, "鹭岛家具维修服务中心", "湖里安居家装服务部");
        assertEquals("10km", Host.text(query, R.id.tv_distance_queryservice));

        // the same 10km around the county the user picks
        Host.click(query, R.id.linear_area_queryservice);
        pick((ListView) query.findViewById(R.id.lv_area_queryservice), "集美区");
        waitForProviders(list, "集美木作服务站", "湖里安居家装服务部");
        // The row position skips the list's header views, so position getHeaderViewsCount() is the
        // first provider, whose aid is 3.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // getIntExtra falls back to 0 when the extra is missing, so a missing aid fails the check
        // instead of throwing.
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("aid", 0));

        // The toolbar toggle hides the list and shows the map.
        Host.click(query, R.id.linear_exchange_toolbar);
        MapView mapView = (MapView) query.findViewById(R.id.mapview_query_service);
        assertTrue(mapView.isShown());
        assertFalse(list.isShown());
        BaiduMap map = mapView.getMap();
        // Two markers, one for each provider left by the county filter.
        assertEquals(2, map.getMarkers().size());
        map.performMarkerClick(map.getMarkers().get(0));
        View info = mapView.findViewById(R.id.infoview_near_skill);
        assertTrue(Host.texts(info).contains("集美木作服务站"));
        info.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QueryServiceDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("aid", 0));

        // The detail is started from the captured intent, so it loads provider 3 exactly as the
        // map asked for it.
        Activity detail = Host.start(intent);
        Host.waitForText(detail, "集美木作服务站");
        assertEquals("福建省厦门市集美区集美大道36号", Host.text(detail, R.id.service_provider_address));
        assertEquals("13950000003", Host.text(detail, R.id.service_provider_introduction));
        Host.click(detail, R.id.service_provider_introduction);
        // Tapping the number opens a popup whose first button shows the number to dial.
        assertEquals("拨打：13950000003", ((TextView) Host.popup(R.id.popup_from_camera)).getText().toString());

        // a provider that is gone: a tap on the number shows nothing and does not crash
        Activity gone = Host.start(new Intent(app, QueryServiceDetailActivity.class).putExtra("aid", 99));
        // Provider id 99 is not in the backend, so the screen reports it with a toast. The number
        // field then has nothing to act on, and the cover stays hidden.
        Host.expectToast("服务商不存在");
        Host.click(gone, R.id.service_provider_introduction);
        assertEquals(View.GONE, gone.findViewById(R.id.my_info_cover).getVisibility());
    }

    /**
     * Covers the foremen screen, which shows the list and the map together: three foremen in a
     * fixed order, hall markers whose window opens the hall detail, and a foreman detail that asks
     * for the phone permission before placing a call and sends the booking form through a login
     * for result.
     */
    @Test
    public void foremenListMapDetailAndBookingAfterLogin() throws Exception {
        Member m = backend.addMember("13907770004", "secret1");
        holdXiamen();
        Activity skill = fromHome(home(), R.id.homepage_mini_skill);
        assertTrue(skill instanceof MiniSkillActivity);
        final ListView list = (ListView) skill.findViewById(R.id.lv_miniskill);
        // Waits for all three foremen, since the list is filled by a request after the screen
        // starts.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        }));
        assertEquals("陈建国", ((Foreman) list.getAdapter().getItem(0)).getName());
        assertEquals("林志明", ((Foreman) list.getAdapter().getItem(1)).getName());
        final MapView mapView = (MapView) skill.findViewById(R.id.mapview_miniskill);
        assertTrue(list.isShown() && mapView.isShown());

        // the map: halls near by; a window opens the hall
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mapView.getMap().getMarkers().size() > 0;
            }
        }));
        // The map's markers come from a separate request. Each one carries its hall under the
        // extra key exhibitionHall, which is read back to check the window title and the started
        // intent's id.
        Marker marker = mapView.getMap().getMarkers().get(0);
        ExhibitionHall hall = (ExhibitionHall) marker.getExtraInfo().get("exhibitionHall");
        mapView.getMap().performMarkerClick(marker);
        assertEquals(hall.getTitle(), ((TextView) mapView.findViewById(R.id.tv_mapwindow_skill_name)).getText().toString());
        View info = mapView.findViewById(R.id.infoview_near_skill);
        info.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(hall.getId(), intent.getIntExtra("id", 0));

        // the list: a row opens the foreman, 约 books him
        list.performItemClick(null, 0, 0);
        // Row 0 is adapter item 0, the first foreman, so the screen opened is his detail.
        Activity detail = Host.awaitNext();
        assertTrue(detail instanceof MiniSkillDetailActivity);
        assertEquals("陈建国", Host.text(detail, R.id.tv_name_miniskill_detail));
        // the call asks for the phone permission first; once it is granted, the call is placed
        for (int k = 0; k < 2; k++) {
            // In round 0, the dialog's confirm leads to a CALL_PHONE permission request, which the
            // test then grants. In round 1, the same taps start the call, so exactly one call
            // intent is left to read afterwards.
            Host.click(detail, R.id.telephone);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.settle(100);
            if (k == 0) {
                assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
                shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
            }
        }
        // The call intent dials the foreman's number through a tel: URI.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13960000001", call.getDataString());
        Host.click(detail, R.id.tv_yue_miniskill_detail);
        Activity book = Host.awaitNext();
        assertTrue(book instanceof AppointmentActivity);
        // The booking screen starts a login for result before it shows its title.
        logInFor(book, m);
        assertEquals("立即约TA", Host.text(book, R.id.tv_title_toolbar));

        // An empty form is refused with a toast naming the first missing field, the name.
        Host.click(book, R.id.btn_confirm_appointment);
        Host.expectToast("请填写姓名!");
        Host.type(book, R.id.edit_name_appointment, "赵敏");
        Host.type(book, R.id.edit_connect_appointment, "13907770044");
        // Tapping the time field shows a cover over the in-page date picker. A tap on a day cell
        // both sets the date and hides the cover.
        Host.click(book, R.id.tv_time_appointment);
        View cover = book.findViewById(R.id.cover1);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Day cells are found by an Integer tag equal to the day. Day 15 exists in every month, so
        // the test does not depend on today's date.
        dayCell(book.findViewById(R.id.datepicker), 15).performClick();
        assertEquals(View.GONE, cover.getVisibility());
        Calendar now = Calendar.getInstance();
        // Built the same way the field shows it: year, month counted from 1, and day 15, with no
        // zero padding.
        String date = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-15";
        assertEquals(date, Host.text(book, R.id.tv_time_appointment));

        Host.click(book, R.id.btn_confirm_appointment);
        Host.expectToast("预约成功，请等待工长与您联系");
        assertTrue(book.isFinishing());
        JsonObject booking = null;
        // The bookings of all members share one store; the loop keeps the last one belonging to
        // this member.
        for (JsonObject o : backend.store("foremanbookings")) {
            if (o.get("mid").getAsInt() == m.mid) {
                booking = o;
            }
        }
        // foremanid 1 belongs to the first foreman, the one opened from row 0.
        assertEquals(1, booking.get("foremanid").getAsInt());
        assertEquals("赵敏", booking.get("realname").getAsString());
        // bookTime is again the local midnight of the chosen day, in seconds.
        assertEquals(new SimpleDateFormat("yyyy-M-d").parse(date).getTime() / 1000, booking.get("bookTime").getAsLong());
    }

    // ---- the device's part ----

    private Activity home() throws Exception {
        // Starts the home screen directly, without the entry screen used by the first test.
        return Host.start(new Intent(app, MainActivity.class));
    }

    /** Taps a home icon once the home page is wired; returns the screen it opens. */
    private Activity fromHome(final Activity main, final int icon) throws Exception {
        // The home icons get their listeners some time after the screen starts. A tap before then
        // would do nothing, and awaitNext would find no new screen.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = main.findViewById(icon);
                return view != null && view.hasOnClickListeners();
            }
        }));
        Host.click(main, icon);
        return Host.awaitNext();
    }

    /** The screen asked for a login for result: log in there and hand the result back. */
    private void logInFor(Activity parent, Member m) throws Exception {
        // The login screen must be the next started screen. After logging in, its result is handed
        // back to the parent, which then goes on as after a real login.
        Activity login = Host.awaitNext();
        assertTrue(login instanceof LoginActivity);
        Host.logIn(login, m.mobile, "secret1");
        Host.returnTo(parent, login);
    }

    /** A user held by the app, as after a login. */
    private void hold(Member m) {
        // Only mid, userid, mobile and nickname are filled, and userid takes the mobile number.
        // Gson builds the UserInfo from these JSON fields.
        JsonObject o = new JsonObject();
        o.addProperty("mid", m.mid);
        o.addProperty("userid", m.mobile);
        o.addProperty("mobile", m.mobile);
        o.addProperty("nickname", m.nickname);
        app.setUserInfo(new Gson().fromJson(o, UserInfo.class));
    }

    /** The app located in the centre of Xiamen, as after picking the city on the home tab. */
    private void holdXiamen() {
        // Every distance filter in these tests is measured from 24.48, 118.09 until a county is
        // picked.
        Location location = new Location();
        location.setLatitude(24.48);
        location.setLontitude(118.09);
        location.setCity("厦门市");
        app.setLocation(location);
    }

    /**
     * Returns the service orders of one member and one type, or an empty list when none match. The
     * tests use type 1 for free design and type 2 for furniture repair.
     */
    private List<JsonObject> records(int mid, int type) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject o : backend.store("serviceorders")) {
            if (o.get("mid").getAsInt() == mid && o.get("type").getAsInt() == type) {
                found.add(o);
            }
        }
        return found;
    }

    /** Waits until the list holds exactly these providers, in this order. */
    private static void waitForProviders(final ListView list, String... titles) throws Exception {
        // Only ServiceProvider items are read, so any other adapter items are skipped.
        final List<String> expected = Arrays.asList(titles);
        final List<String> shown = new ArrayList<String>();
        // the screen asks twice at once and each reply fills the list: wait for both
        Host.idleRequests();
        // The poll result is not checked. If the titles never match, the assertEquals below fails
        // and shows both lists.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shown.clear();
                ListAdapter adapter = list.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof ServiceProvider) {
                        shown.add(((ServiceProvider) adapter.getItem(i)).getTitle());
                    }
                }
                return shown.equals(expected);
            }
        });
        assertEquals(expected, shown);
    }

    /** Taps the option with this name in a dropdown list. */
    private static void pick(ListView options, String name) {
        // Throws an AssertionError naming the option when no row has that name, so a renamed
        // option fails the test clearly.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (name.equals(((Option) options.getAdapter().getItem(i)).getName())) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + name);
    }

    /**
     * Depth-first search for the TextView whose tag is the Integer day; a tag held as a String or
     * Long does not match. Returns the first match in child order, or null when none is found.
     */
    private static View dayCell(View view, int day) {
        if (view instanceof TextView && Integer.valueOf(day).equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
