/*
 * Landscape variant of the picker adapter, which sets six columns per row; eight entries fill one
 * row and two cells of the next.
 */
package elrarix.com.anna.onekeyshare.themes.classic.land;

import elrarix.com.anna.onekeyshare.themes.classic.PlatformPage;
import elrarix.com.anna.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * 横屏：每行 6 格
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platformList) {
		super(page, platformList);
	}

	@Override
	protected int getColumnCount() {
		return 6;
	}
}
