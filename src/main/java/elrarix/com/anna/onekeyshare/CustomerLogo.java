/*
 * Plain data holder pairing a text label and a bitmap with a click listener.
 */
package elrarix.com.anna.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public View.OnClickListener listener;
	public Bitmap logo;
}
