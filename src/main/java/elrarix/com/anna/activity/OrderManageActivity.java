/*
 * Lists the signed-in user's service orders from a server, filtered by one of three category tabs
 * and one of two status tabs, and loads them page by page. onCreate gets the user from the
 * application object, or by auto-login, or through a login screen, and only then calls init, which
 * wires the views and selects the first category. A category change resets the status tab, and a
 * status change calls getData(INIT). Pull-to-refresh and reaching the list end call getData with
 * REFRESH or LOAD_MORE. The fields type, processType, currentpage, loadMore and operating are
 * shared between these handlers and the asynchronous response callbacks.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ServiceOrderAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.ServiceOrder;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.ServiceOrderRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.DragListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrderManageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Category tab values stored in type; getData maps each to the order type number the server
     * expects.
     */
    private static final int REAL_EXP = 1;
    private static final int RENOVATION = 2;
    private static final int FURNITURE_REPAIR = 3;
    private TextView realExp;
    private TextView renovation;
    private TextView furnitureRepair;

    /**
     * Status tab values stored in processType; getData maps each to the server's status number.
     */
    private static final int PROCESSING = 1;
    private static final int FINISH = 2;
    private TextView tv_processing;
    private TextView tv_finish;
    private View processing_line;
    private View finish_line;

    private DragListView listView;
    private ServiceOrderAdapter adapter;
    private TextView loading;

    /**
     * Modes for getData: INIT hides the list behind a loading text and replaces its contents,
     * REFRESH restarts from page one in place, and LOAD_MORE appends the next page.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    private static final int PAGE_SIZE = 10;
    //记录当前所选项目种类
    private int type = 0;
    /**
     * Starts at 0, matching no status tab, so the first showSecondOption call always counts as a
     * change and triggers a load.
     */
    private int processType = 0;
    //是否还有更多
    private boolean loadMore = false;
    //记录当前加载页
    private int currentpage = 1;
    //记录外部操作，包括顶部按钮操作和处理相关操作，操作完成方可进行另外一个操作
    private boolean operating = false;

    /**
     * Must be non-null before init runs, because getData reads its mid for every request.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // If the application object already holds the user, the list is built at once; otherwise
        // an auto-login is tried first.
        userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean result) {
                    if (result) {
                        // The login listener stores the user in the application object, so it is
                        // read again from there before building the screen.
                        userInfo = ((MyApplication) getApplication()).getUserInfo();
                        init();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(OrderManageActivity.this, LoginActivity.class);
                        intent.putExtra("callback", LoginActivity.CALLBACK);
                        // Request code 100 is handled in onActivityResult: the screen closes
                        // unless login returns RESULT_OK, and otherwise init runs.
                        startActivityForResult(intent, 100);
                    }
                }
            });
            opt.startAutoLogin(OrderManageActivity.this);
        } else {
            init();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = false;
        int id = item.getItemId();
        // The toolbar home arrow closes this screen; other items go to the default handling.
        if (id == android.R.id.home) {
            finish();
            isHandle = true;
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }

    private void init() {
        realExp = (TextView) findViewById(R.id.order_manage_real_exp);
        renovation = (TextView) findViewById(R.id.order_manage_renovation);
        furnitureRepair = (TextView) findViewById(R.id.order_manage_furniture_repair);
        tv_processing = (TextView) findViewById(R.id.order_manage_processing);
        tv_finish = (TextView) findViewById(R.id.order_manage_finish);
        processing_line = findViewById(R.id.order_manage_processing_line);
        finish_line = findViewById(R.id.order_manage_finish_line);
        listView = (DragListView) findViewById(R.id.order_manage_list);
        loading = (TextView) findViewById(R.id.order_manage_loading);

        // The adapter starts empty; getData fills it once the first category is selected.
        List<ServiceOrder> serviceOrders = new ArrayList<>();
        adapter = new ServiceOrderAdapter(this, R.layout.listitem_service_order, serviceOrders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServiceOrder serviceOrder = (ServiceOrder) parent.getAdapter().getItem(position);
                // Only orders with status 1, 2, 3 or 6 open the detail screen; taps on any other
                // status are ignored. Request code 1 makes onActivityResult reload the list when
                // the detail screen returns RESULT_OK.
                if (serviceOrder.getStatus() == 1 || serviceOrder.getStatus() == 2 || serviceOrder.getStatus() == 3 || serviceOrder.getStatus() == 6) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", serviceOrder);
                    intent.putExtras(bundle);
                    intent.setClass(OrderManageActivity.this, OrderDetailActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // loadMore is cleared before the request and set back to true only when a page
                // arrives successfully, so no load-more can start while a refresh is pending.
                loadMore = false;
                getData(REFRESH);
            }
        });
        listView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Clearing the flag before the request means repeated end-of-list events during
                // one pending request start only a single page load.
                if (loadMore) {
                    loadMore = false;
                    getData(LOAD_MORE);
                }
            }
        });
        realExp.setOnClickListener(this);
        renovation.setOnClickListener(this);
        furnitureRepair.setOnClickListener(this);
        tv_processing.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

        // type starts at 0, so selecting REAL_EXP always counts as a change and leads to the first
        // INIT load.
        showOption(REAL_EXP);
    }

    private void getData(final int status) {
        // LOAD_MORE keeps currentpage, which onSuccess advances after each good page. For example,
        // INIT requests page 1 and leaves currentpage at 2, and the next LOAD_MORE then asks for
        // page 2.
        if (status == INIT || status == REFRESH) {
            currentpage = 1;
        }
        final String url = "http://shop.example/?api/myorderlist/API_KEY_PLACEHOLDER/1";
        RequestParams params = new RequestParams();

        params.put("mid", userInfo.getMid());
        int orderType;
        // For example, RENOVATION sends type 3, and FURNITURE_REPAIR or an unset type falls
        // through to 2.
        if (type == REAL_EXP) {
            orderType = 4;
        } else if (type == RENOVATION) {
            orderType = 3;
        } else {
            orderType = 2;
        }
        params.put("type", orderType);
        int orderStatus;
        // PROCESSING sends status -2; FINISH, or any other value, sends -3.
        if (processType == PROCESSING) {
            orderStatus = -2;
        } else {
            orderStatus = -3;
        }
        params.put("status", orderStatus);
        params.put("page", currentpage);
        params.put("pagesize", PAGE_SIZE);
        // Set before the request and cleared in onFinish. While it is true, showOption and
        // showSecondOption ignore taps, so the filters cannot change under a pending response.
        operating = true;
        // Only INIT swaps the list for the loading text; REFRESH and LOAD_MORE keep the list
        // visible and report through toasts.
        if (status == INIT) {
            listView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            loading.setText("加载中...");
        }
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // With INIT the list is hidden, so the error goes into the loading text. For
                // REFRESH and LOAD_MORE, loadMore was already cleared by the listener and stays
                // false after a failure.
                if (status == INIT) {
                    loading.setText("网络无法连接，请检查网络设置");
                } else {
                    ToastUtil.showToast("网络无法连接，请检查网络设置", OrderManageActivity.this);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                ServiceOrderRet serviceOrderRet = null;
                // Any parse exception is swallowed and leaves the result null, which the next
                // branch reports as a data error.
                try {
                    serviceOrderRet = gson.fromJson(responseString, ServiceOrderRet.class);
                } catch (Exception e) {

                }
                if (serviceOrderRet == null) {
                    if (status == INIT) {
                        loading.setText("数据错误");
                    } else {
                        ToastUtil.showToast("数据错误", OrderManageActivity.this);
                    }
                } else {
                    // A ret of 1 marks success. The page is appended after the INIT or REFRESH
                    // clear, and the page counter advances.
                    if (serviceOrderRet.getRet() == 1) {
                        if (status == INIT) {
                            listView.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                        }
                        if (status == INIT || status == REFRESH) {
                            adapter.clear();
                        }
                        adapter.addAll(serviceOrderRet.getData());
                        adapter.notifyDataSetChanged();
                        currentpage++;
                        // Set after every successful page, whatever its size, so the next
                        // end-of-list event requests another page.
                        loadMore = true;
                    } else {
                        // A non-1 ret stops further page loads. With INIT the server message
                        // replaces the loading text and the list stays hidden. With REFRESH the
                        // old rows are removed. With LOAD_MORE the rows already shown are kept.
                        loadMore = false;
                        if (status == INIT) {
                            loading.setText(serviceOrderRet.getMsg());
                        } else {
                            if (status == REFRESH) {
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                            ToastUtil.showToast(serviceOrderRet.getMsg(), OrderManageActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so operating is always released.
                // The final loadMore goes to the list through resetHeadview after a refresh, and
                // through setLoadMore otherwise.
                operating = false;
                if (status == INIT) {
                    listView.setLoadMore(loadMore);
                } else if (status == REFRESH) {
                    listView.resetHeadview(loadMore);
                } else {
                    listView.setLoadMore(loadMore);
                }
            }
        });
    }

    /**
     * Does nothing while a request is pending or when the tab is already selected. Otherwise it
     * restyles the tabs and resets processType to 0, so the following showSecondOption(PROCESSING)
     * sees a change and reloads from page one.
     */
    private void showOption(int type) {
        if (!operating) {
            if (this.type != type) {
                this.type = type;
                clearOptions();
                switch (type) {
                    case REAL_EXP:
                        realExp.setTextColor(0xffe9201f);
                        realExp.setBackgroundResource(R.drawable.linear_options_left_select);
                        break;
                    case RENOVATION:
                        renovation.setTextColor(0xffe9201f);
                        renovation.setBackgroundColor(Color.WHITE);
                        break;
                    case FURNITURE_REPAIR:
                        furnitureRepair.setTextColor(0xffe9201f);
                        furnitureRepair.setBackgroundResource(R.drawable.linear_options_right_select);
                        break;
                }
                processType = 0;
                showSecondOption(PROCESSING);
            }
        }
    }

    /**
     * Returns all three category tabs to the unselected look; the middle tab uses plain colours
     * where the outer tabs use left and right drawables.
     */
    private void clearOptions() {
        realExp.setTextColor(Color.WHITE);
        realExp.setBackgroundResource(R.drawable.linear_options_left);
        renovation.setTextColor(Color.WHITE);
        renovation.setBackgroundColor(0xffe9201f);
        furnitureRepair.setTextColor(Color.WHITE);
        furnitureRepair.setBackgroundResource(R.drawable.linear_options_right);
    }

    /**
     * Uses the same guards as showOption: a pending request or the same tab makes the call a
     * no-op. Any effective change ends in getData(INIT), so each filter combination always loads
     * from page one.
     */
    private void showSecondOption(int processType) {
        if (!operating) {
            if (this.processType != processType) {
                this.processType = processType;
                clearSecondOptions();
                switch (processType) {
                    case PROCESSING:
                        tv_processing.setTextColor(0xffe9201f);
                        processing_line.setBackgroundColor(0xffe9201f);
                        break;
                    case FINISH:
                        tv_finish.setTextColor(0xffe9201f);
                        finish_line.setBackgroundColor(0xffe9201f);
                        break;
                }
                getData(INIT);
            }
        }
    }

    /**
     * Greys both status labels and hides both underlines by painting them white, before the
     * selected one is highlighted.
     */
    private void clearSecondOptions() {
        tv_processing.setTextColor(0xff757575);
        tv_finish.setTextColor(0xff757575);
        processing_line.setBackgroundColor(Color.WHITE);
        finish_line.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any view without a listed id fall through and are ignored.
        switch (v.getId()) {
            case R.id.order_manage_real_exp:
                showOption(REAL_EXP);
                break;
            case R.id.order_manage_renovation:
                showOption(RENOVATION);
                break;
            case R.id.order_manage_furniture_repair:
                showOption(FURNITURE_REPAIR);
                break;
            case R.id.order_manage_processing:
                showSecondOption(PROCESSING);
                break;
            case R.id.order_manage_finish:
                showSecondOption(FINISH);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from the order detail screen and code 100 from the login screen.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Reloads page one with the current tabs, so changes made on the detail screen
                    // show up. This call does not check operating.
                    getData(INIT);
                }
                break;
            case 100:
                if (resultCode != RESULT_OK) {//登陆失败，结束
                    finish();
                } else {
                    // A successful login has stored the user in the application object, so init
                    // can now build the list.
                    userInfo = ((MyApplication) getApplication()).getUserInfo();
                    init();
                }
                break;
        }
    }
}
