/*
 * Shows a paged comment list for one item, named by the "id" and "type" intent extras, with
 * pull-to-refresh and load-more on a DragListView. init checks both extras and closes the screen
 * if either is not positive; otherwise it wires the list listeners and loads page 1. getData
 * shares currentpage and loadMore with those listeners: INIT and REFRESH restart at page 1, each
 * successful response replaces or appends rows and advances the page, and onFinish restores the
 * list header or footer.
 */
package elrarix.com.anna.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.CommentAdapter;
import elrarix.com.anna.bean.Comment;
import elrarix.com.anna.bean.ret.CommentRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommentListActivity extends AppCompatActivity {
    private final static int INIT=1;
    private final static int REFRESH=2;
    private final static int LOAD_MORE=3;
    private final static int PAGE_SIZE=10;
    private DragListView listView;
    private CommentAdapter adapter;
    private boolean loadMore=false;
    private int currentpage=1;
    /**
     * Read from the intent and sent as "aid" and "type"; the default 0 marks a missing extra and
     * is rejected in init.
     */
    private int id=0;
    private int type=0;
    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        init();
    }

    private void init(){
        id=getIntent().getIntExtra("id",0);
        type=getIntent().getIntExtra("type",0);
        // Both must be positive; otherwise finish() is called and no dialog, adapter or request is
        // created.
        if(id>0&&type>0) {

            dialog= MyProgressDialog.createDialog(this);
            dialog.setCanceledOnTouchOutside(false);

            listView = (DragListView) findViewById(R.id.comment_list_listview);
            List<Comment> mList=new ArrayList<>();
            adapter = new CommentAdapter(this, R.layout.listitem_comment, mList);
            listView.setAdapter(adapter);
            listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
                @Override
                public void onRefresh(ListAdapter adapter) {
                    loadMore=false;
                    getData(REFRESH);
                }
            });

            listView.setOnLoadListener(new DragListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    if(loadMore) {
                        // Clearing loadMore before the request keeps repeated scroll events from
                        // asking for the same page twice.
                        loadMore = false;
                        getData(LOAD_MORE);
                    }
                }
            });

            getData(INIT);
        }else{
            ToastUtil.showToast("参数有错误",this);
            finish();
        }
    }

    private void getData(int status){
        // Only INIT and REFRESH restart at page 1; LOAD_MORE uses the page advanced by the last
        // success.
        if(status==INIT||status==REFRESH){
            currentpage=1;
        }
        String url="http://api.example/?api/commentlist/YOUR_API_KEY/1";
        RequestParams params=new RequestParams();
        params.put("aid",id);
        params.put("type",type);
        params.put("page",currentpage);
        params.put("pagesize",PAGE_SIZE);
        if(status==INIT){
            dialog.setMsg("加载中...");
            dialog.show();
        }

        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置",CommentListActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson=new Gson();
                CommentRet ret=null;
                try {
                    // Parse errors are swallowed so that ret stays null and the data-error toast
                    // is shown.
                    ret = gson.fromJson(s, CommentRet.class);
                }catch (Exception e){

                }
                if(ret==null)
                    ToastUtil.showToast("数据错误",CommentListActivity.this);
                else{
                    // A ret of 1 advances currentpage and sets loadMore whatever the number of
                    // items returned; only an error response turns paging off.
                    if(ret.getRet()==1){
                        // The first page replaces the rows, while LOAD_MORE appends to them.
                        if(status==INIT||status==REFRESH) {
                            adapter.clear();
                        }
                        adapter.addAll(ret.getItems());
                        adapter.notifyDataSetChanged();
                        currentpage++;
                        loadMore=true;
                    }else {
                        ToastUtil.showToast(ret.getMsg(),CommentListActivity.this);
                        loadMore=false;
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
}
