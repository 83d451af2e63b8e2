/*
 * Drives an order form for one exhibition hall: it checks the passed-in hall and the logged-in
 * user, shows the hall's picture and details, and collects name, phone, verification code and
 * address. An order takes three network steps chained through the shared handler: a code is sent
 * to the phone, the code is checked on commit, and only a VALID reply leads to the order post. The
 * isQuery and isApplying flags block repeat taps while a step is running. A background countdown
 * thread and the UI thread share the volatile isInterrupted flag, which any error and onDestroy
 * use to stop the countdown early.
 */
package elrarix.com.anna.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.ExhibitionHall;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;
import elrarix.com.anna.widget.citypicker.CityPicker;

import org.apache.http.Header;

public class OrderActivity extends ToolBarActivity{
    /**
     * Values for Message.what, each read in handleMessage: ERROR shows a toast and resets flags,
     * SEND starts the countdown, TIMER updates the button label, VALID posts the order, STOP
     * restores the send button.
     */
    private static final int ERROR = 10;
    private static final int SEND = 11;
    private static final int TIMER = 12;
    private static final int VALID = 13;
    private static final int STOP = 14;
    /**
     * Put in Message.arg1 of an ERROR message only when the send-code request failed, so the
     * handler knows to restore the send button as well.
     */
    private static final int GET_VALID_CODE = 20;
    private ImageView iv_housePic;
    private TextView tv_houseTitle, tv_houseType, tv_houseArea;
    private EditText et_name, et_mobile, et_validCode, et_address;
    private TextView tv_citySelection, tv_sendValidCode;
    private ExhibitionHall exhibitionHall;
    private MyProgressDialog dialog;
    /**
     * Written on the UI thread and read by the countdown thread in its loop, hence volatile; true
     * makes the countdown send STOP and end at its next check.
     */
    private volatile boolean isInterrupted = false;
    /**
     * True from the send-code tap until an error, STOP, or the countdown reaches zero;
     * getValidCode ignores taps while it is set.
     */
    private boolean isQuery = false;
    /**
     * True from a valid commit tap until an ERROR message or the order request's onFinish; commit
     * ignores taps while it is set.
     */
    private boolean isApplying = false;
    private PopupWindow cityPickerPopupWindow;
    /**
     * Overlay shown under the city picker popup and hidden again by the popup's dismiss listener.
     */
    private View cover;
    /**
     * province, city and county come from the city picker; name, mobile and address are read in
     * commit and later used by validMegCode and commitData.
     */
    private String province, city, county, address, name, mobile;
    /**
     * Phone number the last code was sent to; commitData sends this one as the order's mobile, not
     * the value read in commit.
     */
    private String tempPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        init();
    }

    /**
     * Finishes the activity with a toast when there are no extras, no "house" hall, no logged-in
     * user, or the user's mid equals the hall's mid; otherwise wires up the views, listeners and
     * city picker and fills in the hall.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            ToastUtil.showToast("数据错误", OrderActivity.this);
            finish();
        } else {
            exhibitionHall = (ExhibitionHall) bundle.get("house");
            if (exhibitionHall == null) {
                ToastUtil.showToast("数据错误", OrderActivity.this);
                finish();
            } else {
                // Login state is read from the application object; a null user means nobody is
                // logged in.
                UserInfo userInfo = ((MyApplication)getApplication()).getUserInfo();
                if (userInfo == null) {
                    ToastUtil.showToast("请登录", OrderActivity.this);
                    finish();
                } else if (userInfo.getMid() == exhibitionHall.getMid()) {
                    ToastUtil.showToast("这是你拥有展厅，无需下单", OrderActivity.this);
                    finish();
                } else {
                    // The progress dialog cannot be closed by touching outside it, so it stays up
                    // until the handler or onFinish dismisses it.
                    dialog = MyProgressDialog.createDialog(this);
                    dialog.setCanceledOnTouchOutside(false);
                    iv_housePic = (ImageView) findViewById(R.id.order_house_pic);
                    tv_houseTitle = (TextView) findViewById(R.id.order_house_title);
                    tv_houseType = (TextView) findViewById(R.id.order_house_type);
                    tv_houseArea = (TextView) findViewById(R.id.order_house_area);
                    et_name = (EditText) findViewById(R.id.order_name);
                    et_mobile = (EditText) findViewById(R.id.order_mobile);
                    et_validCode = (EditText) findViewById(R.id.order_validcode);
                    tv_citySelection = (TextView) findViewById(R.id.order_city);
                    et_address = (EditText) findViewById(R.id.order_address);
                    tv_sendValidCode = (TextView) findViewById(R.id.order_send_validcode);
                    TextView tv_commit = (TextView) findViewById(R.id.order_commit);
                    cover = findViewById(R.id.order_cover);
                    /************  listener begin  **********/
                    tv_sendValidCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getValidCode();
                        }
                    });
                    tv_citySelection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCityPickerPopupWindow();
                        }
                    });
                    tv_commit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commit();
                        }
                    });
                    /************  listener end  **********/
                    initCityPickerPopupWindow();
                    // Runs after every view lookup above, since it writes into the image and text
                    // views.
                    fillHouse();
                }
            }
        }
    }

    /**
     * Picks one image for the hall, turns a relative path into a full URL with a fixed host
     * prefix, and loads it through Universal Image Loader; it then fills in the title, house type
     * and area.
     */
    private void fillHouse() {
        if (exhibitionHall != null) {
            ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
            // The hall's own image wins; the first carousel image is used only when the main image
            // is null or empty.
            if (exhibitionHall.getImage() != null && !"".equals(exhibitionHall.getImage())) {
                if (!exhibitionHall.getImage().contains("http://")) {
                    exhibitionHall.setImage("http://shop.example" + exhibitionHall.getImage());
                }
                imageLoader.displayImage(exhibitionHall.getImage(), iv_housePic, options);
            } else if (exhibitionHall.getCarouselImages() != null && !"".equals(exhibitionHall.getCarouselImages())) {
                // Full-width commas become ASCII commas before splitting, so a list such as
                // "a.jpg，b.jpg" still gives two entries and "a.jpg" is shown.
                exhibitionHall.setCarouselImages(exhibitionHall.getCarouselImages().replace("，", ","));
                String[] images = exhibitionHall.getCarouselImages().split(",");
                if (images.length > 0) {
                    // The chosen carousel image is written back into the hall, so later reads of
                    // getImage see the same URL.
                    exhibitionHall.setImage(images[0]);
                    if (!exhibitionHall.getImage().contains("http://")) {
                        exhibitionHall.setImage("http://shop.example" + exhibitionHall.getImage());
                    }
                    imageLoader.displayImage(exhibitionHall.getImage(), iv_housePic, options);
                }
            } else {
                // With no image at all, the view is cleared so no earlier bitmap stays shown.
                iv_housePic.setImageBitmap(null);
            }

            tv_houseTitle.setText(exhibitionHall.getTitle());
            tv_houseType.setText(exhibitionHall.getHouseType());
            // The area is formatted by DoubleTrans and gets a square-metre suffix.
            tv_houseArea.setText(DoubleTrans.trans(exhibitionHall.getHouseArea()) + "㎡");
        }
    }

    /**
     * Sends a verification code to the phone in the mobile field; the reply is turned into a SEND
     * or ERROR message for the handler, and no UI is touched in the HTTP callbacks.
     */
    private void getValidCode() {
        if (!isQuery) {
            String mobile = et_mobile.getText().toString().trim();
            if ("".equals(mobile)) {
                ToastUtil.showToast("请填写您的联系方式", OrderActivity.this);
            } else {
                // Set before the request so a second tap during the send does nothing; the handler
                // clears it on error or when the countdown ends.
                isQuery = true;
                // Keeps the number the code went to, even if the field is edited later.
                tempPhone = mobile;
                tv_sendValidCode.setText("正在发送");
                tv_sendValidCode.setBackgroundResource(R.drawable.button_style4);
                String url = "http://sms.example/?api/sendsmsverifycode/SMS_API_KEY/1";
                RequestParams params = new RequestParams();
                params.put("stage", "anna");
                params.put("mobile", tempPhone);
                params.put("platform", "android");
                params.put("usage", "zhuangxiu");
                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Message msg = new Message();
                        msg.what = ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "无法连接网络，请检查网络设置");
                        msg.setData(bundle);
                        // Tags this as a send-code failure, so the handler resets the button and
                        // isQuery as well.
                        msg.arg1 = GET_VALID_CODE;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Gson gson = new Gson();
                        // A body that is not valid JSON makes fromJson throw; the exception is
                        // swallowed and ret stays null, which is reported as a data error.
                        Result ret = null;
                        try {
                            ret = gson.fromJson(s, Result.class);
                        } catch (Exception e) {

                        }
                        Message msg = new Message();
                        if (ret == null) {
                            msg.what = ERROR;
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "数据错误");
                            msg.setData(bundle);
                            msg.arg1 = GET_VALID_CODE;
                        } else {
                            // A ret of 1 counts as success; any other value shows the server's msg
                            // text.
                            if (ret.getRet() == 1) {
                                msg.what = SEND;
                            } else {
                                msg.what = ERROR;
                                Bundle bundle = new Bundle();
                                bundle.putString("error", ret.getMsg());
                                msg.setData(bundle);
                                msg.arg1 = GET_VALID_CODE;
                            }
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        }

    }

    /**
     * Checks that name, mobile, code, region and street address are filled in, stopping at the
     * first empty one with a toast, then shows the progress dialog and starts code checking.
     */
    private void commit() {
        if (!isApplying) {
            if (exhibitionHall != null) {
                name = et_name.getText().toString().trim();
                if ("".equals(name)) {
                    ToastUtil.showToast("请输入姓名", OrderActivity.this);
                    return;
                }

                mobile = et_mobile.getText().toString().trim();
                if ("".equals(mobile)) {
                    ToastUtil.showToast("请填写您的联系方式", OrderActivity.this);
                    return;
                }

                String validCode = et_validCode.getText().toString().trim();
                if ("".equals(validCode)) {
                    ToastUtil.showToast("请填写验证码", OrderActivity.this);
                    return;
                }

                // The region label is not trimmed and is filled only by the city picker's done
                // button, so it stays empty until a region has been chosen.
                String myAddress = tv_citySelection.getText().toString();
                if ("".equals(myAddress)) {
                    ToastUtil.showToast("请选择我的省市区地址", OrderActivity.this);
                    return;
                }

                address = et_address.getText().toString().trim();
                if ("".equals(address)) {
                    ToastUtil.showToast("请填写我的小区地址", OrderActivity.this);
                    return;
                }

                // Set only after every field has passed, so a failed check leaves the button
                // usable.
                isApplying = true;
                dialog.setMsg("提交中...");
                dialog.show();
                // The order itself is not sent here; it goes out only when the check replies
                // VALID.
                validMegCode(validCode);
            }
        }
    }

    /**
     * Asks the server to check the code against the mobile value read in commit, reporting VALID
     * or ERROR through the handler.
     */
    private void validMegCode(String validcode) {
        String url = "http://sms.example/?api/checksmsverifycode/SMS_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("stage", "anna");
        params.put("mobile", mobile);
        params.put("platform", "android");
        params.put("usage", "zhuangxiu");
        params.put("code", validcode);
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // No arg1 is set here, so the handler leaves the send button alone; the flag it
                // sets still stops any countdown that is running.
                Message msg = new Message();
                msg.what = ERROR;
                Bundle bundle = new Bundle();
                bundle.putString("error", "无法连接网络，请检查网络设置");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                Result ret = null;
                try {
                    ret = gson.fromJson(s, Result.class);
                } catch (Exception e) {

                }
                Message msg = new Message();
                if (ret == null) {
                    msg.what = ERROR;
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "数据错误");
                    msg.setData(bundle);
                } else {
                    if (ret.getRet() == 1) {
                        msg.what = VALID;
                    } else {
                        msg.what = ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putString("error", ret.getMsg());
                        msg.setData(bundle);
                    }
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts the order with the user's mid, the region parts, street address, name, the phone the
     * code was sent to, and the hall id. Toasts report the result, and success finishes the
     * activity.
     */
    private void commitData() {
        // Read again at submit time; init already finished the activity if this was null.
        UserInfo userInfo = ((MyApplication)getApplication()).getUserInfo();
        String url = "http://shop.example/?api/makeorder/ORDER_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        // Region parts stay null when the picker gave fewer than three pieces; they are sent as
        // empty strings instead.
        if (province == null) {
            province = "";
        }
        params.put("province", province);
        if (city == null) {
            city = "";
        }
        params.put("city", city);
        if (county == null) {
            county = "";
        }
        params.put("county", county);
        params.put("address", address);
        params.put("realname", name);
        params.put("mobile", tempPhone);
        params.put("houseId", exhibitionHall.getId());
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", OrderActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                Result result = null;
                try {
                    result = gson.fromJson(s, Result.class);
                } catch (Exception e) {}

                if (result == null) {
                    ToastUtil.showToast("数据错误", OrderActivity.this);
                } else {
                    if (result.getRet() == 1) {
                        ToastUtil.showToast("申请成功，请等待客服人员与您联系", OrderActivity.this);
                        finish();
                    } else {
                        ToastUtil.showToast(result.getMsg(), OrderActivity.this);
                    }
                }
            }

            // Runs after success or failure, so the dialog always closes and commit can be tapped
            // again.
            @Override
            public void onFinish() {
                dialog.dismiss();
                isApplying = false;
            }
        });
    }

    /**
     * Created with no Looper argument while the activity is being built, so it binds to the UI
     * thread's looper; every message from HTTP callbacks and the countdown thread is handled here
     * on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String message = bundle.getString("error");
                        if (!TextUtils.isEmpty(message)) {
                            // The same prefix is shown whether sending or checking the code
                            // failed.
                            ToastUtil.showToast("发送验证失败," + message, OrderActivity.this);
                        } else {
                            ToastUtil.showToast("发送验证失败", OrderActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("发送验证失败", OrderActivity.this);
                    }
                    dialog.dismiss();
                    isApplying = false;
                    // Stops a countdown that is running; its thread then sends STOP, which
                    // restores the send button even after a failed check.
                    isInterrupted = true;
                    // Only a failed send restores the button at once, because no countdown has
                    // been started for it.
                    if (msg.arg1 == GET_VALID_CODE) {
                        tv_sendValidCode.setBackgroundResource(R.drawable.commit_text2_style);
                        tv_sendValidCode.setText("获取验证码");
                        isQuery = false;
                    }
                    break;
                // The code check passed, so the order request goes out now.
                case VALID:
                    commitData();
                    break;
                case SEND:
                    ToastUtil.showToast("已发送验证码到手机", OrderActivity.this);
                    // Starts a 40-tick countdown before another code can be requested.
                    countDown(40);
                    break;
                // arg1 carries the seconds left, counted down by the countdown thread.
                case TIMER:
                    int time = msg.arg1;
                    // With countDown(40) the label shows 39 down to 1 seconds, the button resets
                    // at 0, and a final -1 tick resets it again.
                    if (time <= 0) {
                        tv_sendValidCode.setBackgroundResource(R.drawable.commit_text2_style);
                        tv_sendValidCode.setText("获取验证码");
                        isQuery = false;
                    } else {
                        tv_sendValidCode.setText(time + "秒");
                    }
                    break;
                // Sent by the countdown thread when it sees isInterrupted; isInterrupted is
                // cleared for the next countdown.
                case STOP:
                    tv_sendValidCode.setBackgroundResource(R.drawable.commit_text2_style);
                    tv_sendValidCode.setText("获取验证码");
                    isQuery = false;
                    isInterrupted = false;
                    break;
            }
        }
    };

    /**
     * Runs a background thread that sends one TIMER message about every second; UI changes happen
     * only in the handler.
     */
    private void countDown(final int setTime) {
        isQuery = true;
        tv_sendValidCode.setBackgroundResource(R.drawable.button_style4);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared at thread start so an interrupt left over from an earlier run does not
                // end this countdown at once.
                isInterrupted = false;
                int time = setTime;
                // Starting from 40, the loop runs for 40 down to 0, so 41 TIMER messages are sent,
                // the last with -1.
                while (time >= 0) {
                    if (isInterrupted) {
                        Message message = new Message();
                        message.what = STOP;
                        handler.sendMessage(message);
                        break;
                    }
                    // Decremented before sleeping, so the first message, about a second in,
                    // already carries 39.
                    time--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("threadException", "thread interrupted when sleep", e);
                    }
                    // After an interrupted sleep the loop goes on and still sends this tick.
                    Message message = new Message();
                    message.what = TIMER;
                    message.arg1 = time;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Shows the dim overlay, then slides the picker up from the bottom; the hall image view is
     * only used to reach the window.
     */
    private void showCityPickerPopupWindow() {
        cover.setVisibility(View.VISIBLE);
        cityPickerPopupWindow.showAtLocation(iv_housePic, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the city picker popup once; its done button splits the chosen text into province,
     * city and county and shows it in the region label.
     */
    private void initCityPickerPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_city_picker, null);
        TextView ok = (TextView) view.findViewById(R.id.city_picker_done);
        final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.city_picker);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker returns parts joined by dashes, for example "A-B-C" gives province A,
                // city B, county C.
                String address = cityPicker.getCity_string();
                // Only the first three parts are used; with fewer parts, the later fields keep
                // earlier values or stay null.
                String[] areas = address.split("-");
                for (int i = 0; i < areas.length; i++) {
                    if (i == 0) {
                        province = areas[i];
                    } else if (i == 1) {
                        city = areas[i];
                    } else if (i == 2) {
                        county = areas[i];
                    }
                }
                tv_citySelection.setText(address);
                cityPickerPopupWindow.dismiss();
            }
        });
        // Full width and content height, so the picker fills the bottom of the screen.
        cityPickerPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        cityPickerPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
        cityPickerPopupWindow.setClippingEnabled(true);
        // Focusable, a background drawable and outside-touchable together let a tap outside or the
        // back key close the popup.
        cityPickerPopupWindow.setFocusable(true);
        // The background is fully transparent; the overlay view does the dimming.
        ColorDrawable cdw = new ColorDrawable(0x00000000);
        cityPickerPopupWindow.setBackgroundDrawable(cdw);
        cityPickerPopupWindow.setOutsideTouchable(true);
        cityPickerPopupWindow.update();
        // Every dismissal, whether from the done button or an outside tap, hides the overlay
        // again.
        cityPickerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes a running countdown thread stop at its next check, within about a second, instead
        // of ticking to zero after the activity is gone.
        isInterrupted = true;
    }
}
