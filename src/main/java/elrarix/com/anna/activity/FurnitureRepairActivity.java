/*
 * Collects a furniture repair request from a logged-in user and posts it to a remote service.
 * Views are wired in init only once a user is known, after an auto-login or, failing that, a login
 * screen. Bottom popups pick the furniture type, the region and the photo source while a cover
 * view blocks the form. Photos are decoded on worker threads and handed to a main-thread Handler
 * that adds thumbnails. Submitting runs a chain: form checks, SMS code check, one-by-one image
 * uploads, then the final post, with isApplying blocking a second submit until a failure or the
 * final response clears it.
 */
package elrarix.com.anna.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.bean.ret.UploadRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageDispose;
import elrarix.com.anna.util.PathConvert;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.MyProgressDialog;
import elrarix.com.anna.widget.citypicker.CityPicker;
import elrarix.com.anna.widget.citypicker.ScrollerNumberPicker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

/**
 * 家具保修
 */
public class FurnitureRepairActivity extends ToolBarActivity {
    /**
     * View references are only assigned in init, so they stay null while the login flow is still
     * pending.
     */
    private TextView tv_furnitureSelection, tv_address, tv_getValidCode, tv_fixTime;
    private EditText et_houseAddress, et_name, et_phone, et_validCode, et_remarks;
    private ImageView iv_addPic;
    private LinearLayout linear_pics;
    private String realpath;//图片真实地址
    /**
     * Keys come from autoIncNum and are never reused, so removing one thumbnail deletes only its
     * own entry, and the map size is what enforces the five-picture limit.
     */
    private HashMap<Integer, Bitmap> pics;//选择的图片,key为编号，value为图片
    private int autoIncNum = 0;//图片编号自增
    /**
     * Cleared at the start of each upload chain and filled in upload order; commitData joins it
     * into one comma-separated string.
     */
    private List<String> picUrls;//保存上传成功后的图片地址

    private View cover;//弹出面板产生时的覆盖标志
    /**
     * Each popup is built once in init and reused; every one of them hides the cover when it is
     * dismissed.
     */
    private PopupWindow cityPickerPopupWindow, furnitureTypePopupWindow, photoPopupWindow;

    /**
     * Shared by image decoding ("处理中...") and by submission ("提交中..."), so whichever step ends
     * last dismisses it.
     */
    private MyProgressDialog dialog;

    //Handler消息类型
    private final static int ERROR = 10;
    private final static int SEND = 11;//发送验证码
    private final static int TIMER = 12;//验证码获取倒计时
    private final static int VALID = 13;//验证验证码
    /**
     * Posted by the countdown thread when it sees isInterrupted; the handler then resets the code
     * button and both flags.
     */
    private final static int STOP = 14;

    //获取图片的来源,本地和相机
    private final static int PIC_FROM_LOCAL = 1;
    /**
     * PIC_FROM_LOCAL is also the Handler message code: both the album and the camera path post it
     * once a decoded bitmap is ready.
     */
    private final static int PIC_FROM_CAMERA = 2;

    /**
     * Handoff slot between a decoding worker thread and the Handler; it is set by the worker,
     * moved into pics by the handler, then cleared.
     */
    private Bitmap detailBitmap;

    /**
     * isQuery blocks a new SMS request while one is sending or counting down; isInterrupted tells
     * the countdown thread to stop; isApplying blocks a second submit while the chain runs.
     */
    private boolean isQuery = false, isInterrupted = false, isApplying = false;
    private String tempPhone;//临时手机号码

    private String furnitureSelection;//家具类型
    /**
     * Filled from the region picker; commitData sends any part still null as an empty string.
     */
    private String city, province, county,address;//地址信息
    private String fixTime;//维修时间
    private String remarks;//备注
    private String name;//名字
    private String phone;//电话
    private DatePickerDialog datePickerDialog;
    /**
     * Last chosen date, starting as today; the date picker reopens on these values.
     */
    private int mYear, mMonth, mDay;
    private UserInfo userInfo;
    /**
     * Snapshot of the pics values taken when uploading starts, so index can walk them by position.
     */
    private List<Bitmap>bitmaps;
    private int index;//表示当前上传的图片编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_furniture_repair);
        // When the application object holds no user, init is deferred until the login result
        // arrives, so no listeners exist before then.
        userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            UserInfoOpt userInfoOpt = new UserInfoOpt();
            userInfoOpt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean result) {
                    if (result) {
                        userInfo = ((MyApplication) getApplication()).getUserInfo();
                        init();
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(FurnitureRepairActivity.this, LoginActivity.class);
                        loginIntent.putExtra("callback", LoginActivity.CALLBACK);
                        // Request code 100 is handled in onActivityResult: RESULT_OK runs init,
                        // anything else closes this screen.
                        startActivityForResult(loginIntent, 100);
                    }
                }
            });
            // The listener above is registered before this call, so the login result always
            // reaches it.
            userInfoOpt.startAutoLogin(this);
        } else {
            init();
        }
    }

    private void init() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        tv_title.setText("家具保修");

        // Created here rather than at declaration, so the handler and upload methods depend on
        // init having run first.
        pics = new HashMap<>();
        picUrls=new ArrayList<>();
        bitmaps=new ArrayList<>();
        dialog = MyProgressDialog.createDialog(this);
        // Touches outside the progress dialog do not close it, so it stays up until code dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);

        tv_furnitureSelection = (TextView) findViewById(R.id.furniture_repair_furniture_type);
        tv_address = (TextView) findViewById(R.id.furniture_repair_my_address);
        et_houseAddress = (EditText) findViewById(R.id.furniture_repair_house_address);
        et_name = (EditText) findViewById(R.id.furniture_repair_name);
        et_phone = (EditText) findViewById(R.id.furniture_repair_phone);
        et_validCode = (EditText) findViewById(R.id.furniture_repair_valid_code);
        tv_getValidCode = (TextView) findViewById(R.id.furniture_repair_get_valid_code);
        tv_fixTime = (TextView) findViewById(R.id.furniture_repair_yuyue_date);
        et_remarks = (EditText) findViewById(R.id.furniture_repair_remarks);
        linear_pics = (LinearLayout) findViewById(R.id.furniture_repair_imgs);
        iv_addPic = (ImageView) findViewById(R.id.furniture_repair_add_pic);
        TextView tv_commit = (TextView) findViewById(R.id.furniture_repair_commit);

        cover = findViewById(R.id.furniture_repair_cover);

        tv_furnitureSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when an input method is active; tv_address's window
                // token is used because it sits in the same window as the tapped view.
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    imm.hideSoftInputFromWindow(tv_address.getWindowToken(), 0);//强制隐藏键盘
                }
                showFurnitureTypePopupWindow();
            }
        });

        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    imm.hideSoftInputFromWindow(tv_address.getWindowToken(), 0);//强制隐藏键盘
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

        //获取时间
        Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
        Date mDate = new Date();
        mCalendar.setTime(mDate);
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        // After today's year, month and day are read, the calendar is moved forward one year to
        // give the latest date the picker allows.
        mCalendar.add(Calendar.YEAR, 1);
        final long maxTime=mCalendar.getTimeInMillis();

        tv_fixTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap only; later taps call updateDate so it
                // shows the last chosen date.
                if (datePickerDialog == null) {
                    datePickerDialog = new DatePickerDialog(FurnitureRepairActivity.this, dateSetListener, mYear, mMonth, mDay);
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel button only closes the dialog, leaving tv_fixTime and the
                            // stored date as they were.
                            return;
                        }
                    });
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    // The earliest date is the current time minus one second, so today is the
                    // first allowed day; the latest is one year after init ran.
                    datePicker.setMinDate(new Date().getTime()-1000);
                    datePicker.setMaxDate(maxTime);
                    // Not cancelable, so the back key cannot close it; only its buttons can.
                    datePickerDialog.setCancelable(false);
                } else {
                    datePickerDialog.updateDate(mYear, mMonth, mDay);
                }
                datePickerDialog.show();
            }
        });

        iv_addPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button is also hidden at five pictures by the handler, so this check
                // covers taps that reach it anyway.
                if (pics.size() >= 5) {
                    ToastUtil.showToast("最多上传5张图片", FurnitureRepairActivity.this);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    boolean isOpen = imm.isActive();
                    if (isOpen) {
                        imm.hideSoftInputFromWindow(tv_address.getWindowToken(), 0);//强制隐藏键盘
                    }
                    showPhotoOptionsPopupWindow();
                }
            }
        });

        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        // Returning true consumes every touch, so while a popup is open the form underneath cannot
        // be tapped.
        cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Popups are built once here; the show methods only make the cover visible and display
        // them.
        initCityPickerPopupWindow();
        initFurnitureTypePopupWindow();
        initPhotoOptionsPopupWindow();
    }

    private void initCityPickerPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_city_picker, null);
        TextView ok = (TextView) view.findViewById(R.id.city_picker_done);
        final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.city_picker);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //"福建-厦门-思明"
                String address = cityPicker.getCity_string();
                // For "福建-厦门-思明" the split gives three parts, stored as province, city and county;
                // parts beyond three are ignored.
                String[] areas = address.split("-");
                // With fewer than three parts the missing fields keep their earlier values, or
                // stay null and are sent as "" by commitData.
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

        // Full width and content height, shown at the bottom of the screen by
        // showCityPickerPopupWindow.
        cityPickerPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cityPickerPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
        cityPickerPopupWindow.setClippingEnabled(true);
        cityPickerPopupWindow.setFocusable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it, which runs the dismiss listener below and hides the cover.
        ColorDrawable cdw = new ColorDrawable(0);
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
        // tv_address only supplies the window to attach to; Gravity.BOTTOM places the popup at the
        // bottom of that window.
        cityPickerPopupWindow.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);
    }

    private void initFurnitureTypePopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_single_option_picker, null);
        TextView ok = (TextView) view.findViewById(R.id.single_option_picker_done);
        final ScrollerNumberPicker furniturePicker = (ScrollerNumberPicker) view.findViewById(R.id.single_option_picker_options);
        // Options come from the furniture_types string array resource.
        String[] datas = getResources().getStringArray(R.array.furniture_types);
        ArrayList<String> options = new ArrayList<String>(Arrays.asList(datas));
        furniturePicker.setData(options);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen text becomes the label that commit later reads as the furniture type,
                // so an empty label fails validation there.
                String option = furniturePicker.getSelectedText();
                tv_furnitureSelection.setText(option);
                furnitureTypePopupWindow.dismiss();
            }
        });
        furnitureTypePopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        furnitureTypePopupWindow.setAnimationStyle(R.style.PopupAnimation2);
        furnitureTypePopupWindow.setClippingEnabled(true);
        furnitureTypePopupWindow.setFocusable(true);
        ColorDrawable cdw = new ColorDrawable(0);
        furnitureTypePopupWindow.setBackgroundDrawable(cdw);
        furnitureTypePopupWindow.setOutsideTouchable(true);
        furnitureTypePopupWindow.update();

        furnitureTypePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
    }

    private void showFurnitureTypePopupWindow() {
        cover.setVisibility(View.VISIBLE);
        furnitureTypePopupWindow.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);
    }

    private void initPhotoOptionsPopupWindow() {
        View photoView = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);
        TextView camera = (TextView) photoView.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) photoView.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) photoView.findViewById(R.id.popup_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The cache directory is created if needed, and the camera is told to write to
                    // the fixed file image.jpg, so each capture replaces the previous one.
                    File file = new File(Environment.getExternalStorageDirectory() + "/anna/cache");
                    if (!file.exists()) {
                        file.mkdirs();// 创建父路径
                    }
                    Uri imageUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory() + "/anna/cache",
                            "image.jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The popup is dismissed only after the intent starts; if anything above
                    // throws, the popup stays open and a permission toast is shown.
                    startActivityForResult(intent, PIC_FROM_CAMERA);
                    photoPopupWindow.dismiss();
                }catch (Exception e){
                    ToastUtil.showToast("请打开相机以及存储的权限",FurnitureRepairActivity.this);
                }
            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens a picker for openable JPEG content; the chosen Uri comes back under
                    // PIC_FROM_LOCAL.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/jpeg");
                    startActivityForResult(intent, PIC_FROM_LOCAL);
                    photoPopupWindow.dismiss();
                }catch (Exception e){
                    ToastUtil.showToast("请打开相机以及存储的权限",FurnitureRepairActivity.this);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopupWindow.dismiss();
            }
        });

        photoPopupWindow = new PopupWindow(photoView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
        photoPopupWindow.setClippingEnabled(true);
        photoPopupWindow.setFocusable(true);
        ColorDrawable cdw = new ColorDrawable(0);
        photoPopupWindow.setBackgroundDrawable(cdw);
        photoPopupWindow.setOutsideTouchable(true);
        photoPopupWindow.update();

        photoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
    }

    private void showPhotoOptionsPopupWindow() {
        cover.setVisibility(View.VISIBLE);
        photoPopupWindow.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);
    }

    private void getValidCode() {
        // Taps are ignored while a request is in flight or the countdown runs, because isQuery
        // stays true until an error, the end of the countdown or STOP clears it.
        if (!isQuery) {
            String mobile = et_phone.getText().toString().trim();
            if ("".equals(mobile)) {
                ToastUtil.showToast("请填写您的联系方式", this);
            } else {
                isQuery = true;
                // The number at request time is kept in tempPhone; the later code check sends the
                // phone read at submit instead.
                tempPhone = mobile;
                tv_getValidCode.setText("正在发送");
                tv_getValidCode.setBackgroundResource(R.drawable.button_style4);

                String url = "http://sms.example/?api/sendsmsverifycode/YOUR_SMS_API_KEY/1";
                RequestParams params = new RequestParams();
                // validMegCode sends the same stage, platform and usage values when it checks the
                // code.
                params.put("stage", "anna");
                params.put("mobile", tempPhone);
                params.put("platform", "android");
                params.put("usage","furnitureRepair");

                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Message msg = new Message();
                        msg.what = ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "无法连接网络，请检查网络设置");
                        msg.setData(bundle);
                        // arg1 marks this as a send-code error, so the handler also resets the
                        // code button and isQuery.
                        msg.arg1 = GET_VALID_CODE;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Gson gson = new Gson();
                        // A parse exception leaves ret null, which is reported as "数据错误".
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
                            // A ret of 1 means the code was sent and starts the countdown; any
                            // other value shows the server message.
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

    private void commit(){
        // Repeated taps do nothing while a submission chain is running.
        if(!isApplying){
            furnitureSelection=tv_furnitureSelection.getText().toString();
            // Fields are checked in screen order: type, region, house address, name, phone, code,
            // time; the first empty one stops with its own toast, and remarks may be empty.
            if("".equals(furnitureSelection)){
                ToastUtil.showToast("请选择需要维修的家具类型",this);
            }else{
                String area=tv_address.getText().toString();
                if("".equals(area)){
                    ToastUtil.showToast("请选择所在城市",this);
                }else{
                    address=et_houseAddress.getText().toString().trim();
                    if("".equals(address)){
                        ToastUtil.showToast("请填写您的小区地址",this);
                    }else {
                        name=et_name.getText().toString().trim();
                        if("".equals(name)){
                            ToastUtil.showToast("请填写您的真实姓名",this);
                        }else{
                            phone=et_phone.getText().toString().trim();
                            if("".equals(phone)){
                                ToastUtil.showToast("请填写您的联系方式",this);
                            }else{
                                String validCode=et_validCode.getText().toString().trim();
                                if("".equals(validCode)){
                                    ToastUtil.showToast("请填写验证码",this);
                                }else{
                                    fixTime=tv_fixTime.getText().toString();
                                    if("".equals(fixTime)){
                                        ToastUtil.showToast("请选择维修时间",this);
                                    }else{
                                        remarks=et_remarks.getText().toString().trim();

                                        // From here until the chain ends, every failure path and
                                        // the final response reset isApplying and dismiss the
                                        // dialog.
                                        isApplying=true;
                                        dialog.setMsg("提交中...");
                                        dialog.show();
                                        // Next steps are Handler driven: VALID starts the image
                                        // uploads, ERROR ends the submission.
                                        validMegCode(validCode);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Checks the entered code for the phone read at submit; the outcome is posted to the Handler
     * as VALID or ERROR.
     */
    private void validMegCode(String validcode) {
        String url = "http://sms.example/?api/checksmsverifycode/YOUR_SMS_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("stage", "anna");
        params.put("mobile", phone);
        params.put("platform", "android");
        params.put("usage","furnitureRepair");
        params.put("code",validcode);

        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Message msg = new Message();
                msg.what = ERROR;
                Bundle bundle = new Bundle();
                bundle.putString("error", "无法连接网络，请检查网络设置");
                msg.setData(bundle);
                // No GET_VALID_CODE marker here, so the handler leaves the button alone; it only
                // stops a running countdown by setting isInterrupted.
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
                    // Only a ret of 1 lets the chain continue to the image uploads.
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
     * Created on the main thread during construction, so every message, including those posted by
     * worker threads, is handled on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String error = bundle.getString("error");
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.showToast("发送验证失败," + error, FurnitureRepairActivity.this);
                        } else {
                            ToastUtil.showToast("发送验证失败", FurnitureRepairActivity.this);
                        }
                    } else {
                        ToastUtil.showToast("发送验证失败", FurnitureRepairActivity.this);
                    }
                    // Every error closes the progress dialog and frees the submit guard, whichever
                    // step failed.
                    dialog.dismiss();
                    isApplying = false;
                    // If a countdown is running, it sees this flag on its next pass and posts
                    // STOP, which resets the button.
                    isInterrupted = true;
                    if (msg.arg1 == GET_VALID_CODE) {
                        tv_getValidCode.setBackgroundResource(R.drawable.commit_text2_style);
                        tv_getValidCode.setText("获取验证码");
                        isQuery = false;
                    }
                    break;
                case SEND:
                    ToastUtil.showToast("已发送验证码到手机", FurnitureRepairActivity.this);
                    // countDown(40) posts a TIMER each second: 39, 38 and on down to 0, which
                    // resets the button after about 40 seconds; one more TIMER with -1 follows and
                    // resets it again.
                    countDown(40);
                    break;
                case TIMER:
                    int second = msg.arg1;
                    // Zero or below means the countdown is over, so the button is re-enabled for a
                    // new request.
                    if (second <= 0) {
                        tv_getValidCode.setBackgroundResource(R.drawable.commit_text2_style);
                        tv_getValidCode.setText("获取验证码");
                        isQuery = false;
                    } else {
                        tv_getValidCode.setText(second + "秒");
                    }
                    break;
                case STOP:
                    tv_getValidCode.setBackgroundResource(R.drawable.commit_text2_style);
                    tv_getValidCode.setText("获取验证码");
                    isQuery = false;
                    isInterrupted = false;
                    break;
                case VALID:
                    // The code was accepted, so image uploading begins; the final form post
                    // happens only after every image is uploaded.
                    uploadPicChain();
                    break;
                case PIC_FROM_LOCAL:
                    //获取图片后处理
                    if (detailBitmap != null) {
                        final View view = LayoutInflater.from(FurnitureRepairActivity.this).inflate(R.layout.added_pic_item, null);
                        ImageView pic = (ImageView) view.findViewById(R.id.add_pic_main_pic);
                        ImageView cancel = (ImageView) view.findViewById(R.id.add_pic_cancel);
                        pic.setImageBitmap(detailBitmap);
                        // Each thumbnail gets a fresh number captured in num, so its cancel button
                        // removes exactly its own bitmap even after others are removed.
                        ++autoIncNum;
                        final int num = autoIncNum;
                        pics.put(num, detailBitmap);
                        // Cleared once stored in pics, so the next pick cannot add the same bitmap
                        // twice.
                        detailBitmap = null;

                        linear_pics.addView(view);

                        // At five pictures the add button is hidden; removing one shows it again.
                        if (pics.size() >= 5) {
                            iv_addPic.setVisibility(View.GONE);
                        }

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The view is removed and the bitmap recycled before the map entry
                                // goes, so a removed picture is never uploaded.
                                linear_pics.removeView(view);
                                Bitmap bitmap = pics.get(num);
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                                pics.remove(num);
                                if (pics.size() < 5) {
                                    iv_addPic.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Used as msg.arg1 to mark errors from the send-code request apart from errors later in the
     * submission chain.
     */
    private final static int GET_VALID_CODE = 20;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PIC_FROM_LOCAL:
                if (resultCode == RESULT_OK) {
                    try {
                        // Old path and bitmap are cleared before a new pick is processed.
                        realpath = null;
                        detailBitmap = null;

                        dialog.setMsg("处理中...");
                        dialog.show();

                        Uri uri = data.getData();
                        // A Uri that yields no file path ends processing quietly, with the dialog
                        // closed.
                        realpath = PathConvert.getPathFromUri(uri, FurnitureRepairActivity.this);
                        if (realpath == null || "".equals(realpath)) {
                            dialog.dismiss();
                            break;
                        } else {
                            // Decoding runs on a worker thread; the result reaches the main thread
                            // through the handler as PIC_FROM_LOCAL.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Called with 500f and 500f; a null result means no thumbnail
                                    // is added and the dialog is closed.
                                    detailBitmap = ImageDispose.getZoomBitmap(realpath, 500f, 500f);
                                    if (detailBitmap == null) {
                                        dialog.dismiss();
                                    } else {
                                        Message message = new Message();
                                        message.what = PIC_FROM_LOCAL;
                                        handler.sendMessage(message);
                                    }
                                }
                            });
                            thread.start();
                        }
                    }catch (Exception e){
                        ToastUtil.showToast("请打开相机以及存储的权限",FurnitureRepairActivity.this);
                        dialog.dismiss();
                    }
                }
                break;
            case PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    realpath = null;
                    detailBitmap = null;

                    dialog.setMsg("处理中...");
                    dialog.show();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilds the same fixed path the camera intent was given, because
                            // the capture result carries the photo only as that file.
                            realpath = Environment
                                    .getExternalStorageDirectory()
                                    + "/anna/cache/image.jpg";
                            detailBitmap = ImageDispose.getZoomBitmap(realpath, 500f, 500f);
                            if (detailBitmap == null) {
                                dialog.dismiss();
                            } else {
                                Message message = new Message();
                                // The camera path reuses the album message code, so both sources
                                // share one thumbnail path in the handler.
                                message.what = PIC_FROM_LOCAL;
                                handler.sendMessage(message);
                            }
                        }
                    });
                    thread.start();
                }
                break;
            case 100:
                // RESULT_OK from the login screen leads to the same setup as an existing user; any
                // other result closes this screen.
                if(resultCode==RESULT_OK){
                    userInfo=((MyApplication) getApplication()).getUserInfo();
                    init();
                }else{
                    finish();
                }
                break;
        }
    }

    /**
     * Last step of the chain: posts the form fields and uploaded image addresses; success shows a
     * toast and closes the screen.
     */
    private void commitData(){
        String url = "http://service.example/?api/applyfixfurniture/YOUR_SERVICE_API_KEY/1";
        RequestParams params=new RequestParams();
        // userInfo is set before init, so it is present by the time the chain reaches here.
        params.put("mid",userInfo.getMid());
        if(province==null)province="";
        params.put("province",province);
        if(city==null)city="";
        params.put("city",city);
        if(county==null)county="";
        params.put("county",county);
        params.put("address",address);
        params.put("mobile",phone);
        params.put("furnitureType",furnitureSelection);
        params.put("bookTime",fixTime);
        params.put("remark",remarks);
        params.put("realname",name);
        // For ["a","b"] the loop builds "a,b," and the trailing comma is cut to give "a,b"; an
        // empty list sends "".
        String images="";
        for(String pic:picUrls){
            images+=pic+",";
        }
        if(images.length()>0){
            images=images.substring(0,images.length()-1);
        }
        params.put("images",images);

        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", FurnitureRepairActivity.this);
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
                    ToastUtil.showToast("数据错误", FurnitureRepairActivity.this);
                } else {
                    if (result.getRet() == 1) {
                        ToastUtil.showToast("申请成功，请等待客服人员与您联系", FurnitureRepairActivity.this);
                        finish();
                    } else {
                        // A non-1 ret shows the server message and leaves the form as it is, so
                        // the user can submit again.
                        ToastUtil.showToast(result.getMsg(), FurnitureRepairActivity.this);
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
     * Starts uploading a snapshot of the selected bitmaps; commitData runs only after all of them
     * succeed.
     */
    private void uploadPicChain(){
        picUrls.clear();
        bitmaps.clear();

        int size=pics.size();
        // At least one picture is required; with none the submission ends here and the guard is
        // released.
        if(size==0){
            dialog.dismiss();
            isApplying=false;
            ToastUtil.showToast("至少上传一张图片",this);
        }else{
            // Bitmaps are taken in HashMap iteration order, which HashMap does not tie to the
            // numbering, so upload order need not match the order on screen.
            for (Map.Entry<Integer, Bitmap> entry : pics.entrySet()) {
                Bitmap bitmap=entry.getValue();
                bitmaps.add(bitmap);
            }
            // index is reset so the chain starts at the first snapshot entry.
            index=0;
            uploadSingleImageChain();
        }
    }

    /**
     * Uploads bitmaps[index]; each success adds the returned address, advances index and calls
     * this method again, and once index reaches the size, commitData runs.
     */
    private void uploadSingleImageChain(){
        if(index<bitmaps.size()){
            // Every upload after the first waits one second on the calling thread before it is
            // sent.
            if(index>0){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Bitmap bitmap=bitmaps.get(index);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encoded as JPEG at quality 100 and sent from memory as the "photo" part.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());

            RequestParams params = new RequestParams();
            params.put("mid",userInfo.getMid());
            // The user's mid and a no_water_mark value of 1 go with each image.
            params.put("no_water_mark",1);
            params.put("photo", inputStream, "bbb.jpg", "image/jpeg");
            String url = "http://service.example/?api/uploadimage/YOUR_SERVICE_API_KEY/1&type=1";

            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    dialog.dismiss();
                    // A failed upload ends the whole submission; addresses already gathered are
                    // cleared when the next chain starts.
                    isApplying=false;
                    ToastUtil.showToast("无法上传图片，请检查网络连接",FurnitureRepairActivity.this);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson=new Gson();
                    UploadRet ret;
                    try {
                        ret= gson.fromJson(s,UploadRet.class);
                    }catch (Exception e){
                        ToastUtil.showToast("数据错误",FurnitureRepairActivity.this);
                        isApplying=false;
                        dialog.dismiss();
                        return;
                    }
                    if(ret==null){
                        ToastUtil.showToast("数据错误",FurnitureRepairActivity.this);
                        isApplying=false;
                        dialog.dismiss();
                    }else{
                        if(ret.getRet()==1){
                            //成功
                            picUrls.add(ret.getFileurl());
                            // Only a ret of 1 moves on to the next image; any other value shows
                            // the server message and stops.
                            index++;
                            uploadSingleImageChain();
                        }else{
                            dialog.dismiss();
                            isApplying=false;
                            ToastUtil.showToast(ret.getMsg(),FurnitureRepairActivity.this);
                        }
                    }
                }
            });

        }else{
            // Reached once index equals the number of bitmaps, meaning every upload succeeded.
            commitData();
        }
    }

    /**
     * Runs a background countdown from setTime, posting one TIMER message per second to the
     * Handler, which updates the button text.
     */
    private void countDown(final int setTime) {
        isQuery = true;
        tv_getValidCode.setBackgroundResource(R.drawable.button_style4);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared when the thread starts, so a stop request made before this point has no
                // effect on this run.
                isInterrupted = false;
                int time = setTime;
                while (time >= 0) {
                    // Checked once per second before each tick; when set, STOP is posted and the
                    // loop ends without further ticks.
                    if (isInterrupted) {
                        Message message = new Message();
                        message.what = STOP;
                        handler.sendMessage(message);
                        break;
                    }

                    // The value posted is already decremented, so setTime 40 first shows "39秒";
                    // the loop runs until a -1 value is posted.
                    time--;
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
        });
        thread.start();
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stored so the dialog reopens on this date.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // monthOfYear is zero-based, so a March pick has monthOfYear 2 and is shown as "3";
            // the text has the form year-month-day.
            tv_fixTime.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Signals a running countdown thread to stop; it exits at its next check after posting
        // STOP.
        isInterrupted = true;
    }
}
