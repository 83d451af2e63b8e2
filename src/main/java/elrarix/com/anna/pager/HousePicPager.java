/*
 * Page that adds nothing to BasePager, so it shows only the shared base layout.
 */
package elrarix.com.anna.pager;

import android.content.Context;

public class HousePicPager extends BasePager {
    public HousePicPager(Context context) {
        super(context);
    }
}
