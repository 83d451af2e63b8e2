/*
 * Runs the user-center screen: onCreateView binds the profile header and each menu row to the
 * fragment's single onClick, loads the current user, then builds the customer-service popup.
 * initUser reads the user held by MyApplication; if none is held it tries auto-login through
 * UserInfoOpt and, failing that, starts LoginActivity for a result, while fillUser renders the
 * avatar and name. onClick sends each row to an activity, to the popup or to the host's share
 * action, and onActivityResult routes the settings, profile and login returns back into fillUser
 * or into a restart. The cover view and popupWindow are shared state: showing the popup reveals
 * the cover and any dismissal hides it again. doActionAfterShow, an override from BaseFragment,
 * reruns initUser.
 */
package elrarix.com.anna.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.AddressActivity;
import elrarix.com.anna.activity.BeforeMainActivity;
import elrarix.com.anna.activity.ClientManageActivity;
import elrarix.com.anna.activity.CustomOrderActivity;
import elrarix.com.anna.activity.LoginActivity;
import elrarix.com.anna.activity.MainActivity;
import elrarix.com.anna.activity.MyApplyActivity;
import elrarix.com.anna.activity.MyExhibitionHallActivity;
import elrarix.com.anna.activity.MyInfoActivity;
import elrarix.com.anna.activity.OrderManageActivity;
import elrarix.com.anna.activity.SettingActivity;
import elrarix.com.anna.activity.ShoppingCartActivity;
import elrarix.com.anna.activity.ShoppingOrderActivity;
import elrarix.com.anna.activity.TimeServiceActivity;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;

import java.util.List;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener{
	private ImageView iv_face;
	private TextView tv_name;
	/**
	 * Overlay made visible while the popup is up and hidden again only by the popup's dismiss
	 * listener.
	 */
	private View cover;
	/**
	 * Built once in initPhotoOptionsPopupWindow, so onCreateView must have run before
	 * showPhotoOptionsPopupWindow can be called.
	 */
	private PopupWindow popupWindow;
	/**
	 * Serves only as the anchor whose window is used to place the popup at the bottom of the
	 * screen.
	 */
	private LinearLayout linear_user;

	public UserCenterFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_center, container, false);
		
		ImageView iv_setting = (ImageView)view.findViewById(R.id.user_center_settting);
		iv_face = (ImageView)view.findViewById(R.id.user_center_face);
		tv_name = (TextView)view.findViewById(R.id.user_center_name);
		cover = view.findViewById(R.id.my_info_cover);
		linear_user = (LinearLayout)view.findViewById(R.id.linear_user);
		RelativeLayout shoppingOrder = (RelativeLayout)view.findViewById(R.id.user_center_shopping_order);
		RelativeLayout customOrder = (RelativeLayout)view.findViewById(R.id.user_center_custom_order);
		RelativeLayout shoppingCart = (RelativeLayout)view.findViewById(R.id.user_center_shopping_cart);
		RelativeLayout myInfo = (RelativeLayout)view.findViewById(R.id.user_center_my_information);
		RelativeLayout myAddress = (RelativeLayout)view.findViewById(R.id.user_center_my_address_info);
		RelativeLayout myExhibitionHall = (RelativeLayout)view.findViewById(R.id.user_center_my_exhibition_hall);
		RelativeLayout serviceTime = (RelativeLayout)view.findViewById(R.id.user_center_service_time);
		RelativeLayout clientManage = (RelativeLayout)view.findViewById(R.id.user_center_client_manage);
		RelativeLayout orderManage = (RelativeLayout)view.findViewById(R.id.user_center_order_manage);
		RelativeLayout myApply = (RelativeLayout)view.findViewById(R.id.user_center_my_apply);
		RelativeLayout share = (RelativeLayout)view.findViewById(R.id.user_center_share);
		RelativeLayout cQQ = (RelativeLayout)view.findViewById(R.id.user_center_cserver);
		iv_setting.setOnClickListener(this);
		shoppingOrder.setOnClickListener(this);
		shoppingCart.setOnClickListener(this);
		customOrder.setOnClickListener(this);
		myInfo.setOnClickListener(this);
		myAddress.setOnClickListener(this);
		myExhibitionHall.setOnClickListener(this);
		serviceTime.setOnClickListener(this);
		clientManage.setOnClickListener(this);
		orderManage.setOnClickListener(this);
		myApply.setOnClickListener(this);
		share.setOnClickListener(this);
		cQQ.setOnClickListener(this);
		// The views above must be bound first, because fillUser can run straight away when a user
		// is already held and it writes iv_face and tv_name.
		initUser();
		initPhotoOptionsPopupWindow();
		return view;
	}

	/**
	 * Builds the customer-service popup: the first text view places a phone call, the second opens
	 * a chat if the checked client is installed, and the third dismisses the popup.
	 */
	private void initPhotoOptionsPopupWindow() {
		View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_kefu_layout, null);
		TextView camera = (TextView) photoView.findViewById(R.id.popup_from_camera);
		TextView album = (TextView)photoView.findViewById(R.id.popup_from_album);
		TextView cancel = (TextView)photoView.findViewById(R.id.popup_cancel);
		camera.setText("拨打：10000000000");
		album.setText("使用QQ联系");
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = "10000000000";
				Intent intent = new Intent();
				// ACTION_CALL places the call at once instead of opening the dialer, which needs
				// the CALL_PHONE permission at run time.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"
						+ phoneNumber));
				startActivity(intent);
			}
		});
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The installed-package check comes before firing the chat URI, since with no app
				// to handle it startActivity would throw ActivityNotFoundException; otherwise an
				// alert explains, and its only button just dismisses it.
				if (isQQClientAvailable(getContext())) {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + "10000";// uin是发送过去的qq号码
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					new AlertDialog.Builder(getContext())
							.setTitle("提示")
							.setMessage("您的手机无QQ客户端,请安装")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

									}).show();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Full screen width, height wrapped to the layout, and shown later at the bottom of the
		// screen.
		popupWindow = new PopupWindow(photoView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation2);
		popupWindow.setClippingEnabled(true);
		popupWindow.setFocusable(true);
		// A non-null background, together with focusable and outside-touchable, lets a tap outside
		// or the back key dismiss the popup on older platform versions; the transparent color
		// leaves the layout's own look unchanged.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// Fires on every kind of dismissal (cancel button, outside tap, back key), so the cover
		// never stays visible after the popup is gone.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				cover.setVisibility(View.GONE);
			}
		});
	}
	private void showPhotoOptionsPopupWindow () {
		cover.setVisibility(View.VISIBLE);
		popupWindow.showAtLocation(linear_user, Gravity.BOTTOM, 0, 0);
	}


	/**
	 * Only when the application holds no user does it go through auto-login; on failure
	 * LoginActivity is started with request code LOGIN, and onActivityResult later calls fillUser
	 * again.
	 */
	private void initUser()
	{
		final UserInfo user = ((MyApplication)getActivity().getApplication()).getUserInfo();
    	if(user == null)
    	{
    		UserInfoOpt opt = new UserInfoOpt();
    		opt.setOnLoginListener(new UserInfoOpt.OnLoginListener(){

				@Override
				public void onLoginResult(boolean hasUser) {
					if(!hasUser)
					{
						Intent loginIntent = new Intent();
						loginIntent.setClass(getActivity(), LoginActivity.class);
						// The "callback" value is read by LoginActivity.
						loginIntent.putExtra("callback", LoginActivity.CALLBACK);
						// Request code LOGIN brings the login result back to onActivityResult, which
						// calls fillUser again.
						startActivityForResult(loginIntent, LoginActivity.LOGIN);
					}
					else 
					{
						fillUser();
					}
				}
    			
    		});
    		opt.startAutoLogin(getActivity());
    	}
		else
    	{
    		fillUser();
    	}
	}
	/**
	 * Re-reads the user from the application instead of taking it as a parameter, so it picks up
	 * whatever a login or profile edit has stored since.
	 */
	private void fillUser()
	{
		// A null user here means login was skipped or failed. The cast requires the host activity
		// to be MainActivity, and showOption(HOMEPAGE) moves it to another option.
		UserInfo user = ((MyApplication)getActivity().getApplication()).getUserInfo();
    	if(user==null)
    	{
    		ToastUtil.showToast("请先登录", getActivity());
    		((MainActivity)getActivity()).showOption(MainActivity.HOMEPAGE);
    	}
		else {
    		//头像
    		if(user.getFace() == null || "".equals(user.getFace()))
    		{
    			iv_face.setImageResource(R.mipmap.user_default);
    		}
    		else
    		{
    			if(!user.getFace().contains("http://"))
    		    {
    		    	user.setFace("http://app.example" + user.getFace());
    		    }
    			//使用jar包载入头像
    			ImageLoader mImageLoader = ImageLoadWrap.getImageLoader(getContext().getApplicationContext());
    			// The corner radius is 10dp converted to pixels with rounding: density 2.0 gives
    			// (int)20.5 = 20 px, and density 1.5 gives (int)15.5 = 15 px.
    			float density = getResources().getDisplayMetrics().density;//获取屏幕分辨率即密度
    			// Only the disk cache is used, RGB_565 takes half the bytes per pixel of
    			// ARGB_8888, and resetViewBeforeLoading clears the old image while the new one
    			// loads.
    			DisplayImageOptions options = new DisplayImageOptions.Builder()
    			.cacheInMemory(false)
    			.cacheOnDisk(true)
    			.displayer( new RoundedBitmapDisplayer((int)(10*density+0.5f)) )
    			.considerExifParams(false)
    			.bitmapConfig(Bitmap.Config.RGB_565)
    			.resetViewBeforeLoading(true)
    			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    			.build();
    			mImageLoader.displayImage(user.getFace(), iv_face,options);
    		}
    		//昵称
    		if(user.getUserid() != null && !"".equals(user.getUserid()))
    		{
    			tv_name.setText(user.getUserid());
    		}
    		else
    		{
    			tv_name.setText(user.getNickname());
    		}
    	}
	}

	@Override
	public void doActionAfterShow() {
			initUser();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Request codes 10 (settings) and MOD_INFO (my info) must match the cases in onActivityResult.
		switch(v.getId()){
		case R.id.user_center_settting: //设置
			intent = new Intent();
	    	intent.setClass(getActivity(), SettingActivity.class);
			startActivityForResult(intent, 10);
			break;
		case R.id.user_center_shopping_order: //商品订单
			intent = new Intent();
	    	intent.setClass(getActivity(), ShoppingOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_custom_order: //定制订单
			Intent customorderintent = new Intent();
			customorderintent.setClass(getActivity(), CustomOrderActivity.class);
			startActivity(customorderintent);
			break;
		case R.id.user_center_shopping_cart: //购物车
			intent = new Intent();
	    	intent.setClass(getActivity(), ShoppingCartActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_my_information: //个人信息
			intent = new Intent();
	    	intent.setClass(getActivity(), MyInfoActivity.class);
			startActivityForResult(intent, MyInfoActivity.MOD_INFO);
			break;
		case R.id.user_center_my_address_info://收货地址
			intent = new Intent();
			intent.setClass(getActivity(), AddressActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_my_exhibition_hall: //我的展厅
			intent = new Intent();
	    	intent.setClass(getActivity(), MyExhibitionHallActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_service_time: //时光服务
			intent = new Intent();
	    	intent.setClass(getActivity(), TimeServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_client_manage: //客户管理
			intent = new Intent();
	    	intent.setClass(getActivity(), ClientManageActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_order_manage: //订单管理
			intent = new Intent();
	    	intent.setClass(getActivity(), OrderManageActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_my_apply://我的流数
			intent = new Intent();
			intent.setClass(getActivity(), MyApplyActivity.class);
			startActivity(intent);
			break;
		// The customer-service row opens the bottom popup rather than an activity.
		case R.id.user_center_cserver://客服
			showPhotoOptionsPopupWindow();
			break;
		// Sharing is left to the host, so this cast needs the host activity to be MainActivity.
		case R.id.user_center_share: //分享
			((MainActivity)getActivity()).showShare();
			break;
		// Ids without a case fall through and do nothing.
		default:
			break;
		}
		
	}
	/**
	 * Scans every installed package for an exact match on the one hard-coded package name; a null
	 * list or no match returns false, and flags 0 asks only for basic package info.
	 */
	public static boolean isQQClientAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code matters only for the settings case: after MOD_INFO or LOGIN, fillUser
		// runs whatever the result, so a cancelled login reaches its null-user branch.
		switch(requestCode)
		{
		case 10: //设置界面返回
			// Result LOGOUT from settings restarts at BeforeMainActivity and finishes the current
			// host activity.
			if(resultCode == SettingActivity.LOGOUT)
			{
				Intent intent = new Intent();
		    	intent.setClass(getActivity(), BeforeMainActivity.class);
				startActivity(intent);
				// Finishing after starting the new screen removes the current host from the back
				// stack, so back can't return to the logged-out screen.
				getActivity().finish();
			}
			break;
		case MyInfoActivity.MOD_INFO: //个人信息界面返回
			fillUser(); //重新填写user信息
			break;
		case LoginActivity.LOGIN: //登录窗口返回
			fillUser(); //重新填写user信息
			break;
		default:
			break;
		}
	}
}
