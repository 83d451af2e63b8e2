/*
 * Portrait variant of PlatformPage. Its onCreate requests portrait orientation and then runs the
 * base setup. It supplies a PlatformPageAdapterPort as the adapter for the platform list.
 */
package elrarix.com.anna.onekeyshare.themes.classic.port;

import elrarix.com.anna.onekeyshare.OnekeyShareThemeImpl;
import elrarix.com.anna.onekeyshare.themes.classic.PlatformPage;
import elrarix.com.anna.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {
	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		// Requested before super.onCreate so the base setup runs after the orientation request.
		requestPortraitOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterPort(this, platformList);
	}

}
