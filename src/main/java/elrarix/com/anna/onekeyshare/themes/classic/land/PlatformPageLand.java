/*
 * Landscape variant of PlatformPage. Its onCreate requests landscape orientation and then runs the
 * base setup. It supplies a PlatformPageAdapterLand as the adapter for the platform list.
 */
package elrarix.com.anna.onekeyshare.themes.classic.land;

import elrarix.com.anna.onekeyshare.OnekeyShareThemeImpl;
import elrarix.com.anna.onekeyshare.themes.classic.PlatformPage;
import elrarix.com.anna.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {
	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		// Requested before super.onCreate so the base setup runs after the orientation request.
		requestLandscapeOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterLand(this, platformList);
	}

}
