/*
 * Page that adds nothing to BasePager, so it shows only the shared base layout.
 */
package elrarix.com.anna.pager;

import android.content.Context;

public class BeforeWorkingPager extends BasePager {
    public BeforeWorkingPager(Context context) {
        super(context);
    }
}
