/*
 * Shows toasts of short or caller-chosen length, centered when location is MIDDLE and at the
 * system default position otherwise.
 */
package elrarix.com.anna.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	public static final int MIDDLE = 1;
	/**
	 * BOTTOM is never tested; any value other than MIDDLE keeps the default gravity.
	 */
	public static final int BOTTOM = 2;

	/**
	 * 在底部显示时间较短的Toast
	 */
	public static void showToast(String msg, Context context) {
		showToast(msg, context, Toast.LENGTH_SHORT, BOTTOM);
	}

	/**
	 * 
	 * @param during
	 *            停留时间
	 * @param location
	 *            出现位置(几个常量)
	 */
	public static void showToast(String msg, Context context, int during,
			int location) {
		// during goes straight to Toast.makeText, so it is expected to be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast toast = Toast.makeText(context, msg, during);
		if (location == MIDDLE) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
