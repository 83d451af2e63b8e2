/*
 * Main screen with a five-item bottom bar that swaps fragments, a share popup, WeChat sharing, a
 * back-key exit prompt and an update check run at start. onCreate registers the WeChat API. init
 * then finds the bar views, wires the bar and popup buttons to onClick, selects HOMEPAGE and asks
 * the server for the latest version. showOption recolours the bar and calls tabFragment.
 * tabFragment hides the fragment found under fromTag and adds or shows the target under its own
 * tag, so each tab's fragment is created once and then reused. The user-center tab needs a user in
 * MyApplication; it tries auto-login first and opens LoginActivity if that fails.
 */
package elrarix.com.anna.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.VersionInfo;
import elrarix.com.anna.fragment.AllShopFragment;
import elrarix.com.anna.fragment.BaseFragment;
import elrarix.com.anna.fragment.HomepageFragment;
import elrarix.com.anna.fragment.NearbyFragment;
import elrarix.com.anna.fragment.NewProjectFragment;
import elrarix.com.anna.fragment.UserCenterFragment;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;

import org.apache.http.Header;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    private IWXAPI wxApi;

    /**
     * Starts at 0, which matches no tab constant, so the first showOption(HOMEPAGE) call passes
     * the change check and adds the home fragment.
     */
    private int tab = 0;//当前tab下标
    public static final int HOMEPAGE = 1;//首页
    public static final int ALLSHOPS = 2;//全部
    public static final int NEARBY = 3;//附近
    public static final int NEWPROJECT = 4;//最近项目
    public static final int USER_CENTER = 5;//个人中心

    /**
     * fragment
     */
    private String fromTag;
    /**
     * Every tab's fragment tag, in bar order. hideTagFragments walks them when fromTag is still
     * null, hiding any tagged fragment the FragmentManager already holds.
     */
    private String[] tags = {"homepage", "allshops", "nearby", "newproject", "user_center"};

    /**
     * 弹窗
     */
    private View shareView;
    /**
     * Shown together with the share popup and hidden again by the popup's dismiss listener.
     */
    private View cover;
    /**
     * Built on the first showSharePopupWindow call and reused after that; the share cases in
     * onClick dismiss it.
     */
    private PopupWindow sharePopupWindow;

    /**
     * UI
     */
    private ImageView iv_homepage;
    private ImageView iv_allshops;
    private ImageView iv_nearby;
    private ImageView iv_newproject;
    private ImageView iv_userCenter;
    private TextView tv_homepage;
    private TextView tv_allshops;
    private TextView tv_nearby;
    private TextView tv_newproject;
    private TextView tv_userCenter;
    /**
     * 微信分享类型
     */
    private static final int WECHAT_FRIENDS = 1;//微信朋友圈
    /**
     * shareToWechat sends WECHAT to the chat scene and every other value, WECHAT_FRIENDS included,
     * to the timeline scene.
     */
    private static final int WECHAT = 2;//微信
    /**
     * 自动更新
     */
    private String versionname;
    /**
     * Kept in a field so the update dialog's button can read it later, when it is tapped.
     */
    private String versionurl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both translucent flags are only applied on API 19 (KITKAT) and later.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        //注册微信
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        // Registers the app id with WeChat before any sendReq in shareToWechat.
        wxApi.registerApp(WX_APP_ID);
        init();
    }

    private void init() {
        LinearLayout linear_homepage = (LinearLayout) findViewById(R.id.homepage);
        LinearLayout linear_allshops = (LinearLayout) findViewById(R.id.allshops);
        LinearLayout linear_nearby = (LinearLayout) findViewById(R.id.nearby);
        LinearLayout linear_newproject = (LinearLayout) findViewById(R.id.newp_roject);
        LinearLayout linear_userCenter = (LinearLayout) findViewById(R.id.user_center);

        iv_homepage = (ImageView) findViewById(R.id.homepage_img);
        iv_allshops = (ImageView) findViewById(R.id.allshops_img);
        iv_nearby = (ImageView) findViewById(R.id.nearby_img);
        iv_newproject = (ImageView) findViewById(R.id.newp_roject_img);
        iv_userCenter = (ImageView) findViewById(R.id.user_center_img);

        tv_homepage = (TextView) findViewById(R.id.homepage_txt);
        tv_allshops = (TextView) findViewById(R.id.allshops_txt);
        tv_nearby = (TextView) findViewById(R.id.nearby_txt);
        tv_newproject = (TextView) findViewById(R.id.newp_roject_txt);
        tv_userCenter = (TextView) findViewById(R.id.user_center_txt);

        cover = findViewById(R.id.cover);

        // The five bar items and the five popup buttons all use this activity as listener; onClick
        // tells them apart by view id.
        linear_homepage.setOnClickListener(this);
        linear_allshops.setOnClickListener(this);
        linear_nearby.setOnClickListener(this);
        linear_newproject.setOnClickListener(this);
        linear_userCenter.setOnClickListener(this);

        initShare();
        // This runs after every bar view is found, because showOption writes to them; tab is still
        // 0 here, so the home fragment is always added.
        showOption(HOMEPAGE);

        //自动版本更新
        getnewversion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homepage://首页
                showOption(HOMEPAGE);
                break;
            case R.id.allshops://全部店铺
                showOption(ALLSHOPS);
                break;
            case R.id.nearby://附近
                showOption(NEARBY);
                break;
            case R.id.newp_roject://最近项目
                showOption(NEWPROJECT);
                break;
            case R.id.user_center://个人中心
                // With no user in the application, auto-login is tried first; the user-center tab
                // is only shown once a user exists.
                UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
                if (userInfo == null) {
                    UserInfoOpt opt = new UserInfoOpt();
                    opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                        @Override
                        public void onLoginResult(boolean result) {
                            // On failure LoginActivity is started with no extras, so a successful
                            // login there just finishes and returns here; the tab does not change.
                            if (!result) {
                                Intent loginIntent = new Intent();
                                loginIntent.setClass(MainActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                            } else {
                                showOption(USER_CENTER);
                            }
                        }
                    });
                    opt.startAutoLogin(this);
                } else {
                    showOption(USER_CENTER);
                }
                break;

            case R.id.share_qq:
                // Each share button dismisses the popup first, and the dismiss listener then hides
                // cover.
                sharePopupWindow.dismiss();
                ToastUtil.showToast("qq", this);
                break;
            case R.id.share_wechat_friends:
                sharePopupWindow.dismiss();
                shareToWechat(WECHAT_FRIENDS);
                break;
            case R.id.share_wechat:
                sharePopupWindow.dismiss();
                shareToWechat(WECHAT);
                break;
            case R.id.share_weibo:
                sharePopupWindow.dismiss();
                shareToSina();
                break;
            case R.id.share_cancel:
                sharePopupWindow.dismiss();
                break;
        }
    }

    /**
     * 界面展示
     *
     * @param tab
     */
    public void showOption(int tab) {
        // Tapping the current tab again does nothing: no recolouring and no fragment transaction.
        // For example, on HOMEPAGE, tapping NEARBY resets all five items and highlights nearby.
        if (this.tab != tab) {
            clearNavigator();
            switch (tab) {
                case HOMEPAGE://首页
                    iv_homepage.setImageResource(R.mipmap.shou_selected);
                    // 0xffe9201f is the opaque colour for the selected item; clearNavigator sets
                    // every label back to 0xffadadad first.
                    tv_homepage.setTextColor(0xffe9201f);
                    break;
                case ALLSHOPS://全部
                    iv_allshops.setImageResource(R.mipmap.quanbu);
                    tv_allshops.setTextColor(0xffe9201f);
                    break;
                case NEARBY://附近
                    iv_nearby.setImageResource(R.mipmap.fujin_selected);
                    tv_nearby.setTextColor(0xffe9201f);
                    break;
                case NEWPROJECT://最近项目
                    iv_newproject.setImageResource(R.mipmap.zuijinxm);
                    tv_newproject.setTextColor(0xffe9201f);
                    break;
                case USER_CENTER://个人中心
                    iv_userCenter.setImageResource(R.mipmap.geren_selected);
                    tv_userCenter.setTextColor(0xffe9201f);
                    break;

            }
            // Stored before tabFragment runs, so a repeat call with the same value is stopped by
            // the guard above.
            this.tab = tab;
            tabFragment(tab);
        }
    }

    //清空底部菜单设置
    private void clearNavigator() {
        iv_homepage.setImageResource(R.mipmap.shou);
        iv_allshops.setImageResource(R.mipmap.quanbuh);
        iv_nearby.setImageResource(R.mipmap.fujin);
        iv_newproject.setImageResource(R.mipmap.zuijinxmh);
        iv_userCenter.setImageResource(R.mipmap.geren);

        tv_homepage.setTextColor(0xffadadad);
        tv_allshops.setTextColor(0xffadadad);
        tv_nearby.setTextColor(0xffadadad);
        tv_newproject.setTextColor(0xffadadad);
        tv_userCenter.setTextColor(0xffadadad);
    }

    //tab切换
    private void tabFragment(int tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fromFragment = null;
        // fromTag is null only until the first switch has committed, so the first call has no
        // previous fragment to hide.
        if (fromTag != null) {
            fromFragment = fragmentManager.findFragmentByTag(fromTag);
        }
        Fragment toFragment = null;
        String toTag = null;
        switch (tab) {
            case HOMEPAGE://首页
                toFragment = fragmentManager.findFragmentByTag("homepage");
                if (toFragment == null) {
                    toFragment = new HomepageFragment();
                }
                toTag = "homepage";
                break;
            case ALLSHOPS://全部
                toFragment = fragmentManager.findFragmentByTag("allshops");
                if (toFragment == null) {
                    toFragment = new AllShopFragment();
                }
                toTag = "allshops";
                break;
            case NEARBY://附近
                toFragment = fragmentManager.findFragmentByTag("nearby");
                if (toFragment == null) {
                    toFragment = new NearbyFragment();
                }
                toTag = "nearby";
                break;
            case NEWPROJECT://最近项目
                toFragment = fragmentManager.findFragmentByTag("newproject");
                if (toFragment == null) {
                    toFragment = new NewProjectFragment();
                }
                toTag = "newproject";
                break;
            case USER_CENTER://个人中心
                toFragment = fragmentManager.findFragmentByTag("user_center");
                if (toFragment == null) {
                    toFragment = new UserCenterFragment();
                }
                toTag = "user_center";
                break;
            // A value outside 1 to 5, such as 9, shows the home fragment, but showOption's switch
            // has no default, so every bar item stays grey.
            default:
                toFragment = fragmentManager.findFragmentByTag("homepage");
                if (toFragment == null) {
                    toFragment = new HomepageFragment();
                }
                toTag = "homepage";
                break;
        }
        if (fromFragment == null || fromFragment != toFragment) {
            if (fromFragment == null) {
                // With no previous tag, every known tab fragment is hidden in its own transaction,
                // which is committed before this one.
                hideTagFragments(tags);
            } else {
                if (fromFragment.isAdded()) {
                    transaction.hide(fromFragment);
                }
            }
            // The first visit adds the fragment under its tag so findFragmentByTag finds it later.
            // Later visits only show it, and only those call doActionAfterShow on BaseFragment
            // subclasses.
            if (!toFragment.isAdded()) {
                transaction.add(R.id.tab_frag, toFragment, toTag);
            } else {
                transaction.show(toFragment);
                if (toFragment instanceof BaseFragment) {
                    ((BaseFragment) toFragment).doActionAfterShow();
                }
            }
            // commitAllowingStateLoss lets the switch go through even after the activity has saved
            // its state, for example from the auto-login callback; the change may then be lost if
            // that state is restored.
            transaction.commitAllowingStateLoss();
            // Recorded only after a commit, so the next switch hides the fragment that is actually
            // showing.
            fromTag = toTag;
        }
    }

    /**
     * Hides, in one transaction, each tagged fragment that exists and is added; missing tags are
     * skipped.
     */
    private void hideTagFragments(String[] tags) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tags.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(tags[i]);
            if (fragment != null && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 展示弹出窗口
     */
    public void showShare() {
        showSharePopupWindow();
    }

    /*分享窗口初始化*/
    private void showSharePopupWindow() {
        cover.setVisibility(View.VISIBLE);
        // The popup is built once and reused. cover is made visible each time before the popup
        // appears, and the dismiss listener hides it.
        if (sharePopupWindow == null) {
            // The window is focusable and touchable outside, with a background drawable, so a tap
            // outside or the back key dismisses it; ColorDrawable(0) is fully transparent.
            sharePopupWindow = new PopupWindow(shareView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            sharePopupWindow.setAnimationStyle(R.style.PopupAnimation2);
            sharePopupWindow.setClippingEnabled(true);
            sharePopupWindow.setFocusable(true);
            ColorDrawable cdw = new ColorDrawable(0);
            sharePopupWindow.setBackgroundDrawable(cdw);
            sharePopupWindow.setOutsideTouchable(true);
            sharePopupWindow.update();
            sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
        // tv_nearby only supplies a window token; with Gravity.BOTTOM and zero offsets the popup
        // sits at the bottom of the screen.
        sharePopupWindow.showAtLocation(tv_nearby, Gravity.BOTTOM, 0, 0);
    }

    /*分享窗口*/
    private void initShare() {
        // Inflated once with no parent; its buttons send clicks to onClick, which handles them by
        // id.
        shareView = LayoutInflater.from(this).inflate(R.layout.popup_window_share_layout, null);
        ImageView qq = (ImageView) shareView.findViewById(R.id.share_qq);
        ImageView wechatfriends = (ImageView) shareView.findViewById(R.id.share_wechat_friends);
        ImageView weichat = (ImageView) shareView.findViewById(R.id.share_wechat);
        ImageView weibo = (ImageView) shareView.findViewById(R.id.share_weibo);
        TextView cancel = (TextView) shareView.findViewById(R.id.share_cancel);
        qq.setOnClickListener(this);
        wechatfriends.setOnClickListener(this);
        weichat.setOnClickListener(this);
        weibo.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }


    /*********************************************************************************
     * 自动版本更新
     *********************************************************************************/
    /**
     * Compares two versions number by number, so "1.10" is newer than "1.9"; a missing part
     * counts as 0. Positive when a is the newer one.
     */
    public static int compareVersions(String a, String b) {
        // Example: "1.10" against "1.9" gives 1-1=0 at k=0 and then 10-9=1 at k=1, so the result
        // is 1. "2" against "2.0.1" gives -1 at k=2. A part that isn't a number throws
        // NumberFormatException.
        String[] aParts = a.split("\\."), bParts = b.split("\\.");
        int result = 0;
        // The loop ends at the first part that differs, so only the sign of that first difference
        // decides the result.
        for (int k = 0; result == 0 && k < Math.max(aParts.length, bParts.length); k++) {
            result = (k < aParts.length ? Integer.parseInt(aParts[k].trim()) : 0)
                    - (k < bParts.length ? Integer.parseInt(bParts[k].trim()) : 0);
        }
        return result;
    }

    private void getnewversion() {
        //获取当前软件的版本号
        try {
            // If the package lookup fails, versionname stays null and the exception is only
            // printed.
            versionname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //向服务器发起检查新版本更新请求
        RequestParams params = new RequestParams();
        params.put("type", "android");
        // GET request with type=android; the reply is parsed into VersionInfo.
        HttpUtil.get("https://shop.example/?api/getappversion/YOUR_API_KEY/1", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showToast("\u7f51\u7edc\u65e0\u6cd5\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                VersionInfo versioninfo = gson.fromJson(s, VersionInfo.class);
                if (versioninfo == null) {
                    showToast("\u6570\u636e\u9519\u8bef");
                } else {
                    // A prompt appears only when ret is 1 and the server's version is strictly
                    // newer; an equal or older version does nothing.
                    if (versioninfo.getRet() == 1) {
                        String newversion = versioninfo.getValue();
                        int result = compareVersions(newversion, versionname);
                        if (result > 0) {
                            versionurl = versioninfo.getUrl();//最新版本URL
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("\u6709\u65b0\u7248\u672c\u53ef\u7528,\u662f\u5426\u66f4\u65b0\uff1f");
                            builder.setTitle("\u63d0\u793a");
                            // Not cancelable, so back or an outside tap can't close the dialog;
                            // only its two buttons do.
                            builder.setCancelable(false);
                            builder.setPositiveButton("\u66f4\u65b0", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // ACTION_VIEW hands the download URL to whatever app the
                                    // system picks for it.
                                    Uri content_url = Uri.parse(versionurl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            });
                            // The cancel listener is empty; AlertDialog closes itself when either
                            // button is tapped.
                            builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    }
                }
            }
        });
    }

    /*********************************************************************************
     * 第三方分享
     *********************************************************************************/
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";//微信appid
    private static final String WB_APP_KEY = "YOUR_WEIBO_APP_KEY";//微博appkey

    //分享到微信
    private void shareToWechat(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://shop.example/?/";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "\u5168\u5c4b\u5bb6\u5177";
        msg.description = "\u5168\u54c1\u7c7b\u5bb6\u5177";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current millis gives each request its own transaction string, so separate
        // shares can be told apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = type == WECHAT ? SendMessageToWX.Req.WXSceneSession :
                SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    //分享到新浪微博
    private void shareToSina() {

    }

    //新浪微博分享
    private void sendMultiMessage() {

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("\u5168\u5c4b\u5bb6\u5177")
                    .setMessage("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5417?")
                    .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("\u53d6\u6d88", null).show();
            // Returning true without calling super keeps the default back handling from also
            // closing the screen while the dialog is open.
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    private void showToast(String msg) {
        // Unlike ToastUtil, this toast is centred on screen; the update check uses it for its
        // network and data errors.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
