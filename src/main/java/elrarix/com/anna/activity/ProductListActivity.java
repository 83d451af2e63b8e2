/*
 * Shows a paged, pull-to-refresh list of products for one top-level category, with a popup of
 * subcategories to filter by. The category id and title come from the launching Intent; without a
 * positive id the screen closes at once. init wires the list, its refresh and load-more callbacks
 * and the popup, then requests the subcategories and the first page. Every product request goes
 * through getProducts, which shares currentpage, subtype and the loadMore gate with the list
 * callbacks. Tapping a product opens the detail screen with that product passed as a Serializable
 * extra.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ProductAdapter;
import elrarix.com.anna.adapter.SimpleGoodsTypeAdapter;
import elrarix.com.anna.bean.GoodsType;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.bean.ret.GoodsTypeRet;
import elrarix.com.anna.bean.ret.ProductRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 产品分类列表页
 */
public class ProductListActivity extends ToolBarActivity {
    /**
     * Request modes for getProducts. INIT restarts at page 1, empties the list at once and shows
     * the progress dialog. REFRESH also restarts at page 1 but keeps the old rows until a response
     * is parsed. LOAD_MORE appends the page after the last one loaded.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    /**
     * Sent as "pagesize" with every product request.
     */
    private static final int PAGE_SIZE = 10;

    private DragListView productList;
    private ProductAdapter productAdapter;
    private SimpleGoodsTypeAdapter goodsTypeAdapter;
    private MyProgressDialog dialog;

    private PopupWindow popupWindow;

    /**
     * Must be positive or onCreate closes the activity. It is sent as "parent" when fetching
     * subcategories and as "typeid" when fetching products.
     */
    private int typeid; //一级分类id
    /**
     * Overlay made visible just before the popup opens and hidden again from the popup's dismiss
     * listener.
     */
    private View cover;

    private Toolbar toolbar;

    /**
     * Load-more gate. It turns true only after a page arrives with at least one product, and the
     * load listener clears it before requesting, so repeated load events cannot send overlapping
     * page requests.
     */
    private boolean loadMore = false;
    /**
     * Next 1-based page to request. It advances only after a non-empty page, e.g. after page 1 is
     * added it becomes 2, and the next LOAD_MORE asks for page=2.
     */
    private int currentpage = 1;
    /**
     * Selected subcategory id. 0 is the synthetic "全部" entry and means no filter, so the parameter
     * is only sent when positive.
     */
    private int subtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // Must be looked up before initParams, which sets the title on it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initParams();

        // A missing "typeid" extra defaults to 0 and lands here.
        if(typeid <= 0){
            ToastUtil.showToast("参数错误", this);
            finish();
        } else{
            init();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        if (id == android.R.id.home){
            finish();
            result = true;
        } else{
            // Opens the subcategory popup but still falls through to the superclass handler, so
            // the result comes from there.
            if(id == R.id.product_type){
                showPopupWindow();
            }
            result= super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initParams() {
        Intent intent = getIntent();
        String typename = intent.getStringExtra("typename");
        typeid = intent.getIntExtra("typeid", 0);
        // An absent or empty name leaves the layout's default title in place.
        if(typename != null && !"".equals(typename)){
            toolbar.setTitle(typename);
        }
    }

    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        productList = (DragListView) findViewById(R.id.product_list);
        cover = findViewById(R.id.product_list_cover);

        // The adapter starts empty and is filled only by getProducts responses.
        List<Product> products = new ArrayList<>();
        productAdapter = new ProductAdapter(this, R.layout.listitem_product, products);
        productList.setAdapter(productAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("goods", product);
                intent.putExtras(bundle);
                intent.setClass(ProductListActivity.this, ProductDetail2Activity.class);
                startActivity(intent);
            }
        });
        productList.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                loadMore = false;
                getProducts(REFRESH);
            }
        });
        // Only acts when the last page loaded was non-empty; the flag is cleared first to block
        // duplicate requests while this one is in flight.
        productList.setOnLoadListener(new DragListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (loadMore){
                    loadMore = false;
                    getProducts(LOAD_MORE);
                }
            }
        });

        // The popup must exist before getProductTypes, whose response fills goodsTypeAdapter.
        initPopupWindow();
        getProductTypes();
        getProducts(INIT);
    }

    private void initPopupWindow(){
        LayoutInflater manager = LayoutInflater.from(this);
        View productTypesView = manager.inflate(R.layout.popup_window_product_subtype, null);
        ListView listView = (ListView) productTypesView.findViewById(R.id.popup_listview);
        View transParentView = productTypesView.findViewById(R.id.popup_blank);
        //产品分类弹出窗
        popupWindow = new PopupWindow(productTypesView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation3);// 设置动画
        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);
        // A background drawable, here fully transparent, lets the popup close on outside touches;
        // the tinted look comes from the cover view instead.
        ColorDrawable cdw = new ColorDrawable(0x00000000);// 实例化一个ColorDrawable透明颜色
        popupWindow.setBackgroundDrawable(cdw); // 设置弹出窗体的背景
        popupWindow.setOutsideTouchable(true); // 设置点击窗体之外的区域
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });

        transParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //初始化GoodsTYpe的值
        List<GoodsType> goodsTypes = new ArrayList<>();
        goodsTypeAdapter = new SimpleGoodsTypeAdapter(this, R.layout.listitem_simple_item, goodsTypes);
        listView.setAdapter(goodsTypeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsType goodsType = (GoodsType) parent.getAdapter().getItem(position);
                // Tapping the current selection does nothing. Otherwise the selection moves to the
                // tapped row and the list reloads from page 1 with the new subtype.
                if(!goodsType.isSelected()){
                    subtype = goodsType.getId();
                    goodsTypeAdapter.clearGoodsTypeSelectedItem();
                    goodsType.setSelected(true);
                    goodsTypeAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                    getProducts(INIT);
                }
            }
        });
    }

    private void showPopupWindow(){
        // Paired with the dismiss listener, which hides the cover whichever way the popup closes.
        cover.setVisibility(View.VISIBLE);
        popupWindow.showAsDropDown(toolbar);
    }

    private void getProductTypes() {
        String url = "http://api.example/?api/getgoodstypes/API_KEY_PLACEHOLDER/1";
        RequestParams params = new RequestParams();
        params.put("parent", typeid);
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", ProductListActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                GoodsTypeRet ret;
                try{
                    ret = gson.fromJson(responseString, GoodsTypeRet.class);
                } catch (Exception e){
                    ToastUtil.showToast("数据错误", ProductListActivity.this);
                    return;
                }
                // Parse failures and empty bodies both report a data error and leave the popup
                // list unchanged.
                if(ret == null){
                    ToastUtil.showToast("数据错误", ProductListActivity.this);
                } else{
                    if(ret.getRet() == 1){
                        // Puts a pre-selected "全部" entry with id 0 first, matching the initial
                        // subtype of 0; the server's subcategories follow it. A ret other than 1
                        // shows the server message.
                        GoodsType goodsType = new GoodsType();
                        goodsType.setName("全部");
                        goodsType.setId(0);
                        goodsType.setSelected(true);
                        goodsTypeAdapter.add(goodsType);
                        goodsTypeAdapter.addAll(ret.getData());
                        goodsTypeAdapter.notifyDataSetChanged();
                    } else{
                        ToastUtil.showToast(ret.getMsg(), ProductListActivity.this);
                    }
                }
            }
        });
    }

    /**
     * 获取产品列表
     */
    private void getProducts(final int type) {
        // Both INIT and REFRESH restart paging, so the next successful page sets currentpage to 2.
        if(type == INIT || type == REFRESH){
            currentpage = 1;
        }

        // Only INIT empties the list before the request; REFRESH waits for a response so the old
        // rows stay visible if the request fails.
        if(type == INIT) {
            productAdapter.clear();
            productAdapter.notifyDataSetChanged();
        }

        String url = "http://api.example/?api/getgoodslist/API_KEY_PLACEHOLDER/1";
        RequestParams params = new RequestParams();
        params.put("typeid", typeid);
        params.put("page", currentpage);
        params.put("pagesize", PAGE_SIZE);
        if(subtype > 0) {
            params.put("subtype", subtype);
        }

        if(type == INIT) {
            dialog.setMsg("数据加载中...");
            dialog.show();
        }

        // Failure and error paths set loadMore to false so a broken page is not retried
        // automatically; onFinish then passes the final flag back to the list.
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loadMore = false;
                ToastUtil.showToast("网络无法连接，请检查网络设置", ProductListActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                ProductRet ret;
                try{
                    ret = gson.fromJson(responseString, ProductRet.class);
                } catch (Exception e){
                    loadMore = false;
                    ToastUtil.showToast("数据错误", ProductListActivity.this);
                    return;
                }
                if(ret == null){
                    loadMore = false;
                    ToastUtil.showToast("数据错误", ProductListActivity.this);
                } else{
                    // REFRESH clears the old rows once any response parses, even when the server
                    // reports an error, before new rows are added.
                    if(type == REFRESH){
                        productAdapter.clear();
                        productAdapter.notifyDataSetChanged();
                    }
                    if(ret.getRet() == 1){
                        // An empty or missing page means the end of the list; currentpage is left
                        // unchanged and loading more stops.
                        if(ret.getData() == null || ret.getData().size() == 0){
                            ToastUtil.showToast("没有更多数据了", ProductListActivity.this);
                            loadMore = false;
                        } else{
                            productAdapter.addAll(ret.getData());
                            productAdapter.notifyDataSetChanged();
                            currentpage++;
                            loadMore = true;
                        }
                    } else{
                        loadMore = false;
                        ToastUtil.showToast(ret.getMsg(), ProductListActivity.this);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the dialog shown for INIT is always dismissed.
                // REFRESH resets the pull header; the other modes update the footer's load-more
                // state.
                dialog.dismiss();
                if(type == REFRESH){
                    productList.resetHeadview(loadMore);
                } else{
                    productList.setLoadMore(loadMore);
                }
            }
        });

    }

}
