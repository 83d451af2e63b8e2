/*
 * Supplies a GridView built from this widget's own layout attributes, so grid settings written on
 * the widget apply to the inner grid.
 */
package elrarix.com.anna.widget.pulltorefreshold;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的 GridView（列数等取自布局里的 GridView 属性）
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }
}
