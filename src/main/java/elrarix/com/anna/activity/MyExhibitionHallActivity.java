/*
 * Lists the signed-in user's exhibition halls in a paged, pull-to-refresh list, with a delete
 * overlay and a button for applying for a new hall. Login works as elsewhere: the cached user,
 * then auto-login, then LoginActivity with request code 100, handled in onActivityResult. A long
 * press stores the item in exhibitionHall and shows the overlay, whose delete text calls
 * delExhibitionHall; touching the cover hides the overlay and clears the selection. getData and
 * delExhibitionHall share the operating flag, so only one of their requests runs at a time. A
 * successful delete, or RESULT_OK from the apply screen (request code 1), reloads the list from
 * page 1.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ExhibitionHallAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.ExhibitionHall;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.ExhibitionHallRet;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyExhibitionHallActivity extends ToolBarActivity implements View.OnClickListener {

    private static final int PAGE_SIZE = 10;
    private UserInfo userInfo;
    private DragListView exhibitionHallList;

    private MyProgressDialog dialog;

    /**
     * True only after a non-empty page loads; the load listener checks it and clears it, so each
     * successful page allows at most one further page request.
     */
    private boolean loadMore = false;

    /**
     * The delete text and the cover are always shown and hidden together by showDel and hideDel.
     */
    private TextView tv_del;
    private View cover;

    /**
     * The item last tapped or long-pressed; delExhibitionHall deletes this item, and hideDel
     * resets it to null.
     */
    private ExhibitionHall exhibitionHall;
    private ExhibitionHallAdapter adapter;

    /**
     * Shared by getData and delExhibitionHall, so a page load and a delete never overlap and
     * repeated triggers are ignored.
     */
    private boolean operating = false;
    private int currentpage = 1;

    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_exhibition_hall);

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
                        loginIntent.setClass(MyExhibitionHallActivity.this, LoginActivity.class);
                        loginIntent.putExtra("callback", LoginActivity.CALLBACK);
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
     * Must run only once userInfo is set, because getData reads its mid; it wires the toolbar, the
     * overlay and the list before loading the first page.
     */
    private void init() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        Button btn_apply = (Button) findViewById(R.id.btn_apply_exhibition);
        ImageButton ibn_share = (ImageButton) findViewById(R.id.ibn_share_toolbar);
        ibn_share.setVisibility(View.VISIBLE);
        tv_title.setText("我的展厅");
        btn_apply.setOnClickListener(this);
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        exhibitionHallList = (DragListView) findViewById(R.id.my_exhibition_hall_list);
        cover = findViewById(R.id.my_exhibition_hall_cover);
        tv_del = (TextView) findViewById(R.id.my_exhibition_hall_del);
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delExhibitionHall();
            }
        });

        // Returning true consumes every touch on the cover, so the list underneath can't be used
        // while the overlay is up; any touch closes it and drops the selection.
        cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideDel();
                return true;
            }
        });
        List<ExhibitionHall> exhibitionHalls = new ArrayList<>();
        adapter = new ExhibitionHallAdapter(this, R.layout.listitem_exhibition_hall, exhibitionHalls);
        exhibitionHallList.setAdapter(adapter);

        exhibitionHallList.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter listAdapter) {
                loadMore = false;
                getData(REFRESH);
            }
        });

        exhibitionHallList.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loadMore) {
                    loadMore = false;
                    getData(LOAD_MORE);
                }
            }
        });

        exhibitionHallList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the pressed row so the delete that follows acts on it.
                exhibitionHall = (ExhibitionHall) parent.getAdapter().getItem(position);
                showDel();
                return true;
            }
        });

        exhibitionHallList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                exhibitionHall = (ExhibitionHall) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(MyExhibitionHallActivity.this, DetailActivity.class);
                intent.putExtra("id", exhibitionHall.getId());
                // Only items with status 2 open the detail screen; for other items the tap only
                // records the item.
                if (exhibitionHall.getStatus() == 2) {
                    startActivity(intent);
                }
            }
        });
        getData(INIT);
    }

    private void showDel() {
        cover.setVisibility(View.VISIBLE);
        tv_del.setVisibility(View.VISIBLE);
    }

    private void hideDel() {
        cover.setVisibility(View.GONE);
        tv_del.setVisibility(View.GONE);
        exhibitionHall = null;
    }

    /**
     * If another request is running, the call is dropped; for REFRESH the header is still reset,
     * so the pull indicator does not stay open.
     */
    private void getData(final int status) {
        if (!operating) {
            if (status == INIT || status == REFRESH) {
                currentpage = 1;
                // The adapter is emptied before the request is sent, so during a first-page load,
                // and after one that fails, the list shows no rows.
                adapter.clear();
            }
            String url = "http://api.example/?api/myshowhouse/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("type", -1);
            params.put("page", currentpage);
            params.put("pagesize", PAGE_SIZE);

            if (status == INIT) {
                dialog.setMsg("加载中...");
                dialog.show();
            }
            // Set before the post so that any call arriving before the response is ignored.
            operating = true;
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    loadMore = false;
                    ToastUtil.showToast("网络无法连接，请检查网络设置", MyExhibitionHallActivity.this);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    ExhibitionHallRet ret = null;
                    try {
                        ret = gson.fromJson(s, ExhibitionHallRet.class);
                    } catch (Exception e) {
                    }
                    if (ret == null) {
                        loadMore = false;
                        ToastUtil.showToast("数据错误", MyExhibitionHallActivity.this);
                    } else {
                        if (1 == ret.getRet()) {
                            // An empty or missing page ends paging: loadMore stays false and
                            // currentpage is not advanced, so with 10 items per page a second page
                            // with no rows leaves currentpage at 2.
                            if (ret.getData() == null || ret.getData().size() == 0) {
                                loadMore = false;
                                ToastUtil.showToast("没有数据了", MyExhibitionHallActivity.this);
                            } else {
                                // Only a first-page load replaces the rows; LOAD_MORE appends to
                                // them.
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
                            ToastUtil.showToast(ret.getMsg(), MyExhibitionHallActivity.this);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // The guard is cleared in onFinish, which runs after either callback, so a
                    // failed load does not lock later requests.
                    operating = false;
                    if (status == INIT) {
                        dialog.dismiss();
                        exhibitionHallList.setLoadMore(loadMore);
                    } else if (status == REFRESH) {
                        exhibitionHallList.resetHeadview(loadMore);
                    } else {
                        exhibitionHallList.setLoadMore(loadMore);
                    }
                }
            });
        } else if (status == REFRESH) {
            exhibitionHallList.resetHeadview(loadMore);
        }

    }

    /**
     * Needs an item chosen by long press and no request running; otherwise it does nothing.
     */
    private void delExhibitionHall() {
        if (!operating && exhibitionHall != null) {
            operating = true;
            String url = "http://api.example/?api/cancelshowhouse/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("aid", exhibitionHall.getId());
            dialog.setMsg("取消中...");
            dialog.show();
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // This handler has no onFinish, so every outcome dismisses the dialog and
                    // clears operating itself.
                    ToastUtil.showToast("网络无法连接，请检查网络设置", MyExhibitionHallActivity.this);
                    dialog.dismiss();
                    operating = false;
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    Result result = null;
                    try {
                        result = gson.fromJson(s, Result.class);
                    } catch (Exception e) {

                    }

                    if (result == null) {
                        ToastUtil.showToast("数据错误", MyExhibitionHallActivity.this);
                        dialog.dismiss();
                        operating = false;
                    } else {
                        if (1 == result.getRet()) {
                            ToastUtil.showToast("取消成功", MyExhibitionHallActivity.this);
                            // The selection and overlay are cleared before the reload, because the
                            // deleted item is no longer valid.
                            hideDel();
                            dialog.dismiss();
                            // operating must be cleared before getData(INIT), otherwise getData
                            // would see the guard and skip the reload.
                            operating = false;
                            getData(INIT);

                        } else {
                            ToastUtil.showToast(result.getMsg(), MyExhibitionHallActivity.this);
                            dialog.dismiss();
                            operating = false;
                        }
                    }
                }
            });


        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the apply screen started from the button; RESULT_OK from it reloads
        // from page 1.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getData(INIT);
        } else if (requestCode == 100) {
            // For the login request, RESULT_OK reads the stored user and initialises, and any
            // other result closes the screen.
            if (resultCode == RESULT_OK) {
                userInfo = ((MyApplication) getApplication()).getUserInfo();
                init();
            } else {
                finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply_exhibition:
                // Opened for a result so that the list can be reloaded after a successful
                // application.
                startActivityForResult(new Intent(MyExhibitionHallActivity.this, ExhibitionHallApplyActivity.class), 1);
                break;
        }
    }
}
