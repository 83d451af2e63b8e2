/*
 * Shows the signed-in user's customization orders as a paged, pull-to-refresh list filtered by a
 * status tab. onCreate first makes sure a UserInfo exists. It tries auto-login, and if that fails
 * it opens LoginActivity for request code 100, which onActivityResult handles; only then does init
 * bind the views and load the first page. Tab clicks and pull gestures all go through getorder,
 * which shares the fields status, currentpage and loading. getorder sends one page request, and
 * its callbacks parse the JSON with Gson into the adapter and reset loading in onFinish.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.CustomOrderAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.CustomDetail;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.CustomDetailRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.MyProgressDialog;
import elrarix.com.anna.widget.pulltorefreshold.PullToRefreshBase;
import elrarix.com.anna.widget.pulltorefreshold.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CustomOrderActivity extends ToolBarActivity implements View.OnClickListener {
    private UserInfo userInfo;
    /**
     * One-based page number sent as the page parameter; it is reset to 1 whenever the list is
     * rebuilt and advanced by one for each pull-up load.
     */
    private int currentpage = 1;
    private int type = 1;
    private TextView allorder, tobepayorder,tobemeasure, tobepaid,inmake,toberated;
    private View view1, view2, view3, view4,view5,view6;
    private MyProgressDialog dialog;
    private PullToRefreshListView listView;
    private CustomOrderAdapter customOrderAdapter;
    /**
     * True while a request is in flight; getorder ignores every call while it is set, and onFinish
     * clears it.
     */
    private boolean loading = false;
    /**
     * Status filter sent with pull-to-refresh requests; it starts at 0, the value the first load
     * in init uses for the all-orders tab, and onClick sets it to a value from 0 through 5.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_order);
        userInfo = ((MyApplication) getApplication()).getUserInfo();
        // Without a cached user, init waits until auto-login reports back, because getorder reads
        // userInfo.getMid().
        if (userInfo == null) {
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean result) {
                    if (result) {
                        userInfo = ((MyApplication) getApplication()).getUserInfo();
                        init();
                    } else {
                        Intent i = new Intent();
                        i.setClass(CustomOrderActivity.this,
                                LoginActivity.class);
                        i.putExtra("callback", LoginActivity.CALLBACK);
                        // Request code 100 is matched in onActivityResult, which runs init on
                        // RESULT_OK and finishes the activity otherwise.
                        startActivityForResult(i, 100);
                    }
                }
            });
            opt.startAutoLogin(this);
        } else {
            init();
        }

    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("订单详情");
        allorder = (TextView) findViewById(R.id.allorder);
        tobepayorder = (TextView) findViewById(R.id.tobepayorder);
        tobemeasure=(TextView) findViewById(R.id.tobemeasure);
        tobepaid = (TextView) findViewById(R.id.tobepaid);
        inmake = (TextView) findViewById(R.id.inmake);
        toberated=(TextView) findViewById(R.id.toberated);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        view5 = findViewById(R.id.view5);
        view6 = findViewById(R.id.view6);
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        listView = (PullToRefreshListView) findViewById(R.id.custom_listview);
        List<CustomDetail> housedetails = new ArrayList<>();
        customOrderAdapter = new CustomOrderAdapter(this, R.layout.listitem_custom, housedetails);
        listView.setAdapter(customOrderAdapter);
        // BOTH enables the header for pull-down refresh and the footer for pull-up loading, which
        // onRefresh tells apart below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The timestamp is computed once here, so every later refresh shows the time init ran
        // rather than the time of that refresh.
        final String lastUpdateTime = DateUtils.formatDateTime(this, System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新");
        listView.getLoadingLayoutProxy(true, false).setPullLabel(
                "下拉刷新");
        listView.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("释放开始刷新");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载");
        listView.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉加载更多");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "释放开始加载");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(true, false)
                        .setLastUpdatedLabel("最后更新时间:" + lastUpdateTime);
                refreshView.getLoadingLayoutProxy(false, true)
                        .setLastUpdatedLabel("最后加载时间:" + lastUpdateTime);
                // A header pull restarts from page 1 and replaces the list (type 1); a footer pull
                // asks for the next page and appends it (type 2). For example, after pages 1 and 2
                // are shown, a footer pull requests page 3.
                if (refreshView.isShownHeader()) {
                    currentpage = 1;
                    getorder(status,1);
                }
                if (refreshView.isShownFooter()) {
                    currentpage = currentpage + 1;
                    getorder(status,2);
                }

            }
        });
        allorder.setOnClickListener(this);
        tobepayorder.setOnClickListener(this);
        tobemeasure.setOnClickListener(this);
        tobepaid.setOnClickListener(this);
        inmake.setOnClickListener(this);
        toberated.setOnClickListener(this);
        // The all-orders indicator is shown to match the status 0 requested below.
        view1.setVisibility(View.VISIBLE);
        getorder(0,1);
    }

    @Override
    public void onClick(View view) {
        // Hiding all six indicator lines first leaves only the clicked tab's line visible once its
        // case shows it.
        clearline();
        switch (view.getId()) {
            case R.id.allorder: {
                view1.setVisibility(View.VISIBLE);
                status=0;
                currentpage=1;
                getorder(status,1);

            }break;
            case R.id.tobepayorder: {
                currentpage=1;
                status=1;
                getorder(status,1);
                view2.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.tobemeasure: {
                currentpage=1;
                status=2;
                view3.setVisibility(View.VISIBLE);
                getorder(status,1);
            }
            break;
            case R.id.tobepaid: {
                currentpage=1;
                status=3;
                view4.setVisibility(View.VISIBLE);
                getorder(status,1);
            }
            break;
            case R.id.inmake: {
                currentpage=1;
                status=4;
                view5.setVisibility(View.VISIBLE);
                getorder(status,1);
            }
            break;
            case R.id.toberated: {
                currentpage=1;
                status=5;
                view6.setVisibility(View.VISIBLE);
                getorder(status,1);
            }
            break;
            default:break;
        }
    }

    /**
     * type 1 clears the adapter before the request and rebuilds the list from the page in
     * currentpage; type 2 keeps the current rows and appends the new page. The status parameter
     * shadows the field, so the caller decides which filter is sent.
     */
    private void getorder(int status,final int type) {
        if (!loading) {
            String url = "http://shop.example/?api/getcustomizationlist/API_KEY_PLACEHOLDER/1";
            RequestParams rp = new RequestParams();
            rp.put("status", status);
            rp.put("page",currentpage);
            // Pages hold 10 rows, and mid identifies the user whose orders are listed.
            rp.put("pagesize",10);
            rp.put("mid", userInfo.getMid());

            loading = true;
            dialog.setMsg("加载中...");
            dialog.show();
            if(type==1)
            {
                // The list is emptied before the response arrives, so a failed refresh leaves it
                // empty.
                customOrderAdapter.clear();
            }
            HttpUtil.get(url, rp, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (type == 2) {
                        // 加载更多失败，页码退回，下次上拉仍取这一页
                        currentpage = currentpage - 1;
                    }
                    ToastUtil.showToast("网络无法连接，请检查网络设置", CustomOrderActivity.this);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // Parse errors are swallowed and leave ret null, so malformed JSON ends in the
                    // data-error toast.
                    CustomDetailRet ret = null;
                    Gson gson = new Gson();
                    try {
                        ret = gson.fromJson(s, CustomDetailRet.class);
                    } catch (Exception e) {

                    }
                    if (ret == null) {
                        ToastUtil.showToast("数据错误", CustomOrderActivity.this);
                    } else {
                        // A missing or empty data array is reported as no more data; the early
                        // return still lets the library call onFinish afterwards.
                        if (ret.getData() == null || ret.getData().size() == 0) {
                            ToastUtil.showToast("没有数据了", CustomOrderActivity.this);
                            return;
                        }
                        // Rows are added only when ret equals 1; any other code leaves the list
                        // unchanged and shows no message.
                        if (ret.getRet() == 1) {
                                customOrderAdapter.addAll(ret.getData());
                                customOrderAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // The handler calls onFinish after both success and failure, so the refresh
                    // spinner, the loading guard and the dialog are reset here.
                    listView.onRefreshComplete();
                    loading = false;
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从登录界面返回：登录成功则初始化，否则关闭
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                userInfo = ((MyApplication) getApplication()).getUserInfo();
                init();
            } else {
                finish();
            }
        }
    }

    /**
     * Hides all six tab underlines; onClick calls it before showing the selected one.
     */
    private void clearline() {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.GONE);
        view5.setVisibility(View.GONE);
        view6.setVisibility(View.GONE);
    }
}
