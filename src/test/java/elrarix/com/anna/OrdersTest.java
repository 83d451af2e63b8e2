/*
 * Exercises the cart, order submission and payment, goods orders, addresses, custom orders and
 * service orders by driving real screens under Robolectric through the Host helpers, against a
 * Backend whose stores the tests seed and read back. Each test relies on setUp first registering a
 * fresh member, then seeds rows with the private helpers at the bottom and steps through screens,
 * asserting both what the screens show and what the stores hold afterwards. The row-finding
 * helpers position and row locate list rows by the text their views display. One test swaps the
 * static payment answer on PayTask and restores it.
 */
package elrarix.com.anna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;
import elrarix.com.anna.activity.AddressActivity;
import elrarix.com.anna.activity.AddressDetailActivity;
import elrarix.com.anna.activity.AllHouseSubmitActivity;
import elrarix.com.anna.activity.CustomOrderActivity;
import elrarix.com.anna.activity.CustomOrderDetailActivity;
import elrarix.com.anna.activity.EvaluationActivity;
import elrarix.com.anna.activity.LoginActivity;
import elrarix.com.anna.activity.OrderDetailActivity;
import elrarix.com.anna.activity.OrderManageActivity;
import elrarix.com.anna.activity.PaySuccessActivity;
import elrarix.com.anna.activity.ShoppingCartActivity;
import elrarix.com.anna.activity.ShoppingOrderActivity;
import elrarix.com.anna.activity.SubmitOrderActivity;
import elrarix.com.anna.adapter.OrderAdapter;
import elrarix.com.anna.adapter.ServiceOrderAdapter;
import elrarix.com.anna.bean.Order;
import elrarix.com.anna.bean.ServiceOrder;
import elrarix.com.anna.bean.ShoppingCartItem;
import elrarix.com.anna.fragment.ShoppingOrderFragment;
import elrarix.com.anna.util.HttpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart, submit and pay, goods orders, addresses, custom orders, service orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Static so it keeps counting across the fresh instance JUnit makes for each test, giving
     * every test in one run its own phone number.
     */
    private static int members;
    private Application app;
    private Backend backend;
    /**
     * Member id of the user registered in setUp; it keys the per-member stores that the seeding
     * helpers and comments() use.
     */
    private int mid;
    private String mobile;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        app = RuntimeEnvironment.getApplication();
        // Seven fixed digits plus a four-digit counter make an eleven-digit number, e.g. the first
        // test gets 13909090001.
        mobile = String.format("1390909%04d", ++members);
        mid = backend.addMember(mobile, "123456").mid;
        // Clears toasts shown by earlier tests so that checks on the latest toast only see this
        // test's output.
        ShadowToast.reset();
    }

    /**
     * Walks the cart from a logged-out start through ticking, quantity change, deletion and
     * settlement, checking the totals at each step.
     */
    @Test
    public void cartWaitsForLoginThenTicksCountsDeletesAndSettles() throws Exception {
        // Goods 1 with quantity 2 and no property code; its unit price of 3299 is the one used in
        // the totals below.
        backend.store("cart", mid).add(cartRow(1, 2, ""));
        backend.store("cart", mid).add(cartRow(2, 1, "1122")); // 米白 四人位, 3180
        // no user yet: the cart stays open behind the login screen, then loads
        Activity cart = Host.start(new Intent(app, ShoppingCartActivity.class));
        // With no user logged in, the next screen started is expected to be the login screen,
        // while the cart beneath it stays open.
        Activity login = Host.awaitNext();
        assertTrue(login instanceof LoginActivity);
        assertFalse(cart.isFinishing());
        Host.logIn(login, mobile, "123456");
        // Returning from login is what lets the cart load its rows, which the wait below depends
        // on.
        Host.returnTo(cart, login);
        final ListView list = (ListView) cart.findViewById(R.id.shopping_cart_list);
        Host.waitForRows(list, 2);

        // Ticking all rows puts both lines into the total: 2 × 3299 = 6598 plus 1 × 3180 gives
        // 9778.
        Host.click(cart, R.id.shopping_cart_select_all);
        assertEquals("9778元", Host.text(cart, R.id.shopping_cart_total_price)); // 3299 x 2 + 3180
        View sofa = row(list, "简约布艺三人沙发");
        assertTrue(Host.texts(sofa).contains("米白 四人位"));
        // Raising the sofa to quantity 2 adds 3180 more: 9778 + 3180 = 12958.
        sofa.findViewById(R.id.item_shoppingcart_goods_add_img).performClick();
        assertEquals("12958元", Host.text(cart, R.id.shopping_cart_total_price));
        // Unticking the bed removes its 6598, leaving 2 × 3180 = 6360 for the sofa alone.
        row(list, "北欧实木双人床 1.8米").findViewById(R.id.item_shoppingcart_selectable_img).performClick();
        assertEquals("6360元", Host.text(cart, R.id.shopping_cart_total_price));

        int pos = position(list, "简约布艺三人沙发");
        // The long click is called through the listener directly, passing the row view built by
        // row(); the positive button of the dialog it opens confirms the deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, sofa, pos, pos);
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.expectToast("删除成功");
        // The deletion must reach the backend: one of the two seeded cart rows remains.
        assertEquals(1, backend.store("cart", mid).size());
        Host.waitForRows(list, 1);

        // The bed was unticked earlier and the sofa is gone, so nothing is ticked and settlement
        // is refused with a prompt.
        Host.click(cart, R.id.shopping_cart_settlement);
        Host.expectToast("请勾选要结算的商品");
        // an absolute https picture address stays as it is, here and on the order screen
        String https = "https://shop.example/uploads/sample/goods1.png";
        ((ShoppingCartItem) list.getAdapter().getItem(position(list, "北欧实木双人床 1.8米"))).setImage(https);
        // Ticking the bed again makes it the only ticked row, so settlement goes ahead with it
        // alone.
        row(list, "北欧实木双人床 1.8米").findViewById(R.id.item_shoppingcart_selectable_img).performClick();
        Host.click(cart, R.id.shopping_cart_settlement);
        Intent submit = shadowOf(app).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), submit.getComponent().getClassName());
        // fromType 2 marks a submission coming from the cart; the order list's pay action uses 1,
        // as checked in orderStatesDecideTheActionsShown.
        assertEquals(2, submit.getIntExtra("fromType", 0));
        @SuppressWarnings("unchecked")
        List<ShoppingCartItem> goods = (List<ShoppingCartItem>) submit.getSerializableExtra("goods");
        assertEquals(1, goods.size());
        assertEquals(1, goods.get(0).getId());
        assertEquals(2, goods.get(0).getGoodsNum());
        // The image set on the adapter's item travels unchanged in the serialized goods extra.
        assertEquals(https, goods.get(0).getImage());
        ListView ordered = (ListView) Host.start(submit).findViewById(R.id.submit_order_goods_list);
        // Drawing the first row makes the submit screen's adapter process the item's image before
        // the item is read back.
        ordered.getAdapter().getView(0, null, ordered);
        assertEquals(https, ((ShoppingCartItem) ordered.getAdapter().getItem(0)).getImage());
    }

    /**
     * Submits two goods, is refused until an address is chosen, places the order as unpaid, then
     * pays it with a successful payment answer.
     */
    @Test
    public void submitPicksAnAddressPlacesTheOrderUnpaidThenPays() throws Exception {
        // Logs in first so that the submit screen opens with a user.
        Host.logIn(Host.start(new Intent(app, LoginActivity.class)), mobile, "123456");
        backend.store("cart", mid).add(cartRow(1, 2, ""));
        backend.store("cart", mid).add(cartRow(2, 1, "1122"));
        addAddress("王芳", "13912345678", "北京市海淀区中关村大街1号");
        ShoppingCartItem bed = new ShoppingCartItem();
        bed.setId(1);
        bed.setName("北欧实木双人床 1.8米");
        bed.setPrice(3299);
        bed.setGoodsNum(2);
        bed.setPropertycode("");
        ShoppingCartItem sofa = new ShoppingCartItem();
        sofa.setId(2);
        sofa.setName("简约布艺三人沙发");
        sofa.setPrice(3180);
        sofa.setGoodsNum(1);
        sofa.setPropertycode("1122");
        Intent intent = new Intent(app, SubmitOrderActivity.class);
        intent.putExtra("goods", new ArrayList<ShoppingCartItem>(Arrays.asList(bed, sofa)));
        intent.putExtra("fromType", 2);
        Activity submit = Host.start(intent);
        // 3299 × 2 + 3180 × 1 = 9778, shown without the currency suffix that the cart adds.
        assertEquals("9778", Host.text(submit, R.id.submit_order_total_price));

        // Committing without an address only shows a prompt; nothing is stored yet.
        Host.click(submit, R.id.submit_order_commit);
        Host.expectToast("请选择收货地址");
        Host.click(submit, R.id.submit_order_address_linear);
        Activity choose = Host.awaitNext();
        // The address list must open in its picking mode, where clicking a row returns it to the
        // caller instead of opening it for editing.
        assertEquals(AddressActivity.AS_OPTION, choose.getIntent().getIntExtra("type", 0));
        ListView addresses = (ListView) choose.findViewById(R.id.address_list);
        Host.waitForRows(addresses, 1);
        int pos = position(addresses, "王芳");
        addresses.performItemClick(row(addresses, "王芳"), pos, pos);
        // Picking a row finishes the chooser; returnTo then hands its result back to the submit
        // screen.
        assertTrue(choose.isFinishing());
        Host.returnTo(submit, choose);
        assertEquals("北京市海淀区中关村大街1号", Host.text(submit, R.id.submit_order_address_detail));

        Host.click(submit, R.id.submit_order_commit);
        // With the default PayTask answer the payment does not complete, yet the order is already
        // placed with status 1 (unpaid).
        Host.expectToast("支付未完成，订单待付款");
        assertEquals(1, backend.store("orders", mid).size());
        JsonObject order = backend.store("orders", mid).get(0);
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(9778, order.get("totalPrice").getAsDouble(), 0.001); // 3299 x 2 + 米白 四人位 3180
        assertEquals("王芳", order.get("consignee").getAsString());
        // Placing the order empties the member's cart in the backend.
        assertEquals(0, backend.store("cart", mid).size());

        // Keeps the current answer so the finally block can restore it for the other tests.
        PayTask.Answer unpaid = PayTask.answer;
        PayTask.answer = new PayTask.Answer() {
            @Override
            public String answer(String orderInfo) {
                return "resultStatus={9000};memo={};result={}";
            }
        };
        try {
            // Committing again, now with the 9000 result status, leads to the success screen
            // carrying the price, the no-order-code type and the address.
            Host.click(submit, R.id.submit_order_commit);
            Activity paid = Host.awaitNext();
            assertTrue(paid instanceof PaySuccessActivity);
            assertEquals(9778, paid.getIntent().getDoubleExtra("price", 0), 0.001);
            assertEquals(PaySuccessActivity.NO_ORDER_CODE, paid.getIntent().getIntExtra("type", 0));
            assertNotNull(paid.getIntent().getSerializableExtra("address"));
        } finally {
            // Restored even when an assertion fails, so later tests see the unpaid answer that
            // they expect.
            PayTask.answer = unpaid;
        }
    }

    /**
     * Confirms receipt of a shipped goods order, then evaluates a received one, including a
     * network drop halfway through the comments.
     */
    @Test
    public void goodsOrdersConfirmReceiptThenEvaluate() throws Exception {
        Host.logIn(Host.start(new Intent(app, LoginActivity.class)), mobile, "123456");
        // Status 3 is shipped and awaiting receipt, with the single goods 1.
        JsonObject shipped = goodsOrder(3, 1);
        // Status 4 is received and awaiting evaluation, holding goods 1 and 2 so the evaluation
        // screen has two comment rows.
        JsonObject received = goodsOrder(4, 1, 2);
        AppCompatActivity orders = (AppCompatActivity) Host.start(new Intent(app, ShoppingOrderActivity.class));
        ViewPager pager = (ViewPager) orders.findViewById(R.id.shopping_order_viewpager);

        // Index 3 of the pager is the tab whose list tab() finds by
        // ShoppingOrderFragment.TO_BE_RECEIVED.
        pager.setCurrentItem(3); // 待收货
        ListView list = tab(orders, ShoppingOrderFragment.TO_BE_RECEIVED);
        Host.waitForRows(list, 1);
        row(list, shipped.get("orderCode").getAsString()).findViewById(R.id.order_item_confirm_goods).performClick();
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.expectToast("已收货");
        // shipped is the object held in the store, so this reads the status the backend wrote
        // after the confirmation: 3 becomes 4.
        assertEquals(4, shipped.get("status").getAsInt());

        pager.setCurrentItem(4); // 待评价 (loaded beside 待收货, before the receipt)
        list = tab(orders, ShoppingOrderFragment.TO_BE_EVALUATED);
        Host.waitForRows(list, 1);
        row(list, received.get("orderCode").getAsString()).findViewById(R.id.order_item_status).performClick();
        Activity evaluation = Host.awaitNext();
        assertTrue(evaluation instanceof EvaluationActivity);
        ListView goods = (ListView) evaluation.findViewById(R.id.evaluation_listview);
        // A ListView creates child views only when laid out; without measure and layout,
        // getChildAt below would return null. 1600 pixels is tall enough for both rows.
        goods.measure(0, 0);
        goods.layout(0, 0, 480, 1600);
        Host.click(evaluation, R.id.evaluation_submit);
        // An empty comment stops the submit and names the first goods lacking one.
        assertEquals("请填写北欧实木双人床 1.8米的评论", ShadowToast.getTextOfLatestToast());
        ((EditText) goods.getChildAt(0).findViewById(R.id.item_evaluation_comment)).setText("做工扎实");
        ((EditText) goods.getChildAt(1).findViewById(R.id.item_evaluation_comment)).setText("坐着舒服");
        // the network drops once the first comment is sent: the screen says so and stays
        Host.idleRequests();
        // The HTTP client's pool counts finished requests, which is the only way here to tell that
        // the first comment has gone out.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtil.getHttpClient().getThreadPool();
        long sent = pool.getCompletedTaskCount();
        Host.click(evaluation, R.id.evaluation_submit);
        // Spins until one more request has completed, so the server goes offline only after the
        // first comment has reached it.
        while (pool.getCompletedTaskCount() == sent) {
            Thread.sleep(10);
        }
        // Host.offline returns something that Host.online needs to bring the server back, so it is
        // kept and passed to the finally block.
        String server = Host.offline();
        try {
            Host.expectToast("无法连接，请检查网络");
        } finally {
            Host.online(server);
        }
        assertFalse(evaluation.isFinishing());
        // Only the first comment reached the backend; comments() matches goods evaluations by the
        // order id in parentid.
        assertEquals(Arrays.asList("做工扎实"), comments(1, received.get("id").getAsInt()));
        // the next submit sends the rest
        Host.click(evaluation, R.id.evaluation_submit);
        // The second submit posts only the missing comment: the list below has no duplicate of the
        // first.
        Host.expectToast("发表成功");
        assertTrue(evaluation.isFinishing());
        // A fully evaluated order moves from status 4 to 5.
        assertEquals(5, received.get("status").getAsInt());
        assertEquals(Arrays.asList("做工扎实", "坐着舒服"), comments(1, received.get("id").getAsInt()));
    }

    /**
     * Adds an address from a form opened before login, then edits and deletes it from the address
     * list.
     */
    @Test
    public void addressesAddEditDeleteAfterLoginOnTheForm() throws Exception {
        // the form opened without a user waits for the login, then saves
        Activity form = Host.start(new Intent(app, AddressDetailActivity.class).putExtra("type", AddressDetailActivity.ADD));
        Activity login = Host.awaitNext();
        assertTrue(login instanceof LoginActivity);
        Host.logIn(login, mobile, "123456");
        Host.returnTo(form, login);
        Host.type(form, R.id.address_consignee, "李雷");
        // Seven digits, so saving must be refused with the eleven-digit prompt.
        Host.type(form, R.id.address_mobile, "1391234");
        Host.type(form, R.id.address_address, "上海市徐汇区漕溪北路88号");
        Host.click(form, R.id.tv_right_toolbar);
        // The rejected save must leave the store empty; it holds one row only after the valid
        // number is saved.
        Host.expectToast("请输入11位手机号");
        Host.type(form, R.id.address_mobile, "13912345678");
        Host.click(form, R.id.tv_right_toolbar);
        Host.expectToast("保存成功");
        assertEquals(1, backend.store("addresses", mid).size());

        Activity addresses = Host.start(new Intent(app, AddressActivity.class));
        ListView list = (ListView) addresses.findViewById(R.id.address_list);
        Host.waitForRows(list, 1);
        int pos = position(list, "李雷");
        // Outside picking mode, clicking a row opens the detail form for that address instead of
        // returning it.
        list.performItemClick(row(list, "李雷"), pos, pos);
        Activity edit = Host.awaitNext();
        Host.type(edit, R.id.address_address, "上海市徐汇区漕溪北路99号");
        Host.click(edit, R.id.tv_right_toolbar);
        Host.expectToast("保存成功");
        Host.returnTo(addresses, edit);
        assertEquals("上海市徐汇区漕溪北路99号", backend.store("addresses", mid).get(0).get("address").getAsString());
        // The list shows the new address, so it reloads when the edit screen finishes.
        assertTrue(Host.texts(list).contains("上海市徐汇区漕溪北路99号"));

        // The same row opens the detail form again, this time used for its delete button.
        list.performItemClick(row(list, "李雷"), pos, pos);
        Activity delete = Host.awaitNext();
        Host.click(delete, R.id.address_delete);
        Host.expectToast("删除成功");
        Host.returnTo(addresses, delete);
        assertEquals(0, backend.store("addresses", mid).size());
        // Counts only data rows, leaving out any header and footer views the list adds.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /**
     * Filters custom orders by state, opens one's detail and payment, then pages through twelve
     * orders with a failed and a retried pull-up.
     */
    @Test
    public void customOrdersByStateDetailAndPayment() throws Exception {
        // Status 1 and status 3 orders, so the all-orders view shows two rows and the 待付款 filter
        // one.
        customOrder("C001", 1, "胡桃色");
        customOrder("C002", 3, "象牙白");
        // opened without a user: the login screen first, then the orders
        Activity orders = Host.start(new Intent(app, CustomOrderActivity.class));
        Activity login = Host.awaitNext();
        assertTrue(login instanceof LoginActivity);
        Host.logIn(login, mobile, "123456");
        Host.returnTo(orders, login);
        final ListView list = ((elrarix.com.anna.widget.pulltorefreshold.PullToRefreshListView)
                orders.findViewById(R.id.custom_listview)).getRefreshableView();
        Host.waitForRows(list, 2);
        // Only C002, seeded with status 3, matches this filter.
        Host.click(orders, R.id.tobepaid); // 待付款 (status 3)
        Host.waitForRows(list, 1);
        View row = row(list, "订单编号:C002");

        row.findViewById(R.id.product_items).performClick();
        Activity detail = Host.awaitNext();
        assertTrue(detail instanceof CustomOrderDetailActivity);
        assertEquals("象牙白", Host.text(detail, R.id.colorname));

        row.findViewById(R.id.order_status).performClick();
        Activity pay = Host.awaitNext();
        assertTrue(pay instanceof AllHouseSubmitActivity);
        // what 2 is the value the payment screen receives when opened from an existing custom
        // order's status button.
        assertEquals(2, pay.getIntent().getIntExtra("what", 0));
        Host.click(pay, R.id.all_house_submit_commit);
        Host.expectToast("支付未完成，订单待付款");
        // get(1) is C002, the second order seeded; an unfinished payment leaves it at status 3.
        assertEquals(3, backend.store("customorders", mid).get(1).get("status").getAsInt());

        // twelve orders: a next page lost on the way comes with the next pull up
        for (int k = 3; k <= 12; k++) {
            // C003 to C012 with status 1, giving twelve orders in all.
            customOrder(String.format("C%03d", k), 1, "胡桃色");
        }
        Host.click(orders, R.id.allorder);
        // Only ten rows arrive at first; the other two need a next page.
        Host.waitForRows(list, 10);
        String server = Host.offline();
        try {
            // Pulling up while the server is down must show the network error rather than lose the
            // request silently.
            pullUp(orders.findViewById(R.id.custom_listview), list);
            Host.expectToast("网络无法连接，请检查网络设置");
        } finally {
            Host.online(server);
        }
        pullUp(orders.findViewById(R.id.custom_listview), list);
        // Back online, one more pull brings the last two orders, 10 + 2 = 12.
        Host.waitForRows(list, 12);
    }

    /**
     * Cancels a booking, finishes a renovation and comments on a repair from each service order's
     * detail screen.
     */
    @Test
    public void serviceOrdersCancelFinishAndComment() throws Exception {
        Host.logIn(Host.start(new Intent(app, LoginActivity.class)), mobile, "123456");
        // serviceOrder(type, status): here type 4 with status 1, which the detail screen offers to
        // cancel.
        JsonObject booking = serviceOrder(4, 1);
        JsonObject renovation = serviceOrder(3, 2);
        JsonObject repair = serviceOrder(2, 3);
        Activity manage = Host.start(new Intent(app, OrderManageActivity.class));
        ListView list = (ListView) manage.findViewById(R.id.order_manage_list);
        // Of the three orders, only the type 4 booking shows in the list as it opens.
        Host.waitForRows(list, 1); // real experience, in hand

        OrderDetailActivity detail = openServiceOrder(list, "展厅" + booking.get("id"));
        assertEquals("取消订单", Host.text(detail, R.id.order_detail_button));
        Host.click(detail, R.id.order_detail_button);
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.expectToast("操作成功");
        // The booking's own status becomes 4 after the cancellation.
        assertEquals(4, booking.get("status").getAsInt());
        Host.returnTo(manage, detail);
        // With its only order cancelled, the list is reloaded on return and comes back empty.
        Host.waitForRows(list, 0);

        Host.click(manage, R.id.order_manage_renovation);
        Host.waitForRows(list, 1);
        detail = openServiceOrder(list, "展厅" + renovation.get("id"));
        assertEquals("完成订单", Host.text(detail, R.id.order_detail_button));
        Host.click(detail, R.id.order_detail_button);
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.expectToast("操作成功");
        assertEquals(3, renovation.get("status").getAsInt());

        Host.click(manage, R.id.order_manage_furniture_repair);
        // Lets the type switch settle before the finished filter is chosen, so the list loads with
        // both in effect.
        Host.settle(300);
        Host.click(manage, R.id.order_manage_finish);
        Host.waitForRows(list, 1);
        // Repair rows show the furniture type, so the repair is found by that text rather than by
        // house title.
        detail = openServiceOrder(list, "维修衣柜");
        Host.click(detail, R.id.order_detail_button);
        Host.expectToast("请写下您的评价");
        Host.type(detail, R.id.order_detail_comment, "师傅很专业");
        Host.click(detail, R.id.order_detail_button);
        Host.expectToast("提交成功");
        // A submitted comment moves the order to status 6 and stores the text as a type 4 comment
        // keyed by the order's aid.
        assertEquals(6, repair.get("status").getAsInt());
        assertEquals(Arrays.asList("师傅很专业"), comments(4, repair.get("id").getAsInt()));
    }

    /**
     * Checks, state by state, which label and actions goods order rows and service order detail
     * screens show, including rows drawn into reused views.
     */
    @Test
    public void orderStatesDecideTheActionsShown() throws Exception {
        Activity host = Host.start(new Intent(app, LoginActivity.class));
        // goods orders: 1 付款 (paytype < 3), 3 确认收货, 4 评价, 5 交易完成
        List<Order> goodsOrders = new ArrayList<Order>();
        // Builds one goods order per status 1 to 5, all with pay type 1, parsed with Gson's
        // lenient reading of unquoted names and single quotes.
        for (int status = 1; status <= 5; status++) {
            goodsOrders.add(new Gson().fromJson("{id:" + status + ",orderCode:'G" + status + "',status:" + status
                    + ",paytype:1,goods:[]}", Order.class));
        }
        OrderAdapter orders = new OrderAdapter(host, R.layout.listitem_order, goodsOrders);
        String[] labels = {"付款", "等待发货", "查看物流", "评价", "交易完成"};
        for (int k = 0; k < 5; k++) {
            View row = orders.getView(k, null, new ListView(host));
            assertEquals(labels[k], ((TextView) row.findViewById(R.id.order_item_status)).getText().toString());
            // Only the status 3 row (index 2) shows the confirm-receipt control.
            assertEquals(k == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.order_item_confirm_goods).getVisibility());
        }
        View pay = orders.getView(0, null, new ListView(host)).findViewById(R.id.order_item_status);
        pay.performClick();
        Intent toPay = shadowOf(app).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals(1, toPay.getIntExtra("fromType", 0));
        // a row that showed 付款, or hid it for pay type 3, reused for 等待发货: shown, plain, no action
        goodsOrders.add(new Gson().fromJson("{id:6,orderCode:'G6',status:1,paytype:3,goods:[]}", Order.class));
        // A freshly drawn status 2 row supplies the plain text colour that the reused rows must
        // match.
        TextView plain = (TextView) orders.getView(1, null, new ListView(host)).findViewById(R.id.order_item_status);
        for (int before : new int[]{0, 5}) {
            // Draws position 1 into the view from position 0 (付款) and then from position 5 (status
            // 1, pay type 3), checking that nothing from those rows carries over.
            View row = orders.getView(1, orders.getView(before, null, new ListView(host)), new ListView(host));
            TextView status = (TextView) row.findViewById(R.id.order_item_status);
            assertEquals(View.VISIBLE, status.getVisibility());
            assertEquals(plain.getCurrentTextColor(), status.getCurrentTextColor());
            assertFalse(status.hasOnClickListeners());
        }

        // service orders: 1 cancel, 2 finish, 3 comment, 6 nothing more
        Host.logIn(host, mobile, "123456");
        // Indexed by status − 1; null means no button, so statuses 4 to 6 have none and only 6 is
        // checked.
        String[] buttons = {"取消订单", "完成订单", "发表评价", null, null, null};
        for (int status : new int[]{1, 2, 3, 6}) {
            ServiceOrder order = new Gson().fromJson("{id:9,type:2,status:" + status + "}", ServiceOrder.class);
            Activity detail = Host.start(new Intent(app, OrderDetailActivity.class).putExtra("order", order));
            TextView button = (TextView) detail.findViewById(R.id.order_detail_button);
            // The button is hidden exactly when the table has no label for that status.
            assertEquals(buttons[status - 1] == null ? View.GONE : View.VISIBLE, button.getVisibility());
            if (buttons[status - 1] != null) {
                assertEquals(buttons[status - 1], button.getText().toString());
            }
            assertEquals(status == 3 ? View.VISIBLE : View.GONE,
                    detail.findViewById(R.id.order_detail_comment_linear).getVisibility());
        }

        // a house row drawn in a view a repair row used shows its type and area again
        ServiceOrderAdapter services = new ServiceOrderAdapter(host, R.layout.listitem_service_order, Arrays.asList(
                new Gson().fromJson("{type:2,status:1,furnitureType:'衣柜'}", ServiceOrder.class),
                new Gson().fromJson("{type:4,status:1,appliedHouseType:'三室两厅',appliedHouseArea:'120'}", ServiceOrder.class)));
        // Row 0 is a type 2 repair, whose row hides the house properties as INVISIBLE.
        View row = services.getView(0, null, new ListView(host));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_serviceorder_house_prop).getVisibility());
        // Reusing the repair row's view for the type 4 row must make the house properties visible
        // again and show the area with its unit.
        row = services.getView(1, row, new ListView(host));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_serviceorder_house_prop).getVisibility());
        assertEquals("120㎡", ((TextView) row.findViewById(R.id.item_serviceorder_housearea)).getText().toString());
    }

    // ---- helpers ----

    private static JsonObject cartRow(int goodsId, int num, String code) {
        // Uses the field names the cart's backend store reads: goodsid, goodsNum and propertycode.
        JsonObject c = new JsonObject();
        c.addProperty("goodsid", goodsId);
        c.addProperty("goodsNum", num);
        c.addProperty("propertycode", code);
        return c;
    }

    /**
     * Takes its id from the backend's counter for addresses and adds the row straight to the
     * member's store, skipping the address screens.
     */
    private void addAddress(String consignee, String phone, String address) {
        JsonObject a = new JsonObject();
        a.addProperty("id", backend.nextId("addresses"));
        a.addProperty("consignee", consignee);
        a.addProperty("mobile", phone);
        a.addProperty("address", address);
        backend.store("addresses", mid).add(a);
    }

    /**
     * Each goods id is looked up in the backend's goods catalogue; every line has quantity 1, so
     * totalPrice is the sum of the catalogue prices.
     */
    private JsonObject goodsOrder(int status, int... goodsIds) {
        JsonObject o = new JsonObject();
        int id = backend.nextId("orders");
        o.addProperty("id", id);
        // Built from the member and order ids, so it is unique and can be used to find the row in
        // the order lists.
        o.addProperty("orderCode", "T" + mid + "-" + id);
        o.addProperty("orderTime", System.currentTimeMillis() / 1000);
        o.addProperty("status", status);
        o.addProperty("paytype", 1);
        JsonArray goods = new JsonArray();
        double total = 0;
        for (int goodsId : goodsIds) {
            JsonObject catalogue = backend.find("goods", goodsId);
            JsonObject g = new JsonObject();
            g.addProperty("goodsId", goodsId);
            g.add("goodsName", catalogue.get("name"));
            g.add("price", catalogue.get("price"));
            g.addProperty("goodsNum", 1);
            goods.add(g);
            total += catalogue.get("price").getAsDouble();
        }
        o.addProperty("totalPrice", total);
        o.add("goods", goods);
        backend.store("orders", mid).add(o);
        return o;
    }

    /** Scrolls to the last row and drags the pull-to-refresh view up past it, as a finger asks for the next page. */
    private static void pullUp(View view, ListView list) throws Exception {
        // Selecting the last data row scrolls the list to its end; the pause lets the scroll
        // finish before the drag.
        list.setSelection(list.getAdapter().getCount() - 1);
        Host.settle(300);
        Host.pull(view, 300, -600);
    }

    /**
     * All fields but code, status and color are fixed, so tests tell custom orders apart by those
     * three only.
     */
    private void customOrder(String code, int status, String color) {
        JsonObject o = new Gson().fromJson("{goodsname:'全屋定制',goodsimage:'',area:30,realarea:28,"
                + "totalPrice:12000,materialname:'实木',orderTime:'1700000000',paytype:1,consignee:'王芳',"
                + "mobile:'13912345678',address:'北京市海淀区',subhouse:[]}", JsonObject.class);
        o.addProperty("orderCode", code);
        o.addProperty("status", status);
        o.addProperty("color", color);
        backend.store("customorders", mid).add(o);
    }

    /**
     * Stores into the shared serviceorders store rather than a per-member one, tagging the row
     * with mid; it carries house, furniture and area fields whatever its type.
     */
    private JsonObject serviceOrder(int type, int status) {
        JsonObject o = new JsonObject();
        int id = backend.nextId("serviceorders");
        o.addProperty("id", id);
        o.addProperty("mid", mid);
        o.addProperty("type", type);
        o.addProperty("status", status);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.addProperty("bookTime", System.currentTimeMillis() / 1000);
        o.addProperty("realname", "王芳");
        o.addProperty("mobile", mobile);
        o.addProperty("houseId", 7);
        o.addProperty("houseTitle", "展厅" + id);
        o.addProperty("appliedHouseType", "三室两厅");
        o.addProperty("appliedHouseArea", "120");
        o.addProperty("furnitureType", "衣柜");
        o.addProperty("address", "北京市朝阳区");
        // houseTitle is 展厅 followed by the id, which lets callers find the row by that text.
        backend.store("serviceorders").add(o);
        return o;
    }

    /**
     * Clicks the row showing the title and returns the screen started next, assumed to be the
     * detail screen; otherwise the cast fails.
     */
    private OrderDetailActivity openServiceOrder(ListView list, String title) throws Exception {
        int pos = position(list, title);
        list.performItemClick(row(list, title), pos, pos);
        return (OrderDetailActivity) Host.awaitNext();
    }

    /**
     * Goods evaluations (type 1) point to their order through parentid, other types through aid;
     * only this member's comments are kept, in store order.
     */
    private List<String> comments(int type, int aid) {
        List<String> texts = new ArrayList<String>();
        for (JsonObject c : backend.store("comments")) {
            if (c.get("mid").getAsInt() == mid && c.get("type").getAsInt() == type
                    && (type == 1 ? c.get("parentid") : c.get("aid")).getAsInt() == aid) {
                texts.add(c.get("content").getAsString());
            }
        }
        return texts;
    }

    /** The list of the order tab showing orders of this status. */
    private static ListView tab(AppCompatActivity orders, int status) throws Exception {
        // Gives the pager time to create the fragment for the tab just selected before the
        // fragments are searched.
        Host.settle(200);
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShoppingOrderFragment && ((ShoppingOrderFragment) f).getType() == status) {
                return (ListView) f.getView().findViewById(R.id.shopping_order_list);
            }
        }
        throw new AssertionError("no tab for status " + status);
    }

    /** Position (in the list's own adapter) of the row showing this text. */
    private static int position(ListView list, String text) {
        // Skips header and footer views and builds each data row fresh, so rows off screen are
        // searched as well; the first match wins.
        for (int k = list.getHeaderViewsCount(); k < list.getAdapter().getCount() - list.getFooterViewsCount(); k++) {
            if (Host.texts(list.getAdapter().getView(k, null, list)).contains(text)) {
                return k;
            }
        }
        throw new AssertionError("no row with " + text + " in " + list);
    }

    /**
     * Returns a new view from the adapter, not the one on screen; clicking its children runs
     * whatever listeners getView attached.
     */
    private static View row(ListView list, String text) {
        return list.getAdapter().getView(position(list, text), null, list);
    }
}
