/*
 * Shows a paged list of panoramas fetched from the server in a pull-to-refresh list. Pulling down
 * reloads page one, and pulling up requests the next page. currentpage holds the page last asked
 * for. get720list shows a progress dialog, sends a GET request and either replaces the rows (page
 * 1) or appends them (later pages). Tapping a row opens an experience screen with that panorama's
 * url.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.P720ListAdapter;
import elrarix.com.anna.bean.Panorama;
import elrarix.com.anna.bean.ret.PanoramaRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;
import elrarix.com.anna.widget.pulltorefreshold.PullToRefreshBase;
import elrarix.com.anna.widget.pulltorefreshold.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class P720ListActivity extends ToolBarActivity {
    private P720ListAdapter adapter;
    private PullToRefreshListView p720listview;
    /**
     * Incremented before a footer pull sends its request; onFailure steps it back so the same page
     * can be retried.
     */
    private int currentpage = 1;
    //标记当前是否在加载
    private boolean loading = false;
    private MyProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p720_list);
        init();
    }
    /**
     * The last-update text is formatted once here, and each later refresh label reuses that time.
     */
    private void init(){
        TextView tv_title = (TextView)findViewById(R.id.tv_title_toolbar);
        tv_title.setText("720体验");
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        p720listview =(PullToRefreshListView) findViewById(R.id.p720listview);
        List<Panorama> panoramalist =new ArrayList<>();
        adapter =new P720ListAdapter(this,R.layout.item_p720,panoramalist);
        p720listview.setAdapter(adapter);
        get720list(currentpage);
        // BOTH enables the pull-down header and the pull-up footer. The proxy obtained with (true,
        // false) gets the refresh labels, and the one obtained with (false, true) gets the load
        // labels.
        p720listview.setMode(PullToRefreshBase.Mode.BOTH);
        String lastUpdateTime = DateUtils.formatDateTime(P720ListActivity.this,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        p720listview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        p720listview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        p720listview.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        p720listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        p720listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        p720listview.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
        p720listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(true, false)
                        .setLastUpdatedLabel("最后更新时间:" + lastUpdateTime);
                refreshView.getLoadingLayoutProxy(false, true)
                        .setLastUpdatedLabel("最后加载时间:" + lastUpdateTime);
                // A header pull resets to page 1 and a footer pull moves forward one page. For
                // example, with currentpage at 3, pulling up requests page 4, and a failure
                // returns it to 3.
                if (refreshView.isShownHeader()) {
                    currentpage = 1;
                    get720list(currentpage);
                }
                if (refreshView.isShownFooter()) {
                    currentpage++;
                    get720list(currentpage);
                }
            }
        });
        p720listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Panorama pan =(Panorama) parent.getAdapter().getItem(position);
                Intent intent =new Intent();
                intent.setClass(P720ListActivity.this,P720ExperienceActivity.class);
                String url =pan.getUrl();
                intent.putExtra("url",url);
                // Without a url the experience screen is not started, and a toast reports the bad
                // data instead.
                if (url !=null){
                    startActivity(intent);
                }else {
                    ToastUtil.showToast("数据异常",P720ListActivity.this);
                }
            }
        });
        get720list(currentpage);
    }
    private void get720list(final int page){
        String url ="http://shop.example/?api/getpanoramalist/API_KEY_PLACEHOLDER/1";
        RequestParams params =new RequestParams();
        params.put("page",page);
        // Ten rows per page, and an empty key parameter.
        params.put("pagesize",10);
        params.put("key","");
        dialog.setMsg("操作中...");
        // The dialog is shown for every request, including pulls, and onFinish dismisses it.
        dialog.show();
        HttpUtil.get(url, params,new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Page 1 is never rolled back, so currentpage stays at least 1.
                if (page > 1) {
                    currentpage--;
                }
                ToastUtil.showToast("网络无法连接，请检查网络设置",P720ListActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson =new Gson();
                PanoramaRet ret =null;
                try{
                    ret =gson.fromJson(responseString, PanoramaRet.class);
                }catch (Exception e){
                }
                // Parse exceptions are swallowed above and reach this branch as a null result.
                if (ret ==null){
                    ToastUtil.showToast("数据错误",P720ListActivity.this);
                }else {
                    //没有更多数据
                    if (ret.getData()==null||ret.getData().size()==0){
                        // An empty or missing data list only shows a toast; the rows stay as they
                        // were and currentpage keeps its incremented value.
                        ToastUtil.showToast("没有数据了",P720ListActivity.this);
                    }else {
                        // Only ret 1 changes the list; any other ret with data leaves the rows
                        // untouched.
                        if(ret.getRet()==1){
                            //only the first page replaces the list; later pages are appended
                            if (page == 1) {
                                adapter.clear();
                            }
                            adapter.addAll(ret.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the pull indicator always stops
                // and the dialog always closes.
                p720listview.onRefreshComplete();
                loading =false;
                dialog.dismiss();
            }
        });
    }
}
