/*
 * Shows one service provider's details, loaded by the "aid" id passed in the intent. init binds
 * the views, builds the image options and then posts the request. A successful reply fills in the
 * title, address and mobile number, builds the call popup and loads the photo. Tapping the
 * mobile-number text shows the popup at the bottom with a cover view behind it, and dismissing the
 * popup hides the cover again. The popup only exists after a reply with data has arrived, so taps
 * before that do nothing.
 */
package elrarix.com.anna.activity.homedetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.bean.ServiceProvider;
import elrarix.com.anna.bean.ret.ServiceProviderInfoRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import org.apache.http.Header;

public class QueryServiceDetailActivity extends ToolBarActivity {
    private TextView title;
    private TextView address;
    private TextView introduction;
    private ImageView headimg;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private MyProgressDialog dialog;
    private PopupWindow popupWindow;
    /**
     * Anchor view for showAtLocation; the popup is placed at the bottom of this view's window.
     */
    private LinearLayout linear_service;
    /**
     * Shown while the popup is open and hidden again by the popup's dismiss listener.
     */
    private View cover;
    /**
     * Trimmed mobile number from the last successful reply, used both for the popup label and for
     * the tel: URI.
     */
    private String phoneNumber;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_service_detail);
        init();

    }

    private void init() {

        //进度条
        dialog= MyProgressDialog.createDialog(this);
        // The dialog stays up until onFinish dismisses it, so the user cannot tap it away while
        // the request runs.
        dialog.setCanceledOnTouchOutside(false);
        //TextView
        title = (TextView) findViewById(R.id.service_provider_title);
        headimg = (ImageView) findViewById(R.id.service_provider_img);
        address = (TextView) findViewById(R.id.service_provider_address);
        introduction= (TextView) findViewById(R.id.service_provider_introduction);

        cover=findViewById(R.id.my_info_cover);
        // The introduction view displays the mobile number (see onSuccess), so tapping it offers
        // to call that number.
        introduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallPopupWindow();
            }
        });

        //imageLoader
        imageLoader = ImageLoadWrap.getImageLoader(this);

        linear_service = (LinearLayout) findViewById(R.id.service_lin);
        // RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses, and IN_SAMPLE_INT
        // decodes at an integer downsampling factor; both keep the bitmap's memory use small.
        options= new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false) //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();


        // A missing extra gives 0, and that 0 is still sent to the server.
        int aid = getIntent().getIntExtra("aid",0);

        //自定义toolbar的标题及分享按钮
        TextView tv_title = (TextView)findViewById(R.id.tv_title_toolbar);
        ImageButton ibn_share = (ImageButton)findViewById(R.id.ibn_share_toolbar);
        tv_title.setText("查询服务商" );
        ibn_share.setVisibility(View.VISIBLE);
        // The request goes out last because its callbacks write to the dialog and views bound
        // above.
        getServiceProviderInfo(aid);
    }


    /**
     * show options
     */
    private void initCallPopupWindow(){
        //获得填充了布局的视图
        View callView=LayoutInflater.from(this).inflate(R.layout.popup_window_mobile_layout,null);

        //初始化Button
        TextView callBtn=(TextView)callView.findViewById(R.id.popup_from_camera);

        TextView cancelBtn=(TextView)callView.findViewById(R.id.popup_cancel);

        // The label shows the trimmed number, for example "拨打：" followed by the trimmed mobile
        // string.
        callBtn.setText("拨打："+phoneNumber);

        //给按钮添加监听器
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_CALL starts the call at once instead of opening the dialer, and the
                // platform requires the CALL_PHONE permission for it.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+phoneNumber));
                startActivity(intent);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        // The popup takes the full screen width, and its height wraps the inflated layout.
        popupWindow=new PopupWindow(callView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation2);
        popupWindow.setClippingEnabled(true);

        popupWindow.setFocusable(true);
        // A non-null (here fully transparent) background, together with setOutsideTouchable, lets
        // a touch outside the popup dismiss it.
        ColorDrawable cdw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(cdw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        // Every dismissal path (cancel, outside touch, back key) goes through this listener, so
        // the cover is always hidden again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
    }

    //显示popupWindow
    private void showCallPopupWindow(){
        // The popup is null until initCallPopupWindow runs after a reply with data, so taps made
        // earlier are ignored.
        if (popupWindow == null) {
            return;
        }
        cover.setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(linear_service, Gravity.BOTTOM,0,0);
    }



    /**
     * Returns the default display's width in pixels, read through the deprecated Display.getWidth.
     */
    public int getwidth() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        //屏幕宽度
        return display.getWidth();
    }

    private void getServiceProviderInfo(int aid) {
        String url = "http://api.example/?api/getfacilitatorinfo/YOUR_ACCESS_TOKEN/1";
        RequestParams params = new RequestParams();
        params.put("aid", aid);

        dialog.setMsg("加载中...");
        dialog.show();
        // With loopj's TextHttpResponseHandler, onFinish runs after either onSuccess or onFailure,
        // so the progress dialog is closed in both cases.
        HttpUtil.post(url, params, new TextHttpResponseHandler() {


            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", QueryServiceDetailActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                ServiceProviderInfoRet ret = null;
                // Parse exceptions are swallowed and leave ret null, which the next check reports
                // as a data error.
                try {
                    ret = gson.fromJson(s, ServiceProviderInfoRet.class);
                } catch (Exception ex) {

                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", QueryServiceDetailActivity.this);
                    return;
                }

                // A ret code of 1 means success; any other code shows the server's message text.
                if (ret.getRet() == 1) {
                    if (ret.getData() == null) {
                        ToastUtil.showToast("没有数据了", QueryServiceDetailActivity.this);
                    } else {

                        ServiceProvider serviceProvider = ret.getData();
                        title.setText(serviceProvider.getTitle());
                        // The parts are joined with no separator, in the order province, city,
                        // county, detail address.
                        address.setText(serviceProvider.getProvince()+serviceProvider.getCity()+ serviceProvider.getCounty()+
                                serviceProvider.getDetailaddress());
                        // The number is trimmed before it is used for dialing, while the untrimmed
                        // string is the one displayed.
                        phoneNumber=serviceProvider.getMobile().trim();
                        introduction.setText(serviceProvider.getMobile());
                        // The popup is built only now, so its label can include the number; each
                        // successful reply creates a new PopupWindow.
                        initCallPopupWindow();
                        if (serviceProvider.getPhotoalbum() != null && !"".equals(serviceProvider.getPhotoalbum())) {
                            if (!serviceProvider.getPhotoalbum().contains("http://")) {
                                serviceProvider.setPhotoalbum("http://api.example" + serviceProvider.getPhotoalbum());
                            }
                            imageLoader.displayImage(serviceProvider.getPhotoalbum(), headimg, options);

                            int width=headimg.getWidth();
                            // The image height is set to two thirds of its current width, dividing
                            // first in integers: a width of 1080 gives 360*2 = 720, and a width of
                            // 1000 gives 333*2 = 666.
                            int height=(width/3)*2;
                            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
                            headimg.setLayoutParams(params);
                        }



                    }
                } else {
                    ToastUtil.showToast(ret.getMsg(), QueryServiceDetailActivity.this);
                }


            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });

    }
}
