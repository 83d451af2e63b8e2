/*
 * Shows the signed-in user's saved delivery addresses as a paged, pull-to-refresh list and lets
 * the user add, edit or pick one. onCreate first makes sure a user is available, from the
 * application, by auto-login or through the login screen, and only then runs init. init wires the
 * toolbar button, adapter and list listeners, then calls getAddress for the first page. getAddress
 * posts the user id and page number, and its response handler updates the adapter and the shared
 * currentpage and loadMore fields, then tells the list whether more pages may follow. Results from
 * the detail screen trigger a full reload, and in pick mode a tapped address is returned to the
 * caller.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.AddressAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Address;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.AddressRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用来展示已填写的地址列表
 */
public class AddressActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Value of the "type" extra that puts the screen in pick mode, where a tapped address is
     * returned to the caller instead of being opened for editing.
     */
    public static final int AS_OPTION = 1;
    /**
     * Load modes passed to getAddress: INIT and REFRESH restart at page 1 and replace the list
     * contents, LOAD_MORE appends the next page, and only INIT shows the progress dialog.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    private static final int PAGE_SIZE = 10;
    /**
     * True only after a non-empty page arrived. The load listener checks it so at most one
     * next-page request follows each successful response, and onFinish passes it to the list to
     * show or hide further loading.
     */
    private boolean loadMore = false;
    /**
     * Next page to request, counting from 1. Each non-empty page advances it, e.g. INIT fills page
     * 1 and sets it to 2, so the next LOAD_MORE asks for page 2.
     */
    private int currentpage = 1;
    /**
     * Read from the intent in init; any value other than AS_OPTION, including the default 0, opens
     * the editor on tap.
     */
    private int type = 0;//选择/编辑

    private UserInfo userInfo;
    private DragListView listView;
    private AddressAdapter adapter;
    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // init and getAddress need the user's mid, so init runs only once a user is known;
        // otherwise auto-login is tried first.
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
                        loginIntent.setClass(AddressActivity.this, LoginActivity.class);
                        loginIntent.putExtra("callback", LoginActivity.CALLBACK);
                        // Request code 100 is handled in onActivityResult: a successful login
                        // re-runs init, and anything else closes this screen.
                        startActivityForResult(loginIntent, 100);
                    }
                }
            });
            opt.startAutoLogin(this);
        } else {
            init();
        }
    }

    private void init() {
        TextView tv_add = (TextView) findViewById(R.id.tv_right_toolbar);
        tv_add.setVisibility(View.VISIBLE);
        tv_add.setText("添加");
        tv_add.setOnClickListener(this);

        type = getIntent().getIntExtra("type", 0);

        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        listView = (DragListView) this.findViewById(R.id.address_list);
        List<Address> addressList = new ArrayList<>();
        adapter = new AddressAdapter(this, R.layout.listitem_address, addressList);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // A refresh reloads from page 1, so any pending permission to load more is dropped
                // until the response sets it again.
                loadMore = false;
                getAddress(REFRESH);
            }
        });

        listView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loadMore) {
                    // Cleared before the request so repeated load callbacks while it is in flight
                    // do not fetch the same page twice.
                    loadMore = false;
                    getAddress(LOAD_MORE);
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the adapter the list view reports rather than the adapter
                // field, so the position is resolved by that adapter.
                Address address = (Address) (parent.getAdapter().getItem(position));
                if (type == AS_OPTION) {
                    //选择地址模式
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", address);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    //进入编辑界面
                    Intent intent = new Intent();
                    intent.putExtra("type", AddressDetailActivity.MOD);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", address);
                    intent.putExtras(bundle);
                    intent.setClass(AddressActivity.this, AddressDetailActivity.class);
                    // Edits use the same request code as adds, so onActivityResult reloads the
                    // list after either one.
                    startActivityForResult(intent, AddressDetailActivity.ADD);
                }
            }
        });
        // First page load; it runs after the listeners are set so its result can update the list
        // footer.
        getAddress(INIT);
    }

    private void getAddress(int status) {

        // Resetting to page 1 before the request is built is what makes INIT and REFRESH replace
        // the list rather than extend it.
        if (status == INIT || status == REFRESH) {
            currentpage = 1;
        }
        String url = "https://api.shop.example/?api/myaddresses/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        params.put("page", currentpage);
        params.put("pagesize", PAGE_SIZE);

        // Only the first load blocks with a dialog; refresh and load-more rely on the list's own
        // header and footer.
        if (status == INIT) {
            dialog.setMsg("加载中...");
            dialog.show();
        }
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request stops paging until the next refresh or reload.
                loadMore = false;
                ToastUtil.showToast("网络无法连接，请检查网络设置", AddressActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                AddressRet ret = null;
                try {
                    // Malformed JSON is swallowed here and leaves ret null, which is reported as a
                    // data error below.
                    ret = gson.fromJson(responseString, AddressRet.class);
                } catch (Exception e) {
                }
                if (ret == null) {
                    loadMore = false;
                    ToastUtil.showToast("数据错误", AddressActivity.this);
                } else if (ret.getRet() == 1) {
                    // An empty page stops paging. On INIT and REFRESH it also empties the list, so
                    // the last deleted address does not stay on screen.
                    if (ret.getData() == null || ret.getData().size() == 0) {
                        loadMore = false;
                        if (status == INIT || status == REFRESH) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        ToastUtil.showToast("没有数据了", AddressActivity.this);
                    } else {
                        // Clearing only for INIT and REFRESH keeps earlier pages for LOAD_MORE.
                        // Any non-empty page, even one shorter than PAGE_SIZE, keeps paging on,
                        // and only an empty page ends it: pages of 10 and 3 items leave
                        // currentpage at 3, and the next load gets the empty page that stops
                        // paging.
                        if (status == INIT || status == REFRESH) {
                            adapter.clear();

                        }
                        adapter.addAll(ret.getData());
                        adapter.notifyDataSetChanged();
                        loadMore = true;
                        currentpage++;
                    }
                } else {
                    loadMore = false;
                    ToastUtil.showToast(ret.getMsg(), AddressActivity.this);
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after either success or failure, so the dialog is closed here and
                // the list is told whether to offer more pages, using the loadMore value the
                // callbacks just set; a refresh also resets the pull-down header.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AddressDetailActivity.ADD:
                //addresslist发生改变-->重新刷新列表
                if (resultCode == RESULT_OK) {
                    // Uses a full INIT reload with the dialog, so the list restarts at page 1
                    // after an add, edit or delete.
                    getAddress(INIT);
                }
                break;
            case 100:
                // Login was abandoned or failed: in pick mode the caller is told explicitly that
                // nothing was chosen, then the screen closes.
                if (resultCode != RESULT_OK) {
                    if (type == AS_OPTION) {
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                } else {
                    // Login succeeded, so the stored user is read again from the application
                    // before the screen is built.
                    userInfo = ((MyApplication) getApplication()).getUserInfo();
                    init();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_toolbar:
                // Opens the detail screen empty, in add mode; its RESULT_OK triggers a reload
                // through onActivityResult.
                Intent intent = new Intent();
                intent.putExtra("type", AddressDetailActivity.ADD);
                intent.setClass(this, AddressDetailActivity.class);
                startActivityForResult(intent, AddressDetailActivity.ADD);
                break;
            default:
                break;
        }
    }
}
