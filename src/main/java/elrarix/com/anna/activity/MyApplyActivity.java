/*
 * Shows the signed-in user's applications in a paged, pull-to-refresh list and lets the user
 * cancel one of them. onCreate first makes sure a user is known: it uses the cached UserInfo,
 * tries auto-login if there is none, and if that fails opens LoginActivity with request code 100,
 * whose result either starts init or closes the screen. init builds the progress dialog, the
 * adapter and the list listeners, then loads the first page. getData posts one page request, and
 * its handler keeps currentpage and loadMore up to date, which decide whether the list may ask for
 * the next page. cancelApply is guarded by the operating flag and reloads the list from page 1
 * after a successful cancel.
 */
package elrarix.com.anna.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ApplyAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Apply;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.ApplyRet;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyApplyActivity extends ToolBarActivity {

    private DragListView listView;

    private MyProgressDialog dialog;

    private ApplyAdapter applyAdapter;

    private UserInfo userInfo;

    /**
     * Set to true only after a page loads successfully; the load listener checks it and clears it,
     * so each successful page allows at most one further page request.
     */
    private boolean loadMore = false;

    private static final int PAGE_SIZE = 10;
    /**
     * 1-based page number sent with the next request. It is reset to 1 for INIT and REFRESH and
     * goes up after each successful page, so after the first page loads it becomes 2.
     */
    private int currentpage = 1;

    /**
     * Blocks a second cancel request while one is in flight; the handler's onFinish clears it.
     */
    private boolean operating = false;

    /**
     * Request modes for getData: INIT also shows the progress dialog, REFRESH resets the pull
     * header, and INIT and LOAD_MORE update the list footer.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apply);

        // A user must be known before any request, because every request sends its mid.
        userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean result) {
                    if (result) {
                        userInfo = ((MyApplication) getApplication()).getUserInfo();
                        init();

                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(MyApplyActivity.this, LoginActivity.class);
                        loginIntent.putExtra("callback", LoginActivity.CALLBACK);
                        // Request code 100 is handled in onActivityResult, which runs init on
                        // RESULT_OK and otherwise finishes the activity.
                        startActivityForResult(loginIntent, 100);
                    }
                }
            });
            opt.startAutoLogin(this);

        } else {
            init();
        }


    }

    /**
     * Must run only once userInfo is set, because getData reads it; it also creates the dialog and
     * adapter that the response handlers use.
     */
    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        listView = (DragListView) findViewById(R.id.my_apply_list);
        List<Apply> applies = new ArrayList<>();
        applyAdapter = new ApplyAdapter(this, R.layout.listitem_apply, applies);
        // Each row's operation button passes its apply id, and that id is sent only after the user
        // confirms the dialog; the negative button just closes it.
        applyAdapter.setOnOperationClick(new ApplyAdapter.OnOperationClick() {
            @Override
            public void onClick(final int id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyApplyActivity.this);
                builder.setTitle("取消申请").setMessage("确认取消申请？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelApply(id);
                            }
                        });
                builder.show();
            }
        });
        listView.setAdapter(applyAdapter);
        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter listAdapter) {
                // Clearing loadMore keeps a footer load from starting while the refresh is still
                // pending.
                loadMore = false;
                getData(REFRESH);
            }
        });
        listView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loadMore) {
                    loadMore = false;
                    getData(LOAD_MORE);

                }
            }
        });
        getData(INIT);
    }

    /**
     * Posts a request for one page. The page number is set before the params are built, so INIT
     * and REFRESH always ask for page 1.
     */
    private void getData(final int status) {
        if (status == INIT || status == REFRESH) {
            currentpage = 1;
        }
        String url = "http://api.example/?api/myorderlist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        params.put("type", 1);
        params.put("status", -1);
        params.put("page", currentpage);
        params.put("pagesize", PAGE_SIZE);

        if (status == INIT) {
            dialog.setMsg("加载中...");
            dialog.show();
        }

        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", MyApplyActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                ApplyRet ret = null;
                try {
                    ret = gson.fromJson(s, ApplyRet.class);
                } catch (Exception e) {
                }
                // A parse exception is swallowed and leaves ret null, so malformed JSON is
                // reported the same way as an empty body.
                if (ret == null) {
                    ToastUtil.showToast("数据错误", MyApplyActivity.this);
                } else {
                    if (1 == ret.getRet()) {
                        // Only a first-page load replaces the rows; LOAD_MORE appends, so rows
                        // build up across pages.
                        if (status == INIT || status == REFRESH) {
                            applyAdapter.clear();
                        }
                        applyAdapter.addAll(ret.getData());
                        applyAdapter.notifyDataSetChanged();
                        // The page advances and loadMore is enabled only here, so after a rejected
                        // or failed request the next attempt asks for the same page again.
                        currentpage++;
                        loadMore = true;
                    } else {
                        loadMore = false;
                        ToastUtil.showToast(ret.getMsg(), MyApplyActivity.this);
                    }
                }

            }

            @Override
            public void onFinish() {
                // onFinish runs after either callback, so the dialog and list indicators are reset
                // whatever the outcome; with loadMore false the footer stops offering more.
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


    /**
     * Does nothing while a cancel is in flight; otherwise it shows the dialog and posts the cancel
     * for this apply id.
     */
    private void cancelApply(int applyid) {
        if (!operating) {
            String url = "http://api.example/?api/handleuserapply/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("aid", applyid);
            params.put("status", 4);
            dialog.setMsg("操作中...");
            dialog.show();
            operating = true;
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    dialog.dismiss();
                    ToastUtil.showToast("网络无法连接，请检查网络设置", MyApplyActivity.this);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    Result result = null;
                    try {
                        result = gson.fromJson(s, Result.class);
                    } catch (Exception e) {
                        dialog.dismiss();
                    }
                    if (result == null) {
                        dialog.dismiss();
                        ToastUtil.showToast("数据错误", MyApplyActivity.this);
                    } else if (1 == result.getRet()) {
                        ToastUtil.showToast("操作成功", MyApplyActivity.this);
                        dialog.dismiss();
                        // Reloading with INIT goes back to page 1 and shows the dialog again, so
                        // the list reflects the cancel.
                        getData(INIT);
                    } else {
                        dialog.dismiss();
                        ToastUtil.showToast(result.getMsg(), MyApplyActivity.this);
                    }

                }

                @Override
                public void onFinish() {
                    // Clearing the guard here, rather than in each callback, releases it on
                    // success, failure and parse errors alike.
                    operating = false;
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request (code 100) is handled; RESULT_OK reads the now-stored user and
        // initialises, and anything else closes the screen.
        switch (requestCode) {
            case 100:
                if (RESULT_OK == resultCode) {
                    userInfo = ((MyApplication) getApplication()).getUserInfo();
                    init();
                } else {
                    finish();
                }
                break;
        }
    }
}
