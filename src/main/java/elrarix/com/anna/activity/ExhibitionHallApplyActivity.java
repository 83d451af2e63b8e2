/*
 * Collects an exhibition hall application (style, title, area, picked region, street detail,
 * contact, finish date, description and three to five photos) and submits it in a chain of
 * asynchronous steps. onCreate makes sure a logged-in user exists, either through auto login or
 * LoginActivity with request code 100, before init wires the views and builds the three reusable
 * popups. The submit button runs apply, which validates the fields and then calls
 * searchLocationByArea. A found location calls uploadPicChain, uploadSingleImageChain uploads one
 * photo per callback, and commitData posts the form with the returned URLs. Photos arrive through
 * onActivityResult, are decoded on a worker thread into detailBitmap and are handed to handler,
 * which stores them in pics. isApplying, dialog, index, picUrls, lat/lon and province/city/county
 * are shared across these callbacks.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
 * 展厅申请界面
 */
public class ExhibitionHallApplyActivity extends ToolBarActivity implements View.OnClickListener {

    private EditText edit_style; // 风格
    private TextView tv_address; // 地址
    private EditText edit_detail; // 详细地址(门牌号)
    private EditText edit_name, edit_connect; // 姓名 联系方式
    private EditText square; // 面积
    private TextView tv_fixTime; // 装修结束时间
    private EditText edit_description; // 描述
    private EditText title; // 标题
    private LinearLayout linear_pics; // 照片容器
    private ImageView iv_addPic; // 添加图片按钮

    /**
     * Request codes for the camera and gallery intents, matched in onActivityResult; the login
     * request uses the literal 100 instead.
     */
    private static final int PIC_FROM_LOCAL = 1;
    private static final int PIC_FROM_CAMERA = 2;

    private MyProgressDialog dialog;

    private PopupWindow photoPopupWindow, stylePopupWindow, addressPopupWindow;
    private View cover; // 阴影部分

    /**
     * Written by a worker thread in onActivityResult and read by handler on the main thread, which
     * moves it into pics and clears it.
     */
    private Bitmap detailBitmap; // 保存获取的照片
    private String realpath; // 保存真实路径

    private int mYear; // 装修日期
    private int mMonth;
    private int mDay;
    private DatePickerDialog datePickerDialog; // 提交日期对话框

    /**
     * Only ever grows, so a key is never reused after a delete: adding three photos gives keys 1,
     * 2, 3; deleting 2 and adding another gives key 4.
     */
    private int autoIncNum = 0; // 保存自增序列数

    /**
     * pics holds the photos currently shown, and its size drives the five-photo cap and the
     * three-photo minimum. bitmaps is a snapshot of pics taken when an upload chain starts.
     */
    private HashMap<Integer, Bitmap> pics; //  保存图片
    private List<Bitmap> bitmaps; // 图片集合

    /**
     * Filled in upload order with the fileurl of each successful upload, and emptied at the start
     * of every chain.
     */
    private List<String> picUrls; // 图片路径集合

    private UserInfo userInfo; // 用户信息

    /**
     * -1 marks a coordinate not yet resolved; commitData sends each one only when it is zero or
     * more.
     */
    private double lon = -1, lat = -1; // 填写的地址经纬度
    /**
     * province, city and county are set only by the address picker; address, fixTime, description
     * and style are captured by apply. commitData reads all of them later.
     */
    private String address, city, county, province, fixTime, description, style, name; // 数据


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibition_hall_apply);

        // init runs only once a user is available, either directly here, from the auto-login
        // callback or from the login result with request code 100, so no view is wired before
        // that.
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
                        loginIntent.setClass(ExhibitionHallApplyActivity.this, LoginActivity.class);
                        loginIntent.putExtra("callback", LoginActivity.CALLBACK);
                        startActivityForResult(loginIntent, 100);
                    }

                }
            });
            // The login result arrives asynchronously through the listener above; on failure
            // LoginActivity is started for result 100.
            opt.startAutoLogin(ExhibitionHallApplyActivity.this);
        } else {
            init();
        }

    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("申请展厅");

        // These collections exist only after init, so every handler that touches them depends on
        // init having run.
        pics = new HashMap<>();
        picUrls = new ArrayList<>();
        bitmaps = new ArrayList<>();

        // Touching outside cannot close the progress dialog, so it stays up while a decode,
        // geocode or upload is in progress.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        edit_style = (EditText) findViewById(R.id.tv_exhibition_apply_style);
        tv_address = (TextView) findViewById(R.id.tv_exhibition_apply_address);
        edit_detail = (EditText) findViewById(R.id.edit_exhibition_detail_address);
        edit_name = (EditText) findViewById(R.id.edit_exhibition_apply_name);
        edit_connect = (EditText) findViewById(R.id.edit_exhibition_apply_connect);
        tv_fixTime = (TextView) findViewById(R.id.tv_exhibition_apply_time);
        edit_description = (EditText) findViewById(R.id.edit_exhibition_apply_desc);
        title = (EditText) findViewById(R.id.tv_exhibition_apply_title);
        square = (EditText) findViewById(R.id.tv_exhibition_apply_square);

        linear_pics = (LinearLayout) findViewById(R.id.linear_exhibition_apply_imgs);
        iv_addPic = (ImageView) findViewById(R.id.iv_exhibition_apply_add);

        Button btn_apply = (Button) findViewById(R.id.btn_exhibition_apply_submit); // 提交按钮
        cover = findViewById(R.id.exhibition_hall_apply_cover);

        // onClick has cases only for the address and time views; clicks on the other registered
        // views reach the switch and do nothing.
        tv_address.setOnClickListener(this);
        tv_fixTime.setOnClickListener(this);
        edit_detail.setOnClickListener(this);
        edit_name.setOnClickListener(this);
        edit_connect.setOnClickListener(this);
        edit_description.setOnClickListener(this);

        iv_addPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At five photos the add button also gets hidden by handler; this check covers a
                // click that still reaches it.
                if (pics.size() >= 5) {
                    ToastUtil.showToast("最多上传5张图片", ExhibitionHallApplyActivity.this);
                } else {
                    hideInputWindow();
                    showPhotoOptionsPopupWindow();
                }
            }
        });

        // 提交申请按钮
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three-photo minimum is checked before any validation or network work starts.
                if (pics.size() < 3) {
                    ToastUtil.showToast("请至少上传3张图片", ExhibitionHallApplyActivity.this);
                } else {
                    apply();
                }

            }
        });

        // Each popup is built once here and then only shown and dismissed.
        initStylePopupWindow();
        initAddressPopupWindow();
        initPhotoOptionsPopupWindow();
    }


    /**
     * 申请展厅
     */
    private boolean isApplying = false;

    /**
     * Returns at once while a submission is running. Otherwise it checks the fields in a fixed
     * order and stops at the first empty one with a toast. After all checks pass it shows the
     * progress dialog and starts geocoding, and the rest of the submission continues in callbacks.
     */
    private void apply() {
        if (isApplying)
            return;
        // 检查风格
        style = edit_style.getText().toString().trim();
        // Trimmed first, so text made only of spaces counts as empty.
        if ("".equals(style)) {
            ToastUtil.showToast("请输入风格", this);
            return;
        }

        if ("".equals(title.getText().toString().trim())) {
            ToastUtil.showToast("请输入标题", this);
            return;
        }

        if ("".equals(square.getText().toString().trim())) {
            ToastUtil.showToast("请输入面积", this);
            return;
        }

        // 检查地址
        address = tv_address.getText().toString();
        // The text comes from the address picker, for example "A-B-C", and stays empty until a
        // region is picked.
        if ("".equals(address)) {
            ToastUtil.showToast("请选择地址", this);
            return;
        }

        String detail = edit_detail.getText().toString().trim();
        if ("".equals(detail)) {
            ToastUtil.showToast("请填写详细地址", this);
            return;
        }

        // 检查姓名
        String name = edit_name.getText().toString();
        if ("".equals(name)) {
            ToastUtil.showToast("请输入您的姓名", this);
            return;
        }

        // 联系方式
        String content = edit_connect.getText().toString().trim();
        if ("".equals(content)) {
            ToastUtil.showToast("请填写您的联系方式", this);
            return;
        }

        // 装修结束时间
        fixTime = tv_fixTime.getText().toString();
        if ("".equals(fixTime)) {
            ToastUtil.showToast("请选择展厅装修结束时间", this);
            return;
        }

        description = edit_description.getText().toString().trim();
        if ("".equals(description)) {
            ToastUtil.showToast("请输入展厅描述", this);
            return;
        }

        // Set only after every check passes, so a failed validation never blocks a retry. Each
        // later failure path sets it back to false and dismisses the dialog. The picked region
        // text goes to searchLocationByArea as its city argument and the street detail as its
        // address.
        isApplying = true;
        dialog.setMsg("提交中...");
        dialog.show();

        // 地理编码
        searchLocationByArea(address, detail);

    }

    /**
     * 一次上传一个图片，连续完成图片上传
     */
    private int index;

    /**
     * Rebuilds the upload list from the photos present now and restarts at index 0. picUrls is
     * cleared so a retry after a failed upload does not keep URLs from the previous attempt.
     */
    private void uploadPicChain() {
        picUrls.clear();
        bitmaps.clear();
        int size = pics.size();

        // Reached only if every photo was deleted after the submit button's three-photo check; the
        // submission ends here.
        if (size == 0) {
            dialog.dismiss();
            isApplying = false;
            ToastUtil.showToast("请上传展厅照片", ExhibitionHallApplyActivity.this);
            return;
        }

        // HashMap iteration order is not insertion order, so photos may upload, and be listed in
        // carouselImages, in a different order than shown on screen.
        for (Map.Entry<Integer, Bitmap> entry : pics.entrySet()) {
            Bitmap bitmap = entry.getValue();
            bitmaps.add(bitmap);
        }

        index = 0;
        uploadSingleImageChain();
    }

    /**
     * Each call uploads bitmaps[index]. A successful response appends the URL, increments index
     * and calls this method again, and when index reaches the list size commitData runs instead.
     * With three photos, calls with index 0, 1 and 2 upload, and the fourth call commits. Any
     * failure ends the chain and clears isApplying.
     */
    private void uploadSingleImageChain() {
        Log.e("TAG", "uploadSingleImageChain()");

        if (index < bitmaps.size()) {

            // Waits one second before each upload after the first; the first upload starts
            // immediately.
            if (index > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Bitmap bitmap = bitmaps.get(index);

            // Re-encodes the stored bitmap as JPEG at quality 100 into memory and sends those
            // bytes as the photo part.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            // 不加水印
            params.put("no_water_mark", 1);
            // Every upload uses the same part file name; the server's fileurl is what identifies
            // each image afterwards.
            params.put("photo", inputStream, "bbb.jpg", "image/jpeg");

            String url = "http://api.example/?api/uploadimage/YOUR_API_KEY/1&type=1";
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    dialog.dismiss();
                    isApplying = false;
                    ToastUtil.showToast("无法上传图片，请检查网络连接", ExhibitionHallApplyActivity.this);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // A parse exception and a null result both end the chain with the same data
                    // error toast.
                    Gson gson = new Gson();
                    UploadRet ret = null;
                    try {
                        ret = gson.fromJson(s, UploadRet.class);
                    } catch (Exception e) {
                        ToastUtil.showToast("数据错误", ExhibitionHallApplyActivity.this);
                        isApplying = false;
                        dialog.dismiss();
                        return;
                    }
                    if (ret == null) {
                        ToastUtil.showToast("数据错误", ExhibitionHallApplyActivity.this);
                        isApplying = false;
                        dialog.dismiss();
                    } else {
                        // ret 1 means the upload was accepted; any other value shows the server's
                        // msg and stops the chain.
                        if (ret.getRet() == 1) {
                            picUrls.add(ret.getFileurl());
                            index++;
                            uploadSingleImageChain();
                        } else {
                            dialog.dismiss();
                            isApplying = false;
                            ToastUtil.showToast(ret.getMsg(), ExhibitionHallApplyActivity.this);
                        }
                    }
                }
            });
        } else {
            commitData();
        }
    }

    /**
     * 根据地址搜索地理位置(根据关键字搜索地理位置)
     *
     * @param city    城市 "北京市"
     * @param address 地址
     */
    private void searchLocationByArea(String city, String address) {
        // Uses the Baidu GeoCoder with a new instance per call. The result callback either ends
        // the submission when no location is found or stores lat/lon and starts the photo uploads.
        GeoCodeOption option = new GeoCodeOption();
        option.city(city);
        option.address(address);

        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.geocode(option);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // A null location means the address could not be resolved, so the submission ends
                // without any upload.
                LatLng latLng = geoCodeResult.getLocation();
                if (latLng == null) {
                    dialog.dismiss();
                    isApplying = false;
                    ToastUtil.showToast("未查询到输入地址", ExhibitionHallApplyActivity.this);
                } else {
                    lat = latLng.latitude;
                    lon = latLng.longitude;

                    // 图片上传
                    uploadPicChain();
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
    }


    // 申请展厅
    /*提交参数
    mid	用户id
    province  省
    city 市
    county  区
    address 详细地址
    username//联系人  （也可能是本人）
    mobile  //联系电话
    finishTime    //完工时间
    detail     //描述
    title    // 标题
    houseType    //房型
    houseArea      //面积
    carouselImages  //轮播图   图片地址以逗号","间隔

    返回数据
    msg
    ret
    * */
    private void commitData() {
        // Posts the form once all photos are uploaded. The progress dialog and isApplying are
        // released in onFinish, whatever the outcome.
        String url = "http://api.example/?api/applyshowhouse/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        // province, city and county are assigned only by the address picker and may still be null
        // here, so each is replaced with an empty string before sending.
        if (province == null)
            province = "";
        params.put("province", province);
        if (city == null)
            city = "";
        params.put("city", city);
        if (county == null)
            county = "";
        params.put("county", county);
        // The address parameter carries the street detail typed by the user, not the picker text.
        params.put("address", edit_detail.getText().toString().trim());
        params.put("username", edit_name.getText().toString().trim());
        params.put("mobile", edit_connect.getText().toString());
        params.put("finishTime", fixTime);
        params.put("detail", description);
        params.put("title", title.getText().toString().trim());
        // houseType is filled from the style field and houseArea from the area field.
        params.put("houseType", edit_style.getText().toString().trim());
        params.put("houseArea", square.getText().toString().trim());

        // Joins the URLs with commas and drops the trailing one: [a, b, c] builds "a,b,c," and
        // then becomes "a,b,c". An empty list stays "".
        String images = "";
        for (String pic : picUrls) {
            images += pic + ",";
        }
        if (images.length() > 0)
            images = images.substring(0, images.length() - 1);

        params.put("carouselImages", images);

        // The initial -1 keeps a coordinate out of the request until geocoding sets it.
        if (lat >= 0)
            params.put("lat", lat);

        if (lon >= 0)
            params.put("lon", lon);

        // onFinish runs after either onSuccess or onFailure, so the dialog and the isApplying flag
        // are reset in one place here, unlike the upload chain, which resets them in each branch.
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", ExhibitionHallApplyActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                Result result = null;
                // A parse exception leaves result null and is reported by the null branch below.
                try {
                    result = gson.fromJson(s, Result.class);
                } catch (Exception e) {

                }
                if (result == null) {
                    ToastUtil.showToast("数据错误", ExhibitionHallApplyActivity.this);
                } else {
                    // On success the caller gets RESULT_OK and the screen closes.
                    if (result.getRet() == 1) {
                        ToastUtil.showToast("申请成功,请等待审核", ExhibitionHallApplyActivity.this);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(result.getMsg(), ExhibitionHallApplyActivity.this);
                    }
                }
            }

            @Override
            public void onFinish() {
                isApplying = false;
                dialog.dismiss();
            }
        });
    }


    /**
     * 初始化风格选择的PopupWindow
     */
    private void initStylePopupWindow() {
        // The picker lists the house_styles string array; Done copies the selected entry into the
        // style field and closes the popup.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_single_option_picker, null);

        TextView ok = (TextView) view.findViewById(R.id.single_option_picker_done);
        final ScrollerNumberPicker housePicker = (ScrollerNumberPicker) view.findViewById(R.id.single_option_picker_options);

        String[] datas = getResources().getStringArray(R.array.house_styles);
        ArrayList<String> options = new ArrayList<String>(Arrays.asList(datas));
        housePicker.setData(options);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String option = housePicker.getSelectedText();
                edit_style.setText(option);

                stylePopupWindow.dismiss();
            }
        });

        // Full width and content height. Being focusable and outside-touchable with a transparent
        // background lets a tap outside or back close it.
        stylePopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stylePopupWindow.setAnimationStyle(R.style.PopupAnimation2);
        stylePopupWindow.setClippingEnabled(true);
        stylePopupWindow.setFocusable(true);
        ColorDrawable cdw = new ColorDrawable(0x00000000);
        stylePopupWindow.setBackgroundDrawable(cdw);
        stylePopupWindow.setOutsideTouchable(true);
        stylePopupWindow.update();

        // Every way of closing the popup, whether Done, an outside tap or back, hides the shadow
        // cover.
        stylePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示风格选择的popupwindow
     */
    private void showStylePopupWindow() {
        // The cover is shown before the popup. edit_style only supplies the window to attach to;
        // Gravity.BOTTOM places the popup at the bottom of that window.
        cover.setVisibility(View.VISIBLE);
        stylePopupWindow.showAtLocation(edit_style, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化地址选择弹窗
     */
    private void initAddressPopupWindow() {
        // Builds the region picker popup; Done stores the picked parts and shows the joined text
        // in the address view.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_city_picker, null);

        TextView ok = (TextView) view.findViewById(R.id.city_picker_done);
        final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.city_picker);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits on "-": "A-B-C" sets province A, city B and county C. Parts after the
                // third are ignored, and a shorter string leaves the remaining fields as they were
                // from any earlier pick.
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

                // The full joined text is what apply later checks and geocodes as the city.
                tv_address.setText(address);

                addressPopupWindow.dismiss();
            }
        });

        addressPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addressPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
        addressPopupWindow.setClippingEnabled(true);
        addressPopupWindow.setFocusable(true);
        ColorDrawable cdw = new ColorDrawable(0x00000000);
        addressPopupWindow.setBackgroundDrawable(cdw);
        addressPopupWindow.setOutsideTouchable(true);
        addressPopupWindow.update();

        addressPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示地址选择的popupwindow
     */
    private void showAddressPopupWindow() {
        cover.setVisibility(View.VISIBLE);
        // Anchored like the style popup; the cover is hidden again by this popup's dismiss
        // listener.
        addressPopupWindow.showAtLocation(edit_style, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化照片的分装pop
     */
    private void initPhotoOptionsPopupWindow() {
        // 获取拍照/相册选项布局的视图
        View photoView = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);

        // Builds the camera / gallery / cancel chooser used by the add-photo button.
        TextView camera = (TextView) photoView.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) photoView.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) photoView.findViewById(R.id.popup_cancel);


        // The camera writes to the fixed file anna/cache/image.jpg on external storage, so each
        // capture overwrites the last one. onActivityResult reads that same path. If starting the
        // intent throws, a toast is shown and the popup stays open.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Environment.getExternalStorageDirectory() + "/anna/cache");
                    //判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/anna/cache", "image.jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, PIC_FROM_CAMERA);
                    photoPopupWindow.dismiss();
                } catch (Exception e) {
                    ToastUtil.showToast("请打开相机以及存储的权限", ExhibitionHallApplyActivity.this);
                }
            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens a content picker limited to openable JPEG images; the result comes
                    // back under PIC_FROM_LOCAL.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/jpeg");
                    startActivityForResult(intent, PIC_FROM_LOCAL);
                    photoPopupWindow.dismiss();
                } catch (Exception e) {
                    ToastUtil.showToast("请打开相机以及存储的权限", ExhibitionHallApplyActivity.this);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopupWindow.dismiss();
            }
        });

        // Configured like the other two popups so an outside tap or back closes it and hides the
        // cover.
        photoPopupWindow = new PopupWindow(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        photoPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
        photoPopupWindow.setClippingEnabled(true);
        photoPopupWindow.setFocusable(true);
        ColorDrawable cdw = new ColorDrawable(0x00000000);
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

    /**
     * 显示图片选择的弹窗
     */
    private void showPhotoOptionsPopupWindow() {
        cover.setVisibility(View.VISIBLE);
        photoPopupWindow.showAtLocation(edit_style, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 处理获取到的图片，添加到图片容器中
     */
    Handler handler = new Handler() {
        // Created during activity construction, so messages are handled on the main thread.
        // Message 1 is sent by the decoding threads once detailBitmap is set. It adds a thumbnail,
        // takes the bitmap into pics under a new key and clears detailBitmap.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 获取图片成功后返回的逻辑

                    if (detailBitmap != null) {
                        final View view = LayoutInflater.from(ExhibitionHallApplyActivity.this).inflate(R.layout.added_pic_item, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.add_pic_main_pic);
                        ImageView cancel = (ImageView) view.findViewById(R.id.add_pic_cancel);

                        imageView.setImageBitmap(detailBitmap);

                        // The key is captured in the final num so the delete button of this
                        // thumbnail removes exactly its own entry.
                        autoIncNum++;
                        final int num = autoIncNum;
                        pics.put(num, detailBitmap);
                        detailBitmap = null;

                        // 添加一个图片子控件
                        linear_pics.addView(view);

                        // At five photos the add button is hidden, and it shows again when a
                        // delete brings the count below five.
                        if (pics.size() >= 5)
                            iv_addPic.setVisibility(View.GONE);


                        // 点击删除按钮
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The deleted bitmap is recycled and removed from pics in the same
                                // click, so a later upload never reads a recycled bitmap.
                                linear_pics.removeView(view);
                                Bitmap bitmap = pics.get(num);
                                if (bitmap != null)
                                    bitmap.recycle();
                                pics.remove(num);

                                if (pics.size() < 5)
                                    iv_addPic.setVisibility(View.VISIBLE);
                            }
                        });
                        // The dialog is closed here only for a decoded bitmap; the decoding
                        // threads close it themselves when decoding yields null.
                        dialog.dismiss();
                    }

                    break;
            }
        }
    };


    /**
     * 获取返回的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the login request started from onCreate.
        switch (requestCode) {
            // Clears any previous result, shows the progress dialog and decodes the fixed camera
            // file on a new thread with ImageDispose.getZoomBitmap(path, 500, 500). A non-null
            // bitmap is passed to handler with message 1; null just closes the dialog.
            case PIC_FROM_CAMERA: // 拍照获取图片的方式
                if (resultCode == RESULT_OK) {
                    realpath = null;
                    detailBitmap = null;

                    if (dialog != null) {
                        dialog.setMsg("处理中...");
                        dialog.show();
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            realpath = Environment.getExternalStorageDirectory() + "/anna/cache/image.jpg";
                            detailBitmap = ImageDispose.getZoomBitmap(realpath, 500, 500);

                            if (detailBitmap == null)
                                dialog.dismiss();
                            else {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                }
                break;
            case PIC_FROM_LOCAL: // 从相册获取照片的方式
                if (resultCode == RESULT_OK) {
                    try {
                        realpath = null;
                        detailBitmap = null;
                        if (dialog != null) {
                            dialog.setMsg("处理中...");
                            dialog.show();
                        }
                        // Converts the returned Uri to a file path with PathConvert. A null or
                        // empty path closes the dialog without a toast. Any exception, including
                        // one from missing data, shows the permission toast and closes the dialog.
                        Uri uri = data.getData();
                        realpath = PathConvert.getPathFromUri(uri, this);

                        if (realpath == null || "".equals(realpath)) {
                            dialog.dismiss();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    detailBitmap = ImageDispose.getZoomBitmap(realpath, 500, 500);
                                    if (detailBitmap == null) {
                                        dialog.dismiss();
                                    } else {
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast("请打开相机以及存储的权限", ExhibitionHallApplyActivity.this);
                        dialog.dismiss();
                    }
                }
                break;
            // Without a successful login the screen cannot work, so any other result closes it.
            case 100: // 登录结果
                if (resultCode == RESULT_OK) {
                    userInfo = ((MyApplication) getApplication()).getUserInfo();
                    init();
                } else {
                    finish();
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Only the address view and the date view have actions; see init.
        switch (view.getId()) {
            case R.id.tv_exhibition_apply_address:
                showAddressPopupWindow();
                break;
            case R.id.tv_exhibition_apply_time:
                showTime();
                break;
        }
    }

    /**
     * 展示时间的方法
     */
    private void showTime() {
        // Reads today's date on every call. The first call builds the dialog with a null date
        // listener and reads the date from the picker when Done is pressed; later calls only move
        // the shown date back to today.
        Calendar mCalendar = Calendar.getInstance(Locale.CHINA);// 获取当前日期
        Date mDate = new Date();
        mCalendar.setTime(mDate);// 把当前时间赋给日历
        mYear = mCalendar.get(Calendar.YEAR); // 获取当前年份
        mMonth = mCalendar.get(Calendar.MONTH);// 获取当前月份
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);// 获取当日期
        final long mCurrTime = mCalendar.getTimeInMillis();
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(this, null, mYear, mMonth, mDay);
            final DatePicker datePicker = datePickerDialog.getDatePicker();
            // The cancel button's listener is empty; pressing it just closes the dialog and leaves
            // the field unchanged.
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int year = datePicker.getYear();
                            int month = datePicker.getMonth();
                            int day = datePicker.getDayOfMonth();
                            // DatePicker months are zero-based, so month index 2 with day 5 is
                            // written as "...-3-5"; the text is sent later as finishTime.
                            tv_fixTime.setText(year + "-" + (month + 1) + "-" + day);
                        }
                    });
            // The maximum is set only when the dialog is first created, so dates after that first
            // opening cannot be picked.
            datePicker.setMaxDate(mCurrTime);
        } else {
            datePickerDialog.updateDate(mYear, mMonth, mDay);
        }
        datePickerDialog.show();

    }

    /**
     * 收起输入法
     */
    private void hideInputWindow() {
        // Hides the soft keyboard through the window that holds edit_style, which is this
        // activity's window, and only when the input method reports itself active.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(edit_style.getWindowToken(), 0);
        }
    }

}
