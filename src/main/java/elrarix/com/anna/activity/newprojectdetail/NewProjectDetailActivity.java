/*
 * Shows a project's details, loaded by its "aid" id, in a screen with a WebView. A successful
 * reply fills in the title, address, house type, whole-number area, date and image. It also
 * appends one tab per house entry to a horizontal strip. Tapping a tab turns every tab black,
 * turns the tapped one red and loads that house's HTML detail into the WebView. The houseInfos
 * list is shared between the tab builder and the click handlers, and tab view ids equal list
 * indices.
 */
package elrarix.com.anna.activity.newprojectdetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.bean.HouseInfo;
import elrarix.com.anna.bean.ProjectDetailInfo;
import elrarix.com.anna.bean.ret.ProjectDetailInfoRet;
import elrarix.com.anna.pager.BasePager;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class NewProjectDetailActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * Option codes for showOption; in the code shown, only HOUSE is passed.
     */
    public static final int HOUSE = 1;
    public static final int BEFORE = 2;
    public static final int WORKING = 3;
    public static final int OVER = 4;
    private TextView title;
    private TextView address;
    private TextView showtime;
    private TextView housetype;
    private TextView housearea;
    private HorizontalScrollView scrollView;
    private LinearLayout linearLayout;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView img;
    private MyProgressDialog dialog;
    private List<BasePager> mPagerArray;
    /**
     * The last project that loaded successfully, kept after its fields are shown.
     */
    private ProjectDetailInfo detailInfo;
    /**
     * Starts at 0, so the first showOption(HOUSE) call changes it to 1.
     */
    private int tab = 0;
    private WebView webView;
    /**
     * Set from the reply before the tabs are built; each tab's id is its index in this list.
     */
    private List<HouseInfo> houseInfos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_newproject);

        housearea = (TextView) findViewById(R.id.tvright_item_nearby_deatil);
        housetype = (TextView) findViewById(R.id.tvleft_item_nearby_deatil);
        showtime = (TextView) findViewById(R.id.tvtime_item_nearby_deatil);
        title = (TextView) findViewById(R.id.tvtitle_item_nearby_deatil);
        img = (ImageView) findViewById(R.id.iv_item_nearby_deatil);
        address = (TextView) findViewById(R.id.house_address);
        webView = (WebView) findViewById(R.id.detail_webview);
        scrollView= (HorizontalScrollView) findViewById(R.id.room_list);
        linearLayout= (LinearLayout) findViewById(R.id.room_lin);

        init();
    }

    public void init() {
        Intent intent = getIntent();
        intent.getStringExtra("project_title");
        // A missing extra gives 0, which is still sent to the server.
        int aid = intent.getIntExtra("aid", 0);

        TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        tv_title.setText("详情");

        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        imageLoader = ImageLoadWrap.getImageLoader(this);
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false) //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();


        // The request is asynchronous, so the WebView setup below finishes before any reply can
        // load HTML into it.
        getdetail(aid);

        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport combined with overview mode scales pages out to fit the screen width.
        settings.setUseWideViewPort(true);
        // JavaScript and DOM storage are enabled for the HTML that house details load into this
        // view.
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView; returning true tells the WebView the load has
                // already been handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Alerts are confirmed at once and the call returns true, so no dialog appears and
                // the script continues.
                result.confirm();
                return true;
            }
        };
        //Alert相关设置
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);


    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        for (int i=0;i<houseInfos.size();i++){
            if (id == i) {
                //加载户型详情
                TextView textView = (TextView) view;
                textView.setTextColor(Color.parseColor("#ff0000"));
                // The charset is given in the MIME type; a null encoding means the data is not
                // decoded as base64.
                webView.loadData(houseInfos.get(i).getDetail(), "text/html; charset=UTF-8", null);
            }else {
                TextView textView = (TextView) view;
                textView.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * Only records the new option when it differs from the current one; nothing else changes.
     */
    private void showOption(int tab) {
        if (this.tab != tab) {
            this.tab = tab;

        }
    }

    private void getdetail(int aid) {

        String url = "http://api.example/?api/getprojectinfo/YOUR_ACCESS_TOKEN/1";

        RequestParams params = new RequestParams();
        params.put("aid", aid);

        dialog.setMsg("加载中...");
        dialog.show();
        // loadj calls onFinish after either success or failure, so the progress dialog always
        // closes.
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", NewProjectDetailActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                ProjectDetailInfoRet ret = null;
                // Parse exceptions are swallowed and leave ret null, which is reported as a data
                // error.
                try {
                    ret = gson.fromJson(s, ProjectDetailInfoRet.class);
                } catch (Exception ex) {

                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", NewProjectDetailActivity.this);
                    return;
                }
                // A ret code of 1 means success; any other code shows the server's message.
                if (ret.getRet() == 1) {
                    if (ret.getData() == null) {
                        ToastUtil.showToast("没有数据了", NewProjectDetailActivity.this);
                    } else {

                        ProjectDetailInfo projectDetailInfo = ret.getData();
                        houseInfos=projectDetailInfo.getHouse();
                        // Tab views are appended to the strip, not replacing existing ones.
                        addHouseTabs(houseInfos);





                        detailInfo = projectDetailInfo;
                        title.setText(projectDetailInfo.getTitle());

                        address.setText(projectDetailInfo.getProvince() + projectDetailInfo.getCity() + projectDetailInfo.getCounty() +
                                projectDetailInfo.getDetailaddress());
                        housetype.setText(projectDetailInfo.getHouseType());

                        // 去掉面积的小数部分
                        int dotIndex=projectDetailInfo.getHouseArea().indexOf(".");
                        String area=dotIndex<0?projectDetailInfo.getHouseArea():projectDetailInfo.getHouseArea().substring(0,dotIndex);
                        housearea.setText(area+"㎡");
                        // showtime is seconds since the epoch as a string, formatted here as
                        // year-month-day.
                        String time = TimeStamp2Date(projectDetailInfo.getShowtime(),"yyyy-MM-dd");
                        showtime.setText(time);


                        if (projectDetailInfo.getImage() != null && !"".equals(projectDetailInfo.getImage())) {
                            if (!projectDetailInfo.getImage().contains("http://")) {
                                projectDetailInfo.setImage("http://api.example" + projectDetailInfo.getImage());
                            }
                            imageLoader.displayImage(projectDetailInfo.getImage(), img, options);
                        }

                        showOption(HOUSE);

                    }
                } else {
                    ToastUtil.showToast(ret.getMsg(), NewProjectDetailActivity.this);
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });

    }




    private  void  addHouseTabs(final  List<HouseInfo> houseInfos){

        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // Each tab is a quarter of the screen width, so four fit across: a width of 1080 px gives
        // 270 px tabs, and any extra tabs scroll inside the HorizontalScrollView.
        final int tabWidth = size.x/4;
        for (int i=0;i<houseInfos.size();i++){
            final  TextView textView=new TextView(this);
            textView.setText(houseInfos.get(i).getName());
            textView.setBackgroundResource(R.drawable.commit_text4_style);
            // The id equals the list index, which lets the click handler find tabs 0..n-1 with
            // findViewById(k).
            textView.setId(i);
            textView.setHeight(getResources().getDimensionPixelSize(R.dimen.dimen_40));
            textView.setWidth(tabWidth);
            textView.setTextSize(20);
            textView.setTextColor(Color.parseColor("#000000"));
            textView.setGravity(Gravity.CENTER);
            // The listener captures a final copy of the index, because the anonymous class cannot
            // use the changing loop variable.
            final  int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //加载户型详情
                    for (int k=0;k<houseInfos.size();k++){
                        TextView houseTab= (TextView) findViewById(k);
                        houseTab.setTextColor(Color.parseColor("#000000"));
                    }
                    textView.setTextColor(Color.parseColor("#ff0000"));
                    webView.loadData(houseInfos.get(finalI).getDetail(), "text/html; charset=UTF-8", null);
                }
            });
            linearLayout.addView(textView);
        }
    }
    public String TimeStamp2Date(String timestampString, String formats){
        // Long.parseLong throws NumberFormatException for a null or non-numeric string; seconds
        // are multiplied by 1000, so "1500000000" becomes 1500000000000 ms.
        Long timestamp = Long.parseLong(timestampString)*1000;
        // The result uses the device's default locale and time zone.
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

}
