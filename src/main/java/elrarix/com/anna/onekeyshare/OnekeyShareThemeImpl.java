/*
 * Holds what one-key sharing needs and opens the picker page that shows it. show chooses the
 * landscape or portrait PlatformPage from the activity's current orientation. That page reads
 * getPlatformList to build its cells and calls share when a platform cell is tapped. share builds
 * fresh ShareParams, lets the optional callback fill them for the chosen platform, and then hands
 * them to that platform.
 */
package elrarix.com.anna.onekeyshare;

import android.app.Activity;
import android.content.res.Configuration;

import cn.sharesdk.framework.Platform;
import elrarix.com.anna.onekeyshare.themes.classic.PlatformPage;
import elrarix.com.anna.onekeyshare.themes.classic.land.PlatformPageLand;
import elrarix.com.anna.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.ArrayList;

/**
 * 一键分享：要列出的分享平台、自定义图标和分享内容回调。show 按屏幕方向打开竖屏或横屏的
 * 平台选择页，点中平台后由 share 分享。
 */
public class OnekeyShareThemeImpl {
	private ArrayList<Platform> platforms;
	private ArrayList<CustomerLogo> customerLogos;
	private ShareContentCustomizeCallback customizeCallback;

	public OnekeyShareThemeImpl(ArrayList<Platform> platforms, ArrayList<CustomerLogo> customerLogos,
			ShareContentCustomizeCallback customizeCallback) {
		this.platforms = platforms;
		this.customerLogos = customerLogos;
		this.customizeCallback = customizeCallback;
	}

	public void show(Activity activity) {
		PlatformPage page;
		// The orientation is read only when show runs, and any value other than landscape,
		// including undefined, gets the portrait page.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			page = new PlatformPageLand(this);
		} else {
			page = new PlatformPagePort(this);
		}
		page.show(activity);
	}

	/**
	 * 页面上要列出的格子：先是各平台（Platform），后是自定义图标（CustomerLogo）
	 */
	public ArrayList<Object> getPlatformList() {
		ArrayList<Object> list = new ArrayList<Object>();
		if (platforms != null) {
			list.addAll(platforms);
		}
		if (customerLogos != null) {
			list.addAll(customerLogos);
		}
		return list;
	}

	/**
	 * 先让回调按平台改分享内容，再分享到该平台
	 */
	public void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		platform.share(params);
	}
}
