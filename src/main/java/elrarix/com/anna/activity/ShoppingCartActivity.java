/*
 * Shows the logged-in user's shopping cart as a paged list, with pull-to-refresh, load-more,
 * long-press deletion and checkout of the checked items. Startup first makes sure a user exists:
 * it tries auto-login, or opens the login screen and waits for its result, and only then builds
 * the views through initView, which ends by requesting the first page. getData posts a page
 * request and merges the reply into the adapter. The currentpage and loadMore fields carry paging
 * state between requests, and onFinish tells the list whether another page can be fetched. Each
 * path that changes the adapter's contents recomputes the total price label from the adapter, and
 * a successful delete reloads from page one.
 */
package elrarix.com.anna.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ShoppingCartItemAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.ShoppingCartItem;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.bean.ret.ShoppingCartItemRet;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShoppingCartActivity extends ToolBarActivity {

    /**
     * Request modes passed to getData. INIT shows the progress dialog and restarts at page one.
     * REFRESH also restarts at page one but comes from the pull-down header. LOAD_MORE appends the
     * next page.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    /**
     * Items requested per page, sent as pagesize with each list request.
     */
    private static final int PAGE_SIZE = 10;

    // 是否还有更多
    private boolean loadMore = false;
    // 当前页面
    private int currentpage = 1;

    /**
     * Created in initView, so it stays null until a user is available; it is shown only for INIT
     * loads.
     */
    private MyProgressDialog dialog;
    private TextView tv_title;
    private TextView tv_totalPrice;
    /**
     * Custom list that supplies the pull-to-refresh and load-more callbacks. getData's onFinish
     * must report back to it so it can leave its loading state.
     */
    private DragListView listView;
    /**
     * Holds the loaded cart items and computes the selected total. It stays null until initView
     * runs, which onRestart relies on.
     */
    private ShoppingCartItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        init();
    }

    /**
     * Needs a logged-in user before any view wiring, since getData reads the user's mid. With no
     * user, auto-login is tried; if that fails, the login screen is started with request code 100,
     * which onActivityResult handles.
     */
    private void init() {
        UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean logined) {
                    if (!logined) {
                        // 登录失败，那就跳转到登录界面
                        Intent intent = new Intent();
                        intent.setClass(ShoppingCartActivity.this, LoginActivity.class);
                        intent.putExtra("callback", LoginActivity.CALLBACK);
                        startActivityForResult(intent, 100);
                    } else {
                        // 登录成功，刷新数据
                        initView();
                    }
                }
            });
            opt.startAutoLogin(this);
        } else {
            initView();
        }
    }

    /**
     * Looks up the views, attaches every listener and then loads the first page. It can run from
     * onCreate, from the auto-login callback or from onActivityResult, and always after onCreate
     * has set the layout.
     */
    private void initView() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        listView = (DragListView) findViewById(R.id.shopping_cart_list);

        tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        tv_title.setText("购物车");

        LinearLayout linear_selectAll = (LinearLayout) findViewById(R.id.shopping_cart_select_all);

        tv_totalPrice = (TextView) findViewById(R.id.shopping_cart_total_price);
        TextView tv_settlement = (TextView) findViewById(R.id.shopping_cart_settlement);

        // The adapter starts empty; getData fills it.
        List<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();
        adapter = new ShoppingCartItemAdapter(this, R.layout.listitem_shoppingcart, items);
        adapter.setOnGoodsNumChange(new ShoppingCartItemAdapter.OnGoodsNumChange() {
            @Override
            public void onChange() {
                // 商品数量有变化，重新计算总价
                double totalPrice = adapter.getTotalPrice();
                tv_totalPrice.setText(DoubleTrans.trans(totalPrice) + "元");
            }
        });
        linear_selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setItemSelected reports whether the select-all change took effect, and the total
                // is refreshed only in that case.
                if (adapter.setItemSelected()) {
                    // 选择全部成功，重新计算总价
                    double totalPrice = adapter.getTotalPrice();
                    tv_totalPrice.setText(DoubleTrans.trans(totalPrice) + "元");
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // Clearing loadMore first stops a load-more from starting while the refresh is in
                // flight; the refresh's reply sets it again.
                loadMore = false;
                getData(REFRESH);
            }
        });
        listView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // loadMore works as a one-shot gate. It is cleared before the request so repeated
                // end-of-list callbacks cannot start a second page fetch, and only a non-empty
                // page sets it back to true.
                if (loadMore) {
                    loadMore = false;
                    getData(LOAD_MORE);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's id and property code are captured here for the delete request sent if
                // the user confirms.
                final ShoppingCartItem cartItem = (ShoppingCartItem) parent.getAdapter().getItem(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this);
                builder.setMessage("是否删除商品？");
                builder.setTitle("提示");
                // Not cancelable, so the dialog closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the cart entry id as text together with its property code. The
                        // list reloads only after the server confirms the delete.
                        deletecart(String.valueOf(cartItem.getId()), cartItem.getPropertycode());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                builder.show();
                return true;
            }
        });
        tv_settlement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 结算
                int size = adapter.getCount();
                // An empty cart and an empty selection each get their own message before checkout
                // can proceed.
                if (size == 0) {
                    ToastUtil.showToast("购物车暂无商品，请先去选择商品吧", ShoppingCartActivity.this);
                } else {
                    // 这里要接收到勾选的商品
                    ArrayList<ShoppingCartItem> list = adapter.getSelectItem();
                    if (list.size() == 0) {
                        ToastUtil.showToast("请勾选要结算的商品", ShoppingCartActivity.this);
                    } else {
                        Intent intent = new Intent();

                        Bundle bundle = new Bundle();
                        // The selected items travel as one serializable list under "goods", and
                        // fromType 2 goes to the order screen along with them.
                        bundle.putSerializable("goods", list);
                        bundle.putInt("fromType", 2);
                        intent.putExtras(bundle);

                        intent.setClass(ShoppingCartActivity.this, SubmitOrderActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // 获取数据
        getData(INIT);
    }

    /**
     * Requests one page of cart items and merges it into the adapter according to status. INIT and
     * REFRESH restart at page one and replace the list, while LOAD_MORE appends using the current
     * page. For example, after INIT loads a non-empty page 1, currentpage becomes 2 and loadMore
     * becomes true, so the next load-more asks for page 2. Without a user it closes the screen
     * instead.
     */
    private void getData(final int status) {
        UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            ToastUtil.showToast("请先登录", this);
            finish();
        } else {
            // Resetting here means a refresh after several load-mores asks for page 1 again
            // instead of continuing from the last page.
            if (status == INIT || status == REFRESH) {
                currentpage = 1;
            }
            String url = "http://api.shop.example/?api/getshopcartlist/API_TOKEN/1";

            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("page", currentpage);
            params.put("pagesize", PAGE_SIZE);
            // Only the initial load blocks with the dialog; the other modes show progress inside
            // the list itself.
            if (status == INIT) {
                dialog.setMsg("加载中...");
                dialog.show();
            }
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure clears loadMore so the list stops offering further pages; onFinish
                    // still runs afterwards.
                    loadMore = false;
                    ToastUtil.showToast("网络无法连接，请检查网络设置", ShoppingCartActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    ShoppingCartItemRet ret = null;
                    // Parse errors are swallowed and leave ret null, which is reported below as a
                    // data error.
                    try {
                        ret = gson.fromJson(responseString, ShoppingCartItemRet.class);
                    } catch (Exception e) {
                    }
                    if (ret == null) {
                        loadMore = false;
                        ToastUtil.showToast("数据错误", ShoppingCartActivity.this);
                    } else {
                        // A ret of 1 counts as success; any other value shows the server's
                        // message.
                        if (ret.getRet() == 1) {
                            // An empty page ends paging. For INIT or REFRESH the cart is empty, so
                            // the list is cleared. For LOAD_MORE the existing items stay and only
                            // a "no more data" message is shown.
                            if (ret.getData() == null || ret.getData().size() == 0) {
                                loadMore = false;
                                if (status == INIT || status == REFRESH) {
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                    ToastUtil.showToast("暂无数据", ShoppingCartActivity.this);
                                    // 重新计算总价
                                    double totalPrice = adapter.getTotalPrice();
                                    tv_totalPrice.setText(DoubleTrans.trans(totalPrice) + "元");
                                } else {
                                    // 重新计算总价
                                    double totalPrice = adapter.getTotalPrice();
                                    tv_totalPrice.setText(DoubleTrans.trans(totalPrice) + "元");
                                    ToastUtil.showToast("没有数据了", ShoppingCartActivity.this);
                                }
                            } else {
                                // 有数据
                                if (status == INIT || status == REFRESH) {
                                    // 刷新
                                    adapter.clear();
                                }
                                // 解析数据
                                List<ShoppingCartItem> list = ret.getData();
                                // For each item with a non-blank property code, the matching entry
                                // in its property info replaces the item's price and property
                                // title. For example, code "A" matching the second entry takes
                                // that entry's price. With no match, the item keeps the price it
                                // arrived with.
                                for (int i = 0; i < list.size(); i++) {
                                    ShoppingCartItem item = list.get(i);

                                    String code = item.getPropertycode().trim();


                                    if (!code.trim().equals("") && !code.trim().equals(null)) {
                                        for (int j = 0; j < item.getPropertyinfo().size(); j++) {
                                            // The loop does not stop at a match, so if several
                                            // entries share the code, the last one wins.
                                            if (code.equals(item.getPropertyinfo().get(j).getCode())) {
                                                item.setPrice(Double.valueOf(item.getPropertyinfo().get(j).getPrice()));
                                                item.setGoodsProperty(item.getPropertyinfo().get(j).getTitle());
                                            }
                                        }
                                    }


                                }

                                adapter.addAll(list);
                                adapter.notifyDataSetChanged();
                                // The page advances only after a non-empty page. loadMore is set
                                // even for a short page (say 3 items of 10), so one more request
                                // is allowed; it then comes back empty and stops paging.
                                currentpage++;
                                loadMore = true;
                                // 重新计算总价
                                double totalPrice = adapter.getTotalPrice();
                                tv_totalPrice.setText(DoubleTrans.trans(totalPrice) + "元");
                            }
                        } else {
                            // A non-success reply still refreshes the total from whatever items
                            // the adapter already holds.
                            loadMore = false;
                            // 重新计算总价
                            double totalPrice = adapter.getTotalPrice();
                            tv_totalPrice.setText(DoubleTrans.trans(totalPrice) + "元");
                            ToastUtil.showToast(ret.getMsg(), ShoppingCartActivity.this);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after either callback, so this is where the list's loading state is
                    // closed. INIT dismisses the dialog, REFRESH resets the pull-down header and
                    // LOAD_MORE reports to the footer; each passes loadMore so the list knows
                    // whether to offer another page.
                    if (status == INIT) {
                        dialog.dismiss();
                        listView.setLoadMore(loadMore);
                    } else if (status == REFRESH) {
                        listView.resetHeadview(loadMore);
                    } else {
                        listView.setLoadMore(loadMore);
                    }
                }
            });
        }
    }

    /**
     * Asks the server to remove one cart entry for the current user. On success the whole list is
     * reloaded from page one with the progress dialog, instead of the row being removed locally.
     */
    private void deletecart(String id, String code) {
        UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            ToastUtil.showToast("请先登录", this);
            finish();
        } else {

            String url = "http://api.shop.example/?api/delectshopcart/API_TOKEN/1";
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("shopcartid", id);
            params.put("propertycode", code);
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.showToast("网络无法连接，请检查网络设置", ShoppingCartActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    Result ret = null;
                    try {
                        ret = gson.fromJson(responseString, Result.class);
                    } catch (Exception e) {
                    }
                    if (ret == null) {
                        ToastUtil.showToast("数据错误", ShoppingCartActivity.this);
                    } else if (ret.getRet() == 1) {
                        ToastUtil.showToast("删除成功", ShoppingCartActivity.this);

                        // Reloading with INIT replaces the list and recomputes the total from the
                        // fresh data.
                        getData(INIT);

                    } else {
                        // 删除失败
                        ToastUtil.showToast(ret.getMsg(), ShoppingCartActivity.this);
                    }


                }
            });
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // 从其他界面回来（如提交订单后）重新加载；登录完成前界面还未建立
        if (adapter != null) {
            // INIT is used so this reload shows the progress dialog and replaces the list from
            // page one.
            getData(INIT);
        }

    }

    /**
     * Handles only request code 100 from the login screen started in init. RESULT_OK builds the
     * views; any other result, including backing out, closes the cart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // 从登录页面返回来了
            if (resultCode == RESULT_OK) {
                initView();
            } else {
                ToastUtil.showToast("请先登录", this);
                finish();
            }
        }
    }
}
