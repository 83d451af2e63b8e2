/*
 * Shows a paged, pull-to-refresh list of the member's clients and lets the member accept a pending
 * application from that list. onCreate first makes sure a logged-in UserInfo exists, trying
 * auto-login and then a login screen, and only then calls init, because both getData and
 * confirmApply read userInfo.getMid(). init wires the adapter and the DragListView listeners.
 * getData then posts a page request whose callbacks fill the adapter and update currentpage and
 * loadMore, the shared state that gates the next load-more. Accepting an application goes through
 * confirmApply and, on success, reloads the list from page one.
 */
package elrarix.com.anna.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ClientAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.People;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.PeopleRet;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ClientManageActivity extends ToolBarActivity {
    /**
     * INIT, REFRESH and LOAD_MORE are the status codes passed to getData; they decide whether the
     * page resets to 1, whether the progress dialog is shown, and how onFinish restores the list
     * header or footer.
     */
    private final static int INIT=1;
    private final static int REFRESH=2;
    private final static int LOAD_MORE=3;
    private final static int PAGE_SIZE=10;
    private DragListView listView;
    private ClientAdapter adapter;
    /**
     * True only after a page came back with at least one row; onLoad sets it false before
     * requesting, so a second scroll to the bottom while a request is in flight sends no duplicate
     * request.
     */
    private boolean loadMore=false;
    /**
     * 1-based page number sent with the next request; it resets to 1 for INIT and REFRESH and
     * grows only after a non-empty page, e.g. after INIT returns 10 rows it becomes 2 and the next
     * LOAD_MORE asks for page 2.
     */
    private int currentpage=1;
    /**
     * Lets only one accept request run at a time; onFinish clears it whether the request succeeded
     * or failed.
     */
    private boolean operating=false;
    private MyProgressDialog dialog;
    private UserInfo userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_manage);
        userInfo = ((MyApplication) getApplication()).getUserInfo();
        // With no cached user, auto-login runs first and init waits, since every request sends the
        // member's mid.
        if (userInfo == null) {
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean result) {
                    if (result) {
                        userInfo = ((MyApplication) getApplication()).getUserInfo();
                        init();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(ClientManageActivity.this, LoginActivity.class);
                        intent.putExtra("callback", LoginActivity.CALLBACK);
                        // Request code 100 is matched in onActivityResult, which either continues
                        // to init or closes this screen.
                        startActivityForResult(intent, 100);
                    }
                }
            });
            opt.startAutoLogin(this);
        } else {
            init();
        }
    }

    private void init(){

        // The dialog must exist before getData(INIT), which shows it.
        dialog= MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        listView=(DragListView)findViewById(R.id.client_manage_list);
        List<People> mList=new ArrayList<People>();
        adapter = new ClientAdapter(this,R.layout.listitem_client,mList);
        // The adapter reports only the application id; a confirmation dialog stands between the
        // tap and the request.
        adapter.setOnConfirmClick(new ClientAdapter.OnConfirmClick() {
            @Override
            public void onClick(final int applyId) {
                AlertDialog.Builder builder=new AlertDialog.Builder(ClientManageActivity.this);
                builder.setTitle("接受申请")
                        .setMessage("确认接受申请？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmApply(applyId);
                    }
                });
                builder.show();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // Clearing loadMore during a refresh keeps a load-more from requesting a page
                // while currentpage is being reset.
                loadMore=false;
                getData(REFRESH);
            }
        });
        listView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if(loadMore) {
                    loadMore = false;
                    getData(LOAD_MORE);
                }
            }
        });
        getData(INIT);

    }
    private void getData(int status){

        String url="http://api.example/?api/getcustomer/YOUR_API_KEY/1";

        // Only INIT and REFRESH restart at page 1; LOAD_MORE keeps the page advanced by the
        // previous success.
        if(status==INIT||status==REFRESH){

            currentpage=1;

        }
        RequestParams params=new RequestParams();
        params.put("mid",userInfo.getMid());
        params.put("page",currentpage);
        params.put("pagesize",PAGE_SIZE);
        if(status==INIT){
            dialog.setMsg("加载中...");
            dialog.show();
        }
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置",ClientManageActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson=new Gson();
                PeopleRet ret=null;
                // Parse errors are swallowed so that ret stays null and the data-error toast below
                // is shown.
                try{
                    ret=gson.fromJson(s, PeopleRet.class);
                }catch (Exception e){

                }
                if(ret==null)
                    ToastUtil.showToast("数据错误",ClientManageActivity.this);
                else{
                    if(ret.getRet()==1){
                        // An empty page ends paging, and for INIT or REFRESH it also empties the
                        // list, so a refresh that returns nothing shows an empty list rather than
                        // stale rows.
                        if(ret.getData()==null||ret.getData().size()==0){
                            loadMore=false;
                            if(status==INIT||status==REFRESH) {
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                            ToastUtil.showToast("没有数据了",ClientManageActivity.this);
                        }else {
                            // Only the first page replaces the rows; LOAD_MORE appends to what is
                            // already shown.
                            if(status==INIT||status==REFRESH) {
                                adapter.clear();
                            }
                            adapter.addAll(ret.getData());
                            adapter.notifyDataSetChanged();
                            currentpage++;
                            loadMore=true;
                        }
                    }else {
                        loadMore=false;
                        ToastUtil.showToast(ret.getMsg(),ClientManageActivity.this);
                    }
                }
            }

            @Override
            public void onFinish() {
                if(status==INIT) {
                    dialog.dismiss();
                    listView.setLoadMore(loadMore);
                } else if(status==REFRESH) {
                    listView.resetHeadview(loadMore);
                }else{
                    listView.setLoadMore(loadMore);
                }
            }
        });
    }
    private void confirmApply(int applyId){
        // Taps while an accept request is in flight are ignored.
        if(!operating){
            final String url="http://api.example/?api/confirmorder/YOUR_API_KEY/1";
            RequestParams params=new RequestParams();
            params.put("mid",userInfo.getMid());
            params.put("oid",applyId);
            dialog.setMsg("操作中...");
            dialog.show();
            operating=true;
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    dialog.dismiss();
                    ToastUtil.showToast("网络无法连接，请检查网络设置",ClientManageActivity.this);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson=new Gson();
                    Result ret=null;
                    try{
                        ret=gson.fromJson(s,Result.class);
                    }catch (Exception e){
                        dialog.dismiss();
                    }
                    if(ret==null){
                        dialog.dismiss();
                        ToastUtil.showToast("数据错误",ClientManageActivity.this);
                    }else{
                        if(ret.getRet()==1){

                            ToastUtil.showToast("操作成功",ClientManageActivity.this);
                            dialog.dismiss();
                            // After a successful accept the list reloads from page 1 so the
                            // entry's new state is shown; this shows the loading dialog again.
                            getData(INIT);
                        }else {
                            dialog.dismiss();
                            ToastUtil.showToast(ret.getMsg(),ClientManageActivity.this);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    operating=false;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // result of the login screen started when auto login failed
            case 100:
                if (resultCode == RESULT_OK) {
                    userInfo = ((MyApplication) getApplication()).getUserInfo();
                    init();
                } else {
                    // Without a logged-in user this screen cannot load anything, so it closes.
                    finish();
                }
                break;
        }
    }
}
