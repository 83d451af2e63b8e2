/*
 * Lists industry news in a pull-to-refresh, load-more list, with the first item of a separate news
 * feed shown as a clickable header. init sets up an empty adapter and the list callbacks and calls
 * getheadview once, while onResume calls getnewslist(INIT) each time the screen comes back.
 * getnewslist keeps the paging state in currentpage and loadMore, and its onFinish hands loadMore
 * to the DragListView so the list knows whether to offer another page. Tapping a row or the header
 * opens WebViewActivity on the news view page for that item's id.
 */
package elrarix.com.anna.activity.homedetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.activity.WebViewActivity;
import elrarix.com.anna.adapter.IndustryInformationAdapter;
import elrarix.com.anna.bean.News;
import elrarix.com.anna.bean.ret.NewsRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 行业资讯
 */
public class IndustryInformationActivity extends ToolBarActivity implements AdapterView.OnItemClickListener {

    private DragListView mListView;
    private IndustryInformationAdapter adapter;
    /**
     * True only after a page arrived with items; it gates onLoad so a page request starts only
     * after the previous one added rows.
     */
    private boolean loadMore = false;
    /**
     * Next page to request: reset to 1 on INIT and REFRESH, and advanced by one after each
     * non-empty page.
     */
    private int currentpage = 1;
    private MyProgressDialog dialog;
    /**
     * Counts empty successful replies from both the header request and the list requests; the
     * header shows its no-more-data toast only once this exceeds 1.
     */
    private int emptyCount = 0;

    private static final int PAGE_SIZE = 10;
    /**
     * Ordered so that status > INIT means REFRESH or LOAD_MORE, the loads the user triggered.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_information);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        tv_title.setText("行业资讯");
        mListView = (DragListView) findViewById(R.id.lv_industry);

        List<News> newses = new ArrayList<>();
        // Starts empty; rows arrive from getnewslist, which onResume calls.
        adapter = new IndustryInformationAdapter(this, R.layout.listitem_industry, newses);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // parent.getAdapter() is used instead of the field so that position, which counts
                // any header, maps to the right News.
                News news = (News) parent.getAdapter().getItem(position);
                String url = "http://app.example/?news/view/" + news.getId();
                Intent intent = new Intent();
                intent.setClass(IndustryInformationActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "资讯");
                startActivity(intent);
            }
        });

        mListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                // Cleared before the request so a load-more cannot start while the refresh runs;
                // getnewslist sets it again from the reply.
                loadMore = false;
                getnewslist(REFRESH);
            }
        });

        mListView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if(loadMore) {
                    // Dropped at once so repeated bottom-reached callbacks during one request send
                    // only one page request.
                    loadMore = false;
                    getnewslist(LOAD_MORE);
                }
            }
        });

        // Runs once per creation, unlike getnewslist, which runs on each resume.
        getheadview();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {
            case R.id.view_industry_header:
                break;
            default:
                Intent intent = new Intent(this, IndustryInfoDetailActivity.class);
                startActivity(intent);
                break;
        }
    }



    /**
     * 头布局
     */
    private void getheadview() {
        String url = "http://app.example/?api/getnewslist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        // Always asks for page 1 of type 1 and uses only its first item as the header; the list
        // uses type 0.
        params.put("page", 1);
        params.put("pagesize", PAGE_SIZE);
        params.put("type", 1);
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, org.apache.http.Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", IndustryInformationActivity.this);
            }

            @Override
            public void onSuccess(int i, org.apache.http.Header[] headers, String s) {
                Gson gson = new Gson();
                NewsRet ret = null;
                // A parse error leaves ret null, which is reported as a data error.
                try {
                    ret = gson.fromJson(s, NewsRet.class);
                } catch (Exception e) {}
                if (ret == null) {
                    ToastUtil.showToast("数据错误", IndustryInformationActivity.this);
                } else
                if (ret.getRet() == 1) {
                    if (ret.getData() == null || ret.getData().size() == 0) {
                        emptyCount++;
                        // A single empty reply stays silent; the toast appears only once an
                        // earlier empty reply was counted, e.g. the list's first load came back
                        // empty (count 1) and then this one did (count 2).
                        if (emptyCount > 1) {
                            ToastUtil.showToast("没有数据了", IndustryInformationActivity.this);
                        }
                    } else {
                        final List<News> newses = ret.getData();
                        View headerView = View.inflate(IndustryInformationActivity.this, R.layout.headerview_activity_industry, null);
                        ImageView img = (ImageView) headerView.findViewById(R.id.iv_image_industry);
                        TextView title = (TextView) headerView.findViewById(R.id.tv_guide_industry);
                        TextView description = (TextView) headerView.findViewById(R.id.tv_info_industry);
                        TextView click = (TextView) headerView.findViewById(R.id.tv_browse_count_industry);
                        TextView zan = (TextView) headerView.findViewById(R.id.tv_zan_count_industry);

                        ImageLoader imageLoader = ImageLoadWrap.getImageLoader(IndustryInformationActivity.this.getApplicationContext());
                        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and
                        // together with disk-only caching it keeps memory use down for the header
                        // image; resetViewBeforeLoading clears the view before the new image
                        // arrives.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                                .considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .resetViewBeforeLoading(true)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 防止内存溢出的，图片太大就压缩显示
                                .build();
                        // A missing or empty cover leaves the image view unchanged, but the text
                        // fields are still filled.
                        if(newses.get(0).getCover() != null && !"".equals(newses.get(0).getCover())) {
                            if (!newses.get(0).getCover().contains("http://")) {
                                newses.get(0).setCover("http://app.example" + newses.get(0).getCover());
                            }
                            imageLoader.displayImage(newses.get(0).getCover(), img, options);//显示图片
                        }

                        title.setText(newses.get(0).getTitle());
                        description.setText(newses.get(0).getDescription());
                        click.setText(String.valueOf(newses.get(0).getClick()));
                        zan.setText(String.valueOf(newses.get(0).getZan()));
                        headerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(IndustryInformationActivity.this, WebViewActivity.class);
                                String url = "http://app.example/?news/view/" + newses.get(0).getId();
                                intent.putExtra("url", url);
                                intent.putExtra("title", "资讯");
                                startActivity(intent);
                            }
                        });
                        // The header is added only once this reply arrives, after the list already
                        // has its adapter.
                        mListView.addHeaderView(headerView);
                    }
                } else {
                    loadMore = false;
                    ToastUtil.showToast(ret.getMsg(), IndustryInformationActivity.this);
                }
            }
        });
    }

    /**
     * 资讯列表
     */
    private void getnewslist(final int status) {
        // INIT and REFRESH restart at page 1; LOAD_MORE keeps currentpage, which the last
        // non-empty page already advanced.
        if(status == INIT || status == REFRESH) {
            currentpage = 1;
        }
        // Only the INIT load shows the blocking progress dialog; refresh and load-more rely on the
        // list's own indicators.
        if(status == INIT) {
            dialog.setMsg("加载中...");
            dialog.show();
        }
        String url = "http://app.example/?api/getnewslist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("page", currentpage);
        params.put("pagesize", PAGE_SIZE);
        params.put("type", 0);
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, org.apache.http.Header[] headers, String s, Throwable throwable) {
                loadMore = false;
                ToastUtil.showToast("网络无法连接，请检查网络设置", IndustryInformationActivity.this);
            }

            @Override
            public void onSuccess(int i, org.apache.http.Header[] headers, String s) {
                Gson gson = new Gson();
                NewsRet ret = null;
                try {
                    ret = gson.fromJson(s, NewsRet.class);
                } catch (Exception e) {}
                if (ret == null) {
                    loadMore = false;
                    ToastUtil.showToast("数据错误", IndustryInformationActivity.this);
                } else
                if (ret.getRet() == 1) {
                    if (ret.getData() == null || ret.getData().size() == 0) {
                        loadMore = false;
                        emptyCount++;
                        // An empty first load is silent, while an empty refresh or load-more says
                        // there is no more data. Example: after page 3 held items, currentpage is
                        // 4; if page 4 comes back empty, the toast shows and loadMore stays false,
                        // so the footer stops asking.
                        if (status > INIT) {
                            ToastUtil.showToast("没有数据了", IndustryInformationActivity.this);
                        }
                    } else {
                        // A fresh load replaces the rows and load-more appends: page 2's ten items
                        // join page 1's ten to make twenty.
                        if (status == INIT || status == REFRESH) {
                            adapter.clear();
                        }
                        adapter.addAll(ret.getData());
                        adapter.notifyDataSetChanged();
                        // Only a non-empty page moves the cursor forward and re-enables loading
                        // more.
                        currentpage++;
                        loadMore = true;
                    }
                } else {
                    loadMore = false;
                    ToastUtil.showToast(ret.getMsg(), IndustryInformationActivity.this);
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the INIT dialog is dismissed
                // and the list gets the final loadMore either way.
                if (status == INIT) {
                    dialog.dismiss();
                    mListView.setLoadMore(loadMore);
                } else
                if (status == REFRESH) {
                    // A refresh ends by resetting the pull header, and passing loadMore tells the
                    // list whether the footer may load more.
                    mListView.resetHeadview(loadMore);
                } else {
                    mListView.setLoadMore(loadMore);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means that returning from a news page fetches page 1 again and replaces
        // the rows.
        getnewslist(INIT);
    }
}
