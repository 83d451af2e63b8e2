/*
 * Page that adds nothing to BasePager, so it shows only the shared base layout.
 */
package elrarix.com.anna.pager;

import android.content.Context;

public class OverWorkingPager extends BasePager {
    public OverWorkingPager(Context context) {
        super(context);
    }
}
