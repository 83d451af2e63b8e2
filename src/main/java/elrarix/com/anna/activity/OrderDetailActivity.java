/*
 * Shows one service order passed in through the launching Intent and lets the signed-in user move
 * it forward: cancel it, mark it finished, or post a review. onCreate builds the toolbar and calls
 * init, which checks the login and the "order" extra, finds the views and then hands off to
 * initData. initData fills the progress steps, date, contact, picture and house or repair details
 * from the order's status and type, and binds one action button. Each action sends a POST through
 * HttpUtil and shares the progress dialog and the operating flag, so only one request runs at a
 * time. When the server returns ret 1, the activity reports RESULT_OK and closes.
 */
package elrarix.com.anna.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.ServiceOrder;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.TimeFormat;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import org.apache.http.Header;

public class OrderDetailActivity extends AppCompatActivity {
    /**
     * Created in init before any request can start; all three request methods show it, and their
     * onFinish callbacks dismiss it.
     */
    private MyProgressDialog dialog;
    /**
     * True from just before a POST is sent until its onFinish runs; each action method returns at
     * once while it is set, so repeated taps send no duplicate requests.
     */
    private boolean operating = false;
    /**
     * Step icons of the order progress bar, in order; selectLv sets the reached ones to the
     * selected image.
     */
    private ImageView lv1;
    private ImageView lv2;
    private ImageView lv3;
    private ImageView lv4;
    /**
     * Connector lines leading into steps 2 to 4; selectLv turns each one red when its step is
     * reached.
     */
    private View lv2Line;
    private View lv3Line;
    private View lv4Line;
    private TextView date;
    private TextView dateType;
    private TextView name;
    private TextView mobile;
    private ImageView housePic;
    private TextView title;
    private TextView address;
    private TextView houseType;
    private TextView houseArea;
    private LinearLayout linear_comment;
    private EditText et_comment;
    private TextView button;
    /**
     * The order read from the "order" extra in init; initData and every action method read it, and
     * initData also writes normalized image URLs back into it.
     */
    private ServiceOrder serviceOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Translucent status and navigation bars are only requested from KitKat upward, the API
        // level where these window flags exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.product_show_toolbar);
        setSupportActionBar(toolbar);

        // Runs after setContentView so that the findViewById calls in init find the layout's
        // views.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The toolbar's home (up) button just closes this screen, without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init(){
        UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        // With no signed-in user, no request could carry a member id, so the screen closes before
        // any view is bound.
        if (userInfo == null) {
            ToastUtil.showToast("请登录", OrderDetailActivity.this);
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            ToastUtil.showToast("数据错误", OrderDetailActivity.this);
            finish();
            return;
        }

        // The cast can fail if "order" holds some other type; that case closes the screen. A
        // missing key gives null here, which initData then catches.
        try {
            serviceOrder = (ServiceOrder) extras.get("order");
        } catch (Exception e) {
            ToastUtil.showToast("数据错误", OrderDetailActivity.this);
            finish();
            return;
        }

        // Touching outside the dialog does not dismiss it, so a pending request keeps its progress
        // dialog visible until onFinish or an error branch closes it.
        dialog = MyProgressDialog.createDialog(OrderDetailActivity.this);
        dialog.setCanceledOnTouchOutside(false);

        lv1 = (ImageView) findViewById(R.id.order_detail_lv1);
        lv2 = (ImageView) findViewById(R.id.order_detail_lv2);
        lv3 = (ImageView) findViewById(R.id.order_detail_lv3);
        lv4 = (ImageView) findViewById(R.id.order_detail_lv4);

        lv2Line = findViewById(R.id.order_detail_lv2_line);
        lv3Line = findViewById(R.id.order_detail_lv3_line);
        lv4Line = findViewById(R.id.order_detail_lv4_line);

        dateType = (TextView) findViewById(R.id.order_detail_time_type);
        date = (TextView) findViewById(R.id.order_detail_time);
        name = (TextView) findViewById(R.id.order_detail_name);
        mobile = (TextView) findViewById(R.id.order_detail_mobile);
        housePic = (ImageView) findViewById(R.id.order_detail_house_image);
        title = (TextView) findViewById(R.id.order_detail_house_title);
        address = (TextView) findViewById(R.id.order_detail_address);
        houseType = (TextView) findViewById(R.id.order_detail_house_type);
        houseArea = (TextView) findViewById(R.id.order_detail_house_area);

        linear_comment = (LinearLayout) findViewById(R.id.order_detail_comment_linear);
        et_comment = (EditText) findViewById(R.id.order_detail_comment);

        button = (TextView) findViewById(R.id.order_detail_button);

        //set data
        initData();
    }

    private void initData() {
        if (serviceOrder == null) {
            ToastUtil.showToast("数据错误", OrderDetailActivity.this);
            finish();
            return;
        }

        // Maps order status to the highest reached progress step: 1, 2 and 3 map to steps 1 to 3
        // and 6 maps to step 4. Any other status leaves every step unselected.
        if (serviceOrder.getStatus() == 1) {
            selectLv(1);
        } else if (serviceOrder.getStatus() == 2) {
            selectLv(2);
        } else if (serviceOrder.getStatus() == 3) {
            selectLv(3);
        } else if (serviceOrder.getStatus() == 6) {
            selectLv(4);
        }

        // Types 4 and 2 show the booked time and every other type shows the order time. Both are
        // stored in seconds and the 1000L factor makes the product a long, so 1500000000 seconds
        // becomes 1500000000000 ms without int overflow.
        if (serviceOrder.getType() == 4) {
            dateType.setText("预约时间：");
            date.setText(TimeFormat.formatDate(serviceOrder.getBookTime() * 1000L, "yyyy-MM-dd"));
        } else if (serviceOrder.getType() == 2) {
            dateType.setText("维修时间：");
            date.setText(TimeFormat.formatDate(serviceOrder.getBookTime() * 1000L, "yyyy-MM-dd"));
        } else {
            dateType.setText("下单时间：");
            date.setText(TimeFormat.formatDate(serviceOrder.getTime() * 1000L, "yyyy-MM-dd"));
        }

        name.setText(serviceOrder.getRealname());
        mobile.setText(serviceOrder.getMobile());

        //set pic
        ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Images are cached on disk only, decoded as RGB_565 and subsampled, which keeps memory
        // use low. The view is cleared before each load so it never shows a stale picture.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // Types 4 and 3 show house data (image, title, house type, area). Every other type is
        // shown as a repair order with its own image and an address.
        if (serviceOrder.getType() == 4 || serviceOrder.getType() == 3) {
            if (serviceOrder.getHouseImage() != null && !"".equals(serviceOrder.getHouseImage())) {
                // A path with no "://" is taken as relative and gets the API host prepended; the
                // full URL is written back into the order.
                if (!serviceOrder.getHouseImage().contains("://")) {
                    serviceOrder.setHouseImage("http://api.example" + serviceOrder.getHouseImage());
                }

                imageLoader.displayImage(serviceOrder.getHouseImage(), housePic, options);
            } else if (serviceOrder.getCarouselImages() != null && !"".equals(serviceOrder.getCarouselImages())) {
                // Full-width commas are turned into ASCII ones before splitting, so "a.jpg，b.jpg"
                // becomes ["a.jpg", "b.jpg"] and only "a.jpg" is shown.
                serviceOrder.setCarouselImages(serviceOrder.getCarouselImages().replace("，", ","));
                String[] images = serviceOrder.getCarouselImages().split(",");
                // A list of only commas, such as ",", splits into an empty array because trailing
                // empty strings are dropped, so nothing is loaded in that case.
                if (images.length > 0) {
                    serviceOrder.setHouseImage(images[0]);
                    if (!serviceOrder.getHouseImage().contains("http://")) {
                        serviceOrder.setHouseImage("http://api.example" + serviceOrder.getHouseImage());
                    }

                    imageLoader.displayImage(serviceOrder.getHouseImage(), housePic, options);
                }

            }

            title.setText(serviceOrder.getHouseTitle());
            houseType.setText(serviceOrder.getAppliedHouseType());
            // The area is displayed with a square-metre suffix, for example 85 becomes "85㎡".
            houseArea.setText(serviceOrder.getAppliedHouseArea() + "㎡");
        } else {
            // Mirrors the house-image branch above, using the order's own image field and then the
            // first entry of its image list.
            if (serviceOrder.getImage() != null && !"".equals(serviceOrder.getImage())) {
                if (!serviceOrder.getImage().contains("http://")) {
                    serviceOrder.setImage("http://api.example" + serviceOrder.getImage());
                }

                imageLoader.displayImage(serviceOrder.getImage(), housePic, options);
            } else if (serviceOrder.getImages() != null && !"".equals(serviceOrder.getImages())) {
                serviceOrder.setImages(serviceOrder.getImages().replace("，", ","));
                String[] images = serviceOrder.getImages().split(",");
                if (images.length > 0) {
                    serviceOrder.setImage(images[0]);
                    if (!serviceOrder.getImage().contains("http://")) {
                        serviceOrder.setImage("http://api.example" + serviceOrder.getImage());
                    }

                    imageLoader.displayImage(serviceOrder.getImage(), housePic, options);
                }

            }

            title.setText("维修" + serviceOrder.getFurnitureType());
            // Repair orders have no house type or area, so those rows are removed from the layout
            // and the address row is shown instead.
            houseType.setVisibility(View.GONE);
            houseArea.setVisibility(View.GONE);
            address.setVisibility(View.VISIBLE);
            address.setText(serviceOrder.getAddress());
        }

        // The review input is only revealed at status 3, the same status whose button submits that
        // text.
        if (serviceOrder.getStatus() == 3) {
            linear_comment.setVisibility(View.VISIBLE);
        }

        // The one action button depends on status: 1 cancels, 2 finishes and 3 submits a review.
        // Any other status hides the button.
        if (serviceOrder.getStatus() == 1) {
            button.setText("取消订单");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling needs confirmation; only the positive button calls cancelOrder,
                    // and the negative one only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
                    builder.setTitle("取消订单")
                            .setMessage("确认取消订单？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelOrder();
                                }
                            });

                    builder.show();

                }
            });
        } else if (serviceOrder.getStatus() == 2) {
            button.setText("完成订单");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same confirm-first pattern as cancelling, ending in finishOrder.
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
                    builder.setTitle("完成订单")
                            .setMessage("确认完成订单？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishOrder();
                                }
                            });

                    builder.show();
                }
            });
        } else if (serviceOrder.getStatus() == 3) {
            button.setText("发表评价");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No confirmation here; commitEvaluation checks itself that the review text is
                    // not empty.
                    commitEvaluation();
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the cancel endpoint from the order type, then POSTs the member id and order id. Types
     * other than 4, 3 and 2 are rejected before any request is sent or the flag is set.
     */
    private void cancelOrder() {
        if (operating) {
            return;
        }

        // The user is looked up again because the session may have ended since init ran.
        UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            ToastUtil.showToast("请登录", OrderDetailActivity.this);
            return;
        }

        String apiName = "";

        if (serviceOrder.getType() == 4) {
            apiName = "cancleorder";
        } else if (serviceOrder.getType() == 3) {
            apiName = "cancledecorationorder";
        } else if (serviceOrder.getType() == 2) {
            apiName = "canclefixorder";
        } else {
            ToastUtil.showToast("参数错误", OrderDetailActivity.this);
            return;
        }

        // The endpoint name is placed into the URL path, so the type chosen above selects which
        // server action runs.
        String url = "http://api.example/?api/"+apiName+"/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        params.put("oid", serviceOrder.getId());
        dialog.setMsg("操作中...");
        dialog.show();
        // Set just before posting and cleared in onFinish, which the async-http handler calls
        // after either success or failure.
        operating = true;
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", OrderDetailActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // HTTP success only means the server answered. The JSON body's ret value decides
                // the outcome, and a body that cannot be parsed leaves result null.
                Gson gson = new Gson();
                Result result = null;

                try {
                    result = gson.fromJson(responseString, Result.class);
                } catch (Exception e) {
                    // unparsable response is reported below
                }

                if (result == null) {
                    ToastUtil.showToast("数据错误", OrderDetailActivity.this);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("操作成功", OrderDetailActivity.this);
                    // RESULT_OK lets the calling screen know the order changed, for example so it
                    // can refresh its list.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The activity stays open here, so the server's message is shown and the user
                    // can try again once onFinish clears the flag.
                    dialog.dismiss();
                    ToastUtil.showToast(result.getMsg(), OrderDetailActivity.this);
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                operating = false;
            }

        });
    }

    /**
     * Same flow as cancelOrder, but with the finish endpoints for the same three order types.
     */
    private void finishOrder() {
        if (operating) {
            return;
        }

        UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            ToastUtil.showToast("请登录", OrderDetailActivity.this);
            return;
        }

        String apiName = "";

        if (serviceOrder.getType() == 4) {
            apiName = "finishorder";
        } else if (serviceOrder.getType() == 3) {
            apiName = "finishdecorationorder";
        } else if (serviceOrder.getType() == 2) {
            apiName = "finishfixorder";
        } else {
            ToastUtil.showToast("参数错误", OrderDetailActivity.this);
            return;
        }

        // Builds the URL in the same way as cancelOrder, with the finish endpoint for the order
        // type.
        String url = "http://api.example/?api/"+apiName+"/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        params.put("oid", serviceOrder.getId());
        dialog.setMsg("操作中...");
        dialog.show();
        operating = true;
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", OrderDetailActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Parses the reply the same way as cancelOrder: null means an unreadable body and
                // ret 1 means success.
                Gson gson = new Gson();
                Result result = null;

                try {
                    result = gson.fromJson(responseString, Result.class);
                } catch (Exception e) {
                    // unparsable response is reported below
                }

                if (result == null) {
                    ToastUtil.showToast("数据错误", OrderDetailActivity.this);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("操作成功", OrderDetailActivity.this);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    dialog.dismiss();
                    ToastUtil.showToast(result.getMsg(), OrderDetailActivity.this);
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                operating = false;
            }

        });
    }

    /**
     * Posts the text from the review box. Allowed types are 2 to 4, the same set the cancel and
     * finish endpoints accept.
     */
    private void commitEvaluation() {
        if (operating) {
            return;
        }

        UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            ToastUtil.showToast("请登录", OrderDetailActivity.this);
            return;
        }

        // Checks the range here instead of mapping each type; the parameters below then branch on
        // the exact value.
        if (serviceOrder.getType() > 4 || serviceOrder.getType() < 2) {
            ToastUtil.showToast("参数错误", OrderDetailActivity.this);
            return;
        }

        // Empty text is caught locally, so no request is sent for a blank review.
        String comment = et_comment.getText().toString();

        if (TextUtils.isEmpty(comment)) {
            ToastUtil.showToast("请写下您的评价", OrderDetailActivity.this);
            return;
        }

        String url = "http://api.example/?api/submitcomment/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        params.put("content", comment);

        // The server's review type differs from the order type: order type 4 posts type 2 with the
        // house id plus the order id as parentid, type 3 posts type 3 with the house id, and type
        // 2 posts type 4 with the order id as aid.
        if (serviceOrder.getType() == 4) {
            params.put("type", 2);
            params.put("aid", serviceOrder.getHouseId());
            params.put("parentid", serviceOrder.getId());
        } else if (serviceOrder.getType() == 3) {
            params.put("aid", serviceOrder.getHouseId());
            params.put("type", 3);
        } else {
            params.put("aid", serviceOrder.getId());
            params.put("type", 4);
        }

        // The reviewer's nickname is taken from the name on the order, not from the signed-in
        // user's profile.
        params.put("commentnickname", serviceOrder.getRealname());

        dialog.setMsg("提交中...");
        dialog.show();
        operating = true;
        // Handled like the order actions above, except that success shows a submit message instead
        // of an operation message.
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", OrderDetailActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                Result result = null;

                try {
                    result = gson.fromJson(responseString, Result.class);
                } catch (Exception e) {
                    // unparsable response is reported below
                }

                if (result == null) {
                    ToastUtil.showToast("数据错误", OrderDetailActivity.this);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("提交成功", OrderDetailActivity.this);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    dialog.dismiss();
                    ToastUtil.showToast(result.getMsg(), OrderDetailActivity.this);
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                operating = false;
            }

        });
    }

    // Marks every progress step up to lv as reached.
    private void selectLv(int lv) {
        if (lv == 1) {
            lv1.setImageResource(R.mipmap.selected);
        } else if (lv == 2) {
            selectLv(1);
            lv2.setImageResource(R.mipmap.selected);
            lv2Line.setBackgroundResource(R.color.red);
        } else if (lv == 3) {
            selectLv(2);
            lv3.setImageResource(R.mipmap.selected);
            lv3Line.setBackgroundResource(R.color.red);
        } else if (lv == 4) {
            selectLv(3);
            lv4.setImageResource(R.mipmap.selected);
            lv4Line.setBackgroundResource(R.color.red);
        }
    }
}
