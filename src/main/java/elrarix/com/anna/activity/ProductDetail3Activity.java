/*
 * Shows the detail screen for a product handed in through the launching Intent, with an image
 * carousel and page dots, name, price, stock, paid count, an HTML description in a WebView, one
 * comment preview and, when parentid is 1, a grid of optional sub-items. onCreate checks the
 * extras with initParam before init binds views and wires listeners; initData then fills the views
 * and starts the network requests. Each request's handler parses the JSON reply with Gson and
 * updates the views when it arrives. product_price is a running total shared by the sub-item
 * request and the grid's click handler, and is shown in house_price.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.SubGoodsAdapter;
import elrarix.com.anna.adapter.ViewPagerAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Comment;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.bean.SubGoods;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.CommentRet;
import elrarix.com.anna.bean.ret.GoodsRet;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.bean.ret.SubGoodsRet;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;
import elrarix.com.anna.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 住宅商品详情
 */
public class ProductDetail3Activity extends ToolBarActivity implements View.OnClickListener {

    /**
     * The product from the "goods" extra; init and every request read it, so it must be non-null
     * before init runs.
     */
    private Product goods;
    /**
     * Read from the "parentid" extra, defaulting to 0 when absent; only the value 1 loads and
     * prices sub-items.
     */
    private int parentid;

    private ViewPagerAdapter pagerAdapter;

    /**
     * One dot per carousel page, where the index equals the pager position; null until
     * updateHeadPic first runs, so the page listeners check it first.
     */
    private TextView[] mTextviews;
    private boolean firstSelect = true;// 是否为第一次选中
    private boolean operating = false;// 防连击

    private DisplayImageOptions options;
    private MyProgressDialog dialog;

    private ImageLoader imageLoader;

    private View cover;

    private RelativeLayout relat_carouselpics;

    private TextView house_price,goodsleft;  //基础价格
    private Spanned sp;
    //轮播
    private ViewPager viewPager;
    private LinearLayout linear_pointbox;

    private TextView tv_goodsName;
    private TextView tv_goodPrice;
    private TextView tv_goodsPaidnum;

    private SubGoodsAdapter subGoodsAdapter;
    private NoScrollGridView typegrid,gridcolor;
    private LinearLayout subgoodsrelat,color_lin;  //筛选表格
    /**
     * Running total: the product's base price plus the price of every sub-item currently marked
     * selected.
     */
    private double product_price;
    private EditText square;
    //评论
    private LinearLayout linear_comment;

    private TextView tv_commentNum;
    private LinearLayout linear_commentMore;
    private ImageView iv_commentHeadpic;
    private TextView tv_commentName;
    private TextView tv_comment;

    private WebView webView;

    //商品详情
    private TextView tv_goodsDetail;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail3);

        // On KitKat and later, both the status bar and the navigation bar are made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // init reads goods directly, so it runs only when initParam accepted the extras; on
        // failure the activity is already finishing.
        if (initParam()) {
            init();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_detail2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button closes the screen; the cart item opens the cart and then still passes
        // the event to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.product_detail2_shopping_cart) {
            Intent intent = new Intent();
            intent.setClass(ProductDetail3Activity.this,
                    ShoppingCartActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    // 初始化参数
    private boolean initParam() {
        Intent intent = this.getIntent();

        // With no extras at all there is no product to show, so the user gets a toast and the
        // activity finishes.
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            ToastUtil.showToast("参数错误", ProductDetail3Activity.this);
            finish();
            return false;
        }

        // A "goods" extra that is not a Product makes the cast throw; that case is handled the
        // same way as a missing bundle.
        try {
            goods = (Product) bundle.get("goods");
            parentid=intent.getIntExtra("parentid",0);
        } catch (Exception e) {
            ToastUtil.showToast("参数错误", ProductDetail3Activity.this);
            finish();
            return false;
        }

        if (null == goods) {
            ToastUtil.showToast("参数错误", ProductDetail3Activity.this);
            finish();
            return false;
        } else if (goods.getName() != null && !"".equals(goods.getName())) {//商品名不为空
        }
        return true;
    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("产品详情");
        // The total starts from the product's base price; sub-item prices are added later when
        // getsubgoods succeeds.
        product_price=Double.valueOf(goods.getPrice());
        square= (EditText) findViewById(R.id.house_square);
        gridcolor= (NoScrollGridView) findViewById(R.id.color_grid);
        dialog = MyProgressDialog.createDialog(ProductDetail3Activity.this);
        dialog.setCanceledOnTouchOutside(false);
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());

        // 图片圆角角度
        final float radius = 2.1312307E9F;
        // 取得屏幕密度
        float density = this.getResources().getDisplayMetrics().density;
        // The radius is scaled by screen density, and adding 0.5 before the int cast rounds to the
        // nearest pixel, e.g. 3.0 at density 1.5 gives 4.5 + 0.5 = 5 px.
        int radiusPx = (int) ((radius * density) + 0.5f);
        // These rounded-corner options are kept in the field and used later for the commenter's
        // avatar in getComment.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
                .displayer(new RoundedBitmapDisplayer(radiusPx)).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        //轮播
        relat_carouselpics = (RelativeLayout) findViewById(R.id.product_detail2_carousel_pic);
        house_price= (TextView) findViewById(R.id.house_price);
        viewPager = (ViewPager) this
                .findViewById(R.id.product_detail2_viewpager);
        // 圆点
        linear_pointbox = (LinearLayout) this
                .findViewById(R.id.product_detail2_viewpager_pointbox);



        // The grid starts empty; getsubgoods adds the sub-items into this same adapter list.
        typegrid= (NoScrollGridView) findViewById(R.id.type_scrollview);
        List<SubGoods> subGoodseList=new ArrayList<SubGoods>();
        subGoodsAdapter=new SubGoodsAdapter(ProductDetail3Activity.this,R.layout.listitem_subgoods,subGoodseList);
        typegrid.setAdapter(subGoodsAdapter);
        typegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Each tap flips the item's selected flag and moves its price in or out of the
                // total, e.g. base 1000 with items 200 and 300 both selected shows 1500, and
                // tapping the 200 item drops it to 1300.
                SubGoods subGoods= (SubGoods) parent.getAdapter().getItem(position);
                TextView subgoodstext= (TextView) view.findViewById(R.id.sub_goods);
                // 切换选中状态并更新总价
                if(subGoods.isSelected()){
                    subGoods.setSelected(false);
                    subgoodstext.setTextColor(Color.BLACK);
                    subgoodstext.setBackgroundResource(R.drawable.subgoods_selector_text);
                    product_price=product_price-subGoods.getPrice();
                    house_price.setText("￥"+ DoubleTrans.trans(product_price));

                }else {
                    subGoods.setSelected(true);
                    subgoodstext.setTextColor(Color.WHITE);
                    subgoodstext.setBackgroundResource(R.drawable.subgoods_selected_text);
                    product_price=product_price+subGoods.getPrice();
                    house_price.setText("￥"+DoubleTrans.trans(product_price));

                }


            }
        });

        goodsleft= (TextView) findViewById(R.id.product_detail2_goods_left);
        // The stock line is filled only for a count of zero or more; a negative count leaves the
        // layout's text unchanged.
        int left = goods.getInventory(); // 库存
        if (left >= 0) {
            goodsleft.setText("库存:"
                    + String.valueOf(left));
        }
        //产品名
        tv_goodsName = (TextView) findViewById(R.id.product_detail2_goods_name);
        tv_goodPrice= (TextView) this.findViewById(R.id.product_detail2_goods_price);
        tv_goodsPaidnum= (TextView) findViewById(R.id.product_detail2_goods_paidnum);
        // 评论
        linear_comment = (LinearLayout) findViewById(R.id.product_detail2_comment_linear);
        tv_commentNum = (TextView) findViewById(R.id.product_detail2_comment_num);
        linear_commentMore = (LinearLayout) findViewById(R.id.product_detail2_comment_more);
        iv_commentHeadpic = (ImageView) findViewById(R.id.product_detail2_comment_headpic);
        tv_commentName = (TextView) findViewById(R.id.product_detail2_comment_name);
        tv_comment = (TextView) findViewById(R.id.product_detail2_comment_content);
        // 商品详情
        tv_goodsDetail = (TextView) findViewById(R.id.product_detail2_goods_detail);
        subgoodsrelat=(LinearLayout) findViewById(R.id.sub_relative);
        // Tapping the cover hides both the cover and the sub-item panel.
        cover=findViewById(R.id.cover);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover.setVisibility(View.GONE);
                subgoodsrelat.setVisibility(View.GONE);
            }
        });
        // Product details arrive as an HTML string from getDetail and are rendered here.
        webView= (WebView) findViewById(R.id.detail_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setSaveFormData(true); //保存表单数据
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //是否开启缩放功能
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File-scheme access is turned off, including access by scripts running in file URLs.
        webSettings.setAllowFileAccess(false); //不允许访问本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);//设置应用缓存api可用
        webSettings.setDomStorageEnabled(true);
        // This later call replaces the NORMAL layout algorithm set at the start of this block, so
        // single-column layout is what takes effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        WebViewClient webViewClient=new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // Links tapped inside the description are loaded in this same WebView instead of
               // being handed to another app.
               view.loadUrl(url);
                return true;
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };
        WebChromeClient webChromeClient=new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // JavaScript alerts are confirmed at once and reported as handled, so no dialog is
                // shown and the page keeps running.
                result.confirm();
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // 立即购买
        TextView tv_buyNow = (TextView) findViewById(R.id.product_detail2_buy_now);
        tv_buyNow.setOnClickListener(this);


        // 为轮播设置Adapter
        List<View> imgList = new ArrayList<View>();
        // The pager starts with no pages; updateHeadPic supplies the views once initData has built
        // them.
        pagerAdapter = new ViewPagerAdapter(imgList);
        viewPager.setAdapter(pagerAdapter);

        // page change监听，控制点的样式
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // After updateHeadPic resets firstSelect, the first scroll callback gives the
                // current page's dot its selected style, so the initial dot is marked even when no
                // page-selected event arrives for it.
                if (firstSelect) {
                    firstSelect = false;
                    if (mTextviews != null && mTextviews.length > position) {
                        mTextviews[position]
                                .setBackgroundResource(R.drawable.circle_corner_selected);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int currentPage) {
                // Only the dots next to the new page are reset, so exactly one dot stays marked
                // only while the pager moves one page at a time.
                if (mTextviews != null && mTextviews.length > currentPage) {
                    if ((currentPage - 1) >= 0) {
                        mTextviews[currentPage - 1]
                                .setBackgroundResource(R.drawable.circle_corner);

                    }
                    if ((currentPage + 1) < mTextviews.length) {
                        mTextviews[currentPage + 1]
                                .setBackgroundResource(R.drawable.circle_corner);
                    }
                    mTextviews[currentPage]
                            .setBackgroundResource(R.drawable.circle_corner_selected);
                }

            }
        });
        // initData writes into the views bound above, so it must run after every findViewById
        // call.
        initData();
        // The residential product type, parentid 1, also fetches its selectable sub-items and adds
        // their prices to the total.
        if(parentid==1){//住宅产品
           getsubgoods();
        }
    }

    // 初始化
    @SuppressWarnings("deprecation")
    private void initData() {

        // These locals hide the fields of the same name, so carousel images load without rounded
        // corners and without a memory cache.
        ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        //轮播图
        if (goods.getCarouselImages()!=null&&!"".equals(goods.getCarouselImages())) {
            String carouselImages=goods.getCarouselImages();
            // The field holds a comma-separated list; blank entries are skipped, e.g. "a,,b" gives
            // two pages and two dots.
            String []images_Url=carouselImages.split(",");
            List<View> views = new ArrayList<View>();
            for(String image_url:images_Url){
                ImageView imageView = new ImageView(ProductDetail3Activity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if(image_url!=null&&!"".equals(image_url)){
                    // A path without the http scheme is treated as relative to the shop host and
                    // gets that host as its prefix.
                    if(!image_url.contains("http://")){
                        image_url="http://shop.example"+image_url;
                    }
                    imageLoader.displayImage(image_url, imageView,
                            options);
                    views.add(imageView);
                }
            }
            // When every entry was blank the whole carousel is hidden; otherwise the pages and
            // dots are rebuilt.
            if (views.size() > 0) {
                updateHeadPic(views);
            }else{
                relat_carouselpics.setVisibility(View.GONE);
            }
        }
        //产品名
        tv_goodsName.setText(goods.getName());
        //价格
        tv_goodPrice.setText(DoubleTrans.trans(goods.getPrice()));
        //已付款人数
        tv_goodsPaidnum.setText(goods.getPaidNum()+"人付款");

        //产品详情
       getDetail(goods.getId());

        //评论
        getComment();

    }
    //获取子产品
    private void getsubgoods(){
        // Requests the sub-items for this product by its id; a network failure shows a connection
        // toast.
        String url="http://shop.example/?api/getsubgoods/YOUR_API_TOKEN/1";
        RequestParams requestParams=new RequestParams();
        requestParams.put("goodsid",goods.getId());
        HttpUtil.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", ProductDetail3Activity.this);

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Bad JSON leaves subRet null, so the reply is ignored without changing the total
                // or the grid.
                Gson gson=new Gson();
                SubGoodsRet subRet=null;
                try{
                    subRet=gson.fromJson(s,SubGoodsRet.class);
                }catch (Exception e){
                }
                if(subRet!=null&&subRet.getRet()==1){
                    // Every returned sub-item starts selected and its price is added, e.g. base
                    // 1000 with items 200 and 300 gives a total of 1500.
                    if(subRet.getData().size()>0){
                        for(int k=0;k<subRet.getData().size();k++){
                            product_price=product_price+subRet.getData().get(k).getPrice();
                            subRet.getData().get(k).setSelected(true);
                        }
                        house_price.setText("￥"+DoubleTrans.trans(product_price));
                        subGoodsAdapter.addAll(subRet.getData());
                        subGoodsAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }
    /**
     * Fetches the full product record by id and uses only its detail HTML; failures are ignored
     * and leave the WebView empty.
     */
    private void getDetail(int id) {
        String url = "http://shop.example/?api/getgoodsinfo/YOUR_API_TOKEN/1";
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);
        HttpUtil.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                GoodsRet goodsRet = null;
                try {
                    goodsRet = gson.fromJson(responseString, GoodsRet.class);
                } catch (Exception e) {

                }
                if (goodsRet != null && goodsRet.getData() != null) {
                    goods.setDetail(goodsRet.getData().getDetail());
                    String data=goods.getDetail();
                        // With a null base URL, relative links and images in the HTML have no host
                        // to resolve against.
                        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

                }
            }
        });
    }
    // 获取评论
    private void getComment() {
        // Asks for comment type 1 of this product with page size 1, so at most one comment comes
        // back, while getTotal still gives the full count.
        String url = "http://shop.example/?api/commentlist/YOUR_API_TOKEN/1";
        RequestParams requestParams = new RequestParams();
        requestParams.put("aid", goods.getId());
        requestParams.put("type", 1);
        requestParams.put("page", 1);
        requestParams.put("pagesize", 1);
        HttpUtil.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CommentRet ret = null;
                try {
                    ret = gson
                            .fromJson(responseString, CommentRet.class);
                } catch (Exception e) {

                }
                // The comment block is shown only for a successful reply with at least one item;
                // otherwise it keeps its layout visibility.
                if (ret != null && ret.getRet() == 1) {
                    if (ret.getItems().size() > 0) {
                        Comment comment= ret.getItems().get(0);
                        linear_comment.setVisibility(View.VISIBLE);

                        // 评论
                        tv_commentNum.setText("评论(" + ret.getTotal()
                                + ")");
                        if (comment.getFace() != null
                                && !"".equals(comment.getFace())) {
                            if (!comment.getFace().contains(
                                    "http://")) {
                                // A relative avatar path gets the shop host prefixed, in the same
                                // way as the carousel URLs.
                                comment.setFace("http://shop.example"
                                        + comment.getFace());
                            }
                            // Uses the field loader and the rounded-corner options from init, not
                            // the plain locals in initData.
                            imageLoader.displayImage(
                                    comment.getFace(),
                                    iv_commentHeadpic, options);
                        }

                        tv_commentName.setText(comment.getNickname());
                        tv_comment.setText(comment.getContent());
                        // 查看所有评论
                        linear_commentMore
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        // The comment list screen gets the same product id and
                                        // comment type that this request used.
                                        intent.putExtra("id",
                                                goods.getId());
                                        intent.putExtra("type", 1);
                                        intent.setClass(
                                                ProductDetail3Activity.this,
                                                CommentListActivity.class);
                                        startActivity(intent);
                                    }
                                });
                    }
                }
            }
        });
    }



    // 添加到购物车
    private void addToShoppingCart() {
        if (operating) {
            return;
        }
        MyApplication app = (MyApplication) getApplication();
        UserInfo user = app.getUserInfo(); // 登陆信息
        if (user == null) {
            return;
        }
        String url = "http://shop.example/?api/addshopcart/YOUR_API_TOKEN/1";
        RequestParams requestParams = new RequestParams();
        requestParams.put("mid", user.getMid());
        requestParams.put("goodsid", goods.getId());
        if(parentid==1){
        }

        dialog.setMsg("操作中...");
        dialog.show();
        operating = true;

        HttpUtil.post(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", ProductDetail3Activity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                Result result = null;
                try {
                    result = gson.fromJson(responseString, Result.class);
                } catch (Exception e) {

                }

                if (result == null) {
                    ToastUtil.showToast("数据错误", ProductDetail3Activity.this);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("已加入购物车", ProductDetail3Activity.this);
                } else {

                    ToastUtil.showToast(result.getMsg(),
                            ProductDetail3Activity.this);
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                operating = false;
            }
        });
    }

    // 创建滚动图片数组
    private void updateHeadPic(List<View> views) {
        // 清除原有的点
        linear_pointbox.removeAllViews();

        // Rebuilds every dot each time, so the dot array always matches the number of pages passed
        // in.
        int size = views.size();

        // 新增点
        TextView[] textviews = new TextView[size];

        // Each dot is a small fixed-size TextView using the unselected circle drawable, with equal
        // margins on both sides.
        for (int i = 0; i < size; i++) {
            TextView text_point = new TextView(ProductDetail3Activity.this);
            text_point.setLayoutParams(new ViewGroup.LayoutParams(
                    (int) getResources().getDimension(R.dimen.dimen_25), (int) getResources().getDimension(R.dimen.dimen_25)));
            text_point.setMinHeight((int) getResources().getDimension(R.dimen.dimen_25));
            text_point.setMaxHeight((int) getResources().getDimension(R.dimen.dimen_25));
            text_point.setMinWidth((int) getResources().getDimension(R.dimen.dimen_25));
            text_point.setBackgroundResource(R.drawable.circle_corner);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            lp.leftMargin = (int) getResources().getDimension(R.dimen.dimen_15);
            lp.rightMargin = (int) getResources().getDimension(R.dimen.dimen_15);

            linear_pointbox.addView(text_point, lp);
            textviews[i] = text_point;
        }
        // The page listeners read the dots from this field, so it is published before the adapter
        // gets the new pages.
        mTextviews = textviews;

        // 记录第一次
        firstSelect = true;

        // 有页面时才设置当前页
        if (size > 0 && pagerAdapter.getCount() > 0) {
            // Jumps back to the first page only when the adapter already held pages, which happens
            // when the carousel is rebuilt.
            viewPager.setCurrentItem(0);
        }

        // 更新Adapter
        pagerAdapter.update(views);
        // 只有一个图片的时候，去掉点
        if(views.size()==1){
            // A single image gets no dots, because there is nothing to page between.
            linear_pointbox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the buy-now view registers this activity as its click listener.
        switch (v.getId()) {
            case R.id.product_detail2_buy_now: // 立即购买
                // 购买信息
                MyApplication app = (MyApplication) getApplication();
                UserInfo user = app.getUserInfo(); // 登陆信息
                // A visitor who is not signed in is sent to the login screen instead of the
                // purchase flow.
                if (user == null) {
                    startActivity(new Intent(ProductDetail3Activity.this,
                            LoginActivity.class));
                } else {
                    // The next screen receives the product id and the whole Product object; the
                    // selected sub-items and the running total are not included.
                    Intent intent = new Intent();
                    intent.putExtra("id",goods.getId());
                    intent.setClass(ProductDetail3Activity.this,
                            ALLHouseCustomActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putSerializable("product", goods);
                    intent.putExtras(mbundle);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


}
