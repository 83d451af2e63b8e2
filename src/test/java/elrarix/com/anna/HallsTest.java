/*
 * Exercises the app's hall screens end to end under Robolectric, against the Backend that
 * Host.backend() returns. Each test starts activities through Host, taps real views, then checks
 * toasts, list rows and the JSON records the backend keeps in its stores. Geocoder lookups are
 * replaced by a shadow that puts every coordinate in Guangdong, Guangzhou. Member mobiles come
 * from a static counter, so every member() call gets a new number. enter() must set the location
 * permissions and the last GPS fix before the launcher activity starts, because that activity is
 * expected to have read a location already.
 */
package elrarix.com.anna;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Member;
import elrarix.com.anna.activity.BeforeMainActivity;
import elrarix.com.anna.activity.ClientManageActivity;
import elrarix.com.anna.activity.CommentListActivity;
import elrarix.com.anna.activity.DetailActivity;
import elrarix.com.anna.activity.ExhibitionHallApplyActivity;
import elrarix.com.anna.activity.LoginActivity;
import elrarix.com.anna.activity.MainActivity;
import elrarix.com.anna.activity.MyApplyActivity;
import elrarix.com.anna.activity.MyExhibitionHallActivity;
import elrarix.com.anna.activity.OrderActivity;
import elrarix.com.anna.activity.TimeServiceActivity;
import elrarix.com.anna.activity.YuyueActivity;
import elrarix.com.anna.activity.newprojectdetail.NewProjectDetailActivity;
import elrarix.com.anna.application.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nearby halls, hall detail, booking a visit, ordering a renovation, new
 * projects, my halls, my customers, my design applications, my service hours. The sample data's
 * halls 1-4 (owner mid 1) lie in Tianhe, Haizhu and Panyu (Guangzhou) and in Beijing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HallsTest.DeviceGeocoder.class)
public class HallsTest {

    /** The device's own geocoder: every fix of these tests is in Guangzhou. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Reports a geocoder as present, so app code that checks isPresent() goes on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and maxResults, so every lookup gets the same single Address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only admin area and locality are set; thoroughfare, sub-locality and the coordinates
            // of the Address stay unset.
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("广州市");
            return Collections.singletonList(address);
        }
    }

    /**
     * Static because JUnit creates a new test instance per test method. Being pre-incremented, the
     * first member() call uses 1, giving 13710100001. Past 9999 the %04d field widens and the
     * number becomes twelve digits.
     */
    private static int mobiles = 0;
    /**
     * Set in setUp before each test, and read by the helpers that create members, bookings and
     * record lookups.
     */
    private Backend b;

    @Before
    public void setUp() throws Exception {
        // Runs before each test creates any member or record through b.
        b = Host.backend();
    }

    // ---------------------------------------------------------------- flows

    @Test
    public void nearbyHallsShowOnTheMapAndListAndOpenTheDetail() throws Exception {
        // Guest entry (null member) with the GPS fix at 23.12, 113.33.
        final MainActivity main = enter(23.12, 113.33, null);
        tab(main, R.id.nearby, R.id.nearby_mapview);
        // The map is read only after tab() has waited for the map view to exist, so findViewById
        // cannot return null here.
        final BaiduMap map = ((MapView) main.findViewById(R.id.nearby_mapview)).getMap();
        // 200 km by default: the three Guangzhou halls, nearest first; Beijing is left out
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 3;
            }
        }));
        // The marker click makes the activity show its info window. The window lists the hall
        // title, and clicking the window starts the detail screen.
        map.performMarkerClick(map.getMarkers().get(0));
        View window = main.findViewById(R.id.infoview_near_hall);
        assertTrue(Host.texts(window).contains("天河北简约三居"));
        window.performClick();
        // Host.awaitNext yields the activity that the window click started.
        Activity detail = Host.awaitNext();
        assertTrue(detail instanceof DetailActivity);
        // The comment-count label is awaited so the detail's data has loaded before its texts are
        // collected; (2) is hall 1's comment count in the sample data.
        Host.waitForText(detail, "评论(2)");
        List<String> texts = Host.texts(detail.getWindow().getDecorView());
        // The address line is the street followed by province, city and district in parentheses.
        // Each string must match one whole TextView, because List.contains compares whole strings.
        for (String s : new String[]{"天河北简约三居", "13800000000", "三室两厅", "118.5㎡",
                "天河北路 233 号(广东省广州市天河区)", "户主很热情，讲解了选材。"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        // getIntExtra defaults to 0, so a missing id or type extra fails these checks rather than
        // passing silently. The type value 2 is what the detail screen sends for hall comments.
        detail.findViewById(R.id.detail_comment_more).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, comments.getIntExtra("id", 0));
        assertEquals(2, comments.getIntExtra("type", 0));

        // The switch shows the list view of the same search, so it holds the same three halls as
        // the map.
        main.findViewById(R.id.nearby_map_list_switch).performClick();
        ListView list = (ListView) main.findViewById(R.id.nearby_listview);
        assertEquals(3, Host.rows(list));
        // Under a kilometre the row shows whole metres (489 m); above it, kilometres (3.93 km).
        assertTrue(Host.texts(row(list, 0)).contains("距489米"));
        assertTrue(Host.texts(row(list, 1)).contains("距3.93公里"));
        // tapRow adds the header count to the position. Row 1 opens hall 2, as the id extra shows.
        tapRow(list, 1);
        Intent second = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(2, second.getIntExtra("id", 0));
    }

    @Test
    public void bookAVisit() throws Exception {
        // A fresh member gives the booking a mid that no other record has, so last() finds exactly
        // this booking.
        Member visitor = member();
        // Logging in first lets the booking button open the booking screen; a guest is sent to the
        // login screen instead (see detailNeedsAUserAndRefusesTheOwner).
        Host.logIn(Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), visitor.mobile, visitor.password);
        Activity detail = Host.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", 1));
        Host.waitForText(detail, "天河北简约三居");
        detail.findViewById(R.id.detail_yuyue).performClick();
        Activity yuyue = Host.awaitNext();
        assertTrue(yuyue instanceof YuyueActivity);
        Host.type(yuyue, R.id.yuyue_name, "李雷");
        Host.type(yuyue, R.id.yuyue_mobile, visitor.mobile);
        // Asks the backend for an SMS code under the usage key "yuyue". awaitSms polls until that
        // code exists.
        yuyue.findViewById(R.id.yuyue_send_validcode).performClick();
        String code = awaitSms(visitor.mobile, "yuyue");
        // The wrong code is typed on purpose. The first commit still fails on the missing date,
        // which shows the date is checked before the code.
        Host.type(yuyue, R.id.yuyue_validcode, Host.wrong(code));
        yuyue.findViewById(R.id.yuyue_commit).performClick();
        assertEquals("请选择预约体验时间", ShadowToast.getTextOfLatestToast());

        // Three days ahead, so the chosen day is in the future. The picker is set, confirmed with
        // its positive button, and Host.settle gives the date listener time to write the field.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        yuyue.findViewById(R.id.yuyue_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        // The field shows year-month-day with the month turned 1-based and nothing zero-padded:
        // month index 4 and day 7 become "-5-7".
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH),
                Host.text(yuyue, R.id.yuyue_date));
        // The date is now set, so this commit reaches the code check and the backend rejects the
        // wrong code.
        yuyue.findViewById(R.id.yuyue_commit).performClick();
        Host.expectToast("发送验证失败,验证码错误");

        Host.type(yuyue, R.id.yuyue_validcode, code);
        yuyue.findViewById(R.id.yuyue_commit).performClick();
        Host.expectToast("预约成功，请等待房屋主人与您联系");
        assertTrue(yuyue.isFinishing());
        // The new booking is a type 4 record with status 1, using lowercase houseid and the
        // owner's mid. Hall 1 belongs to mid 1.
        JsonObject booking = last("serviceorders", visitor.mid);
        assertEquals(4, booking.get("type").getAsInt());
        assertEquals(1, booking.get("status").getAsInt());
        assertEquals(1, booking.get("houseid").getAsInt());
        assertEquals(1, booking.get("ownermid").getAsInt());
        assertEquals("李雷", booking.get("realname").getAsString());
        // bookTime is the seconds at local midnight of the chosen day, so only the date is stored,
        // not a time of day.
        assertEquals(midnight(day), booking.get("bookTime").getAsLong());
        // The booking screen ran an SMS countdown, so it is destroyed before the test ends.
        destroy(yuyue);
    }

    @Test
    public void orderARenovation() throws Exception {
        Member visitor = member();
        Host.logIn(Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), visitor.mobile, visitor.password);
        Activity detail = Host.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", 2));
        Host.waitForText(detail, "海珠滨江北欧两居");
        detail.findViewById(R.id.detail_order).performClick();
        Activity order = Host.awaitNext();
        assertTrue(order instanceof OrderActivity);
        Host.type(order, R.id.order_name, "韩梅梅");
        Host.type(order, R.id.order_mobile, visitor.mobile);
        order.findViewById(R.id.order_send_validcode).performClick();
        // Renovation orders request their code under the usage key "zhuangxiu", separate from
        // booking codes.
        String code = awaitSms(visitor.mobile, "zhuangxiu");
        Host.type(order, R.id.order_validcode, code);
        Host.type(order, R.id.order_address, "花城大道 9 号");
        order.findViewById(R.id.order_commit).performClick();
        // Name, mobile, code and street are all filled, yet the commit is refused until a province
        // and city are picked.
        assertEquals("请选择我的省市区地址", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.order_city).performClick();
        // Done accepts whatever the city picker has preselected. The test then reads back what the
        // field shows instead of choosing a value.
        Host.popup(R.id.city_picker_done).performClick();
        // The field reads province-city-…, so splitting on '-' yields province first and city
        // second. These must match the stored record.
        String[] area = ((TextView) order.findViewById(R.id.order_city)).getText().toString().split("-");
        order.findViewById(R.id.order_commit).performClick();
        Host.expectToast("申请成功，请等待客服人员与您联系");
        JsonObject renovation = last("serviceorders", visitor.mid);
        // Type 3 marks a renovation order. Unlike bookings, it keys the hall as camel-case
        // houseId, here hall 2.
        assertEquals(3, renovation.get("type").getAsInt());
        assertEquals(2, renovation.get("houseId").getAsInt());
        assertEquals(area[0], renovation.get("province").getAsString());
        assertEquals(area[1], renovation.get("city").getAsString());
        assertEquals("韩梅梅", renovation.get("realname").getAsString());
        destroy(order);
    }

    @Test
    public void newProjectsOpenTheirRooms() throws Exception {
        MainActivity main = enter(23.12, 113.33, null);
        tab(main, R.id.newp_roject, R.id.lv_newproject);
        final ListView list = (ListView) main.findViewById(R.id.lv_newproject);
        // The list loads asynchronously, so the test waits for three rows before reading row 2.
        Host.waitForRows(list, 3);
        assertTrue(Host.texts(row(list, 2)).contains("滨江壹号"));
        tapRow(list, 2);
        Activity detail = Host.awaitNext();
        assertTrue(detail instanceof NewProjectDetailActivity);
        // The area text is awaited as the sign that the project detail has loaded.
        Host.waitForText(detail, "168㎡");
        assertTrue(Host.texts(detail.getWindow().getDecorView()).contains("滨江壹号"));
        // The detail screen holds views with the plain ids 1 and 2: view 2 is a TextView with the
        // room type, and clicking view 1 loads that room into the web view.
        assertEquals("叠墅", ((TextView) detail.findViewById(2)).getText().toString());
        detail.findViewById(1).performClick();
        WebView web = (WebView) detail.findViewById(R.id.detail_webview);
        // getLastLoadData covers content passed to WebView.loadData, not a loaded URL.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("挑高客厅"));
    }

    @Test
    public void myHallsApplyListAndCancel() throws Exception {
        Member owner = member();
        MainActivity main = enter(23.12, 113.33, owner);
        final MyExhibitionHallActivity halls = (MyExhibitionHallActivity) open(main, R.id.user_center_my_exhibition_hall);
        final ListView list = (ListView) halls.findViewById(R.id.my_exhibition_hall_list);
        // A new owner has no halls, so the first load shows the end-of-data toast with an empty
        // list.
        Host.expectToast("没有数据了");
        halls.findViewById(R.id.btn_apply_exhibition).performClick();
        // The apply screen is started for a result with request code 1. Robolectric only records
        // that start, so Host.start launches the recorded intent by hand.
        ShadowActivity.IntentForResult applyIntent = shadowOf(halls).getNextStartedActivityForResult();
        assertEquals(1, applyIntent.requestCode);
        final Activity apply = Host.start(applyIntent.intent);
        assertTrue(apply instanceof ExhibitionHallApplyActivity);
        Host.type(apply, R.id.tv_exhibition_apply_style, "三室两厅");
        Host.type(apply, R.id.tv_exhibition_apply_title, "我的样板间");
        Host.type(apply, R.id.tv_exhibition_apply_square, "96.5");
        apply.findViewById(R.id.tv_exhibition_apply_address).performClick();
        // The region is taken from the city picker's default selection, as in the renovation
        // order.
        Host.popup(R.id.city_picker_done).performClick();
        Host.type(apply, R.id.edit_exhibition_detail_address, "幸福路 1 号");
        Host.type(apply, R.id.edit_exhibition_apply_name, "王芳");
        Host.type(apply, R.id.edit_exhibition_apply_connect, owner.mobile);
        apply.findViewById(R.id.tv_exhibition_apply_time).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        Host.type(apply, R.id.edit_exhibition_apply_desc, "原木风，收纳多");
        addPhoto(apply);
        addPhoto(apply);
        // Only two photos are attached, so the submit is refused. Submitting again after a third
        // photo succeeds.
        apply.findViewById(R.id.btn_exhibition_apply_submit).performClick();
        assertEquals("请至少上传3张图片", ShadowToast.getTextOfLatestToast());
        addPhoto(apply);
        apply.findViewById(R.id.btn_exhibition_apply_submit).performClick();
        Host.expectToast("申请成功,请等待审核");
        assertTrue(apply.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

        JsonObject hall = last("halls", owner.mid);
        assertEquals(1, hall.get("status").getAsInt());
        // carouselImages holds the uploaded image paths joined by commas, one per photo, so three
        // photos give three parts.
        assertEquals(3, hall.get("carouselImages").getAsString().split(",").length);
        assertEquals("三室两厅", hall.get("houseType").getAsString());
        assertEquals(midnight(Calendar.getInstance()), hall.get("finishTime").getAsLong());
        // Positive coordinates show the apply screen stored a location with the hall; they were
        // not typed by the test.
        assertTrue(hall.get("lat").getAsDouble() > 0 && hall.get("lon").getAsDouble() > 0);

        // Hands RESULT_OK back to the hall list, as the system would on return, which makes the
        // list reload and show the new hall.
        shadowOf(halls).receiveResult(applyIntent.intent, Activity.RESULT_OK, null);
        Host.waitForRows(list, 1);
        assertTrue(Host.texts(row(list, 0)).contains("我的样板间"));
        // A new hall has status 1, which the row shows as under review.
        assertTrue(Host.texts(row(list, 0)).contains("正在审核"));

        int pos = list.getHeaderViewsCount();
        // The long click uses the header-adjusted position, as the adapter expects. It reveals the
        // delete action used next.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), pos, 0);
        halls.findViewById(R.id.my_exhibition_hall_del).performClick();
        Host.expectToast("取消成功");
        Host.waitForRows(list, 0);
        // Cancelling removes the record from the store rather than changing its status, so last()
        // finds nothing for this owner.
        assertNull(last("halls", owner.mid));
    }

    @Test
    public void myCustomersShowEachStatusAndAcceptABooking() throws Exception {
        Member owner = member();
        Member visitor = member();
        // Seconds, matching the backend's time and bookTime fields. The pending booking is dated
        // three days ahead; one identical booking is dated three days back.
        long now = System.currentTimeMillis() / 1000;
        long later = now + 3 * 86400;
        JsonObject pending = booking(owner, visitor, 1, later);
        b.store("serviceorders").remove(pending); // a booking of the data file
        b.list("serviceorders").add(pending);
        // Status 1 with a past bookTime is the case expected to show as expired rather than
        // pending.
        booking(owner, visitor, 1, now - 3 * 86400);
        // Added in this order, newest-first gives 9, 6, 5, 4, 3, 2. Matched to the labels below,
        // that maps 9 to 无效, 6 to 已评价, 5 to 已拒绝, 4 to 已取消, 3 to 已完成 and 2 to 已接受.
        int[] statuses = {2, 3, 4, 5, 6, 9};
        for (int status : statuses) {
            booking(owner, visitor, status, later);
        }
        MainActivity main = enter(23.12, 113.33, owner);
        Activity clients = open(main, R.id.user_center_client_manage);
        final ListView list = (ListView) clients.findViewById(R.id.client_manage_list);
        // 1 pending + 1 expired + 6 other statuses = 8 rows.
        Host.waitForRows(list, 8);
        // newest first: 无效, 已评价, 已拒绝, 已取消, 已完成, 已接受, then the expired and the pending one
        String[] labels = {"无效", "已评价", "已拒绝", "已取消", "已完成", "已接受", "已过期", "申请中"};
        for (int i = 0; i < labels.length; i++) {
            List<String> texts = Host.texts(row(list, i));
            assertTrue(labels[i] + " in " + texts, texts.contains(labels[i]));
            // Only the last row, the future status-1 booking, offers the accept action. contains
            // compares whole strings, so the label 已接受 does not count as 接受.
            assertEquals(i == 7, texts.contains("接受"));
        }
        // This screen shows the appointment date zero-padded as yyyy-MM-dd, unlike the booking
        // form.
        assertTrue(Host.texts(row(list, 7)).contains("预约时间：" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(later * 1000))));
        tapRow(list, 7); // a row tap opens nothing
        assertNull(shadowOf(clients).getNextStartedActivity());

        row(list, 7).findViewById(R.id.item_order_operation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.expectToast("操作成功");
        // The backend changes the very object the test holds, so pending now reads status 2
        // without fetching it again.
        assertEquals(2, pending.get("status").getAsInt());
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.texts(row(list, 7)).contains("已接受");
            }
        }));
    }

    @Test
    public void myDesignApplicationsCancel() throws Exception {
        Member member = member();
        JsonObject application = new JsonObject();
        application.addProperty("id", b.nextId("serviceorders"));
        application.addProperty("mid", member.mid);
        application.addProperty("type", 1);
        application.addProperty("status", 1);
        application.addProperty("time", System.currentTimeMillis() / 1000);
        application.addProperty("houseType", "三室两厅");
        // Type 1 is a design application in status 1, which the row shows as 设计 plus the house
        // type and 受理中.
        b.list("serviceorders").add(application); // an application of the data file
        MainActivity main = enter(23.12, 113.33, member);
        Activity applies = open(main, R.id.user_center_my_apply);
        final ListView list = (ListView) applies.findViewById(R.id.my_apply_list);
        Host.waitForRows(list, 1);
        assertTrue(Host.texts(row(list, 0)).contains("设计三室两厅"));
        assertTrue(Host.texts(row(list, 0)).contains("受理中"));
        row(list, 0).findViewById(R.id.item_apply_operation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.expectToast("操作成功");
        // Cancelling sets status 4. The row stays in the list and is relabelled, instead of being
        // removed.
        assertEquals(4, application.get("status").getAsInt());
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.rows(list) == 1 && Host.texts(row(list, 0)).contains("已取消");
            }
        }));
    }

    @Test
    public void myServiceHoursAreSavedAndShownNextTime() throws Exception {
        Member member = member();
        MainActivity main = enter(23.12, 113.33, member);
        Activity hours = open(main, R.id.user_center_service_time);
        // Gives the screen time to load any saved hours; a new member has none, so the start field
        // stays empty.
        Host.settle(300);
        assertEquals("", Host.text(hours, R.id.time_service_start_txt));
        hours.findViewById(R.id.time_service_save).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pickTime(hours, R.id.time_service_start, 9, 0);
        // An end of 08:00 before a start of 09:00 is refused; 18:30 is accepted next.
        pickTime(hours, R.id.time_service_end, 8, 0);
        hours.findViewById(R.id.time_service_save).performClick();
        Host.expectToast("结束时间必须晚于开始时间");
        pickTime(hours, R.id.time_service_end, 18, 30);
        hours.findViewById(R.id.time_service_save).performClick();
        Host.expectToast("保存成功");
        assertTrue(hours.isFinishing());

        // A second instance must read the saved hours back from the backend. It shows them as
        // zero-padded HH:mm, so 9:00 appears as "09:00".
        final Activity again = Host.start(new Intent(RuntimeEnvironment.getApplication(), TimeServiceActivity.class));
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "09:00".equals(Host.text(again, R.id.time_service_start_txt));
            }
        }));
        assertEquals("18:30", Host.text(again, R.id.time_service_end_txt));
    }

    // ---------------------------------------------------------------- rules

    /** The distance options and the county move the search; a recycled row drops its distance. */
    @Test
    public void distanceAndCountyFilterTheNearbyHalls() throws Exception {
        // standing on hall 2: hall 2 at 0 m, hall 1 at 4.4 km, hall 3 at 17.1 km
        MainActivity main = enter(23.085, 113.325, null);
        // The nearby tab and its list, around the hall-2 fix, before any option is chosen.
        tab(main, R.id.nearby, R.id.nearby_mapview);
        main.findViewById(R.id.nearby_map_list_switch).performClick();
        ListView list = (ListView) main.findViewById(R.id.nearby_listview);
        BaiduMap map = ((MapView) main.findViewById(R.id.nearby_mapview)).getMap();
        assertEquals("[海珠滨江北欧两居, 天河北简约三居, 番禺新中式复式]", titles(list, 3));
        View recycled = row(list, 1);
        assertTrue(Host.texts(recycled).contains("距4.4公里"));
        // Re-binds row 0 (hall 2, 0 m away) into the view that showed 4.4 km. The adapter must
        // clear the distance text for zero, or the old text would stay.
        View zero = list.getAdapter().getView(list.getHeaderViewsCount(), recycled, list);
        assertEquals("", ((TextView) zero.findViewById(R.id.item_exhibition_hall_distance)).getText().toString());

        // At 1 km only hall 2, at 0 m, is in range; the map keeps one marker to match.
        chooseOption(main, R.id.nearby_distance, R.id.nearby_distance_listview, "1km");
        assertEquals("[海珠滨江北欧两居]", titles(list, 1));
        assertEquals(1, map.getMarkers().size());
        // At 5 km hall 1, 4.4 km away, is added, while hall 3 at 17.1 km stays out.
        chooseOption(main, R.id.nearby_distance, R.id.nearby_distance_listview, "5km");
        assertEquals("[海珠滨江北欧两居, 天河北简约三居]", titles(list, 2));
        // the county list holds Guangzhou's districts; Tianhe's centre is 2.9 km from hall 1
        chooseOption(main, R.id.nearby_area, R.id.nearby_area_listview, "天河区");
        // The search centre moves to Tianhe's centre while 5 km stays chosen, so only hall 1, 2.9
        // km away, is in range.
        assertEquals("[天河北简约三居]", titles(list, 1));
        assertEquals(1, map.getMarkers().size());
        chooseOption(main, R.id.nearby_distance, R.id.nearby_distance_listview, "默认");
        // Back at the default range around Tianhe's centre, all three Guangzhou halls return, now
        // ordered by their distance from that centre.
        assertEquals("[天河北简约三居, 海珠滨江北欧两居, 番禺新中式复式]", titles(list, 3));
    }

    /** A guest is sent to log in; the hall's owner is told to neither book nor order. */
    @Test
    public void detailNeedsAUserAndRefusesTheOwner() throws Exception {
        Activity guestView = Host.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", 1));
        Host.waitForText(guestView, "天河北简约三居");
        // The booking and order bar is visible to a guest, yet ordering sends the guest to the
        // login screen.
        assertEquals(View.VISIBLE, guestView.findViewById(R.id.detail_yuyue_order).getVisibility());
        guestView.findViewById(R.id.detail_order).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guestView).getNextStartedActivity().getComponent().getClassName());

        Member owner = member();
        JsonObject hall = new JsonObject();
        hall.addProperty("id", b.nextId("halls"));
        hall.addProperty("mid", owner.mid);
        hall.addProperty("title", "自家展厅");
        hall.addProperty("houseType", "两室一厅");
        hall.addProperty("houseArea", 70);
        hall.addProperty("carouselImages", "");
        hall.addProperty("lat", 43.83);
        hall.addProperty("lon", 87.62);
        // The hall is placed far from Guangzhou and stored directly, so it belongs to this owner
        // without going through the apply flow.
        hall.addProperty("status", 2);
        b.store("halls").add(hall);
        try {
            Host.logIn(Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), owner.mobile, owner.password);
            Activity own = Host.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                    .putExtra("id", hall.get("id").getAsInt()));
            Host.waitForText(own, "自家展厅");
            // For the owner the bar is hidden, yet detail_yuyue is still found and still
            // clickable, and clicking it only shows a toast.
            assertEquals(View.GONE, own.findViewById(R.id.detail_yuyue_order).getVisibility());
            own.findViewById(R.id.detail_yuyue).performClick();
            assertEquals("这是你拥有展厅，无需下单与预约", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(own).getNextStartedActivity());
            // Opening the booking screen directly with the owner's own mid as houseMid makes it
            // finish at once with its own toast.
            Activity yuyue = Host.start(new Intent(RuntimeEnvironment.getApplication(), YuyueActivity.class)
                    .putExtra("id", hall.get("id").getAsInt()).putExtra("houseMid", owner.mid));
            assertTrue(yuyue.isFinishing());
            assertEquals("这是你拥有展厅，无需预约", ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally block removes the hall even if an assertion fails, so the halls store
            // ends as it started.
            b.store("halls").remove(hall);
        }
    }

    // ---------------------------------------------------------------- helpers

    private Member member() throws Exception {
        return b.addMember(String.format("1371010%04d", ++mobiles), "123456");
    }

    /** From the launcher with the device at lat/lon: as a guest, or logged in as member. */
    private MainActivity enter(double lat, double lon, Member member) throws Exception {
        // Permissions, an enabled GPS provider and a last known fix are all set before launch. The
        // launcher is then required to have stored a location in the application.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Host.laterVisit();
        Activity before = Host.launch();
        assertTrue(before instanceof BeforeMainActivity);
        assertNotNull(((MyApplication) app).getLocation());
        // A guest enters straight from the launcher. A member goes through the login screen, which
        // then opens the main screen.
        if (member == null) {
            before.findViewById(R.id.before_main_enter).performClick();
            return (MainActivity) Host.awaitNext();
        }
        before.findViewById(R.id.before_main_login).performClick();
        Host.logIn(Host.awaitNext(), member.mobile, member.password);
        return (MainActivity) Host.awaitNext();
    }

    /** The user tab, then one of its rows. */
    private static Activity open(MainActivity main, int item) throws Exception {
        // tab() waits until the row view exists, so the click below cannot hit null.
        tab(main, R.id.user_center, item);
        main.findViewById(item).performClick();
        return Host.awaitNext();
    }

    /** A bottom tab, shown once its fragment's view is there. */
    private static void tab(final MainActivity main, int tab, final int view) throws Exception {
        main.findViewById(tab).performClick();
        // idleUntil reports whether the condition came true. Wrapping it in assertTrue makes a
        // view that never appears fail the test.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(view) != null;
            }
        }));
    }

    /** Ends an activity whose SMS countdown thread would otherwise keep posting to it. */
    private static void destroy(Activity activity) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        // Host.settle then runs the main looper briefly after destruction, before the test ends.
        Host.settle(2500);
    }

    private String awaitSms(final String mobile, final String usage) throws Exception {
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A null code means the backend has not yet sent an SMS to this mobile under this
                // usage. Once the poll succeeds, the code is read again and returned.
                return b.smsCode(mobile, usage) != null;
            }
        }));
        return b.smsCode(mobile, usage);
    }

    /** The newest record of a member in a store, or null. */
    private JsonObject last(String store, int mid) {
        JsonObject found = null;
        // The scan keeps the last match in store order, so the most recently added record wins.
        // Every record must carry "mid", or get() returns null and getAsInt throws.
        for (JsonObject o : b.store(store)) {
            if (o.get("mid").getAsInt() == mid) {
                found = o;
            }
        }
        return found;
    }

    private static long midnight(Calendar day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes hour, minute, second and millisecond. Only the day remains, taken in the
        // default time zone.
        c.clear();
        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Divided to seconds to match the backend's stored times.
        return c.getTimeInMillis() / 1000;
    }

    /** A booking of owner's hall by visitor as the appointment route records it. */
    private JsonObject booking(Member owner, Member visitor, int status, long bookTime) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.nextId("serviceorders"));
        o.addProperty("mid", visitor.mid);
        // Written straight into the store as a type 4 booking by visitor, with the owner as
        // ownermid.
        o.addProperty("type", 4);
        o.addProperty("status", status);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.addProperty("bookTime", bookTime);
        // The realname ends with the status, giving 访客2, 访客9 and so on, so the rows can be told
        // apart.
        o.addProperty("realname", "访客" + status);
        o.addProperty("mobile", visitor.mobile);
        // Both spellings of the hall key are written, because bookings (houseid) and renovation
        // orders (houseId) spell it differently.
        o.addProperty("houseId", 999);
        o.addProperty("houseid", 999);
        o.addProperty("ownermid", owner.mid);
        o.addProperty("houseTitle", "客户展厅");
        o.addProperty("houseImage", "");
        o.addProperty("carouselImages", "/uploads/sample/hall1a.png");
        o.addProperty("houseAddress", "广东省广州市天河区体育西路 1 号");
        o.addProperty("appliedHouseType", "三室两厅");
        o.addProperty("appliedHouseArea", "100");
        b.store("serviceorders").add(o);
        return o;
    }

    /** Row index (after the header) as the list's adapter binds it. */
    private static View row(ListView list, int index) {
        // A null convertView makes the adapter build a new view on every call. The texts reflect
        // the adapter's data at call time, not a view that is on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static void tapRow(ListView list, int index) {
        int pos = list.getHeaderViewsCount() + index;
        // performItemClick needs the header-adjusted position and the adapter's id for that
        // position, as a real tap would pass.
        list.performItemClick(row(list, index), pos, list.getAdapter().getItemId(pos));
    }

    private static String titles(final ListView list, final int count) throws Exception {
        // The poll result is not asserted. If the count never matches, the string built from the
        // real rows fails the caller's assertEquals instead, for example "[A, B]" against "[A]".
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.rows(list) == count;
            }
        });
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Host.rows(list); i++) {
            sb.append(i == 0 ? "" : ", ")
                    .append(((TextView) row(list, i).findViewById(R.id.item_exhibition_hall_title)).getText());
        }
        return "[" + sb + "]";
    }

    /** Opens a dropdown of the nearby tab and taps the option named name. */
    private static void chooseOption(Activity main, int dropdown, int listId, String name) throws Exception {
        main.findViewById(dropdown).performClick();
        ListView options = (ListView) main.findViewById(listId);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // An option matches when the first text in its view equals the name. Its position
            // doubles as the item id passed to performItemClick.
            if (name.equals(Host.texts(options.getAdapter().getView(i, null, options)).get(0))) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                Host.settle(300);
                return;
            }
        }
        // Reached only when no option's first text matches the name.
        throw new AssertionError("no option " + name);
    }

    private static void pickTime(Activity activity, int row, int hour, int minute) throws Exception {
        activity.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker and confirms it. Host.settle then lets the time listener update the
        // activity's field.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
    }

    /** The album answers with a small PNG written to a temp file. */
    private static void addPhoto(final Activity apply) throws Exception {
        final LinearLayout pics = (LinearLayout) apply.findViewById(R.id.linear_exhibition_apply_imgs);
        // The child count is recorded first, so the wait below requires exactly one new image.
        final int before = pics.getChildCount();
        apply.findViewById(R.id.iv_exhibition_apply_add).performClick();
        Host.popup(R.id.popup_from_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(apply).getNextStartedActivityForResult();
        // The album is opened with ACTION_GET_CONTENT, and the result hands back the temp file's
        // URI as the chosen picture.
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        File png = File.createTempFile("hall", ".png");
        // The temp file is deleted when the JVM exits, not when the test ends.
        png.deleteOnExit();
        Host.writePng(png);
        shadowOf(apply).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pics.getChildCount() == before + 1;
            }
        }));
    }
}
