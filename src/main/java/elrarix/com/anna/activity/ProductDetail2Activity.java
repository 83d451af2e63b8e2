/*
 * Shows one product: the carousel, name, price, sales count, an HTML description, the latest
 * comment and a spec-selection panel. It starts from a Product passed in the launching intent.
 * onCreate checks the extras, then init wires the views and calls initData, which fills the fields
 * we already have and starts two async requests: getDetail (description, variants) and getComment.
 * When getDetail returns variants it sets hold, and the cart and buy buttons then open the spec
 * panel instead of acting at once. The panel's confirm button uses type, set by whichever button
 * opened it, to either post to the cart or start an order.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.GoodsPropertyAdapter;
import elrarix.com.anna.adapter.ViewPagerAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Comment;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.bean.Property;
import elrarix.com.anna.bean.PropertyInfo;
import elrarix.com.anna.bean.ShoppingCartItem;
import elrarix.com.anna.bean.SubGoods;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.CommentRet;
import elrarix.com.anna.bean.ret.GoodsRet;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.bean.ret.SubGoodsRet;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ListViewForScrollView;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ProductDetail2Activity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Product taken from the "goods" intent extra; every later step reads it, and getDetail writes
     * the fetched detail HTML back into it.
     */
    private Product goods;
    /**
     * Read from the "parentid" int extra, defaulting to 0 when absent.
     */
    private int parentid;
    private MyProgressDialog dialog;

    //轮播图区域
    private RelativeLayout relat_carouselpics;
    private ViewPagerAdapter pagerAdapter;  //轮播图
    private ViewPager viewPager;   //轮播图
    private LinearLayout linear_pointbox;   //轮播图下面的点
    /**
     * One dot per carousel page, rebuilt by updateHeadPic and indexed by page position in the
     * ViewPager listener; null until the first carousel is built.
     */
    private TextView[] mTextviews;    //轮播图下面的点资源

    // 商品信息区域
    private TextView tv_goodsName;
    private TextView tv_goodPrice;
    private TextView tv_goodsPaidnum;
    private View cover;

    //评论区域
    private LinearLayout linear_comment;
    private TextView tv_commentNum;
    private LinearLayout linear_commentMore;
    private ImageView iv_commentHeadpic;
    private TextView tv_commentName;
    private TextView tv_comment;

    private TextView tv_goodsDetail;
    private WebView webView;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * True until the first onPageScrolled after a carousel build, so the first page's dot gets
     * highlighted; updateHeadPic sets it back to true.
     */
    private boolean firstSelect = true;
    /**
     * Set while an add-to-cart request is in flight so repeated taps don't post twice; cleared in
     * that request's onFinish.
     */
    private boolean operating = false;
    private ListViewForScrollView listview;
    private GoodsPropertyAdapter propertyAdapter;
    private ImageView add;
    private ImageView minus;
    private EditText square;
    /**
     * Starts as the product's base price; getsubgoods adds each sub-goods price to it.
     */
    private double product_price;
    private TextView pnum;
    private TextView house_price;
    private LinearLayout color_lin;
    private TextView goodsleft;
    /**
     * Variant records from getDetail, each identified by a code that the confirm button matches
     * against the user's picks.
     */
    private List<PropertyInfo> propertyInfos = new ArrayList<PropertyInfo>();
    /**
     * Currently chosen variant; the confirm button replaces it with a fresh empty instance before
     * matching, so its code stays null when nothing matches.
     */
    private PropertyInfo propertyInfo = new PropertyInfo();
    private Spanned sp;
    private int styleid1;
    private int styleid2;
    private TextView sure;
    private String title1;
    private String title2;
    private RelativeLayout subscroll;
    private LinearLayout button;
    /**
     * Becomes true once getDetail returns at least one property; from then on both bottom buttons
     * open the spec panel instead of acting directly.
     */
    private boolean hold = false;
    /**
     * Which button opened the spec panel: 1 for add-to-cart, 2 for buy-now; 0 until either is
     * pressed, in which case confirm does nothing.
     */
    private int type;
    public TextView singlemoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail2);
        //设置系统状态栏半透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        //参数
        if (initParam())
            init();

        // App Indexing API
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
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

        boolean flag = true;
        // Home finishes the screen; every other item, including the cart shortcut, is still passed
        // to super so its return value decides the result.
        if (id == android.R.id.home) {
            finish();
        } else {
            if (id == R.id.product_detail2_shopping_cart) {
                Intent intent = new Intent();
                intent.setClass(this , ShoppingCartActivity.class);
                this.startActivity(intent);
            }
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Returns false after showing a toast and calling finish when there are no extras, when
     * reading them throws (for example, "goods" is not a Product), or when no product was passed.
     */
    private boolean initParam(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            ToastUtil.showToast("参数错误", this);
            finish();
            return false;
        }
        try{
            goods = (Product) bundle.get("goods");
            parentid = intent.getIntExtra("parentid",0);
        }catch(Exception e){
            ToastUtil.showToast("参数错误", this);
            finish();
            return false;
        }

        if (goods == null) {
            ToastUtil.showToast("参数错误", this);
            finish();
            return false;
        }

        //检查参数key是否存在
        if(goods.getName()==null || "".equals(goods.getName())){
        }
        return true;
    }

    private void init(){
        TextView tv_title = (TextView)findViewById(R.id.tv_title_toolbar);
        tv_title.setText("产品详情");
        // Kept separately from goods so getsubgoods can add to it without changing the product.
        product_price = Double.valueOf(goods.getPrice());
        sure = (TextView)findViewById(R.id.sure);
        add = (ImageView)findViewById(R.id.add);
        minus = (ImageView)findViewById(R.id.minus);
        pnum = (TextView)findViewById(R.id.room_num);
        // Quantity stepper: the count lives only in the pnum text, so both handlers parse it,
        // change it and write it back.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = Integer.valueOf(pnum.getText().toString().trim());
                num++;
                pnum.setText(String.valueOf(num));
            }
        });
        // The count never drops below 1: at 3 a tap gives 2, at 1 it stays 1.
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = Integer.valueOf(pnum.getText().toString().trim());
                if(num>1){
                    num--;
                }
                pnum.setText(String.valueOf(num));
            }
        });
        singlemoney = (TextView)findViewById(R.id.single_price);
        button = (LinearLayout)findViewById(R.id.button);
        square = (EditText)findViewById(R.id.house_square);
        listview = (ListViewForScrollView)findViewById(R.id.goods_property);
        List<Property> plist = new ArrayList<Property>();
        propertyAdapter = new GoodsPropertyAdapter(this, R.layout.listitem_good_property, plist);
        listview.setAdapter(propertyAdapter);
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        float scale = getResources().getDisplayMetrics().density;
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .displayer(new RoundedBitmapDisplayer((int)(2.1312307E09F * scale + 0.5f))).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        relat_carouselpics= (RelativeLayout)findViewById(R.id.product_detail2_carousel_pic);
        house_price = (TextView)findViewById(R.id.house_price);
        viewPager = (ViewPager)findViewById(R.id.product_detail2_viewpager);
        linear_pointbox = (LinearLayout)findViewById(R.id.product_detail2_viewpager_pointbox);

        goodsleft = (TextView)findViewById(R.id.product_detail2_goods_left);
        // Stock is shown only for a non-negative inventory; otherwise the view keeps its layout
        // text.
        if(goods.getInventory()>=0){
            goodsleft.setText("库存:"+String.valueOf(goods.getInventory()));
        }
        tv_goodsName = (TextView)findViewById(R.id.product_detail2_goods_name);
        tv_goodPrice = (TextView)findViewById(R.id.product_detail2_goods_price);
        tv_goodsPaidnum = (TextView)findViewById(R.id.product_detail2_goods_paidnum);
        linear_comment = (LinearLayout)findViewById(R.id.product_detail2_comment_linear);
        tv_commentNum = (TextView)findViewById(R.id.product_detail2_comment_num);
        linear_commentMore = (LinearLayout)findViewById(R.id.product_detail2_comment_more);
        iv_commentHeadpic = (ImageView)findViewById(R.id.product_detail2_comment_headpic);
        tv_commentName = (TextView)findViewById(R.id.product_detail2_comment_name);
        tv_comment = (TextView)findViewById(R.id.product_detail2_comment_content);
        tv_goodsDetail = (TextView)findViewById(R.id.product_detail2_goods_detail);
        subscroll = (RelativeLayout)findViewById(R.id.sub_scroll);
        cover = findViewById(R.id.cover);
        // Tapping the dimmed cover closes the spec panel and brings back the bottom buttons,
        // undoing what onClick does when hold is true.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover.setVisibility(View.GONE);
                subscroll.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
            }
        });
        webView = (WebView)findViewById(R.id.detail_webview);
        WebSettings setting = webView.getSettings();
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); // 不会重新布局
        setting.setUseWideViewPort(true);
        setting.setJavaScriptEnabled(true); //支持JavaScript
        setting.setSaveFormData(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode (true);
        setting.setBuiltInZoomControls(true);//support zoom
        setting.setSupportZoom(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);// set if execute the Javascript message frame，
        setting.setAllowFileAccess(false);//no local File Access for the remote detail page
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setAppCacheEnabled(true);//set the application can use HTML5 Cache
        setting.setDomStorageEnabled(true);
        // The layout algorithm is set twice; the later SINGLE_COLUMN call is the one in effect.
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// adjust the web images
        //链接在当前WebView中打开
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };

        //自动确认JS弹窗
        WebChromeClient wcc = new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                result.confirm();
                return true;
            }
        };
        webView.setWebViewClient(wvc);
        webView.setWebChromeClient(wcc);

        TextView tv_addToShoppingCart = (TextView)findViewById(R.id.product_detail2_addto_shopping_cart);
        TextView tv_buyNow = (TextView)findViewById(R.id.product_detail2_buy_now);

        tv_addToShoppingCart.setOnClickListener(this);
        tv_buyNow.setOnClickListener(this);



        // The adapter starts empty; initData fills it through updateHeadPic once the image URLs
        // are parsed.
        List<View> views = new ArrayList<>();
        pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // onPageSelected does not fire for the page shown at the start, so the first
                // scroll callback after a rebuild highlights that page's dot once.
                if(firstSelect) {
                    firstSelect = false;
                    if(mTextviews != null && mTextviews.length > position){
                        mTextviews[position].setBackgroundResource(R.drawable.circle_corner_selected);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Only the two neighbours are reset because a swipe moves one page at a time;
                // going from page 2 to 3 clears dots 2 and 4 and highlights 3.
                if(mTextviews != null && mTextviews.length > position) {
                    if(position-1 >= 0){
                        mTextviews[position-1].setBackgroundResource(R.drawable.circle_corner);
                    }
                    if(position+1 < mTextviews.length){
                        mTextviews[position+1].setBackgroundResource(R.drawable.circle_corner);
                    }
                    mTextviews[position].setBackgroundResource(R.drawable.circle_corner_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's properties, in list order, each carry the option id the user
                // picked.
                List<Property> propertyList = propertyAdapter.getdetaillist();
                String checkcode = "";
                // The picked ids are joined in order with no separator; ids 3 and 12 give "312",
                // which must equal a PropertyInfo code for a match.
                for(int k=0;k<propertyList.size();k++){
                    checkcode = checkcode + String.valueOf(propertyList.get(k).getClickitemid());
                }
                propertyInfo = new PropertyInfo();
                for(int i=0;i<propertyInfos.size();i++){
                    if(checkcode.equals(propertyInfos.get(i).getCode())){
                        propertyInfo = propertyInfos.get(i);
                        break;
                    }
                }
                if(type==1){
                    // A null code means no variant matched the picks, so nothing is added to the
                    // cart.
                    if(propertyInfo.getCode()==null){
                        ToastUtil.showToast("参数错误",ProductDetail2Activity.this);
                        return;
                    }
                    // The login check repeats here because the user may have logged out since the
                    // panel opened; without a user the login screen opens instead.
                    MyApplication myApplication = (MyApplication) getApplication();
                    UserInfo userInfo = myApplication.getUserInfo();
                    if (userInfo == null) {
                        startActivity(new Intent(ProductDetail2Activity.this, LoginActivity.class));
                    } else {
                        addToShoppingCart();
                    }
                }else if(type==2){
                    MyApplication myApplication = (MyApplication) getApplication();
                    UserInfo userInfo = myApplication.getUserInfo();
                    if (userInfo == null) {
                        startActivity(new Intent(ProductDetail2Activity.this, LoginActivity.class));
                    } else {
                        // Buy-now with variants builds a one-item list from the product, the
                        // chosen quantity and the matched variant's price, title and code, then
                        // passes it to SubmitOrderActivity with fromType 2.
                        ArrayList<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                        shoppingCartItem.setId(goods.getId());
                        shoppingCartItem.setGoodsNum(Integer.valueOf(pnum.getText().toString()));
                        shoppingCartItem.setCarouselImages(goods.getCarouselImages());
                        shoppingCartItem.setDetail(goods.getDetail());
                        shoppingCartItem.setName(goods.getName());
                        shoppingCartItem.setPaidNum(goods.getPaidNum());
                        shoppingCartItem.setInventory(goods.getInventory());
                        shoppingCartItem.setTypeid(goods.getTypeid());
                        // Any exception from reading the variant price aborts the purchase with a
                        // toast, before an order can start without a price.
                        try {
                            shoppingCartItem.setPrice(Double.valueOf(propertyInfo.getPrice()));
                        }catch(Exception e){
                            ToastUtil.showToast("参数错误",ProductDetail2Activity.this);
                            return;
                        }
                        shoppingCartItem.setImage(goods.getImage());
                        shoppingCartItem.setStatus(goods.getStatus());
                        shoppingCartItem.setGoodsProperty(propertyInfo.getTitle());
                        shoppingCartItem.setPropertycode(propertyInfo.getCode());
                        list.add(shoppingCartItem);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("goods", list);
                        bundle.putInt("fromType", 2);
                        intent.putExtras(bundle);
                        intent.setClass(ProductDetail2Activity.this, SubmitOrderActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });


        //初始化界面
        initData();
    }

    /**
     * A second loader and options without rounding are used for the carousel; the rounded options
     * field is kept for the comment avatar.
     */
    private void initData(){
        //初始化轮播图
        ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // The carousel string is a comma-separated list of image paths; when it is null or empty
        // this block is skipped and the carousel area is left as laid out.
        if(goods.getCarouselImages() != null && !"".equals(goods.getCarouselImages()))
        {
            String[] images = goods.getCarouselImages().split(",");
            List<View> views = new ArrayList<>();
            for(String image : images){
                ImageView imgView = new ImageView(this);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Empty entries, such as the one between two adjacent commas, are skipped, so
                // pages and dots match only real images.
                if(image != null && !"".equals(image)) {
                    // Paths without an http scheme are treated as relative and get the shop
                    // server's host prefixed.
                    if (!image.contains("http://")) {
                        image = "http://shop.example" + image;
                    }
                    imageLoader.displayImage(image, imgView, options);
                    views.add(imgView);
                }
            }
            // The carousel area is hidden when every entry was empty.
            if(views.size() > 0) {
               updateHeadPic(views);
            }else {
                relat_carouselpics.setVisibility(View.GONE);
            }
        }

        tv_goodsName.setText(goods.getName());
        tv_goodPrice.setText(DoubleTrans.trans(goods.getPrice()));
        tv_goodsPaidnum.setText(goods.getPaidNum()+"人付款");
        // getDetail and getComment run asynchronously and independently, so either response may
        // arrive first.
        getDetail(goods.getId());
        getComment();
    }
    /**
     * Fetches the sub-goods of this product and shows the base price plus all their prices; base
     * 100 with sub-goods at 20 and 30 shows 150.
     */
    private void getsubgoods(){
        String url = "http://shop.example/?api/getsubgoods/API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("goodsid", goods.getId());
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", ProductDetail2Activity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Gson gson = new Gson();
                SubGoodsRet ret = null;
                try {
                    ret = gson.fromJson(res, SubGoodsRet.class);
                } catch (Exception e) {

                }
                // An unparseable response leaves ret null and is ignored with no message, as is a
                // ret code other than 1.
                if (ret != null) {
                    if (ret.getRet() == 1) {
                        if(ret.getData().size()>0){
                            for(int i=0;i<ret.getData().size();i++){
                                product_price = product_price + ret.getData().get(i).getPrice();
                            }
                            house_price.setText("￥"+DoubleTrans.trans(product_price));
                        }
                    }
                }

            }
        });

    }
    /**
     * Loads the product's full record; only when ret is 1 does it fill the description, the single
     * price, the property list and the variant table.
     */
    private void getDetail(int id){
        String url = "http://shop.example/?api/getgoodsinfo/API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Gson gson = new Gson();
                GoodsRet ret = null;
                try {
                    ret = gson.fromJson(res, GoodsRet.class);
                } catch (Exception e) {

                }
                if (ret != null) {
                    if (ret.getRet() == 1) {
                        goods.setDetail(ret.getData().getDetail());
                        String data = goods.getDetail();
                        // The detail is an HTML fragment loaded with no base URL, so its relative
                        // links have nothing to resolve against.
                        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                        singlemoney.setText("￥"+ ret.getData().getPrice());
                        // Only a non-empty property list switches the buttons to panel mode; if
                        // this request fails, hold stays false and both buttons act directly.
                        if(ret.getData().getProperty().size()>0){
                            propertyAdapter.addAll(ret.getData().getProperty());
                            propertyAdapter.product = ret.getData();
                            hold = true;
                        }
                        if(ret.getData().getPropertyinfo().size()>0){
                            // The variant table is replaced only when the server sends entries, so
                            // an empty list keeps the previous one.
                            propertyInfos = ret.getData().getPropertyinfo();
                        }
                    }
                }
            }
        });
    }
    /**
     * Requests page 1 with page size 1 of this product's comments (type 1), so at most the newest
     * comment is shown along with the total count.
     */
    private void getComment(){
        String url = "http://shop.example/?api/commentlist/API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("aid", goods.getId());
        params.put("type",1);
        params.put("page", 1);
        params.put("pagesize", 1);
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Gson gson = new Gson();
                CommentRet ret = null;
                try {
                    ret = gson.fromJson(res, CommentRet.class);
                } catch (Exception e) {

                }
                // The comment block becomes visible only when the server returns ret 1 and at
                // least one item.
                if (ret != null) {
                    if (ret.getRet() == 1) {
                        if(ret.getItems().size()>0){
                            final Comment comment = ret.getItems().get(0);
                            linear_comment.setVisibility(View.VISIBLE);
                            tv_commentNum.setText("评论("+ret.getTotal()+")");

                            if (comment.getFace() != null && !"".equals(comment.getFace())) {
                                // Avatar paths without an http scheme are completed with the shop
                                // server host, as the carousel images are.
                                if (!comment.getFace().contains("http://")) {
                                    comment.setFace("http://shop.example" + comment.getFace());
                                }
                                // Uses the rounded display options built in init, not the carousel
                                // options from initData.
                                imageLoader.displayImage(comment.getFace(), iv_commentHeadpic, options);
                            }
                            tv_commentName.setText(comment.getNickname());
                            tv_comment.setText(comment.getContent());
                            // The more link opens the full list with the same id and type this
                            // request used.
                            linear_commentMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.putExtra("id", goods.getId());
                                    intent.putExtra("type",1);
                                    intent.setClass(ProductDetail2Activity.this, CommentListActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    /**
     * 添加到购物车
     */
    private void addToShoppingCart(){
        // Callers check login first, so the user check below only guards the case where the user
        // logged out in between; both early returns are silent.
        if(operating){
            return;
        }
        MyApplication myApplication = (MyApplication) getApplication();
        UserInfo userInfo = myApplication.getUserInfo();

        if(userInfo == null){
            return;
        }

        String url = "http://shop.example/?api/addshopcart/API_KEY/1";

        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        params.put("goodsid", goods.getId());
        // The quantity is sent exactly as typed in pnum, and the variant code comes from
        // propertyInfo, which the confirm button sets; on the direct path without variants it is
        // still the initial object.
        params.put("goodsNum", pnum.getText().toString());
        params.put("propertycode",propertyInfo.getCode());

        if(parentid == 1){

        }
        dialog.setMsg("操作中...");
        dialog.show();
        // Set only after the dialog is shown, just before posting; onFinish clears it after
        // success and after failure.
        operating = true;
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", ProductDetail2Activity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Gson gson = new Gson();
                Result ret = null;
                try {
                    ret = gson.fromJson(res, Result.class);
                } catch (Exception e) {

                }
                // Success closes the screen after the toast; a server refusal shows the server's
                // message and keeps the screen open.
                if (ret != null) {
                    if (ret.getRet() == 1) {
                        ToastUtil.showToast("已加入购物车", ProductDetail2Activity.this);
                        finish();
                    } else {
                        ToastUtil.showToast(ret.getMsg(), ProductDetail2Activity.this);
                    }
                }else{
                    ToastUtil.showToast("数据错误", ProductDetail2Activity.this);
                }
            }

            // onFinish runs after either onSuccess or onFailure, so the dialog and the operating
            // flag are always reset.
            @Override
            public void onFinish() {
                dialog.dismiss();
                operating = false;
            }
        });
    }

    /**
     * 更新头部轮播图片
     */
    private void updateHeadPic(List<View> views) {
        // Dots from a previous carousel are removed first so their count matches the new page
        // count.
        linear_pointbox.removeAllViews();

        TextView[] textViews = new TextView[views.size()];

        for (int i = 0; i < views.size(); i++) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(new ViewGroup.LayoutParams(R.dimen.dimen_25,R.dimen.dimen_25));
            textView.setMinHeight((int)getResources().getDimension(R.dimen.dimen_25));
            textView.setMaxHeight((int)getResources().getDimension(R.dimen.dimen_25));
            textView.setMinWidth((int)getResources().getDimension(R.dimen.dimen_25));
            textView.setBackgroundResource(R.drawable.circle_corner);

            LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params1.leftMargin = (int)getResources().getDimension(R.dimen.dimen_15);
            params1.rightMargin = (int)getResources().getDimension(R.dimen.dimen_15);
            linear_pointbox.addView(textView, params1);
            textViews[i] = textView;
        }

        // The listener reads this field, so it is replaced only once every dot exists.
        mTextviews = textViews;

        firstSelect = true;

        // The reset to page 0 runs only when the adapter already had pages, meaning this is a
        // rebuild; on the first build the pager already starts at 0.
        if (views.size() > 0 && pagerAdapter.getCount() > 0) {
            viewPager.setCurrentItem(0);
        }

        pagerAdapter.update(views);
        // With a single image there is nothing to page through, so the dot row is hidden.
        if(views.size() == 1){
            linear_pointbox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The bottom buttons depend on hold: without variants they act at once, and with variants
        // they open the spec panel and record in type which action the confirm button should
        // perform.
        switch (v.getId()) {
            case R.id.product_detail2_addto_shopping_cart:
                if(!hold) {
                    MyApplication myApplication = (MyApplication) getApplication();
                    UserInfo userInfo = myApplication.getUserInfo();
                    if (userInfo == null) {
                        startActivity(new Intent(ProductDetail2Activity.this, LoginActivity.class));
                    } else {
                        addToShoppingCart();
                    }
                }else{
                    // Remember cart mode for the confirm button, then show the panel and cover and
                    // hide the bottom bar until the cover is tapped.
                    type = 1;
                    subscroll.setVisibility(View.VISIBLE);
                    cover.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                    break;
                }
                break;
            case R.id.product_detail2_buy_now:
                if(!hold) {
                    MyApplication myApplication = (MyApplication) getApplication();
                    UserInfo userInfo = myApplication.getUserInfo();
                    if (userInfo == null) {
                        startActivity(new Intent(ProductDetail2Activity.this, LoginActivity.class));
                    } else {
                        // The direct purchase has no variant, so the quantity is fixed at 1 and
                        // the product's own price is used.
                        ArrayList<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                        shoppingCartItem.setId(goods.getId());
                        shoppingCartItem.setGoodsNum(1);
                        shoppingCartItem.setCarouselImages(goods.getCarouselImages());
                        shoppingCartItem.setDetail(goods.getDetail());
                        shoppingCartItem.setName(goods.getName());
                        shoppingCartItem.setPaidNum(goods.getPaidNum());
                        shoppingCartItem.setInventory(goods.getInventory());
                        shoppingCartItem.setTypeid(goods.getTypeid());
                        shoppingCartItem.setPrice(goods.getPrice());
                        shoppingCartItem.setImage(goods.getImage());
                        shoppingCartItem.setStatus(goods.getStatus());
                        list.add(shoppingCartItem);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("goods", list);
                        bundle.putInt("fromType", 2);
                        if(hold) {
                            bundle.putSerializable("propertyinfo", propertyInfo);
                        }
                        intent.putExtras(bundle);
                        intent.setClass(this, SubmitOrderActivity.class);
                        startActivity(intent);
                    }
                }else{
                    // Buy-now mode for the confirm button; the quantity is then taken from the
                    // panel's stepper.
                    type = 2;
                    cover.setVisibility(View.VISIBLE);
                    subscroll.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);

                }
                break;
        }

    }


    /**
     * App Indexing API
     */
    private GoogleApiClient client;

    /**
     * Describes this screen as a completed view action for the App Indexing API; onStart and
     * onStop build a fresh one on each call.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("ProductDetail2 Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // Indexing starts only after connect and, in onStop, ends before disconnect, so each start
        // is paired with an end on a connected client.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
