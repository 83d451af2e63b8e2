/*
 * Robolectric tests for the shop screens: the category page, the goods lists with their sort,
 * style, brand and page controls, the goods detail with comments and property choice, buy now, and
 * the whole-house custom order down to the recorded order. One member is added to the backend once
 * and reused, and most tests log in through the login screen first. Helpers build the list intent
 * the category grid would send, wait for a list to finish loading and read its goods names, and
 * read the single item a detail hands to the order screen.
 */
package elrarix.com.anna;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import elrarix.com.anna.activity.ALLHouseCustomActivity;
import elrarix.com.anna.activity.AllHouseSubmitActivity;
import elrarix.com.anna.activity.ChooseFurnitureActivity;
import elrarix.com.anna.activity.CommentListActivity;
import elrarix.com.anna.activity.LoginActivity;
import elrarix.com.anna.activity.ProductDetail2Activity;
import elrarix.com.anna.activity.ProductDetail3Activity;
import elrarix.com.anna.activity.ProductListActivity;
import elrarix.com.anna.activity.SubmitOrderActivity;
import elrarix.com.anna.activity.allshopdetail.FurnitureCategoriesActivity;
import elrarix.com.anna.activity.allshopdetail.FurnitureCategoriesActivity2;
import elrarix.com.anna.bean.Address;
import elrarix.com.anna.bean.AllContent;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.bean.ShoppingCartItem;
import elrarix.com.anna.widget.DragGridView;
import elrarix.com.anna.widget.pulltorefreshold.PullToRefreshGridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Categories, goods list, goods detail and cart, whole-house custom order. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Phone number of the one shop member that every login in these tests uses.
     */
    private static final String MOBILE = "13800008008";

    private Backend backend;

    /**
     * Adds the member only when the backend does not have it yet, so running setUp before every
     * test never adds the number twice.
     */
    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        if (backend.memberByMobile(MOBILE) == null) {
            backend.addMember(MOBILE, "shop888");
        }
    }

    /**
     * Logs in from a login screen started with type 1, which then opens the main screen. On the
     * all shops tab it checks the five category rows, jumps to category 1 and taps the first
     * subtype in its grid, which must open the goods list with type 1.
     */
    @Test
    public void categoriesOpenTheGoodsListOfASubtype() throws Exception {
        Host.logIn(Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", 1)), MOBILE, "shop888");
        final Activity main = Host.awaitNext();
        main.findViewById(R.id.allshops).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView left = (ListView) main.findViewById(R.id.lv_allshop_left);
                ListView content = (ListView) main.findViewById(R.id.lv_allshop_content);
                // Both lists load after the tab is shown. The content list needs more than one
                // child so that row 1 exists before it is read.
                return left != null && left.getAdapter() != null && left.getAdapter().getCount() == 5
                        && content.getChildCount() > 1;
            }
        }));
        ListView left = (ListView) main.findViewById(R.id.lv_allshop_left);
        ListView content = (ListView) main.findViewById(R.id.lv_allshop_content);
        assertEquals("客厅家具", left.getAdapter().getItem(1));
        // the last row is tall enough to bring the last category to the top, not negative
        assertTrue(content.getAdapter().getView(4, null, content).getLayoutParams().height > 0);
        // Tapping category 1 scrolls the content list to that category's row; settle gives the
        // scroll time to finish.
        left.performItemClick(left.getChildAt(1), 1, 1);
        Host.settle(200);
        // ListView children hold only the visible rows, so adapter position 1 is turned into a
        // child index by subtracting the first visible position. For example, with position 1 at
        // the top it becomes child 0.
        View row = content.getChildAt(1 - content.getFirstVisiblePosition());
        assertTrue(Host.texts(row).contains("沙发"));
        GridView grid = (GridView) row.findViewById(R.id.gv_listitem_allshop_content);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Activity list = Host.awaitNext();
        assertTrue(list instanceof FurnitureCategoriesActivity2);
        // The subtype grid passes the list type on as the type extra.
        assertEquals(1, list.getIntent().getIntExtra("type", 0));
        // first page by sales, most sold first
        assertEquals("[小户型布艺沙发, 简约布艺三人沙发, 真皮功能沙发]", names(list).toString());
    }

    /**
     * Checks the goods list controls. One tap on price keeps the sales order and a second tap
     * reverses it. A style narrows the list to two goods and a search word to one. The brand list
     * on another subtype narrows two goods to one. Twelve added goods page as ten then two. The
     * other list screen, the product list and a bare intent are checked last.
     */
    @Test
    public void goodsListSortsFiltersSearchesAndPages() throws Exception {
        // Subtype 21 of type 2 with list type 1 shows three goods, ordered by sales.
        Activity list = Host.start(goodsList(2, 21, 1));
        assertEquals("[小户型布艺沙发, 简约布艺三人沙发, 真皮功能沙发]", names(list).toString());
        list.findViewById(R.id.relative_price_furniture).performClick();
        assertEquals("[小户型布艺沙发, 简约布艺三人沙发, 真皮功能沙发]", names(list).toString());
        list.findViewById(R.id.relative_price_furniture).performClick();
        assertEquals("[真皮功能沙发, 简约布艺三人沙发, 小户型布艺沙发]", names(list).toString());

        // style 北欧 (the first of the style list), then a word within it
        list.findViewById(R.id.relative_area_furniture).performClick();
        // Tapping the style header fills style_list from a request, so its three rows are polled
        // for.
        final ListView styles = (ListView) list.findViewById(R.id.style_list);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return styles.getAdapter().getCount() == 3;
            }
        }));
        // Position 0 of the style list is the first style.
        styles.performItemClick(null, 0, 0);
        assertEquals("[简约布艺三人沙发, 小户型布艺沙发]", names(list).toString());
        ((EditText) list.findViewById(R.id.edit_search_furniture_toolbar)).setText("小户型");
        // Setting the text alone does not filter; the search runs only when the screen button is
        // tapped.
        list.findViewById(R.id.tv_screen_furniture_toolbar).performClick();
        assertEquals("[小户型布艺沙发]", names(list).toString());

        // 品牌汇 filters by brand
        list = Host.start(goodsList(5, 51, 2));
        // List type 2 shows brands in the same style_list view, and the second brand keeps one of
        // the two goods.
        assertEquals(2, names(list).size());
        final ListView brands = (ListView) list.findViewById(R.id.style_list);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return brands.getAdapter().getCount() == 2;
            }
        }));
        brands.performItemClick(null, 1, 1);
        assertEquals("[木语茶桌]", names(list).toString());

        // twelve goods of this test's own subtype: ten on the first page, two more on a pull up
        for (int k = 1; k <= 12; k++) {
            // Goods k has price 100·k and paidNum k, so by sales the goods with k = 12 comes first
            // and k = 1 last. Ids 8001 to 8012 keep these goods apart from the seeded ones.
            JsonObject g = new JsonObject();
            g.addProperty("id", 8000 + k);
            g.addProperty("name", "测试柜" + k);
            g.addProperty("price", 100.0 * k);
            g.addProperty("paidNum", k);
            g.addProperty("typeid", 3);
            g.addProperty("subtype", 3999);
            backend.list("goods").add(g);
        }
        list = Host.start(goodsList(3, 3999, 1));
        // Ten goods make the first page, so two of the twelve wait for the next page.
        assertEquals(10, names(list).size());
        list.findViewById(R.id.relative_sales_furniture).performClick();
        assertEquals("测试柜12", names(list).get(0));
        // After the pull the adapter holds both pages, 10 + 2 = 12, still by sales, so the goods
        // with paidNum 1 ends up at index 11.
        pullUp((PullToRefreshGridView) list.findViewById(R.id.gv_furniture_categories));
        assertEquals(12, names(list).size());
        assertEquals("测试柜1", names(list).get(11));

        // the other goods list screen (nothing starts it) opens and lists too
        Intent intent = goodsList(2, 21, 1);
        // The same intent is pointed at FurnitureCategoriesActivity, which must also show at least
        // three goods.
        intent.setClass(RuntimeEnvironment.getApplication(), FurnitureCategoriesActivity.class);
        final Activity other = Host.start(intent);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter a = ((GridView) other.findViewById(R.id.gv_furniture_categories)).getAdapter();
                return a != null && a.getCount() >= 3;
            }
        }));
        // there the next page keeps the style: the twelve above are 北欧, two more 新中式
        for (int k = 1; k <= 12; k++) {
            // Goods 8001 to 8012 become style 1 and two new goods, 8013 and 8014, get style 3.
            // Picking style 1 must then page to 12 goods, not 14.
            backend.find("goods", 8000 + k).addProperty("style", 1);
        }
        for (int k = 13; k <= 14; k++) {
            // Gson parses this string leniently, so the unquoted keys are accepted.
            JsonObject g = new Gson().fromJson("{typeid:3,subtype:3999,style:3,price:100,paidNum:1}", JsonObject.class);
            g.addProperty("id", 8000 + k);
            g.addProperty("name", "测试柜" + k);
            backend.list("goods").add(g);
        }
        final Activity styled = Host.start(goodsList(3, 3999, 1).setClass(RuntimeEnvironment.getApplication(), FurnitureCategoriesActivity.class));
        styled.findViewById(R.id.relative_area_furniture).performClick();
        final ListView styleList = (ListView) styled.findViewById(R.id.style_list);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return styleList.getAdapter().getCount() == 3;
            }
        }));
        styleList.performItemClick(null, 0, 0);
        Host.idleRequests();
        final DragGridView grid = (DragGridView) styled.findViewById(R.id.gv_furniture_categories);
        // Each poll scrolls to the last item and reports an idle scroll state, which makes this
        // grid ask for the next page. The count is read from the wrapped adapter because the
        // grid's own adapter wraps it.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                grid.setSelection(grid.getAdapter().getCount() - 1);
                grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount() > 10;
            }
        });
        Host.idleRequests();
        // The subtype has 14 goods, 12 of them style 1. Keeping the style on the second page gives
        // exactly 12.
        assertEquals(12, ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount());
        // without its content it says so and closes
        Activity bare = Host.start(new Intent(RuntimeEnvironment.getApplication(), FurnitureCategoriesActivity.class).putExtra("type", 1));
        // Started with only a type extra and no content, the screen shows a toast and finishes.
        Host.expectToast("参数错误");
        assertTrue(bare.isFinishing());

        // so does the product list (nothing starts it either), with its type popup under the toolbar
        Activity products = Host.start(new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
                .putExtra("typeid", 2).putExtra("typename", "客厅家具"));
        // Opened with a type id and name, the product list loads its goods; the menu item
        // product_type then shows a popup window.
        Host.waitForText(products, "真皮功能沙发");
        products.onOptionsItemSelected(new RoboMenuItem(R.id.product_type));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Logs in, opens goods 2 and waits for both its comments block and its two property rows. It
     * then checks how the comment list reuses rows, that confirming with no choice posts nothing,
     * and that two chosen values plus one extra piece make one cart line with the property code,
     * count, unit price and value names.
     */
    @Test
    public void goodsDetailShowsCommentsAndAddsTheChosenPropertiesToTheCart() throws Exception {
        Host.logIn(Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), MOBILE, "shop888");
        final Activity detail = openDetail(2);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.product_detail2_comment_linear).getVisibility() == View.VISIBLE
                        && ((ListView) detail.findViewById(R.id.goods_property)).getAdapter().getCount() == 2;
            }
        }));
        List<String> texts = Host.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("简约布艺三人沙发") && texts.contains("库存:30"));
        assertTrue(texts.contains("评论(2)") && texts.contains("物流快，安装师傅很专业。"));
        detail.findViewById(R.id.product_detail2_comment_more).performClick();
        // Only the intent is captured here; the comment list is started from it further down.
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(2, comments.getIntExtra("id", 0));
        // the list: a row that showed an avatar, reused for a comment without one, shows none
        JsonObject bare = new Gson().fromJson("{id:9002,aid:2,type:1,parentid:0,mid:0,content:'还没用几天。',"
                + "time:1761000000,face:'',nickname:'阿强'}", JsonObject.class);
        // Adding this comment for goods 2 makes three rows in the comment list. It is removed
        // again at the end of this block so the other tests still see two comments.
        backend.store("comments").add(bare);
        ListView rows = (ListView) Host.start(comments).findViewById(R.id.comment_list_listview);
        Host.waitForRows(rows, 3);
        // The view for position headers + 1 is built first and given a bitmap. It is then handed
        // back as the convert view for position headers, so the reused row must show the other
        // comment's nickname and have its image cleared.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
        ImageView face = (ImageView) row.findViewById(R.id.item_commenter_headpic);
        face.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565)); // its avatar arrived
        assertTrue(Host.texts(rows.getAdapter().getView(rows.getHeaderViewsCount(), row, rows)).contains("阿强"));
        assertNull(face.getDrawable());
        backend.store("comments").remove(bare);

        // add to cart opens the choice; confirming a combination not offered (here nothing chosen) posts nothing
        detail.findViewById(R.id.product_detail2_addto_shopping_cart).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sub_scroll).getVisibility());
        // Confirming with no value chosen gives a toast and leaves this member's cart empty.
        detail.findViewById(R.id.sure).performClick();
        Host.expectToast("参数错误");
        assertTrue(backend.store("cart", member()).isEmpty());

        chooseProperty(detail, 0, 1);  // 浅灰
        chooseProperty(detail, 1, 1);  // 四人位
        // Choosing value 1 of row 0 and value 1 of row 1 shows the unit price of that combination.
        assertEquals("￥3180", ((TextView) detail.findViewById(R.id.single_price)).getText().toString());
        // One tap on add raises the count from 1 to 2, which the cart line must carry as goodsNum.
        detail.findViewById(R.id.add).performClick();
        detail.findViewById(R.id.sure).performClick();
        Host.expectToast("已加入购物车");
        assertTrue(detail.isFinishing());
        List<JsonObject> cart = backend.store("cart", member());
        assertEquals(1, cart.size());
        JsonObject line = cart.get(0);
        assertEquals(2, line.get("goodsid").getAsInt());
        // propertycode is the code the backend lists for the chosen combination, and goodsProperty
        // joins the chosen value names with a space.
        assertEquals("1222", line.get("propertycode").getAsString());
        assertEquals(2, line.get("goodsNum").getAsInt());
        assertEquals(3180.0, line.get("price").getAsDouble(), 0.001);
        assertEquals("浅灰 四人位", line.get("goodsProperty").getAsString());
    }

    /**
     * Buy now hands one ShoppingCartItem to the order screen. Goods 4 has no properties, so it
     * goes on at once with count 1 and the goods price. Goods 2 needs a choice first, and a choice
     * the goods does not offer must hand nothing on.
     */
    @Test
    public void buyNowHandsOneItemToTheOrderScreen() throws Exception {
        Host.logIn(Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), MOBILE, "shop888");
        // goods without properties: straight on, one piece at the goods price
        Activity detail = openDetail(4);
        // A fixed wait for the detail's request, since no widget is polled here.
        Host.settle(500);
        detail.findViewById(R.id.product_detail2_buy_now).performClick();
        ShoppingCartItem item = handedOn(detail);
        assertEquals(4, item.getId());
        assertEquals(1, item.getGoodsNum());
        assertEquals(1299.0, item.getPrice(), 0.001);

        // goods with properties: the chosen ids, in property order, make the code and the price
        JsonArray infos = backend.find("goods", 2).getAsJsonArray("propertyinfo");
        // Removing entry 2 of goods 2's propertyinfo makes one combination unavailable. It is put
        // back in finally so that later tests see the full goods.
        JsonElement gone;
        // The list is edited while holding the backend's monitor, both here and in the restore.
        synchronized (backend) {
            gone = infos.remove(2);  // 浅灰 三人位 is not offered
        }
        try {
            final Activity sofa = openDetail(2);
            assertTrue(Host.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((ListView) sofa.findViewById(R.id.goods_property)).getAdapter().getCount() == 2;
                }
            }));
            sofa.findViewById(R.id.product_detail2_buy_now).performClick();
            // The second row is tapped before the first, so the order of taps differs from
            // property order.
            chooseProperty(sofa, 1, 0);  // 三人位
            chooseProperty(sofa, 0, 0);  // 米白
            sofa.findViewById(R.id.sure).performClick();
            item = handedOn(sofa);
            assertEquals("1121", item.getPropertycode());
            assertEquals("米白 三人位", item.getGoodsProperty());
            assertEquals(2680.0, item.getPrice(), 0.001);

            // then 浅灰 三人位: not offered, so the earlier 米白 三人位 is not handed on in its place
            chooseProperty(sofa, 0, 1);  // 浅灰
            // Only row 0 is changed, which makes a pair whose entry was removed. The confirm must
            // fail instead of reusing the earlier valid choice.
            sofa.findViewById(R.id.sure).performClick();
            Host.expectToast("参数错误");
            // No intent at all is started after the failed confirm; the earlier one was already
            // consumed by handedOn.
            assertNull(shadowOf(sofa).getNextStartedActivity());
        } finally {
            synchronized (backend) {
                infos.add(gone);
            }
        }
    }

    /**
     * Opens the whole-house package from its list and checks the package price with its optional
     * services. It counts rooms, unticks one piece of furniture, picks colour, area and material,
     * and sends the order with an address; the order is stored with status 1 and the computed
     * total. A last check removes the package from the backend after the list showed it and opens
     * the detail anyway.
     */
    @Test
    public void wholeHouseCustomOrderIsPricedAndRecordedAwaitingTheDeposit() throws Exception {
        Host.logIn(Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), MOBILE, "shop888");
        Activity list = Host.start(goodsList(1, 11, 1));
        assertEquals("[全屋定制·三室两厅套餐]", names(list).toString());
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_furniture_categories)).getRefreshableView();
        grid.performItemClick(null, 0, 0);
        final Activity detail = Host.awaitNext();
        assertTrue(detail instanceof ProductDetail3Activity);
        // base price 399 + the three services (0 + 500 + 800), all ticked at first
        final TextView housePrice = (TextView) detail.findViewById(R.id.house_price);
        // 399 + 0 + 500 + 800 = 1699. The text is polled because the price arrives with the
        // detail's request.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "￥1699".equals(housePrice.getText().toString());
            }
        }));
        TextView point = (TextView) ((android.view.ViewGroup) detail.findViewById(R.id.product_detail2_viewpager_pointbox)).getChildAt(0);
        // The first page dot's minimum height must equal dimen_25 in pixels, truncated to an int.
        assertEquals((int) detail.getResources().getDimension(R.dimen.dimen_25), point.getMinHeight());
        GridView services = (GridView) detail.findViewById(R.id.type_scrollview);
        // Service 1 is the 500 one, so unticking it gives 1699 - 500 = 1199.
        View design = services.getAdapter().getView(1, null, services);
        services.performItemClick(design, 1, 1);
        assertEquals("￥1199", housePrice.getText().toString());
        // a redraw keeps the untick (and so the sum)
        View redrawn = services.getAdapter().getView(1, design, services);
        // Passing the old view as the convert view must keep it drawn as unticked, with black
        // text; ticking it again restores 1699.
        assertEquals(android.graphics.Color.BLACK, ((TextView) redrawn.findViewById(R.id.sub_goods)).getCurrentTextColor());
        services.performItemClick(redrawn, 1, 1);
        assertEquals("￥1699", housePrice.getText().toString());

        detail.findViewById(R.id.product_detail2_buy_now).performClick();
        final Activity custom = Host.awaitNext();
        assertTrue(custom instanceof ALLHouseCustomActivity);
        final ListView rooms = (ListView) custom.findViewById(R.id.room_list);
        final GridView colors = (GridView) custom.findViewById(R.id.color_gridview);
        final GridView materials = (GridView) custom.findViewById(R.id.material_listview);
        // The three room rows, four colours and three materials come from requests, so all three
        // adapters are polled.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rooms.getAdapter() != null && rooms.getAdapter().getCount() == 3
                        && colors.getAdapter().getCount() == 4 && materials.getAdapter().getCount() == 3;
            }
        }));
        // no room counted yet
        custom.findViewById(R.id.choose_furniture).performClick();
        Host.expectToast("请选择户型！");
        // Row views are built from the adapter and tapped directly: the first room once and the
        // second room twice. The furniture screen therefore gets three groups.
        View livingRoom = rooms.getAdapter().getView(0, null, rooms);
        livingRoom.findViewById(R.id.add).performClick();
        View bedroom = rooms.getAdapter().getView(1, null, rooms);
        bedroom.findViewById(R.id.add).performClick();
        bedroom.findViewById(R.id.add).performClick();
        // Rebuilt with the old view as the convert view to read the count now held by the adapter,
        // which is 2.
        bedroom = rooms.getAdapter().getView(1, bedroom, rooms);
        assertEquals("2", ((TextView) bedroom.findViewById(R.id.room_num)).getText().toString());
        custom.findViewById(R.id.choose_furniture).performClick();

        // The furniture screen is opened for result. It is started here from the captured intent,
        // and its result intent is later handed back to the custom screen.
        Intent chooseIntent = shadowOf(custom).getNextStartedActivityForResult().intent;
        final Activity choose = Host.start(chooseIntent);
        assertTrue(choose instanceof ChooseFurnitureActivity);
        final ExpandableListView furniture = (ExpandableListView) choose.findViewById(R.id.furniture_listview);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return furniture.getExpandableListAdapter() != null
                        && furniture.getExpandableListAdapter().getGroupCount() == 3;
            }
        }));
        // 客厅, 卧室1, 卧室2: untick 卧室2's 衣柜
        furniture.getExpandableListAdapter().getChildView(2, 1, true, null, furniture)
                .findViewById(R.id.select_iv).performClick();
        // The unticked view above is child 1 of group 2, so that piece's price is left out of the
        // total.
        choose.findViewById(R.id.complete).performClick();
        // Hands the chosen furniture back as RESULT_OK, as if the furniture screen had returned
        // it.
        shadowOf(custom).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());

        // Colour position 1 is the one later stored as the order's color.
        colors.performItemClick(null, 1, 1);
        ((EditText) custom.findViewById(R.id.house_square)).setText("100");
        // Area is 100 square metres. Submitting without a material is refused.
        custom.findViewById(R.id.submit_house).performClick();
        Host.expectToast("请选择材质");
        materials.performItemClick(null, 1, 1);  // 多层实木板, 520 a square metre
        custom.findViewById(R.id.submit_house).performClick();

        Activity submit = Host.awaitNext();
        assertTrue(submit instanceof AllHouseSubmitActivity);
        // 520 x 100 + 客厅 (2680 + 1299 + 899) + 卧室1 (3299 + 2599) + 卧室2 (3299)
        TextView total = (TextView) submit.findViewById(R.id.all_house_submit_total_price);
        assertEquals("66075", total.getText().toString());
        List<String> texts = Host.texts(submit.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("卧室2:双人床"));
        // Commit without an address is refused. The address screen's result is then replayed with
        // an Address built by Gson.
        submit.findViewById(R.id.all_house_submit_commit).performClick();
        Host.expectToast("请选择收货地址");
        submit.findViewById(R.id.all_house_submit_address_linear).performClick();
        Intent addressRequest = shadowOf(submit).getNextStartedActivityForResult().intent;
        Address address = new Gson().fromJson(
                "{\"id\":1,\"consignee\":\"王小二\",\"mobile\":\"" + MOBILE + "\",\"address\":\"江苏省南京市鼓楼区中山路1号\"}",
                Address.class);
        shadowOf(submit).receiveResult(addressRequest, Activity.RESULT_OK, new Intent().putExtra("address", address));
        submit.findViewById(R.id.all_house_submit_commit).performClick();
        // The order is stored even though payment did not finish, and status 1 marks it as waiting
        // for the deposit.
        Host.expectToast("支付未完成，订单待付定金");
        List<JsonObject> orders = backend.store("customorders", member());
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(66075.0, order.get("totalPrice").getAsDouble(), 0.001);
        assertEquals("象牙白", order.get("color").getAsString());
        assertEquals("多层实木板", order.get("materialname").getAsString());
        // subhouse holds one entry per counted room, three in all.
        assertEquals(3, order.getAsJsonArray("subhouse").size());
        assertEquals("王小二", order.get("consignee").getAsString());

        // taken off sale after the list showed it: the detail still opens
        list = Host.start(goodsList(1, 11, 1));
        // The list is loaded before goods 5 is removed, so the tap opens a detail whose request
        // finds no goods, and the detail must stay open. The goods are added back in finally.
        names(list);
        JsonObject wholeHouse = backend.find("goods", 5);
        synchronized (backend) {
            backend.list("goods").remove(wholeHouse);
        }
        try {
            ((PullToRefreshGridView) list.findViewById(R.id.gv_furniture_categories)).getRefreshableView().performItemClick(null, 0, 0);
            Activity gone = Host.awaitNext();
            Host.idleRequests();
            assertFalse(gone.isFinishing());
        } finally {
            synchronized (backend) {
                backend.list("goods").add(wholeHouse);
            }
        }
    }

    // ---- helpers ----

    private int member() {
        // mid of the shared shop member, looked up from the backend on each call.
        return backend.memberByMobile(MOBILE).mid;
    }

    /** The goods list of a subtype as a tap on the categories grid opens it. */
    private static Intent goodsList(int typeid, int subtype, int type) {
        // AllContent is parsed from JSON with id set to the subtype and parentid set to the type
        // id. For example, (2, 21, 1) gives {"id":21,"parentid":2} and list type 1.
        AllContent content = new Gson().fromJson("{\"id\":" + subtype + ",\"parentid\":" + typeid + "}", AllContent.class);
        return new Intent(RuntimeEnvironment.getApplication(), FurnitureCategoriesActivity2.class)
                .putExtra("content", content).putExtra("type", type);
    }

    /** The goods detail of one goods of the sofa or TV-cabinet list, opened by a tap there. */
    private Activity openDetail(int goodsId) throws Exception {
        // Goods 4 is in subtype 22 and any other id in subtype 21. Every grid item with that id is
        // tapped, and the next started screen must be the goods detail.
        Activity list = Host.start(goodsList(2, goodsId == 4 ? 22 : 21, 1));
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_furniture_categories)).getRefreshableView();
        // Waits for the list to load before the grid is read.
        names(list);
        for (int k = 0; k < grid.getAdapter().getCount(); k++) {
            if (((Product) grid.getAdapter().getItem(k)).getId() == goodsId) {
                grid.performItemClick(null, k, k);
            }
        }
        Activity detail = Host.awaitNext();
        assertTrue(detail instanceof ProductDetail2Activity);
        return detail;
    }

    /** The goods names the list shows once its request is answered (its loading dialog closed). */
    private static List<String> names(Activity list) throws Exception {
        final PullToRefreshGridView view = (PullToRefreshGridView) list.findViewById(R.id.gv_furniture_categories);
        // Polls until the latest dialog is closed and the grid has items. The poll result is not
        // checked; the names are read whatever state the poll ended in.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing() && view.getRefreshableView().getAdapter().getCount() > 0;
            }
        });
        ListAdapter adapter = view.getRefreshableView().getAdapter();
        List<String> names = new ArrayList<String>();
        for (int k = 0; k < adapter.getCount(); k++) {
            names.add(((Product) adapter.getItem(k)).getName());
        }
        return names;
    }

    /** Drags the grid up past its end, as a finger asks for the next page. */
    private static void pullUp(PullToRefreshGridView view) throws Exception {
        final GridView grid = view.getRefreshableView();
        // The last item is selected first so the grid is at its end. The pull then starts 10 px
        // above the bottom and moves 600 px up.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        Host.settle(300);
        Host.pull(view, view.getHeight() - 10, -600);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() > 10;
            }
        });
    }

    /** Taps value `value` of property row `row` in the detail's choice panel. */
    private static void chooseProperty(Activity detail, int row, int value) {
        ListView properties = (ListView) detail.findViewById(R.id.goods_property);
        // Uses a fresh row view from the adapter rather than a child on screen, so rows that are
        // off screen can be tapped too.
        View view = properties.getAdapter().getView(row, null, properties);
        GridView values = (GridView) view.findViewById(R.id.property_scrollview);
        values.performItemClick(values.getAdapter().getView(value, null, values), value, value);
    }

    /** The one item the detail handed to SubmitOrderActivity (fromType 2). */
    @SuppressWarnings("unchecked")
    private static ShoppingCartItem handedOn(Activity detail) {
        // Consumes the detail's next started intent, which must go to SubmitOrderActivity with
        // fromType 2 and exactly one item under goods.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("fromType", 0));
        ArrayList<ShoppingCartItem> items = (ArrayList<ShoppingCartItem>) next.getSerializableExtra("goods");
        assertEquals(1, items.size());
        return items.get(0);
    }
}
