/*
 * Runs a free-design request form for a signed-in user. If no user is held by the application, an
 * auto-login runs first, and on failure LoginActivity is started for result; the form is set up
 * only once a user exists. Getting a code posts the phone number to an SMS endpoint, and a success
 * starts a worker thread that counts the button label down. Applying checks the fields, verifies
 * the code with the server, and only then posts the form with the user's mid. Network callbacks
 * and the counting thread reach the views only through the shared handler, and the isQuery,
 * isApplying and isInterrupted flags stop repeated or overlapping runs.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.MyProgressDialog;
import elrarix.com.anna.widget.citypicker.CityPicker;
import elrarix.com.anna.widget.citypicker.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;

public class FreeDesignActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Values for msg.what, dispatched by the handler below.
     */
    private static final int ERROR = 0;
    private static final int SEND = 1;
    private static final int TIMER = 2;
    private static final int VALID = 3;
    private static final int STOP = 4;
    /**
     * Put in arg1 of an ERROR message to mark a failed send request, so that only those errors
     * reset the code button.
     */
    private static final int GET_VALID_CODE = 20;

    private TextView tv_address;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_validCode;
    private TextView tv_getValidCode;
    private EditText et_houseAddress;
    private TextView tv_houseType;
    private EditText et_require;

    private PopupWindow cityPickerPopupWindow;
    private PopupWindow houseStylePopupWindow;

    /**
     * True from the moment a send starts until the countdown ends or the send fails; getValidCode
     * does nothing while it is set.
     */
    private boolean isQuery = false;
    /**
     * Volatile because the counting thread reads it while the main thread writes it.
     */
    private volatile boolean isInterrupted = false;
    /**
     * Blocks a second submission while the code check or the form post is in flight; it is cleared
     * by ERROR or by commitData's onFinish.
     */
    private boolean isApplying = false;

    /**
     * The number the code was sent to, captured when the send request starts.
     */
    private String tempPhone;

    /**
     * Filled by apply() and read later by commitData, after the server has accepted the code.
     */
    private String name;
    private String phone;
    private String address;
    private String houseType;
    private String otherRequire;

    /**
     * Set from the city picker; they stay null until the picker is confirmed, and commitData sends
     * "" in place of null.
     */
    private String province;
    private String city;
    private String county;

    private MyProgressDialog dialog;

    /**
     * Overlay shown while either popup is open.
     */
    private View cover;

    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_design);

        // Views are bound only through init(), so nothing on the form works until one of the login
        // paths below calls it.
        userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean result) {
                    if (result) {
                        userInfo = ((MyApplication) getApplication()).getUserInfo();
                        init();
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(FreeDesignActivity.this, LoginActivity.class);
                        loginIntent.putExtra("callback", LoginActivity.CALLBACK);
                        // Request code 100 is matched in onActivityResult.
                        startActivityForResult(loginIntent, 100);


                    }
                }
            });
            opt.startAutoLogin(this);
        } else {
            init();
        }


    }

    /**
     * Binds views, attaches listeners and builds both popups once. It must run before any handler
     * message touches the views, and it is called from onCreate, the auto-login callback or
     * onActivityResult.
     */
    private void init() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        TextView tv_query = (TextView) findViewById(R.id.tv_right_toolbar);
        tv_title.setText("微设计");
        tv_query.setText("查看流程");
        tv_query.setOnClickListener(this);

        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        tv_address = (TextView) findViewById(R.id.free_design_my_address);
        et_name = (EditText) findViewById(R.id.free_design_name);
        et_phone = (EditText) findViewById(R.id.free_design_phone);
        et_validCode = (EditText) findViewById(R.id.free_design_valid_code);
        tv_getValidCode = (TextView) findViewById(R.id.free_design_get_valid_code);
        et_houseAddress = (EditText) findViewById(R.id.free_design_house_address);
        tv_houseType = (TextView) findViewById(R.id.free_design_house_type);
        et_require = (EditText) findViewById(R.id.free_design_other_require);

        TextView tv_apply = (TextView) findViewById(R.id.free_design_apply);

        cover = findViewById(R.id.free_design_cover);

        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first so that it does not hide the picker at the bottom.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    imm.hideSoftInputFromWindow(tv_address.getWindowToken(), 0);// 隐藏输入法

                }
                showCityPickerPopupWindow();
            }
        });

        tv_getValidCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValidCode();
            }
        });

        tv_houseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    // Uses tv_address's token; any view in the same window would serve.
                    imm.hideSoftInputFromWindow(tv_address.getWindowToken(), 0);// 隐藏输入法

                }
                showHouseTypePopupWindow();
            }
        });

        // Returning true swallows every touch, so the form under the overlay cannot be used while
        // a popup is up.
        cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });


        initCityPickerPopupWindow();
        initHouseTypePopupWindow();
    }

    private void initCityPickerPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_city_picker, null);
        TextView ok = (TextView) view.findViewById(R.id.city_picker_done);
        final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.city_picker);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's string is split on "-": part 0 is the province, 1 the city, 2 the
                // county. For example, "A-B-C" gives province A, city B, county C. With fewer
                // parts, the missing fields keep their earlier value or null; extra parts are
                // ignored.
                String address = cityPicker.getCity_string();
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

                tv_address.setText(address);
                cityPickerPopupWindow.dismiss();
            }
        });
        // Focusable with a non-null background and outside touch enabled, so a tap outside closes
        // the popup, and the dismiss listener then hides the cover.
        cityPickerPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cityPickerPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
        cityPickerPopupWindow.setClippingEnabled(true);
        cityPickerPopupWindow.setFocusable(true);
        ColorDrawable cdw = new ColorDrawable(Color.TRANSPARENT);
        cityPickerPopupWindow.setBackgroundDrawable(cdw);
        cityPickerPopupWindow.setOutsideTouchable(true);
        cityPickerPopupWindow.update();

        cityPickerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
    }

    private void showCityPickerPopupWindow() {
        cover.setVisibility(View.VISIBLE);
        cityPickerPopupWindow.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);// 需要指定Gravity
    }

    private void initHouseTypePopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_single_option_picker, null);
        TextView ok = (TextView) view.findViewById(R.id.single_option_picker_done);
        final ScrollerNumberPicker housePicker = (ScrollerNumberPicker) view.findViewById(R.id.single_option_picker_options);


        // Options come from the house_styles string array.
        String[] datas = getResources().getStringArray(R.array.house_styles);
        ArrayList<String> options = new ArrayList<>(Arrays.asList(datas));
        housePicker.setData(options);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen text goes into tv_houseType, which apply() reads back as houseType.
                String option = housePicker.getSelectedText();
                tv_houseType.setText(option);
                houseStylePopupWindow.dismiss();
            }
        });
        houseStylePopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        houseStylePopupWindow.setAnimationStyle(R.style.PopupAnimation2);
        houseStylePopupWindow.setClippingEnabled(true);
        houseStylePopupWindow.setFocusable(true);
        ColorDrawable cdw = new ColorDrawable(Color.TRANSPARENT);
        houseStylePopupWindow.setBackgroundDrawable(cdw);
        houseStylePopupWindow.setOutsideTouchable(true);
        houseStylePopupWindow.update();

        houseStylePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
    }

    private void showHouseTypePopupWindow() {
        cover.setVisibility(View.VISIBLE);
        // tv_address serves only as the window anchor; both popups open at the bottom of the
        // screen.
        houseStylePopupWindow.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);// 需要指定Gravity
    }

    private void getValidCode() {
        if (!isQuery) {
            String mobile = et_phone.getText().toString().trim();
            if ("".equals(mobile)) {
                ToastUtil.showToast("请填写您的联系方式", this);
            } else {
                // Set before the request so that repeated taps send nothing more. It is reset by
                // an ERROR carrying GET_VALID_CODE, by the end of the countdown, or by STOP.
                isQuery = true;
                tempPhone = mobile;
                tv_getValidCode.setText("正在发送");
                tv_getValidCode.setBackgroundResource(R.drawable.button_style4);

                String url = "http://sms.example/?api/sendsmsverifycode/YOUR_SMS_API_KEY/1";
                RequestParams params = new RequestParams();
                params.put("stage", "anna");
                params.put("mobile", tempPhone);
                params.put("platform", "android");
                params.put("usage", "freeDesign");

                // Both callbacks only build a Message and post it, leaving all view changes to the
                // handler.
                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Message msg = new Message();
                        msg.what = ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "无法连接网络，请检查网络设置");
                        msg.setData(bundle);
                        msg.arg1 = GET_VALID_CODE;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Gson gson = new Gson();
                        Result ret = null;
                        // A parse failure is swallowed, leaving ret null, which is reported as a
                        // data error.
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
                            // A ret of 1 means the server accepted the request; any other value
                            // shows the server's msg.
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

    private void apply() {
        // Fields are checked in order: city, community address, name, phone, code, house type. The
        // first empty one shows a toast and stops. The other-requirements text may be empty.
        if (!isApplying) {
            String area = tv_address.getText().toString();
            if ("".equals(area)) {
                ToastUtil.showToast("请选择所在城市", this);
            } else {
                address = et_houseAddress.getText().toString().trim();
                if ("".equals(address)) {
                    ToastUtil.showToast("请填写您的小区地址", this);
                } else {
                    name = et_name.getText().toString().trim();
                    if ("".equals(name)) {
                        ToastUtil.showToast("请填写您的真实姓名", this);
                    } else {
                        phone = et_phone.getText().toString().trim();
                        if ("".equals(phone)) {
                            ToastUtil.showToast("请填写您的联系方式", this);
                        } else {
                            String validCode = et_validCode.getText().toString().trim();
                            if ("".equals(validCode)) {
                                ToastUtil.showToast("请填写验证码", this);
                            } else {
                                houseType = tv_houseType.getText().toString();
                                if ("".equals(houseType)) {
                                    ToastUtil.showToast("请选择您的房屋户型", this);
                                } else {
                                    otherRequire = et_require.getText().toString().trim();


                                    // From here isApplying stays true until the handler gets ERROR
                                    // or commitData finishes.
                                    isApplying = true;
                                    dialog.setMsg("申请中...");
                                    dialog.show();


                                    // The form is not posted here; commitData runs only when the
                                    // handler receives VALID.
                                    validMegCode(validCode);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the code against the phone read by apply(), which may differ from tempPhone if the
     * field was edited. Errors here carry no arg1, so the code button text is not reset directly.
     */
    private void validMegCode(String validcode) {
        String url = "http://sms.example/?api/checksmsverifycode/YOUR_SMS_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("stage", "anna");
        params.put("mobile", phone);
        params.put("platform", "android");
        params.put("usage", "freeDesign");
        params.put("code", validcode);

        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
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

    private void commitData() {
        String url = "https://apply.example/?api/applyfreedesign/YOUR_APPLY_API_KEY/1";
        RequestParams params = new RequestParams();
        // userInfo is set here because init() runs only after a user is available.
        params.put("mid", userInfo.getMid());

        // Null parts from an unconfirmed or short picker selection are sent as empty strings.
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
        params.put("mobile", phone);
        params.put("housetype", houseType);
        params.put("remark", otherRequire);
        params.put("realname", name);

        // Unlike the code requests, these callbacks show toasts directly.
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", FreeDesignActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                Result result = null;
                try {
                    result = gson.fromJson(s, Result.class);
                } catch (Exception e) {

                }
                if (result == null) {
                    ToastUtil.showToast("数据错误", FreeDesignActivity.this);
                } else {
                    if (result.getRet() == 1) {
                        ToastUtil.showToast("申请成功，请等待客服人员与您联系", FreeDesignActivity.this);
                        // The activity closes only when the server returns 1.
                        finish();
                    } else {
                        ToastUtil.showToast(result.getMsg(), FreeDesignActivity.this);
                    }
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                isApplying = false;
            }
        });
    }

    /**
     * Starts a thread that sleeps one second per step and posts TIMER with the decremented count.
     * For countDown(40), the ticks carry 39, 38, and so on down to 0 and then -1, so the label
     * counts down and the handler restores the button once a value of 0 or less arrives.
     */
    private void countDown(final int setTime) {
        isQuery = true;
        tv_getValidCode.setBackgroundResource(R.drawable.button_style4);
        // Cleared so that a flag left by an earlier ERROR does not stop this countdown at once.
        isInterrupted = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int time = setTime;

                while (time >= 0) {
                    // Checked once per step, before sleeping; when set, the thread posts STOP and
                    // exits.
                    if (isInterrupted) {
                        Message message = new Message();
                        message.what = STOP;
                        handler.sendMessage(message);
                        break;
                    }

                    time--;

                    // An interrupt during the sleep is only logged, and the loop goes on.
                    try {
                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        Log.e("threadException", "thread interrupted when sleep", e);
                    }
                    Message message = new Message();
                    message.what = TIMER;
                    message.arg1 = time;
                    handler.sendMessage(message);
                }

            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // Any result other than RESULT_OK from the login screen closes this activity.
            if (resultCode != RESULT_OK) {
                finish();
            } else {
                userInfo = ((MyApplication) getApplication()).getUserInfo();
                init();
            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there. This is where
     * updates from HTTP callbacks and the counting thread reach the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // ERROR is shared by the send and check requests, and both use the same toast
                // prefix.
                case ERROR:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String message = bundle.getString("error");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showToast("发送验证失败," + message, FreeDesignActivity.this);
                        } else {
                            ToastUtil.showToast("发送验证失败", FreeDesignActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("发送验证失败", FreeDesignActivity.this);
                    }
                    // Clears the apply state for check failures; for send failures the dialog is
                    // simply not showing.
                    dialog.dismiss();
                    isApplying = false;
                    // Any error also tells a running countdown to stop, which then posts STOP and
                    // re-enables the button.
                    isInterrupted = true;
                    // Only send failures reset the button here, since a check failure carries no
                    // arg1.
                    if (msg.arg1 == GET_VALID_CODE) {

                        tv_getValidCode.setBackgroundResource(R.drawable.commit_text2_style);
                        tv_getValidCode.setText("获取验证码");
                        isQuery = false;
                    }
                    break;
                case SEND:
                    ToastUtil.showToast("已发送验证码到手机", FreeDesignActivity.this);
                    // The countdown starts at 40 seconds.
                    countDown(40);
                    break;
                case TIMER:
                    int time = msg.arg1;
                    // A tick of 0 or less ends the countdown and allows a new send.
                    if (time <= 0) {

                        tv_getValidCode.setBackgroundResource(R.drawable.commit_text2_style);
                        tv_getValidCode.setText("获取验证码");
                        isQuery = false;
                    } else {
                        tv_getValidCode.setText(time + "秒");

                    }
                    break;
                // The server accepted the code, so the form is posted now.
                case VALID:
                    commitData();
                    break;
                // The counting thread has stopped; the flag is cleared so the next countdown is
                // not cut short.
                case STOP:

                    tv_getValidCode.setBackgroundResource(R.drawable.commit_text2_style);
                    tv_getValidCode.setText("获取验证码");
                    isQuery = false;
                    isInterrupted = false;
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the counting thread to stop at its next check, within about one second.
        isInterrupted = true;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, FressDesignProcessActivity.class);
        startActivity(intent);
    }
}
