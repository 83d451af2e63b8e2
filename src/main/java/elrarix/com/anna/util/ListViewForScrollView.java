/*
 * Adds no behaviour of its own: it inherits the full-height measuring from NoScrollListView and
 * offers only the XML-inflation constructor.
 */
package elrarix.com.anna.util;

import android.content.Context;
import android.util.AttributeSet;

import elrarix.com.anna.widget.NoScrollListView;

/**
 * 放在 ScrollView 里的 ListView：按全部条目的高度测量，自己不再滚动
 */
public class ListViewForScrollView extends NoScrollListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
