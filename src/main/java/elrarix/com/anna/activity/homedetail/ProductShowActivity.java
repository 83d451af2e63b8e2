/*
 * Shows a product catalogue screen: a grid of product images, filtered by a series drop-down and a
 * type drop-down. Loading runs as a chain. getProductKindList fetches the series and picks one,
 * getProductTypeList fetches that series' types and picks the first, and getImageProduct fetches
 * page one of products for the kindid/typeid pair. Later pages load when the grid is scrolled to
 * its end. The fields kindid, typeid and currentPage carry the selection from step to step,
 * loading and typeLoading refuse overlapping requests, and status records which drop-down is open.
 * A shared cover view sits over the grid while a list is open and closes it on touch.
 */
package elrarix.com.anna.activity.homedetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.adapter.ImageProductAdapter;
import elrarix.com.anna.adapter.ProductKindAdapter;
import elrarix.com.anna.adapter.ProductTypeAdapter;
import elrarix.com.anna.bean.ImageProduct;
import elrarix.com.anna.bean.ProductKind;
import elrarix.com.anna.bean.ProductType;
import elrarix.com.anna.bean.ret.ImageProductDataRet;
import elrarix.com.anna.bean.ret.ProductKindDataRet;
import elrarix.com.anna.bean.ret.ProductTypeDataRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class ProductShowActivity extends ToolBarActivity {

    /**
     * Drop-down states held in status: NONE means no list is open, SERIES means the series list is
     * shown, TYPES means the type list is shown.
     */
    private static final int NONE = 0;
    private static final int SERIES = 1;
    private static final int TYPES = 2;
    /**
     * Request modes for getImageProduct. INIT resets to page 1, empties the grid at once and shows
     * the dialog. REFRESH resets to page 1 but replaces the items only when the response arrives.
     * LOAD_MORE appends the page held in currentPage.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    private ListView productKindListView;
    private View cover;
    private ImageView iv_series;
    private ImageView iv_type;
    private TextView tv_series;
    private TextView tv_type;
    private ListView productTypeListView;
    private MyProgressDialog dialog;
    private int kindid;
    /**
     * Page number sent on the next product request. It is set to 1 by INIT or REFRESH and
     * incremented after each successful page, so after page 1 loads it holds 2.
     */
    private int currentPage;
    /**
     * True only after a successful product page. It gates the scroll listener. A scroll-triggered
     * fetch sets it false first, and a network failure leaves it false, so paging stops until a
     * later success.
     */
    private boolean loadMore = false;
    /**
     * Holds NONE, SERIES or TYPES. The header click handlers and the cover read it to decide what
     * to show or hide.
     */
    private int status = NONE;
    private ProductKindAdapter productKindAdapter;
    private ProductTypeAdapter productTypeAdapter;
    private AlphaAnimation hideAnima;
    private AlphaAnimation showAnima;
    private ImageProductAdapter adapter;
    /**
     * Each flag is set when its request is sent and cleared in that request's onFinish. Item
     * clicks read them to refuse a new selection mid-load.
     */
    private boolean loading = false;
    private boolean typeLoading = false;
    /**
     * Set when a product tap launches the detail screen and cleared in onResume, so several quick
     * taps start only one activity.
     */
    private boolean jumping = false;
    /**
     * Index of the last item in the grid's adapter, updated on every onScroll. It is -1 until the
     * first scroll callback.
     */
    private int mLastItemIndex = -1;
    /**
     * Zero means no type is chosen, and getImageProduct sends no request in that case.
     */
    private int typeid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_show);
        init();
    }

    /**
     * Wires the views, adapters and listeners, then starts the loading chain as its last step, so
     * every listener exists before any data arrives.
     */
    private void init() {
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("产品展示");
        // The starting series comes from the intent. With the default 0, the first series of the
        // list is selected.
        kindid = getIntent().getIntExtra("id", 0);
        dialog = MyProgressDialog.createDialog(this);
        // The progress dialog stays up across a whole request chain, so an outside tap must not
        // dismiss it part way through.
        dialog.setCanceledOnTouchOutside(false);
        // 200 ms fades that play when either drop-down list opens or closes.
        hideAnima = new AlphaAnimation(1, 0);
        showAnima = new AlphaAnimation(0, 1);
        hideAnima.setDuration(200);
        showAnima.setDuration(200);

        LinearLayout linear_series = (LinearLayout) findViewById(R.id.product_show_pro_seri);
        tv_series = (TextView) findViewById(R.id.product_show_pro_seri_txt);
        iv_series = (ImageView) findViewById(R.id.product_show_pro_seri_arrow);
        LinearLayout linear_type = (LinearLayout) findViewById(R.id.product_show_pro_type);
        tv_type = (TextView) findViewById(R.id.product_show_pro_type_txt);
        iv_type = (ImageView) findViewById(R.id.product_show_pro_type_arrow);
        cover = findViewById(R.id.product_show_cover);
        productKindListView = (ListView) findViewById(R.id.product_show_productkind);
        productTypeListView = (ListView) findViewById(R.id.product_show_producttype);

        List<ProductKind> productKinds = new ArrayList<>();
        productKindAdapter = new ProductKindAdapter(ProductShowActivity.this, R.layout.listitem_simple_item, productKinds);
        productKindListView.setAdapter(productKindAdapter);
        productKindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductKind productKind = (ProductKind) parent.getAdapter().getItem(position);
                // Tapping the series that is already selected only closes the list, with no
                // reload.
                if (productKind.isSelected()) {
                    hideSeries();
                } else {
                    // While a type-list request is in flight, getProductTypeList would ignore a
                    // new call, and while a product request is running getImageProduct would. The
                    // choice is refused here so kindid and the title never point at a series whose
                    // types or products were not loaded.
                    if (typeLoading || loading) {
                        ToastUtil.showToast("正在执行中，等数据加载完毕再选择", ProductShowActivity.this);
                        hideSeries();
                    } else {
                        kindid = productKind.getId();
                        // The old type belongs to another series, so it is cleared. If the new
                        // series has no types, it stays 0 and no products are requested.
                        typeid = 0;
                        tv_series.setText(productKind.getName());
                        tv_type.setText("产品分类");
                        productKindAdapter.resetData();
                        productKind.setSelected(true);
                        productKindAdapter.notifyDataSetChanged();
                        hideSeries();
                        // Starts the chain again from the type list, which then picks its first
                        // type and loads products.
                        getProductTypeList();
                    }
                }
            }
        });
        List<ProductType> productTypes = new ArrayList<>();
        productTypeAdapter = new ProductTypeAdapter(ProductShowActivity.this, R.layout.listitem_simple_item, productTypes);
        productTypeListView.setAdapter(productTypeAdapter);
        productTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductType productType = (ProductType) parent.getAdapter().getItem(position);
                // A tap on the type that is already selected does nothing, and the list stays
                // open.
                if (!productType.isSelected()) {
                    // Only a product request blocks here. Changing the type reloads products but
                    // not the type list, so typeLoading does not matter.
                    if (loading) {
                        ToastUtil.showToast("正在执行中，等数据加载完毕再选择", ProductShowActivity.this);
                        hideType();
                    } else {
                        typeid = productType.getId();
                        tv_type.setText(productType.getName());
                        productTypeAdapter.resetData();
                        productType.setSelected(true);
                        productTypeAdapter.notifyDataSetChanged();
                        hideType();
                        // INIT is used so the grid empties and page numbering restarts at 1 for
                        // the new type.
                        getImageProduct(INIT);
                    }
                }
            }
        });

        GridView gridView = (GridView) findViewById(R.id.product_show_grid);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        List<ImageProduct> imageProducts = new ArrayList<>();
        adapter = new ImageProductAdapter(ProductShowActivity.this, R.layout.listitem_pic_layout, imageProducts);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // jumping is set before startActivity and reset only in onResume, which blocks
                // repeated taps until this screen comes back.
                if (!jumping) {
                    jumping = true;
                    ImageProduct imageProduct = (ImageProduct) parent.getAdapter().getItem(position);
                    Intent intent = new Intent();
                    intent.setClass(ProductShowActivity.this, ProductDetailActivity.class);
                    // The detail screen receives only the product's typeid as the extra "typeid".
                    intent.putExtra("typeid", imageProduct.getTypeid());
                    startActivity(intent);
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page is fetched only when scrolling comes to rest, the previous page
                // succeeded, and the last item is on screen. Example: with 20 items, onScroll set
                // mLastItemIndex to 19. When the grid settles showing item 19, page currentPage is
                // requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadMore && view.getLastVisiblePosition() == mLastItemIndex) {
                    // loadMore is cleared before the request, so another idle event before the
                    // response does not ask for the same page twice.
                    loadMore = false;
                    getImageProduct(LOAD_MORE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastItemIndex = totalItemCount - 1;
            }
        });
        // Returning true consumes the touch, so the grid below the cover gets no tap while a list
        // is open.
        cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (status == SERIES) {
                    hideSeries();
                } else if (status == TYPES) {
                    hideType();
                } else {
                    // With no list open, a touch only hides the cover.
                    cover.setVisibility(View.GONE);
                }
                status = NONE;
                return true;
            }
        });
        linear_series.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header acts as a toggle. If the type list is open, it is hidden first,
                // because each hide method also hides the cover and sets status to NONE; the show
                // method then makes the cover visible again.
                if (status == NONE) {
                    showSeries();
                } else if (status == TYPES) {
                    hideType();
                    showSeries();
                } else {
                    hideSeries();
                }
            }
        });
        linear_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == NONE) {
                    showTypes();
                } else if (status == SERIES) {
                    hideSeries();
                    showTypes();
                } else {
                    hideType();
                }
            }
        });
        // Opens the progress dialog and starts the chain series → types → products.
        getProductKindList();
    }

    private void showSeries() {
        tv_series.setTextColor(getResources().getColor(R.color.red));
        iv_series.setImageResource(R.mipmap.arrow_red_down);
        cover.setVisibility(View.VISIBLE);
        productKindListView.setVisibility(View.VISIBLE);
        productKindListView.startAnimation(showAnima);
        status = SERIES;
    }

    private void hideSeries() {
        tv_series.setTextColor(getResources().getColor(R.color.font_color));
        iv_series.setImageResource(R.mipmap.arrow_black_down);
        // The cover is shared by both lists. Hiding either list also hides it, which is why
        // switching lists calls hide before show.
        cover.setVisibility(View.GONE);
        productKindListView.setVisibility(View.GONE);
        productKindListView.startAnimation(hideAnima);
        status = NONE;
    }

    //显示产品分类
    private void showTypes() {
        tv_type.setTextColor(getResources().getColor(R.color.red));
        iv_type.setImageResource(R.mipmap.arrow_red_down);
        cover.setVisibility(View.VISIBLE);
        productTypeListView.setVisibility(View.VISIBLE);
        productTypeListView.startAnimation(showAnima);
        status = TYPES;
    }

    //隐藏产品分类
    private void hideType() {
        tv_type.setTextColor(getResources().getColor(R.color.font_color));
        iv_type.setImageResource(R.mipmap.arrow_black_down);
        cover.setVisibility(View.GONE);
        productTypeListView.setVisibility(View.GONE);
        productTypeListView.startAnimation(hideAnima);
        status = NONE;
    }

    /**
     * Loads the series list, selects the one kindid names (else the first) and chains into
     * getProductTypeList. The progress dialog shown here stays up across the chain and is
     * dismissed by whichever step ends it.
     */
    private void getProductKindList() {
        // This request carries no parameters; the whole series list comes back in one response.
        String url = "http://api.shop.example/?api/getproductkindlist/YOUR_API_KEY/1";
        dialog.setMsg("加载中...");
        dialog.show();
        HttpUtil.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                dialog.dismiss();
                ToastUtil.showToast("网络无法连接，请检查网络设置", ProductShowActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                ProductKindDataRet ret = null;
                // A body that Gson cannot parse leaves ret null, and that is reported as a data
                // error below.
                try {
                    ret = gson.fromJson(s, ProductKindDataRet.class);
                } catch (Exception e) {
                }
                if (ret == null) {
                    dialog.dismiss();
                    ToastUtil.showToast("数据错误", ProductShowActivity.this);
                } else {
                    if (ret.getRet() == 1) {
                        // The items are reversed before being added, so the list shows them in the
                        // reverse of the response order.
                        Collections.reverse(ret.getData().getItems());
                        productKindAdapter.addAll(ret.getData().getItems());
                        productKindAdapter.notifyDataSetChanged();
                        // An empty series list ends the chain here, with nothing selected and no
                        // type or product request.
                        if (productKindAdapter.getCount() > 0) {
                            ProductKind productKind = productKindAdapter.getItem(0);
                            // The loop keeps the last series whose id equals kindid. If none
                            // matches, item 0 stays chosen. Example: an intent without "id" gives
                            // kindid 0, which matches nothing, so the first series is used.
                            for (int k = 0; k < productKindAdapter.getCount(); k++) {
                                if (productKindAdapter.getItem(k).getId() == kindid) {
                                    productKind = productKindAdapter.getItem(k);
                                }
                            }
                            productKindAdapter.resetData();
                            productKind.setSelected(true);
                            productKindAdapter.notifyDataSetChanged();
                            tv_series.setText(productKind.getName());
                            // kindid is overwritten with the chosen series id, so an intent id
                            // that matched nothing is replaced by the first series' id.
                            kindid = productKind.getId();
                            // The dialog is left showing; the next step in the chain dismisses it.
                            getProductTypeList();
                        } else {
                            dialog.dismiss();
                            ToastUtil.showToast("没有有效数据", ProductShowActivity.this);
                        }
                    } else {
                        dialog.dismiss();
                        ToastUtil.showToast(ret.getMsg(), ProductShowActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Reloads the types for kindid and selects the first type, then continues to the product grid.
     * The dialog is dismissed on every branch that ends the chain.
     */
    private void getProductTypeList() {
        // A call while a type request is in flight is ignored completely, including the list
        // clearing below.
        if (!typeLoading) {
            // The old types are cleared before the kindid check, so the list is empty even when no
            // request is sent.
            productTypeAdapter.clear();
            productTypeAdapter.notifyDataSetChanged();
            if (kindid <= 0) {
                // kindid of 0 or less means no series is chosen. The dialog is closed to end any
                // chain that left it up.
                dialog.dismiss();
            } else {
                typeLoading = true;
                String url = "http://api.shop.example/?api/getproducttypelist/YOUR_API_KEY/1";
                RequestParams params = new RequestParams();
                params.put("kindid", kindid);
                dialog.setMsg("加载中...");
                dialog.show();
                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        // On network failure the grid keeps its current products; typeLoading is
                        // still cleared in onFinish.
                        dialog.dismiss();
                        ToastUtil.showToast("网络无法连接，请检查网络设置", ProductShowActivity.this);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Gson gson = new Gson();
                        ProductTypeDataRet ret = null;
                        try {
                            ret = gson.fromJson(s, ProductTypeDataRet.class);
                        } catch (Exception e) {
                        }
                        if (ret == null) {
                            dialog.dismiss();
                            ToastUtil.showToast("数据错误", ProductShowActivity.this);
                        } else {
                            if (ret.getRet() == 1) {
                                productTypeAdapter.addAll(ret.getData().getItems());
                                productTypeAdapter.notifyDataSetChanged();
                                if (productTypeAdapter.getCount() > 0) {
                                    // The first type is always chosen. Unlike series, a type id is
                                    // never taken from the intent.
                                    ProductType productType = productTypeAdapter.getItem(0);
                                    productTypeAdapter.resetData();
                                    productType.setSelected(true);
                                    productTypeAdapter.notifyDataSetChanged();
                                    tv_type.setText(productType.getName());
                                    typeid = productType.getId();
                                    // typeLoading is still true during this call; onFinish clears
                                    // it after onSuccess returns. getImageProduct shows the dialog
                                    // again and closes it in its own onFinish.
                                    getImageProduct(INIT);
                                } else {
                                    dialog.dismiss();
                                    // When a series has no types or the server reports an error,
                                    // the grid is emptied, so no products from the previous series
                                    // stay on screen.
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                dialog.dismiss();
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(ret.getMsg(), ProductShowActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        typeLoading = false;
                    }
                });
            }
        }
    }

    /**
     * Requests one page of products for kindid and typeid in the mode given by type, and appends
     * or replaces grid items. A call while another product request is running does nothing.
     */
    private void getImageProduct(final int type) {
        if (!loading) {
            // No request is made without both ids above 0. The dialog is dismissed in case a chain
            // left it showing.
            if (kindid <= 0 || typeid <= 0) {
                dialog.dismiss();
            } else {
                loading = true;
                // Example: after three pages, currentPage is 4. INIT or REFRESH sets it back to 1,
                // while LOAD_MORE sends 4.
                if (type == INIT || type == REFRESH) {
                    currentPage = 1;
                }
                if (type == INIT) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                String url = "http://api.shop.example/?api/getproductlist/YOUR_API_KEY/1";
                RequestParams params = new RequestParams();
                params.put("page", currentPage);
                params.put("kindid", kindid);
                params.put("typeid", typeid);
                // Only INIT shows the dialog. Load-more and refresh run without blocking the
                // screen.
                if (type == INIT) {
                    dialog.setMsg("加载中...");
                    dialog.show();
                }
                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        // A network failure does not set loadMore back to true, so scrolling no
                        // longer fetches pages after it.
                        ToastUtil.showToast("网络无法连接，请检查网络设置", ProductShowActivity.this);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Gson gson = new Gson();
                        ImageProductDataRet ret = null;
                        try {
                            ret = gson.fromJson(s, ImageProductDataRet.class);
                        } catch (Exception e) {
                        }
                        if (ret == null) {
                            ToastUtil.showToast("数据错误", ProductShowActivity.this);
                        } else {
                            if (ret.getRet() == 1) {
                                if (type == REFRESH) {
                                    adapter.clear();
                                }
                                // currentPage rises only when a page is accepted, so a failed page
                                // is asked for again on the next request.
                                adapter.addAll(ret.getData().getItems());
                                adapter.notifyDataSetChanged();
                                currentPage++;
                                loadMore = true;
                            } else {
                                // A response with ret other than 1 is treated as the end of the
                                // data: loadMore turns off and the server message is shown.
                                if (type == REFRESH) {
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                loadMore = false;
                                ToastUtil.showToast(ret.getMsg(), ProductShowActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (type == INIT) {
                            dialog.dismiss();
                        }
                        loading = false;
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail screen has closed and this screen is in front again, so product taps may
        // launch it once more.
        jumping = false;
    }
}
