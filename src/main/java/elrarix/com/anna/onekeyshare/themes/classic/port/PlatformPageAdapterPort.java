/*
 * Portrait variant of the picker adapter, which sets four columns per row; six entries fill one
 * row and half of the next.
 */
package elrarix.com.anna.onekeyshare.themes.classic.port;

import elrarix.com.anna.onekeyshare.themes.classic.PlatformPage;
import elrarix.com.anna.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * 竖屏：每行 4 格
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platformList) {
		super(page, platformList);
	}

	@Override
	protected int getColumnCount() {
		return 4;
	}
}
