/*
 * Shows the share picker as a dialog pinned to the bottom of the activity, holding a white
 * GridView. The grid's adapter comes from the subclass's newAdapter, and the grid takes its column
 * count from that adapter. show must run first, because it stores the activity used by onCreate,
 * by the orientation helpers and by the adapter through getActivity. Tapped cells come back
 * through onItemClick, which closes the dialog. It then either runs a custom icon's own listener
 * or asks OnekeyShareThemeImpl to share to the platform.
 */
package elrarix.com.anna.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;
import elrarix.com.anna.onekeyshare.CustomerLogo;
import elrarix.com.anna.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;

/**
 * 分享平台选择页：在屏幕底部弹出一格一个平台（或自定义图标）的网格。每行几格由子类的
 * 适配器决定，子类在 onCreate 里先定好屏幕方向。
 */
public abstract class PlatformPage {
	private final OnekeyShareThemeImpl impl;
	private Activity activity;
	private Dialog dialog;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void show(Activity activity) {
		this.activity = activity;
		onCreate();
	}

	public void onCreate() {
		PlatformPageAdapter adapter = newAdapter(impl.getPlatformList());
		GridView gridView = new GridView(activity);
		gridView.setNumColumns(adapter.getColumnCount());
		gridView.setBackgroundColor(Color.WHITE);
		gridView.setAdapter(adapter);

		dialog = new Dialog(activity);
		// Window features must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(gridView);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	protected void requestPortraitOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void requestLandscapeOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformList);

	Activity getActivity() {
		return activity;
	}

	/**
	 * 点中一格：关闭页面，自定义图标走它自己的点击，平台则分享
	 */
	void onItemClick(Object item, View view) {
		// dialog is assigned only in onCreate, so this assumes the page has already been shown.
		dialog.dismiss();
		if (item instanceof CustomerLogo) {
			CustomerLogo logo = (CustomerLogo) item;
			if (logo.listener != null) {
				logo.listener.onClick(view);
			}
		} else if (item instanceof Platform) {
			impl.share((Platform) item);
		}
	}
}
