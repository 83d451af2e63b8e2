/*
 * Lets a user who is logged in view and edit their profile: nickname, real name and head picture.
 * onCreate calls init, which runs an auto-login; on success initView fills the form from the
 * application's shared UserInfo, and on failure the login screen opens with request code 100,
 * handled in onActivityResult. The saving flag works as one busy lock for the whole screen: it is
 * set while any dialog, network call or bitmap work runs, and it stops the picture popup and a
 * second save. A new picture goes from the popup to camera or album, then onActivityResult scales
 * it on a worker thread, the handler runs uploadHeadpicChain on the main thread, and
 * saveHeadpicChain then stores the returned URL.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.bean.ret.UploadRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageDispose;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.PathConvert;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.MyProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.http.Header;

public class MyInfoActivity extends ToolBarActivity {
    public static final int MOD_INFO = 1;
    /**
     * Request codes for startActivityForResult. They differ from the 100 used for the login
     * screen, so onActivityResult can tell the three results apart.
     */
    private static final int PIC_FROM_LOCAL = 1, PIC_FROM_CAMERA = 2;
    private EditText et_nickname, et_realname;
    private TextView tv_save;
    private View cover;
    private PopupWindow popupWindow;
    private LinearLayout linear_headpic;
    private ImageView iv_headpic;
    /**
     * Busy flag shared by the UI thread, the HTTP callbacks and the picture threads. While it is
     * true, tapping the head picture and pressing save do nothing.
     */
    private boolean saving = false;
    private MyProgressDialog dialog;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * realpath is the file path of the chosen image. detailBitmap is its scaled bitmap and is
     * recycled before each new pick. picUrl is the URL the upload response returns.
     */
    private String realpath;
    private Bitmap detailBitmap;
    private String picUrl;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it. This field is set
     * up while the activity is built on the main thread, so handleMessage runs on the UI thread
     * even though the picture threads send to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A missing bitmap ends the picture chain here by only releasing the busy
                    // flag. Otherwise the upload starts, and that chain clears the flag itself
                    // later.
                    if (detailBitmap == null) {
                        saving = false;
                    } else {
                        uploadHeadpicChain();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        init();
    }

    /**
     * Sets saving before the login check starts, so taps are ignored until the listener clears it.
     * The listener either opens the login screen or builds the form with initView.
     */
    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMsg("资料加载中...");
        dialog.show();
        saving = true;
        UserInfoOpt opt = new UserInfoOpt();
        opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
            @Override
            public void onLoginResult(boolean result) {
                dialog.dismiss();
                saving = false;
                if (!result) {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(MyInfoActivity.this, LoginActivity.class);
                    loginIntent.putExtra("callback", LoginActivity.CALLBACK);
                    // The result of this login comes back to the case 100 branch of
                    // onActivityResult.
                    MyInfoActivity.this.startActivityForResult(loginIntent, 100);
                } else {
                    initView();
                }
            }
        });
        opt.startAutoLogin(this);
    }

    /**
     * Called again from onActivityResult after a successful login, so it must be able to rebuild
     * the views and popup from scratch.
     */
    private void initView() {
        UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        float scale = getResources().getDisplayMetrics().density;
        // Head pictures are cached on disk only and decoded as RGB_565, 2 bytes per pixel instead
        // of 4. The corner radius turns a dp constant into pixels with the usual +0.5 rounding: at
        // density 1.5 a value v becomes (int)(1.5v + 0.5).
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer((int) (2.1312308E09F * scale + 0.5F)))
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        linear_headpic = (LinearLayout) findViewById(R.id.my_info_headpic);
        iv_headpic = (ImageView) findViewById(R.id.my_info_headpic_img);
        et_nickname = (EditText) findViewById(R.id.my_info_nickname);
        et_realname = (EditText) findViewById(R.id.my_info_realname);
        TextView tv_mobile = (TextView) findViewById(R.id.my_info_mobile);
        tv_save = (TextView) findViewById(R.id.my_info_save);
        cover = findViewById(R.id.my_info_cover);
        // A null or empty face leaves the image view unset, so no request is made.
        if (userInfo.getFace() != null && !"".equals(userInfo.getFace())) {
            if (!userInfo.getFace().contains("http://")) {
                userInfo.setFace("http://app.example" + userInfo.getFace());
            }
            imageLoader.displayImage(userInfo.getFace(), iv_headpic, options);
        }
        et_nickname.setText(userInfo.getNickname());
        et_realname.setText(userInfo.getRealname());
        tv_mobile.setText(userInfo.getMobile());
        linear_headpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!saving) {
                    showPhotoOptionsPopupWindow();
                }
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
        // The popup is built once here. showPhotoOptionsPopupWindow depends on it, which the click
        // listener above can only reach after this method runs.
        initPhotoOptionsPopupWindow();
    }

    /**
     * Does nothing while another operation is running. Both fields are trimmed first, so input of
     * only spaces becomes "" and is rejected with a toast before any request is sent.
     */
    private void saveInfo() {
        if (!saving) {
            final UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
            final String nickname = et_nickname.getText().toString().trim();
            final String realname = et_realname.getText().toString().trim();
            if ("".equals(nickname)) {
                ToastUtil.showToast("请输入昵称", this);
            } else if ("".equals(realname)) {
                ToastUtil.showToast("请输入真实姓名", this);
            } else {
                // Set before the request, so a second tap on save during the call is ignored.
                saving = true;
                String url = "http://app.example/?api/updateuserinfo/API_KEY_PLACEHOLDER/1";
                RequestParams params = new RequestParams();
                params.put("mid", userInfo.getMid());
                params.put("nickname", nickname);
                params.put("realname", realname);
                dialog.setMsg("保存中...");
                dialog.show();
                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        ToastUtil.showToast("网络无法连接，请检查网络设置", MyInfoActivity.this);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Gson gson = new Gson();
                        Result result = null;
                        try {
                            result = gson.fromJson(s, Result.class);
                        } catch (Exception e) {
                            // an unparsable response is reported below as a data error
                        }
                        if (result == null) {
                            ToastUtil.showToast("数据错误", MyInfoActivity.this);
                        } else {
                            if (result.getRet() == 1) {
                                ToastUtil.showToast("保存成功", MyInfoActivity.this);
                                // The shared UserInfo changes only after the server reports ret ==
                                // 1. A failed save leaves the old values in memory.
                                userInfo.setNickname(nickname);
                                userInfo.setRealname(realname);
                                MyInfoActivity.this.finish();
                            } else {
                                // Any other ret shows the server's own message and keeps the
                                // screen open so the user can retry.
                                ToastUtil.showToast(result.getMsg(), MyInfoActivity.this);
                            }
                        }
                    }

                    // The async HTTP handler calls onFinish after both success and failure. The
                    // dialog and the busy flag are therefore released exactly here in either case.
                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        saving = false;
                    }
                });
            }
        }
    }


    /**
     * Runs only from the handler once detailBitmap is non-null. The bitmap is compressed to JPEG
     * at quality 100 in memory and sent as the multipart field "photo". The dialog is already
     * showing from onActivityResult, so only its text changes. saving stays true through both
     * chained requests, and each ending branch below clears it.
     */
    private void uploadHeadpicChain() {
        final UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        detailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        params.put("no_water_mark", 1);
        params.put("photo", inputStream, "bbb.jpg", "image/jpeg");
        String url = "http://app.example/?api/uploadimage/API_KEY_PLACEHOLDER/1&type=1";
        dialog.setMsg("保存图片中...");
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                dialog.dismiss();
                saving = false;
                ToastUtil.showToast("无法上传图片，请检查网络连接", MyInfoActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                UploadRet ret;
                // A response that cannot be parsed ends the chain at once: toast, clear the flag,
                // close the dialog.
                try {
                    ret = gson.fromJson(s, UploadRet.class);
                } catch (Exception e) {
                    ToastUtil.showToast("数据错误", MyInfoActivity.this);
                    saving = false;
                    dialog.dismiss();
                    return;
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", MyInfoActivity.this);
                    saving = false;
                    dialog.dismiss();
                } else {
                    // On ret == 1 the returned file URL is kept and the second request is made.
                    // The dialog and the flag stay as they are, for saveHeadpicChain to release.
                    if (ret.getRet() == 1) {
                        picUrl = ret.getFileurl();
                        saveHeadpicChain();
                    } else {
                        dialog.dismiss();
                        saving = false;
                        ToastUtil.showToast(ret.getMsg(), MyInfoActivity.this);
                    }

                }
            }
        });
    }

    /**
     * A null picUrl means the upload gave no file URL. In that case the chain ends without a
     * request, releasing the dialog and the flag.
     */
    private void saveHeadpicChain() {
        final UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (picUrl == null) {
            dialog.dismiss();
            saving = false;
        } else {
            String url = "http://app.example/?api/updateface/API_KEY_PLACEHOLDER/1&type=1";
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("face", picUrl);
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    ToastUtil.showToast("网络无法连接，请检查网络设置", MyInfoActivity.this);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    Result result = null;
                    try {
                        result = gson.fromJson(s, Result.class);
                    } catch (Exception e) {
                        // an unparsable response is reported below as a data error
                    }
                    if (result == null) {
                        ToastUtil.showToast("数据错误", MyInfoActivity.this);
                    } else {
                        if (result.getRet() == 1) {
                            ToastUtil.showToast("保存成功", MyInfoActivity.this);
                            // The shared UserInfo takes the new URL only after the server
                            // confirms. The image view then reloads from it with the same rounded
                            // options.
                            userInfo.setFace(picUrl);
                            imageLoader.displayImage(userInfo.getFace(), iv_headpic, options);
                        } else {
                            ToastUtil.showToast(result.getMsg(), MyInfoActivity.this);
                        }
                    }
                }

                // As in saveInfo, this runs after success or failure and ends the picture chain.
                @Override
                public void onFinish() {
                    dialog.dismiss();
                    saving = false;
                }
            });
        }
    }

    //初始化相机选择窗口
    private void initPhotoOptionsPopupWindow() {
        // Builds the choice popup once. The camera option asks the camera app to write to a fixed
        // file, anna/cache/image.jpg under external storage, and the PIC_FROM_CAMERA branch reads
        // that same path back. Each photo overwrites the one before.
        View photoView = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);
        TextView camera = (TextView) photoView.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) photoView.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) photoView.findViewById(R.id.popup_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Environment.getExternalStorageDirectory() + "/anna/cache");
                    // The folder is created first so the camera app has somewhere to write the
                    // output file.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/anna/cache", "image.jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    MyInfoActivity.this.startActivityForResult(intent, PIC_FROM_CAMERA);
                    popupWindow.dismiss();
                } catch (Exception e) {
                    ToastUtil.showToast("请打开相机以及存储的权限", MyInfoActivity.this);
                }
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The picker is limited to the image/jpeg MIME type.
                    intent.setType("image/jpeg");
                    MyInfoActivity.this.startActivityForResult(intent, PIC_FROM_LOCAL);
                    popupWindow.dismiss();
                } catch (Exception e) {
                    ToastUtil.showToast("请打开相机以及存储的权限", MyInfoActivity.this);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // A transparent background together with focusable and outside-touchable lets a tap
        // outside, or the back key, close the popup.
        popupWindow = new PopupWindow(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation2);
        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);
        ColorDrawable cdw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(cdw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        // The cover view is hidden on every dismiss, whichever of the three buttons, an outside
        // tap or back closed the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
    }

    //弹出相机选择窗口
    private void showPhotoOptionsPopupWindow() {
        // The dimming cover is shown first, then the popup is anchored to the bottom of the
        // window.
        cover.setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(linear_headpic, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Handles three request codes: album pick, camera capture and the login screen (100).
        // Results other than RESULT_OK from the pickers are ignored.
        switch (requestCode) {
            case PIC_FROM_LOCAL:
                if (resultCode == RESULT_OK) {
                    try {
                        // The previous bitmap is recycled and cleared before a new decode, so two
                        // scaled images are never held at once.
                        realpath = null;
                        if (detailBitmap != null) {
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }
                        Uri uri = data.getData();
                        // The content URI from the picker becomes a file path. A null or empty
                        // path skips the rest, so the dialog is not shown and saving stays
                        // unchanged.
                        realpath = PathConvert.getPathFromUri(uri, this);
                        if (realpath != null && !"".equals(realpath)) {
                            dialog.setMsg("处理中...");
                            dialog.show();
                            saving = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Decoding and scaling, with 500 by 500 as the target, happen
                                    // on this worker thread so a large file does not block the UI
                                    // thread.
                                    detailBitmap = ImageDispose.getZoomBitmap(realpath, 500.0f, 500.0f);
                                    if (detailBitmap == null) {
                                        dialog.dismiss();
                                        saving = false;
                                    } else {
                                        // what = 1 matches the only case in handler, which moves
                                        // the upload back onto the main thread.
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        // Errors thrown on the main thread while starting the pick close the
                        // dialog and show the permissions toast.
                        ToastUtil.showToast("请打开相机以及存储的权限", MyInfoActivity.this);
                        dialog.dismiss();
                    }
                }
                break;
            case PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    realpath = null;
                    if (detailBitmap != null) {
                        detailBitmap.recycle();
                        detailBitmap = null;
                    }
                    dialog.setMsg("处理中...");
                    dialog.show();
                    saving = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This is the same fixed file the camera intent was told to write, so
                            // it holds the photo just taken.
                            realpath = Environment.getExternalStorageDirectory() + "/anna/cache/image.jpg";
                            detailBitmap = ImageDispose.getZoomBitmap(realpath, 500.0f, 500.0f);
                            if (detailBitmap == null) {
                                dialog.dismiss();
                                saving = false;
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                }
                break;
            // After login, RESULT_OK builds the form. Any other result shows a toast and closes
            // this screen, because the form needs a logged-in user.
            case 100:
                if (resultCode == RESULT_OK) {
                    initView();
                } else {
                    ToastUtil.showToast("请先登录", this);
                    this.finish();
                }
                break;
        }
    }
}
