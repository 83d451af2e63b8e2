/*
 * Shows a paged grid of products for one category passed in the "content" extra, and lets the user
 * sort by sales or price, search by keyword, and filter by a style or brand chosen from a
 * drop-down list. The "type" extra decides whether that drop-down holds styles or brands. onCreate
 * binds the views, loads the drop-down entries and then asks for the first page. Every product
 * request goes through initgoods, which builds query parameters from currentPage, the sort code,
 * the keyword and the filter id, then fills or extends the grid when the JSON reply arrives. The
 * tab click handler, the pull-to-refresh callbacks and the drop-down picks share the fields
 * currentPage, loading, styleid and priceup. The selected state of the tab layouts tells a refresh
 * or load-more which sort to repeat.
 */
package elrarix.com.anna.activity.allshopdetail;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ProductDetail2Activity;
import elrarix.com.anna.activity.ProductDetail3Activity;
import elrarix.com.anna.adapter.FurnitureCategoriesAdapter;
import elrarix.com.anna.adapter.GoodsBrandAdapter;
import elrarix.com.anna.adapter.StyleAdapter;
import elrarix.com.anna.bean.AllContent;
import elrarix.com.anna.bean.FurnitureInfo;
import elrarix.com.anna.bean.GoodsBrand;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.bean.StyleInfo;
import elrarix.com.anna.bean.ret.GoodsBrandRet;
import elrarix.com.anna.bean.ret.ProductRet;
import elrarix.com.anna.bean.ret.StyleInfoRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;
import elrarix.com.anna.widget.pulltorefreshold.PullToRefreshBase;
import elrarix.com.anna.widget.pulltorefreshold.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

//家居具体内容
public class FurnitureCategoriesActivity2 extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView iv_back, iv_brand, iv_sales, iv_price, iv_area;
    private RelativeLayout relative_brand, relative_sales, relative_price, relative_area;
    private TextView tv_screen, tv_price, tv_sale;
    private ListView stylelist;
    private EditText edit_search;
    private SearchView view_search;
    /**
     * The sort codes are passed to initgoods as its sort argument, and the tab codes are passed to
     * showOption. initgoods tests only PRICEUP, PRICEDOWN, SALEUP and SALEDOWN, so any other
     * value, including NOSORT, sends an empty sort parameter.
     */
    private static final int NOSORT = 0;//默认排序
    public static final int BRAND = 1;//品牌
    public static final int SALES = 2;//销量
    public static final int PRICE = 3;//价格
    public static final int AREA = 4;//地区
    public static final int PRICEUP = 4;//价格升序
    public static final int PRICEDOWN = 5;//价格降序
    public static final int STYLE = 6;//风格
    public static final int SEARCH = 7;//搜索
    public static final int SALEUP = 2;//销量升序
    public static final int SALEDOWN = 3;//销量降序

    /**
     * Holds the direction of the price sort. showOption flips it on each price tap and the refresh
     * callbacks read it to repeat that direction. Choosing the sales tab sets it back to false, so
     * the next price tap starts ascending.
     */
    private Boolean priceup = false;
    private boolean saledown = false;

    /**
     * Sent as the pagesize parameter. currentPage moves forward by one for each reply that holds
     * data.
     */
    private static final int PAGE_SIZE = 10;
    private View cover;
    private MyProgressDialog dialog;
    private TextView styletitle;


    /**
     * Request kinds for initgoods. INIT empties the grid at once and shows the progress dialog.
     * REFRESH restarts at page 1 but keeps the old items until the reply arrives. LOAD_MORE keeps
     * currentPage and appends.
     */
    public static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    private PullToRefreshGridView mGridView;
    private FurnitureCategoriesAdapter mAdapter;
    private List<FurnitureInfo> mInfoArray;
    private List<FurnitureInfo> mBrandArray;//品牌数据
    /**
     * Backing list of mAdapter, which is built on it in init, so clear and addAll on the adapter
     * work on the items the grid shows.
     */
    private List<Product> productList = new ArrayList<Product>();
    private StyleAdapter styleAdapter;
    private int tab = 0;
    /**
     * Set to true after a page with data arrives and to false on an empty, failed or unparsable
     * reply.
     */
    private boolean loadMore = false;
    private int currentPage = 1;
    private EditText searchword;
    private TextView search;
    /**
     * Replaced in init by the "content" extra. Its parentid is sent as typeid and its id as
     * subtype in every product request, and its parentid is forwarded to the detail screens.
     */
    private AllContent content = new AllContent();

    /**
     * While true, initgoods ignores new calls, so a tap or pull during a request is dropped rather
     * than queued. It is cleared in the response handler's onFinish.
     */
    private boolean loading = false;
    /**
     * Id of the chosen style or brand, where 0 means no filter. initgoods sends it as style when
     * goodstype is 1 and as brandid when goodstype is 2.
     */
    private int styleid;//风格ID
    private int typeid;//分类栏目ID
    private int goodstype;//商品类型：1为小家居，2为品牌汇
    private GoodsBrandAdapter goodsBrandAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        setContentView(R.layout.activity_furniturecategories);
        // FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION exist only from API 19 (KitKat),
        // hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        init();
        // The indexing client is built here so it exists before onStart, which the platform calls
        // after onCreate.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * Binds views, registers listeners, reads the launch extras, chooses style or brand mode and
     * finally asks for the first page. That last request reads content, so it has to stay after
     * the extras are read.
     */
    private void init() {
        mGridView = (PullToRefreshGridView) findViewById(R.id.gv_furniture_categories);
        edit_search = (EditText) findViewById(R.id.edit_search_furniture_toolbar);
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        iv_back = (ImageView) findViewById(R.id.iv_back_furniture_toolbar);
        iv_brand = (ImageView) findViewById(R.id.iv_brand_furniture);
        iv_sales = (ImageView) findViewById(R.id.iv_sales_furniture);
        iv_price = (ImageView) findViewById(R.id.iv_price_furniture);
        iv_area = (ImageView) findViewById(R.id.iv_area_furniture);
        tv_price = (TextView) findViewById(R.id.tv_price_furniture);
        tv_sale = (TextView) findViewById(R.id.tv_sales_furniture);
        cover = findViewById(R.id.shop_cover);
        stylelist = (ListView) findViewById(R.id.style_list);
        tv_screen = (TextView) findViewById(R.id.tv_screen_furniture_toolbar);
        relative_brand = (RelativeLayout) findViewById(R.id.relative_brand_furniture);
        relative_sales = (RelativeLayout) findViewById(R.id.relative_sales_furniture);
        relative_price = (RelativeLayout) findViewById(R.id.relative_price_furniture);
        relative_area = (RelativeLayout) findViewById(R.id.relative_area_furniture);
        styletitle = (TextView) findViewById(R.id.tv_area_furniture);

        // The adapter wraps productList, so the grid starts empty and is filled by initgoods
        // replies.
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
        mGridView.setOnItemClickListener(this);
        // These look up the same view ids as edit_search and tv_screen. The listener set below
        // therefore replaces the one set through this for that view, and onClick has no case for
        // it.
        searchword = (EditText) findViewById(R.id.edit_search_furniture_toolbar);
        search = (TextView) findViewById(R.id.tv_screen_furniture_toolbar);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a non-empty trimmed word, the brand, sales and price tabs are deselected,
                // the area tab is kept, and page 1 is reloaded unsorted with the current styleid.
                // An empty word reloads page 1 unsorted without touching the tabs.
                String word = searchword.getText().toString().trim();
                if (!word.equals(null) && !word.equals("")) {
                    clearNavigator2();
                    // Both branches send the same request; only the else branch also turns both
                    // tab labels black.
                    if (relative_area.isSelected()) {
                        initgoods(INIT, NOSORT, word, styleid);
                    } else {

                        tv_sale.setTextColor(Color.BLACK);
                        tv_price.setTextColor(Color.BLACK);
                        initgoods(INIT, NOSORT, word, styleid);
                    }
                } else {
                    initgoods(INIT, NOSORT, "", styleid);
                }
            }
        });


        // BOTH turns on the pull-down header for refresh and the pull-up footer for load more.
        // onRefresh tells them apart with isShownHeader and isShownFooter.
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
        // Formatted once when the screen is set up, so the last-updated labels show that time
        // rather than the time of each pull.
        final String updateTime = DateUtils.formatDateTime(FurnitureCategoriesActivity2.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // getLoadingLayoutProxy(true, false) addresses the header and (false, true) addresses the
        // footer, which is why each label set is given twice.
        mGridView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        mGridView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mGridView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        mGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间:" + updateTime);
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("最后加载时间:" + updateTime);
                String word = searchword.getText().toString().trim();
                // A header pull asks again for page 1 with the sort of the selected tab. The sales
                // tab gives SALEDOWN, the price tab gives PRICEUP or PRICEDOWN according to
                // priceup, and anything else gives NOSORT. A non-empty word is sent, and styleid
                // is always sent. Example: price tab selected, priceup true, word "sofa" gives
                // initgoods(REFRESH, PRICEUP, "sofa", styleid).
                if (refreshView.isShownHeader()) {
                    loadMore = false;
                    if (relative_sales.isSelected()) {
                        if (!word.equals(null) && !word.equals("")) {
                            initgoods(REFRESH, SALEDOWN, word, styleid);
                        } else {
                            initgoods(REFRESH, SALEDOWN, "", styleid);
                        }
                    } else if (relative_price.isSelected()) {
                        // priceup is true while the list is sorted by ascending price
                        if (priceup) {
                            if (!word.equals(null) && !word.equals("")) {
                                initgoods(REFRESH, PRICEUP, word, styleid);
                            } else {
                                initgoods(REFRESH, PRICEUP, "", styleid);
                            }
                        } else if (!priceup) {
                            if (!word.equals(null) && !word.equals("")) {
                                initgoods(REFRESH, PRICEDOWN, word, styleid);
                            } else {
                                initgoods(REFRESH, PRICEDOWN, "", styleid);
                            }

                        }
                    } else if (relative_area.isSelected()) {
                        if (!word.equals(null) && !word.equals("")) {
                            initgoods(REFRESH, NOSORT, word, styleid);
                        } else {
                            initgoods(REFRESH, NOSORT, "", styleid);
                        }
                    } else {
                        if (!word.equals(null) && !word.equals("")) {
                            initgoods(REFRESH, NOSORT, word, styleid);
                        } else {
                            initgoods(REFRESH, NOSORT, "", styleid);
                        }
                    }
                }
                // A footer pull follows the same sort choice as the header pull but passes
                // LOAD_MORE. initgoods then keeps currentPage and appends the next page under the
                // current items.
                if (refreshView.isShownFooter()) {
                    loadMore = false;
                    if (relative_sales.isSelected()) {
                        if (!word.equals(null) && !word.equals("")) {
                            initgoods(LOAD_MORE, SALEDOWN, word, styleid);
                        } else {
                            initgoods(LOAD_MORE, SALEDOWN, "", styleid);
                        }
                    } else if (relative_price.isSelected()) {
                        if (priceup) {
                            if (!word.equals(null) && !word.equals("")) {
                                initgoods(LOAD_MORE, PRICEUP, word, styleid);
                            } else {
                                initgoods(LOAD_MORE, PRICEUP, "", styleid);
                            }
                        } else if (!priceup) {
                            if (!word.equals(null) && !word.equals("")) {
                                initgoods(LOAD_MORE, PRICEDOWN, word, styleid);
                            } else {
                                initgoods(LOAD_MORE, PRICEDOWN, "", styleid);
                            }

                        }
                    } else if (relative_area.isSelected()) {
                        if (!word.equals(null) && !word.equals("")) {
                            initgoods(LOAD_MORE, NOSORT, word, styleid);
                        } else {
                            initgoods(LOAD_MORE, NOSORT, "", styleid);
                        }
                    } else {
                        if (!word.equals(null) && !word.equals("")) {
                            initgoods(LOAD_MORE, NOSORT, word, styleid);
                        } else {
                            initgoods(LOAD_MORE, NOSORT, "", styleid);
                        }
                    }
                }
            }
        });
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // 1 means styles and 2 means brands. A missing extra defaults to 0, which only shows an
        // error toast and loads no drop-down entries.
        goodstype = intent.getIntExtra("type", 0);
        // When the extras are missing or unusable, an error toast is shown and finish() is called.
        if (bundle == null) {
            ToastUtil.showToast("参数错误", this);
            finish();
        }
        try {
            // A value of another type throws ClassCastException on this cast, which lands in the
            // catch below.
            content = (AllContent) bundle.get("content");
        } catch (Exception ex) {
            ToastUtil.showToast("参数错误", this);
            finish();
        }
        if (content == null) {
            ToastUtil.showToast("参数错误", this);
            finish();
        }
        // Both lists start empty; getstyle or getbrand fills the adapter for the chosen mode.
        List<StyleInfo> styleInfos = new ArrayList<>();
        List<GoodsBrand> goodsBrands = new ArrayList<>();
        if (goodstype == 1) {
            styleAdapter = new StyleAdapter(this, R.layout.listitem_style, styleInfos);
            stylelist.setAdapter(styleAdapter);
            getstyle();
        } else if (goodstype == 2) {
            goodsBrandAdapter = new GoodsBrandAdapter(this, R.layout.listitem_style, goodsBrands);
            stylelist.setAdapter(goodsBrandAdapter);
            styletitle.setText("品牌");
            getbrand();
        } else {
            Toast.makeText(FurnitureCategoriesActivity2.this, "参数错误", Toast.LENGTH_SHORT).show();
        }
        // Tapping an entry makes it the filter. Tapping the entry that is already the filter
        // clears it, deselects the area tab and restores the default title. Example: styleid 0,
        // tap id 5 gives 5; tap 5 again gives 0; then tap 7 gives 7. Each tap reloads page 1
        // unsorted with the current word.
        stylelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (goodstype == 1) {//小家居
                    StyleInfo styleInfo = (StyleInfo) parent.getAdapter().getItem(position);
                    styleAdapter.resetData();

                    int tempid = styleInfo.getId();
                    // The title is set to the tapped entry first and then replaced by the default
                    // title when that tap clears the filter.
                    styletitle.setText(styleInfo.getTitle());
                    String word = searchword.getText().toString().trim();
                    if (styleid == 0) {
                        styleid = tempid;
                        styleInfo.setSelected(true);
                    } else if (styleid == tempid) {
                        styleid = 0;
                        styleInfo.setSelected(false);
                        relative_area.setSelected(false);
                        iv_area.setImageResource(R.mipmap.arrow_black_down);
                        if (goodstype == 1){
                            styletitle.setText("风格");
                        }else if (goodstype == 2){
                            styletitle.setText("品牌");
                        }
                    } else {
                        styleid = tempid;
                        styleInfo.setSelected(true);
                    }
                    if (!word.equals(null) && !word.equals("")) {

                        initgoods(INIT, NOSORT, word, styleid);
                    } else {
                        initgoods(INIT, NOSORT, "", styleid);
                    }
                    styleAdapter.notifyDataSetChanged();
                } else if (goodstype == 2) { //品牌汇
                    // The brand branch follows the same select, clear or switch rule with
                    // GoodsBrand entries.
                    GoodsBrand goodsBrand = (GoodsBrand) parent.getAdapter().getItem(position);
                    goodsBrandAdapter.resetData();

                    int tempid = goodsBrand.getId();
                    styletitle.setText(goodsBrand.getTitle());
                    String word = searchword.getText().toString().trim();
                    if (styleid == 0) {
                        styleid = tempid;
                        goodsBrand.setSelected(true);
                    } else if (styleid == tempid) {
                        styleid = 0;
                        goodsBrand.setSelected(false);
                        relative_area.setSelected(false);
                        if (goodstype == 1){
                            styletitle.setText("风格");
                        }else if (goodstype == 2){
                            styletitle.setText("品牌");
                        }
                    } else {
                        styleid = tempid;
                        goodsBrand.setSelected(true);
                    }
                    if (!word.equals(null) && !word.equals("")) {

                        initgoods(INIT, NOSORT, word, styleid);
                    } else {
                        initgoods(INIT, NOSORT, "", styleid);
                    }
                    goodsBrandAdapter.notifyDataSetChanged();
                }
                // The drop-down and its dimming cover close after every pick, so the new grid
                // becomes visible.
                stylelist.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }

        });
        // The first page is requested by sales descending, with no search word and no filter,
        // since styleid is still 0; the sales tab is selected so that loading more keeps that sort.
        relative_sales.setSelected(true);
        initgoods(INIT, SALEDOWN, "", styleid);


    }

    @Override
    public void onClick(View view) {
        // Back closes the screen, the four tab layouts go to showOption with their tab code, and a
        // tap on the cover closes the drop-down without changing the filter or the tab selection.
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
            default:
                break;
        }
    }

    /**
     * Builds the product query from the shared paging state and the arguments, then fills the grid
     * from the JSON reply. The whole body is skipped while an earlier request is still running.
     */
    private void initgoods(int type, int sort, String searchvalue, int useid) {
        if (!loading) {
            // INIT and REFRESH always restart at page 1; LOAD_MORE asks for whatever page
            // currentPage has reached.
            if (type == INIT || type == REFRESH) {
                currentPage = 1;
            }
            // Only INIT empties the grid before sending. A REFRESH keeps the old items visible
            // during the pull and replaces them when data comes back.
            if (type == INIT) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            loading = true;
            String url = "http://shop.example/?api/getgoodslist/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            // typeid is the category's parentid and subtype is its id. key is the search word, or
            // an empty string for no search.
            params.put("typeid", content.getParentid());
            params.put("pagesize", PAGE_SIZE);
            params.put("page", currentPage);
            params.put("subtype", content.getId());
            params.put("key", searchvalue);

            // Maps the sort code to the server's sort text. Example: PRICEDOWN sends "pricedown",
            // and NOSORT sends "".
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
            // The filter parameter name depends on goodstype: style for 1, brandid for 2, and none
            // for any other value. A useid of 0 sends an empty value for that name.
            if (useid == 0) {
                if (goodstype == 1) {
                    params.put("style", "");
                } else if (goodstype == 2) {
                    params.put("brandid", "");
                }
            } else {
                if (goodstype == 1) {
                    params.put("style", useid);
                } else if (goodstype == 2) {
                    params.put("brandid", useid);
                }
            }
            // Only INIT shows the dialog; refresh and load-more rely on the pull indicator.
            if (type == INIT) {
                dialog.setMsg("加载中...");
                dialog.show();
            }
            HttpUtil.get(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On failure only a toast is shown and the grid keeps its items. onFinish
                    // still runs afterwards.
                    ToastUtil.showToast("网络无法连接，请检查网络设置", FurnitureCategoriesActivity2.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    ProductRet ret = null;
                    // Parse errors are swallowed and leave ret null, which is reported as a data
                    // error below.
                    try {
                        ret = gson.fromJson(responseString, ProductRet.class);
                    } catch (Exception ex) {

                    }
                    if (ret == null) {
                        ToastUtil.showToast("数据错误", FurnitureCategoriesActivity2.this);
                        loadMore = false;
                    } else {
                        // A ret of 1 means success. An empty or null data list shows "没有数据了" and
                        // leaves the grid as it is, though an INIT request has already emptied it.
                        if (ret.getRet() == 1) {
                            if (ret.getData() == null || ret.getData().size() == 0) {
                                loadMore = false;
                                ToastUtil.showToast("没有数据了", FurnitureCategoriesActivity2.this);
                            } else {
                                // The grid is emptied here as well, so a REFRESH swaps old items
                                // for new ones in one step.
                                if (type == INIT || type == REFRESH) {
                                    mAdapter.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                                mAdapter.addAll(ret.getData());
                                mAdapter.notifyDataSetChanged();
                                // The page number advances only when data arrived. Example: INIT
                                // sends page 1, and its reply sets currentPage to 2. A pull-up
                                // then sends page 2, and its reply sets it to 3. An empty reply
                                // leaves it unchanged, so the next pull-up asks for the same page
                                // again.
                                currentPage++;
                                loadMore = true;
                            }
                        } else {
                            // A ret other than 1 shows the server's message. A refresh then
                            // empties the grid, while INIT and load-more leave it as it is.
                            if (type == REFRESH) {
                                mAdapter.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            loadMore = false;
                            ToastUtil.showToast(ret.getMsg(), FurnitureCategoriesActivity2.this);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    mGridView.onRefreshComplete();
                    loading = false;
                    dialog.dismiss();
                }


            });
        }
    }

    /**
     * Fetches the style entries once, without parameters, and appends them to styleAdapter. A
     * failure or an unparsable reply shows a toast and leaves the drop-down empty.
     */
    private void getstyle() {
        String url = "http://shop.example/?api/getgoodsstylelist/YOUR_API_KEY/1";
        HttpUtil.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", FurnitureCategoriesActivity2.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                StyleInfoRet ret = null;
                try {
                    ret = gson.fromJson(responseString, StyleInfoRet.class);
                } catch (Exception ex) {

                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", FurnitureCategoriesActivity2.this);
                } else {
                    if (ret.getRet() == 1) {


                        // Appends to the adapter rather than replacing its contents.
                        styleAdapter.addAll(ret.getData());
                        styleAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(ret.getMsg(), FurnitureCategoriesActivity2.this);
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
     * Same flow as getstyle, for brand entries going into goodsBrandAdapter.
     */
    private void getbrand() {
        String url = "http://shop.example/?api/getgoodsbrandlist/YOUR_API_KEY/1";
        HttpUtil.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", FurnitureCategoriesActivity2.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                GoodsBrandRet ret = null;
                try {
                    ret = gson.fromJson(responseString, GoodsBrandRet.class);
                } catch (Exception ex) {

                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", FurnitureCategoriesActivity2.this);
                } else {
                    if (ret.getRet() == 1) {

                        goodsBrandAdapter.addAll(ret.getData());
                        goodsBrandAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(ret.getMsg(), FurnitureCategoriesActivity2.this);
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
     * Handles a tab tap. clearNavigator2 first deselects the brand, sales and price tabs but keeps
     * the area tab, so the area tab's selected state carries over into the request made below.
     */
    private void showOption(int tab) {
        String word = searchword.getText().toString().trim();
        if (this.tab != tab) {
            clearNavigator2();
            switch (tab) {
                case BRAND:
                    relative_brand.setSelected(true);
                    iv_brand.setVisibility(View.VISIBLE);
                    break;
                // Sales always sorts descending and resets priceup, so a later price tap starts
                // ascending.
                case SALES:
                    priceup = false;
                    relative_sales.setSelected(true);
                    tv_sale.setTextColor(Color.RED);
                    tv_price.setTextColor(Color.BLACK);
                    if (!word.equals(null) && !word.equals("")) {

                        // styleid is sent only while the area tab is selected; otherwise 0 drops
                        // the filter from this request, but styleid itself keeps its value.
                        if (relative_area.isSelected()) {
                            initgoods(INIT, SALEDOWN, word, styleid);
                        } else {
                            initgoods(INIT, SALEDOWN, word, 0);
                        }
                    } else {
                        if (relative_area.isSelected()) {
                            initgoods(INIT, SALEDOWN, "", styleid);
                        } else {
                            initgoods(INIT, SALEDOWN, "", 0);
                        }
                    }
                    break;
                case PRICE:
                    saledown = false;
                    relative_price.setSelected(true);
                    iv_price.setVisibility(View.VISIBLE);
                    tv_sale.setTextColor(Color.BLACK);
                    tv_price.setTextColor(Color.RED);
                    // Each price tap flips the direction, because the price tab is reselected
                    // above after clearNavigator2. Example: priceup false, tap, request PRICEUP
                    // with a red up arrow, priceup becomes true; tap again, request PRICEDOWN with
                    // a red down arrow, priceup becomes false.
                    if (priceup == false) {
                        iv_price.setImageResource(R.mipmap.arrow_red_up);
                        priceup = true;
                        if (!word.equals(null) && !word.equals("")) {

                            if (relative_area.isSelected()) {
                                initgoods(INIT, PRICEUP, word, styleid);
                            } else {
                                initgoods(INIT, PRICEUP, word, 0);
                            }
                        } else {
                            if (relative_area.isSelected()) {
                                initgoods(INIT, PRICEUP, "", styleid);
                            } else {
                                initgoods(INIT, PRICEUP, "", 0);
                            }

                        }
                    } else if (priceup == true) {
                        iv_price.setImageResource(R.mipmap.arrow_red_down);
                        priceup = false;
                        if (!word.equals(null) && !word.equals("")) {

                            if (relative_area.isSelected()) {
                                initgoods(INIT, PRICEDOWN, word, styleid);
                            } else {
                                initgoods(INIT, PRICEDOWN, word, 0);
                            }
                        } else {
                            if (relative_area.isSelected()) {
                                initgoods(INIT, PRICEDOWN, "", styleid);
                            } else {
                                initgoods(INIT, PRICEDOWN, "", 0);
                            }

                        }
                    }

                    break;
                // The area tab sends no request; it opens or closes the drop-down and its cover.
                // Opening selects the tab and closing deselects it and restores the black arrow.
                case AREA:
                    tv_sale.setTextColor(Color.BLACK);
                    tv_price.setTextColor(Color.BLACK);
                    relative_area.setSelected(true);
                    iv_area.setImageResource(R.mipmap.arrow_red_down);
                    cover.setVisibility(View.VISIBLE);
                    if (stylelist.getVisibility() == View.GONE) {
                        stylelist.setVisibility(View.VISIBLE);
                    } else {
                        relative_area.setSelected(false);
                        iv_area.setImageResource(R.mipmap.arrow_black_down);
                        stylelist.setVisibility(View.GONE);
                        cover.setVisibility(View.GONE);
                    }


                    break;

            }
        }

    }

    /**
     * Deselects all four tab layouts and hides the brand, sales and price arrows.
     */
    private void clearNavigator() {
        iv_brand.setVisibility(View.GONE);
        iv_sales.setVisibility(View.GONE);
        iv_price.setVisibility(View.GONE);
        relative_brand.setSelected(false);
        relative_sales.setSelected(false);
        relative_price.setSelected(false);
        relative_area.setSelected(false);
    }

    /**
     * Like clearNavigator but keeps the area tab's selection, which the sort handlers read to
     * decide whether to send styleid.
     */
    private void clearNavigator2() {
        iv_brand.setVisibility(View.GONE);
        iv_sales.setVisibility(View.GONE);
        iv_price.setVisibility(View.GONE);
        relative_brand.setSelected(false);
        relative_sales.setSelected(false);
        relative_price.setSelected(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Products with typeid 1 open ProductDetail3Activity and all others open
        // ProductDetail2Activity. The product is passed as the serializable extra "goods", its
        // category as "parentid".
        Product product = (Product) parent.getAdapter().getItem(position);
        Intent intent;
        if (product.getTypeid() == 1) {
            intent = new Intent(FurnitureCategoriesActivity2.this, ProductDetail3Activity.class);
        } else {
            intent = new Intent(FurnitureCategoriesActivity2.this, ProductDetail2Activity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("goods", product);
        intent.putExtras(bundle);
        // parentid is the category this screen was opened with, taken from content rather than
        // from the product.
        intent.putExtra("parentid", content.getParentid());
        startActivity(intent);
    }

    /**
     * Public with a single View parameter, so it can serve as a layout onClick handler; it closes
     * the screen.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Indexing client used only by onStart and onStop.
     */
    private GoogleApiClient mClient;

    /**
     * Builds a completed view action with a fixed page name and URL; the same action is rebuilt
     * for both start and end.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("FurnitureCategories Page")
                .setUrl(Uri.parse("http://host/path"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the view action starts. In onStop the action is ended
        // before the client disconnects, so each call runs while the client is connected.
        mClient.connect();
        AppIndex.AppIndexApi.start(mClient, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(mClient, getIndexApiAction());
        mClient.disconnect();
    }
}
