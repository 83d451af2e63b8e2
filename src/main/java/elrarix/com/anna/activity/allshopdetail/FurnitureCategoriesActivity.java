/*
 * Shows a paged grid of products for one subcategory, passed in as an AllContent extra, and lets
 * the user filter it by a style picked from a list fetched from the server. init wires the views,
 * checks the extra, then starts the first goods request and the style request side by side. Every
 * goods load goes through initgoods, which shares currentPage, listSort, loading and loadMore with
 * the grid's refresh and load-more callbacks. The tab strip changes highlights, and the area tab
 * also opens the style list. App indexing runs from onStart to onStop.
 */
package elrarix.com.anna.activity.allshopdetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.FurnitureCategoriesAdapter;
import elrarix.com.anna.adapter.StyleAdapter;
import elrarix.com.anna.bean.AllContent;
import elrarix.com.anna.bean.FurnitureInfo;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.bean.StyleInfo;
import elrarix.com.anna.bean.ret.ProductRet;
import elrarix.com.anna.bean.ret.StyleInfoRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.DragGridView;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FurnitureCategoriesActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Sort codes passed to initgoods as its sort argument; only PRICEUP, PRICEDOWN, SALEUP and
     * SALEDOWN map to a server sort string, and any other code sends an empty one.
     */
    private static final int NOSORT = 0;

    public static final int SALEUP = 2;

    public static final int SALEDOWN = 3;

    public static final int PRICEUP = 4;

    public static final int PRICEDOWN = 5;

    /**
     * Load types for initgoods: INIT clears the grid and shows the dialog, REFRESH restarts at
     * page 1 but keeps old items until new data arrives, and LOAD_MORE appends the next page.
     */
    public static final int INIT = 1;

    private static final int REFRESH = 2;

    private static final int LOAD_MORE = 3;

    private static final int PAGE_SIZE = 10;

    public static final int STYLE = 6;

    private List<FurnitureInfo> mInfoArray;

    private List<FurnitureInfo> mBrandArray;

    /**
     * Backing list handed to mAdapter, so the grid's items are whatever the adapter holds after
     * clear and addAll.
     */
    private List<Product> productList = new ArrayList<Product>();

    private GoogleApiClient mClient;

    private FurnitureCategoriesAdapter mAdapter;

    private StyleAdapter styleAdapter;

    private DragGridView mGridView;

    /**
     * Tab last passed to showOption; an equal value makes showOption do nothing.
     */
    private int tab = 0;

    /**
     * True only after a page came back non-empty, so the grid may ask for another; it is cleared
     * before each load-more request so repeated scroll triggers send at most one.
     */
    private boolean loadMore = false;

    private EditText edit_search;

    private ImageView iv_back;

    private ImageView iv_brand;

    private ImageView iv_sales;

    private ImageView iv_price;

    private ImageView iv_area;

    private TextView tv_screen;

    private TextView styletitle;

    private ListView stylelist;

    private RelativeLayout relative_brand;

    private RelativeLayout relative_sales;

    private RelativeLayout relative_price;

    private RelativeLayout relative_area;

    private View cover;

    private MyProgressDialog dialog;

    private SearchView view_search;

    /**
     * Next page to request, starting at 1; it is incremented only when a page returns data.
     */
    private int currentPage;

    private AllContent content = new AllContent();

    /**
     * Set while a goods request is in flight; initgoods drops any call made meanwhile, and
     * onFinish clears it.
     */
    private boolean loading = false;

    /**
     * Title of the chosen style, sent as the style parameter whenever the sort code is STYLE.
     */
    private String stylename;

    /**
     * Sort of the last INIT or REFRESH; LOAD_MORE asks with it, so a style filter holds on later pages.
     */
    private int listSort = NOSORT;

    private int currentpage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_furniturecategories_drag);
        // Translucent status and navigation bars need KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        init();
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void init() {
        mGridView = (DragGridView) findViewById(R.id.gv_furniture_categories);
        edit_search = (EditText) findViewById(R.id.edit_search_furniture_toolbar);
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        iv_back = (ImageView) findViewById(R.id.iv_back_furniture_toolbar);
        iv_brand = (ImageView) findViewById(R.id.iv_brand_furniture);
        iv_sales = (ImageView) findViewById(R.id.iv_sales_furniture);
        iv_price = (ImageView) findViewById(R.id.iv_price_furniture);
        iv_area = (ImageView) findViewById(R.id.iv_area_furniture);
        cover = findViewById(R.id.shop_cover);
        stylelist = (ListView) findViewById(R.id.style_list);
        tv_screen = (TextView) findViewById(R.id.tv_screen_furniture_toolbar);
        relative_brand = (RelativeLayout) findViewById(R.id.relative_brand_furniture);
        relative_sales = (RelativeLayout) findViewById(R.id.relative_sales_furniture);
        relative_price = (RelativeLayout) findViewById(R.id.relative_price_furniture);
        relative_area = (RelativeLayout) findViewById(R.id.relative_area_furniture);
        styletitle = (TextView) findViewById(R.id.tv_area_furniture);
        mAdapter = new FurnitureCategoriesAdapter(this, R.layout.griditem_furniture_categories, productList);
        mGridView.setAdapter(mAdapter);

        iv_back.setOnClickListener(this);
        edit_search.setOnClickListener(this);
        tv_screen.setOnClickListener(this);
        relative_brand.setOnClickListener(this);
        relative_sales.setOnClickListener(this);
        relative_price.setOnClickListener(this);
        relative_area.setOnClickListener(this);
        cover.setOnClickListener(this);

        // Marks the sales tab as selected when the screen opens.
        showOption(SALES);

        mGridView.setOnItemClickListener(this);

        // Pull-to-refresh always reloads with NOSORT, so a refresh also drops a chosen style
        // filter and resets listSort.
        mGridView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                loadMore = false;
                initgoods(REFRESH,NOSORT);
            }

        });
        mGridView.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loadMore) {
                    loadMore = false;
                    initgoods(LOAD_MORE,listSort);
                }
            }
        });


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing bundle, a value that cannot be cast to AllContent, or a null one all end the
        // screen before any request is made, because initgoods reads the parent id and id from
        // content.
        if (bundle == null) {
            ToastUtil.showToast("参数错误", this);
            finish();
            return;
        }
        try {

            content = (AllContent) bundle.get("content");
        } catch (Exception e) {
            ToastUtil.showToast("参数错误", this);
            finish();
            return;
        }
        if (content == null) {
            ToastUtil.showToast("参数错误", this);
            finish();
            return;
        }

        // The style list starts empty and is filled when getstyle succeeds.
        List<StyleInfo> styleInfos = new ArrayList<StyleInfo>();
        styleAdapter = new StyleAdapter(this, R.layout.listitem_style, styleInfos);
        stylelist.setAdapter(styleAdapter);
        stylelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StyleInfo styleInfo = (StyleInfo) parent.getAdapter().getItem(position);
                // Marks only the tapped style as selected, then reloads from page 1 with the STYLE
                // code so the chosen name is sent.
                styleAdapter.resetData();
                stylename = styleInfo.getTitle();
                styletitle.setText(stylename);
                styleInfo.setSelected(true);
                initgoods(INIT, STYLE);
                styleAdapter.notifyDataSetChanged();
                stylelist.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }
        });

        // Goods and styles are fetched at the same time; both callbacks dismiss the same dialog.
        initgoods(INIT,NOSORT);
        getstyle();
    }

    @Override
    public void onClick(View view) {
        // The brand, sales and price tabs only change the highlight here; the area tab also shows
        // or hides the style list, and tapping the cover hides it.
        switch (view.getId()) {
            case R.id.iv_back_furniture_toolbar:
                finish();
                break;
            case R.id.relative_brand_furniture:
                showOption(BRAND);
                break;
            case R.id.relative_sales_furniture:
                showOption(SALES);
                break;
            case R.id.relative_price_furniture:
                showOption(PRICE);
                break;
            case R.id.relative_area_furniture:
                showOption(AREA);
                break;
            case R.id.shop_cover:
                stylelist.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Builds one page request from the load type and sort code and merges the result into the
     * grid. For example, INIT fetches page 1 with 10 items, so currentPage becomes 2 and loadMore
     * is true. The next scroll load then asks for page 2 with the same listSort, and an empty
     * reply sets loadMore to false, which turns the grid's load-more off.
     */
    private void initgoods(int type, int sort) {


        if (!loading) {
            // Only a fresh load records the sort, so later LOAD_MORE pages keep the same filter.
            if (type == INIT || type == REFRESH) {
                currentPage = 1;
                listSort = sort;
            }
            if (type == INIT) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            loading = true;

            String url = "http://api.shop.example/?api/getgoodslist/YOUR_API_TOKEN/1";
            RequestParams params = new RequestParams();
            // The category comes from the extra: its parent id goes in as typeid and its own id as
            // subtype.
            params.put("typeid", content.getParentid());

            params.put("pagesize", PAGE_SIZE);
            params.put("page", currentPage);
            params.put("subtype", content.getId());

            // STYLE matches none of these branches, so a style request sends an empty sort string
            // and filters only by style.
            if (sort == PRICEUP) {
                params.put("sort", "priceup");
            } else if (sort == PRICEDOWN) {
                params.put("sort", "pricedown");
            } else if (sort == SALEUP) {
                params.put("sort", "saleup");
            } else if (sort == SALEDOWN) {
                params.put("sort", "saledown");
            } else {
                params.put("sort", "");
            }
            // the style filter is requested through the sort argument
            if (sort == STYLE) {
                params.put("style", stylename);
            } else {
                params.put("style", "");
            }

            if (type == INIT) {
                dialog.setMsg("加载中...");
                dialog.show();
            }


            HttpUtil.get(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    ToastUtil.showToast("网络无法连接，请检查网络设置", FurnitureCategoriesActivity.this);

                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    ProductRet furnitureRet = null;
                    try {
                        furnitureRet = gson.fromJson(s, ProductRet.class);
                    } catch (Exception e) {
                    }
                    // An unparsable reply is treated like a failure: a toast is shown and no
                    // further pages are offered.
                    if (furnitureRet == null) {
                        ToastUtil.showToast("数据错误", FurnitureCategoriesActivity.this);
                        loadMore = false;
                    } else {
                        if (furnitureRet.getRet() == 1) {
                            if (furnitureRet.getData() != null && furnitureRet.getData().size() != 0) {
                                // REFRESH replaces the old items only when the new page has data,
                                // so a pull that returns nothing leaves the current list in place.
                                if (type == INIT || type == REFRESH) {
                                    mAdapter.clear();
                                }
                                mAdapter.addAll(furnitureRet.getData());
                                mAdapter.notifyDataSetChanged();
                                // The page counter advances only after a page with items, so an
                                // empty or failed load asks for the same page again next time.
                                currentPage++;
                                loadMore = true;
                            } else {

                                loadMore = false;
                                ToastUtil.showToast("没有数据了",FurnitureCategoriesActivity.this);
                            }
                        } else {
                            // A non-success result code empties the grid on REFRESH; on INIT the
                            // grid was already cleared before the request.
                            if (type == REFRESH) {
                                mAdapter.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            loadMore = false;
                            ToastUtil.showToast(furnitureRet.getMsg(), FurnitureCategoriesActivity.this);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // A refresh has to reset the pull header; the other load types only update
                    // whether the grid may load more.
                    if (type == INIT) {
                        mGridView.setLoadMore(loadMore);
                    } else if (type == REFRESH) {
                        mGridView.resetHeadview(loadMore);
                    } else {
                        mGridView.setLoadMore(loadMore);
                    }
                    // Clearing the flag here, after success or failure, is what lets the next
                    // initgoods call through.
                    loading = false;
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Fetches the style choices once and appends them to styleAdapter; a reply whose result code
     * is not 1 shows the server's message instead.
     */
    private void getstyle() {

        String url = "http://api.shop.example/?api/getgoodsstylelist/YOUR_API_TOKEN/1";
        HttpUtil.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                ToastUtil.showToast("网络无法连接，请检查网络设置", FurnitureCategoriesActivity.this);

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                StyleInfoRet styleInfoRet = null;
                try {
                    styleInfoRet = gson.fromJson(s, StyleInfoRet.class);
                } catch (Exception e) {
                }
                if (styleInfoRet == null) {
                    ToastUtil.showToast("数据错误", FurnitureCategoriesActivity.this);
                } else {
                    if (styleInfoRet.getRet() == 1) {
                        styleAdapter.addAll(styleInfoRet.getData());
                        styleAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(styleInfoRet.getMsg(), FurnitureCategoriesActivity.this);
                    }
                }
            }

            @Override
            public void onFinish() {

                dialog.dismiss();

            }
        });

    }

    /**
     * Clears every tab highlight, then highlights only the requested one. For AREA it opens the
     * style list and cover when the list is hidden; when the list is already open it hides both
     * and removes the area highlight again.
     */
    private void showOption(int tab) {
        if (this.tab != tab) {
            clearNavigator();
            switch (tab) {
                case BRAND:
                    relative_brand.setSelected(true);
                    iv_brand.setVisibility(View.VISIBLE);
                    break;
                case SALES:
                    relative_sales.setSelected(true);
                    iv_sales.setVisibility(View.VISIBLE);
                    break;
                case PRICE:
                    relative_price.setSelected(true);
                    iv_price.setVisibility(View.VISIBLE);
                    break;
                case AREA:
                    relative_area.setSelected(true);
                    iv_area.setVisibility(View.VISIBLE);
                    cover.setVisibility(View.VISIBLE);
                    if (stylelist.getVisibility() == View.GONE) {
                        stylelist.setVisibility(View.VISIBLE);
                    } else {
                        relative_area.setSelected(false);
                        stylelist.setVisibility(View.GONE);
                        cover.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    }

    /**
     * Hides every tab indicator and unselects every tab, so showOption can then mark just one.
     */
    private void clearNavigator() {
        iv_brand.setVisibility(View.GONE);
        iv_sales.setVisibility(View.GONE);
        iv_price.setVisibility(View.GONE);
        iv_area.setVisibility(View.GONE);
        relative_brand.setSelected(false);
        relative_sales.setSelected(false);
        relative_price.setSelected(false);
        relative_area.setSelected(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Tab ids for showOption; SALES is the one shown first.
     */
    public static final int BRAND = 1;
    public static final int SALES = 2;
    public static final int PRICE = 3;
    public static final int AREA = 4;

    public void back(View view) {

        finish();
    }

    /**
     * Builds the view action reported to the app indexing API; onStart and onStop each build an
     * identical one.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder().setName("FurnitureCategories Page")
                .setUrl(Uri.parse("http://host/path"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client must be connected before start is called.
        mClient.connect();
        AppIndex.AppIndexApi.start(mClient, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // end is sent while the client is still connected, before it is disconnected.
        AppIndex.AppIndexApi.end(mClient, getIndexApiAction());
        mClient.disconnect();
    }
}
