package elrarix.com.anna;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import elrarix.com.anna.activity.BeforeMainActivity;
import elrarix.com.anna.activity.CupBoardActivity;
import elrarix.com.anna.activity.FreeDesignActivity;
import elrarix.com.anna.activity.FurnitureRepairActivity;
import elrarix.com.anna.activity.LoginActivity;
import elrarix.com.anna.activity.MainActivity;
import elrarix.com.anna.activity.P720ExperienceActivity;
import elrarix.com.anna.activity.P720ListActivity;
import elrarix.com.anna.activity.ProductDetail2Activity;
import elrarix.com.anna.activity.WebViewActivity;
import elrarix.com.anna.activity.homedetail.HotSellActivity;
import elrarix.com.anna.activity.homedetail.IndustryInformationActivity;
import elrarix.com.anna.activity.homedetail.MiniSkillActivity;
import elrarix.com.anna.activity.homedetail.NewestACActivity;
import elrarix.com.anna.activity.homedetail.ProductDetailActivity;
import elrarix.com.anna.activity.homedetail.ProductShowActivity;
import elrarix.com.anna.activity.homedetail.QueryServiceActivity;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.widget.DragListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tabs and exit, version check, share, home, events, news, cupboard, panoramas. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The account that setUp makes sure exists; login() types these values.
     */
    private static final String MOBILE = "13900060006";
    private static final String PASSWORD = "main66";

    /**
     * Runs before each test, but the member is added only on the first run, because Host.backend()
     * keeps one backend for the whole JVM and the lookup then finds the account.
     */
    @Before
    public void setUp() throws Exception {
        Backend b = Host.backend();
        // The lock keeps the lookup and the add together as one step against any other code that
        // synchronizes on the same backend object.
        synchronized (b) {
            if (b.memberByMobile(MOBILE) == null) {
                b.addMember(MOBILE, PASSWORD);
            }
        }
    }

    // ---------------------------------------------------------------- flows

    @Test
    public void tabsShowTheirFragmentsTheUserTabLogsInFirstAndBackAsksBeforeExit() throws Exception {
        // Goes through the launcher path with a recorded visit, so the home fragment is the one
        // showing at the start.
        MainActivity main = startMainFromLaunch();
        assertTrue(fragment(main, "homepage").isVisible());
        // Tabs and tags are paired by index, and homepage comes last, so the loop ends back on the
        // home tab.
        int[] tabs = {R.id.allshops, R.id.nearby, R.id.newp_roject, R.id.homepage};
        String[] tags = {"allshops", "nearby", "newproject", "homepage"};
        for (int k = 0; k < tabs.length; k++) {
            main.findViewById(tabs[k]).performClick();
            Host.settle(200);
            for (int j = 0; j < tags.length; j++) {
                Fragment f = fragment(main, tags[j]);
                // Only the tapped tab's fragment may be visible; the others count as not visible
                // whether they were never added (null) or are hidden.
                assertEquals(tags[j], j == k, f != null && f.isVisible());
            }
        }

        // The user tab needs a login first; once login() returns, the same MainActivity is still
        // running and the tab can be tapped again.
        login(main);
        main.findViewById(R.id.user_center).performClick();
        Host.settle(300);
        assertTrue(fragment(main, "user_center").isVisible());
        assertFalse(fragment(main, "homepage").isVisible());

        // The back key is fed straight to onKeyUp as a key-up event; instead of finishing, the
        // activity shows a confirmation dialog.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button only dismisses the dialog, so the activity must not be finishing
        // afterwards.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(100);
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        // A second back press, this time confirmed with the positive button, finishes the
        // activity.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareRowHandsAWebpageToWechatAndClosesThePopup() throws Exception {
        // Started directly from an intent, skipping the launch screens, since only the user tab's
        // share row matters here.
        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        login(main);
        main.findViewById(R.id.user_center).performClick();
        Host.settle(300);
        // Buttons and scenes are paired by index: the first button shares to a chat session, the
        // second to the timeline.
        int[] buttons = {R.id.share_wechat, R.id.share_wechat_friends};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int k = 0; k < buttons.length; k++) {
            // The popup is opened again in every round, because the previous round's click closed
            // it.
            fragment(main, "user_center").getView().findViewById(R.id.user_center_share).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // The cover view is shown behind the popup while it is open and is gone again once a
            // share button closes it.
            assertEquals(View.VISIBLE, main.findViewById(R.id.cover).getVisibility());
            popup.getContentView().findViewById(buttons[k]).performClick();
            assertFalse(popup.isShowing());
            assertEquals(View.GONE, main.findViewById(R.id.cover).getVisibility());
            // The request handed to the share API last; its scene, title and page URL must match
            // the button that was tapped.
            SendMessageToWX.Req req = WXAPIFactory.lastRequest();
            assertEquals(scenes[k], req.scene);
            assertEquals("全屋家具", req.message.title);
            assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http://"));
        }
    }

    @Test
    @Config(shadows = HallsTest.DeviceGeocoder.class)
    public void homeShowsBannersHotSellBrandsAndItsIconsOpenTheirScreens() throws Exception {
        // no location held yet: the home page waits for the device's fix (in Guangzhou) and shows its city
        Context app = RuntimeEnvironment.getApplication();
        // Location permission is granted before the activity starts so that the home page may read
        // the fix set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.12);
        fix.setLongitude(113.33);
        fix.setTime(System.currentTimeMillis());
        // With a last known GPS fix in place and the geocoder shadow from HallsTest active, the
        // home page can name its city without waiting on a live fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = (MainActivity) Host.start(new Intent(app, MainActivity.class));
        final View home = fragment(main, "homepage").getView();
        final ViewPager banners = (ViewPager) home.findViewById(R.id.homepage_viewpager);
        final GridView brands = (GridView) home.findViewById(R.id.homepage_gridview);
        // Waits for both adapters to fill from the backend: three banners and five brands.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banners.getAdapter().getCount() == 3 && brands.getAdapter().getCount() == 5;
            }
        }));
        // One indicator dot per banner, so the dot count must equal the banner count.
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.homepage_viewpager_pointbox)).getChildCount());
        assertEquals("广州市", Host.text(main, R.id.homepage_area_txt));
        // Since a fix was available, the toast that asks the user to turn on location must not
        // have appeared.
        assertFalse(ShadowToast.showedToast("无法获取位置信息，请开启定位"));
        // Lets late replies land before the clicks below, so that they do not change views
        // mid-check.
        Host.settle(500);

        // Hot-sell tile k opens the product detail with the goods whose id is k + 1.
        int[] tiles = {R.id.firsthotsell, R.id.secondhotsell, R.id.threehotsell};
        for (int k = 0; k < tiles.length; k++) {
            home.findViewById(tiles[k]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each round sees only the
            // intent its own click started.
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(ProductDetail2Activity.class.getName(), detail.getComponent().getClassName());
            assertEquals(k + 1, ((Product) detail.getSerializableExtra("goods")).getId());
        }

        // Icons and screens are paired by index; the last icon leads to LoginActivity rather than
        // to a screen of its own.
        int[] icons = {R.id.homepage_newest_activity, R.id.homepage_industry_information, R.id.homepage_p720_feeling,
                R.id.homepage_mini_design, R.id.homepage_furniture_repairs, R.id.homepage_query_service,
                R.id.homepage_mini_skill, R.id.homepage_resolve_plan};
        Class<?>[] screens = {NewestACActivity.class, IndustryInformationActivity.class, P720ListActivity.class,
                FreeDesignActivity.class, FurnitureRepairActivity.class, QueryServiceActivity.class,
                MiniSkillActivity.class, LoginActivity.class};
        for (int k = 0; k < icons.length; k++) {
            home.findViewById(icons[k]).performClick();
            assertEquals(screens[k].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // the hot-sell section opens the hot-sell list with the same goods; a row opens its goods
        home.findViewById(R.id.homepage_linear_hotsell).performClick();
        // startNext builds the hot-sell activity from the intent the home page asked to start.
        Activity hotSell = Host.startNext();
        assertTrue(hotSell instanceof HotSellActivity);
        Host.settle(300);
        ListView list = (ListView) hotSell.findViewById(R.id.lv_hotsell);
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(Host.texts(list).contains("简约布艺三人沙发"));
        LinearLayout dots = (LinearLayout) hotSell.findViewById(R.id.linear_point_container);
        // The indicator dots must be laid out narrower than 100 pixels.
        assertTrue(dots.getChildAt(0).getLayoutParams().width < 100);
        // The row at position 2 must open the detail of the goods with id 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detail = shadowOf(hotSell).getNextStartedActivity();
        assertEquals(ProductDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((Product) detail.getSerializableExtra("goods")).getId());

        // leaving the app before the home page's replies come: they land on a detached page
        synchronized (Host.backend()) {
            // The whole lifecycle runs while this thread holds the backend's lock, so any backend
            // work that synchronizes on that object waits until the activity has been destroyed.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Lets those requests finish and their replies be handled on the main looper against the
        // destroyed page; the test only needs nothing to throw here.
        Host.idleRequests();
        // or fail there: a server that takes the requests and drops them once the page is gone
        ServerSocket silent = new ServerSocket(0);
        // offline() records the backend URL and sets retries to zero; the next line then swaps the
        // closed port for the port of the listening but silent socket.
        String server = Host.offline();
        // The silent socket is bound but never accepts, so requests sent to it get no answer while
        // the page is alive.
        System.setProperty("anna.server", "http://127.0.0.1:" + silent.getLocalPort());
        try {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            // Closing the socket only after destroy makes the pending requests fail once the page
            // is gone.
            silent.close();
            Host.idleRequests();
        } finally {
            // Restores the backend URL and the client's retries even when an assertion above
            // fails, so later tests reach the backend.
            Host.online(server);
        }
    }

    @Test
    public void newestEventsRefreshPageToTheEndAndOpenTheirWebPages() throws Exception {
        // Started directly, so the list's first page comes from the backend as soon as the
        // activity is set up.
        Activity events = Host.start(new Intent(RuntimeEnvironment.getApplication(), NewestACActivity.class));
        final DragListView list = (DragListView) events.findViewById(R.id.lv_newestactivity);
        // waitForRows counts the adapter's rows minus headers and footers, so three means three
        // events.
        Host.waitForRows(list, 3);
        List<String> texts = Host.texts(list);
        assertTrue(texts.contains("五一焕新季 全屋定制满万减千"));
        // The end text is built from epoch seconds in the JVM's default time zone, through
        // expectedEnd.
        assertTrue(texts.contains(expectedEnd(1767196800L)));

        // pull down: the list is replaced, not doubled
        Host.pull(list, 10, 600);
        // Long enough for the pull-down reply to come back and replace the rows.
        Host.settle(1500);
        // Still three rows after the refresh: a doubled list would show six.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // the end of the list: page 2 is empty and says so; no further page is asked for
        scrollToEndAndStop(list);
        // The empty second page shows this toast; expectToast also clears the toast record.
        Host.expectToast("没有数据了");
        scrollToEndAndStop(list);
        Host.settle(800);
        // With the record cleared, a count of zero means the second scroll to the end showed no
        // toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());

        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent web = shadowOf(events).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The row at position 2 opens the page of event 2, titled with the screen's name.
        assertTrue(web.getStringExtra("url").endsWith("?activity/view/2"));
        assertEquals("最新活动", web.getStringExtra("title"));
    }

    @Test
    public void industryNewsHeaderAndPagedListOpenTheirWebPages() throws Exception {
        Activity news = Host.start(new Intent(RuntimeEnvironment.getApplication(), IndustryInformationActivity.class));
        final DragListView list = (DragListView) news.findViewById(R.id.lv_industry);
        // The first page holds ten news.
        Host.waitForRows(list, 10);
        // Polled on its own, because the second header may be added only after the rows have
        // arrived.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getHeaderViewsCount() == 2;
            }
        }));
        assertTrue(Host.texts(list).contains("2024 家居消费趋势：全屋定制成主流"));

        // page 2 follows page 1 (12 news of type 0 in the data file)
        scrollToEndAndStop(list);
        // The second page adds the remaining two, 10 + 2 = 12 rows, appended after the first page.
        Host.waitForRows(list, 12);

        // Scrolls back to the top so the header view is attached and can be clicked.
        list.setSelection(0);
        Host.settle(300);
        // The header opens news 1; the row at position 2 below opens news 2.
        list.findViewById(R.id.view_industry_header).performClick();
        Intent web = shadowOf(news).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").endsWith("?news/view/1"));
        list.performItemClick(list.getChildAt(2), 2, 2);
        web = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("?news/view/2"));
    }

    @Test
    public void cupboardKindOpensProductShowThenDetailWithStylesAndColours() throws Exception {
        Activity cupboard = Host.start(new Intent(RuntimeEnvironment.getApplication(), CupBoardActivity.class));
        final ListView kinds = (ListView) cupboard.findViewById(R.id.cupboard);
        // Three cupboard kinds; the row at position 2 names the series that the product show
        // screen then selects.
        Host.waitForRows(kinds, 3);
        assertEquals("整体橱柜", Host.texts(kinds.getChildAt(2)).get(0));
        kinds.performItemClick(kinds.getChildAt(2), 2, 2);
        Activity show = Host.startNext();
        assertTrue(show instanceof ProductShowActivity);

        // the series named by the cupboard is selected, its first type chosen, its products shown
        final GridView grid = (GridView) show.findViewById(R.id.product_show_grid);
        // The selected series' first type has three products.
        Host.waitForRows(grid, 3);
        assertEquals("整体橱柜", ((TextView) show.findViewById(R.id.product_show_pro_seri_txt)).getText().toString());
        assertEquals("L型橱柜", ((TextView) show.findViewById(R.id.product_show_pro_type_txt)).getText().toString());
        Host.settle(300);

        // paging's end: an empty page 2 adds nothing; a series picked while it loads is refused
        scrollToEndAndStop(grid);
        // Opens the series drop-down while the empty second page is still loading.
        show.findViewById(R.id.product_show_pro_seri).performClick();
        ListView series = (ListView) show.findViewById(R.id.product_show_productkind);
        // performItemClick with a null view is enough for the listener; picking while the load
        // runs is refused with a toast.
        series.performItemClick(null, 1, 1);
        Host.expectToast("正在执行中，等数据加载完毕再选择");
        Host.settle(1500);
        // The refused pick changes neither the grid nor the series label.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("整体橱柜", ((TextView) show.findViewById(R.id.product_show_pro_seri_txt)).getText().toString());

        // another series from the drop-down
        show.findViewById(R.id.product_show_pro_seri).performClick();
        // The drop-down offers three series.
        assertEquals(3, series.getAdapter().getCount());
        Host.settle(300);
        // The series at position 1 has one product, and the type label switches to that series'
        // first type.
        series.performItemClick(series.getChildAt(1), 1, 1);
        Host.waitForRows(grid, 1);
        assertEquals("推拉门衣柜", ((TextView) show.findViewById(R.id.product_show_pro_type_txt)).getText().toString());

        // The grid's first product opens the detail screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity detail = Host.startNext();
        assertTrue(detail instanceof ProductDetailActivity);
        final ViewPager pictures = (ViewPager) detail.findViewById(R.id.product_detail_viewpager);
        final GridView logos = (GridView) detail.findViewById(R.id.gv_product_show_detail);
        final LinearLayout colours = (LinearLayout) detail.findViewById(R.id.product_detail_color_options_container);
        // Waits until pictures, logos and the four colour options have all filled from their
        // replies.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures.getAdapter().getCount() == 1 && logos.getAdapter() != null
                        && logos.getAdapter().getCount() == 1 && colours.getChildCount() == 4;
            }
        }));
        // The product offers a single style option.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.product_detail_style_options_container)).getChildCount());
        // 原木色 (colour 1): no wardrobe of style 4 in that colour; 胡桃色 (colour 3): one
        detail.findViewById(R.id.product_detail_color).performClick();
        // With the first colour picked, no product matches, so the picture pager empties.
        colours.getChildAt(0).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures.getAdapter().getCount() == 0;
            }
        }));
        // The third colour has one match, so one picture and one logo come back.
        colours.getChildAt(2).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures.getAdapter().getCount() == 1 && logos.getAdapter().getCount() == 1;
            }
        }));

        // a series without types leaves the grid empty, not showing the last series' products
        JsonArray types = Host.backend().list("producttypes");
        // Holds the removed type so the finally block can put it back.
        JsonElement bookcase;
        synchronized (Host.backend()) {
            // Removing the last product type leaves the series picked next with no types at all.
            bookcase = types.remove(types.size() - 1);
        }
        try {
            show.findViewById(R.id.product_show_pro_seri).performClick();
            // Picks the series at position 0 through its listener, as above, with no view.
            series.performItemClick(null, 0, 0);
            Host.waitForRows(grid, 0);
            // With no type to choose, the type label falls back to its placeholder text and the
            // grid stays empty.
            assertEquals("产品分类", ((TextView) show.findViewById(R.id.product_show_pro_type_txt)).getText().toString());
        } finally {
            synchronized (Host.backend()) {
                // Appending restores the type to the end, the same place it was taken from.
                types.add(bookcase);
            }
        }
    }

    @Test
    public void panoramasPullAtBothEndsAndOpenThePanorama() throws Exception {
        Activity panoramas = Host.start(new Intent(RuntimeEnvironment.getApplication(), P720ListActivity.class));
        View pullView = panoramas.findViewById(R.id.p720listview);
        // The ListView is read as the second child of the pull view; pulls go to the parent, row
        // checks to the list.
        final ListView list = (ListView) ((ViewGroup) pullView).getChildAt(1);
        Host.waitForRows(list, 3);
        assertTrue(Host.texts(list).contains("北欧风两居室 720° 全景"));

        // Selecting the last row puts the list at its end, so the upward pull asks for the next
        // page.
        list.setSelection(2);
        Host.settle(300);
        // An upward pull from y 300 by 600 pixels reaches an empty second page and shows the
        // toast.
        Host.pull(pullView, 300, -600);
        Host.expectToast("没有数据了");
        assertEquals(3, list.getAdapter().getCount());
        list.setSelection(0);
        Host.settle(300);
        // A downward pull from the top reloads page 1, and the count stays at three, not six.
        Host.pull(pullView, 10, 600);
        Host.settle(1500);
        assertEquals(3, list.getAdapter().getCount());

        // The row at position 1 opens panorama 2 with its full URL.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(panoramas).getNextStartedActivity();
        assertEquals(P720ExperienceActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("http://app.example/?panorama/view/2", view.getStringExtra("url"));
        // Starting the panorama screen from that intent must not throw.
        Host.start(view);

        // eleven panoramas: a pull up that fails leaves page 2 to the next pull
        JsonArray all = Host.backend().list("panoramas");
        // Three panoramas plus eight added, with ids 701 to 708, give eleven; the list still holds
        // its three rows.
        synchronized (Host.backend()) {
            for (int k = 1; k <= 8; k++) {
                JsonObject p = new JsonObject();
                p.addProperty("id", 700 + k);
                p.addProperty("title", "样板间 720° 全景 " + k);
                all.add(p);
            }
        }
        list.setSelection(2);
        Host.settle(300);
        // With no retries, the next pull fails at once and shows the network toast.
        String server = Host.offline();
        try {
            Host.pull(pullView, 300, -600);
            Host.expectToast("网络无法连接，请检查网络设置");
            // Back online, the retried pull must load the page the failed one asked for, taking
            // the list from three to four rows.
            Host.online(server);
            Host.settle(300);
            Host.pull(pullView, 300, -600);
            Host.waitForRows(list, 4);
        } finally {
            // Restores the server again in case the try block failed before its own restore, then
            // removes the eight added entries from the end.
            Host.online(server);
            synchronized (Host.backend()) {
                for (int k = 0; k < 8; k++) {
                    all.remove(all.size() - 1);
                }
            }
        }
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void onlyANewerVersionOpensTheUpdateDialogWhoseButtonOpensTheUrl() throws Exception {
        // The android version entry of the backend's data, edited in place and set back to 1.0 at
        // the end.
        JsonObject android = Host.backend().data().getAsJsonObject("appversion").getAsJsonObject("android");
        try {
            // With the installed version, 1.0 must not prompt an update, while 1.1 must.
            String[] values = {"1.0", "1.1"};
            for (String value : values) {
                synchronized (Host.backend()) {
                    android.addProperty("value", value);
                }
                // Counting before each start matters because shown dialogs from earlier starts
                // stay on record.
                int before = updateDialogs().size();
                Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
                Host.settle(1500);
                // The value is the failure message, so a failure names which version broke the
                // rule.
                assertEquals(value, "1.1".equals(value) ? before + 1 : before, updateDialogs().size());
            }
            // part by part as numbers: 1.10 is newer than an installed 1.9
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
            // Compared part by part as numbers, 10 > 9 makes 1.10 newer than 1.9; compared as text
            // or as one decimal, 1.10 would come out older.
            synchronized (Host.backend()) {
                android.addProperty("value", "1.10");
            }
            int before = updateDialogs().size();
            Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            Host.settle(1500);
            assertEquals(before + 1, updateDialogs().size());
            List<AlertDialog> shown = updateDialogs();
            // The last matching dialog is the one this start opened.
            AlertDialog update = shown.get(shown.size() - 1);
            assertTrue(update.isShowing());
            // The positive button opens the download URL with a view intent.
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.settle(100);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("http://app.example/download/anna.apk", open.getDataString());
        } finally {
            synchronized (Host.backend()) {
                // Puts back 1.0 so later tests starting MainActivity see no update prompt.
                android.addProperty("value", "1.0");
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity startMainFromLaunch() throws Exception {
        // Recording a visit first makes launch() move to BeforeMainActivity instead of the guide.
        Host.laterVisit();
        Activity before = Host.launch();
        assertTrue(before instanceof BeforeMainActivity);
        // The enter button asks for MainActivity, which startNext then builds and resumes.
        before.findViewById(R.id.before_main_enter).performClick();
        return (MainActivity) Host.startNext();
    }

    /** The user tab without a user: no token, so LoginActivity; log in there with typed input. */
    private void login(MainActivity main) throws Exception {
        // With no token, tapping the user tab opens LoginActivity and never adds the user
        // fragment.
        main.findViewById(R.id.user_center).performClick();
        Activity login = Host.awaitNext();
        assertTrue(login instanceof LoginActivity);
        assertNull(fragment(main, "user_center"));
        Host.type(login, R.id.login_account, MOBILE);
        // Committing with the account alone must show the password prompt at once, with no idling
        // in between.
        Host.click(login, R.id.login_commit);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // logIn types both fields, commits, and waits for the success toast, clearing the toasts
        // afterwards.
        Host.logIn(login, MOBILE, PASSWORD);
    }

    /**
     * Finds a fragment by the tag it was added with; returns null if it was never added.
     */
    private static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Keeps only shown AlertDialogs whose message is the update prompt, so other dialogs do not
     * change the counts.
     */
    private static List<AlertDialog> updateDialogs() {
        List<AlertDialog> found = new java.util.ArrayList<AlertDialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "有新版本可用,是否更新？".equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    /** Scrolls to the last row and reports the scroll as settled, as the framework does after a fling. */
    private static void scrollToEndAndStop(AbsListView list) throws Exception {
        // Jumps to the last row, then settles so the list lays out before the scroll is reported.
        list.setSelection(list.getAdapter().getCount() - 1);
        Host.settle(300);
        // DragListView's onScrollStateChanged is public and can be called directly; for other
        // lists, the listener is read from AbsListView's private field by reflection, since the
        // framework offers no getter.
        if (list instanceof DragListView) {
            ((DragListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } else {
            Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list,
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private static String expectedEnd(long seconds) {
        // Formats in the JVM's default locale and time zone, so the expected text follows the
        // machine that runs the test.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MM月dd日结束");
        // Takes epoch seconds; multiplying by 1000 gives the milliseconds that Date expects.
        return format.format(new java.util.Date(seconds * 1000));
    }
}
