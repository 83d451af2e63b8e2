/*
 * Stacks a header, a list supplied by the subclass and a footer in a vertical LinearLayout, with
 * header and footer pushed outside the visible area by negative margins; pulling moves the whole
 * container with scrollTo to reveal one of them. onInterceptTouchEvent watches moves and claims
 * the gesture once startDragIfReady finds the list at the matching edge. onTouchEvent then turns
 * finger distance into a pull through pullTo, and release either starts a refresh or resets.
 * mState, mActiveLayout, mIsBeingDragged and mInitialY are shared by these steps, and a refresh
 * blocks new pulls until onRefreshComplete runs.
 */
package elrarix.com.anna.widget.pulltorefreshold;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 可下拉刷新、上拉加载的列表容器。竖直排着：页头（在上边界之外）、列表、页脚（在下边界之外）。
 * 列表在顶部时下拉露出页头，在底部时上拉露出页脚（Mode.BOTH 时）；拉过触发高度松手即进入刷新，
 * 回调 OnRefreshListener，isShownHeader()/isShownFooter() 说明是哪一端；数据回来后调用
 * onRefreshComplete() 收起。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /**
     * 允许拉动的方向
     */
    public enum Mode {
        /**
         * 只能下拉刷新（默认）
         */
        PULL_FROM_START,
        /**
         * 下拉刷新和上拉加载都可以
         */
        BOTH
    }

    /**
     * Called synchronously from release after the state has become refreshing, so isShownHeader
     * and isShownFooter already name the right end inside the callback.
     */
    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * STATE_REFRESHING blocks new drags in startDragIfReady. STATE_PULL and STATE_RELEASE are
     * chosen again on every move by comparing the pull with mTriggerHeight.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * 手指移动的距离折半作为拉出的距离
     */
    private static final float FRICTION = 2f;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    /**
     * 正在拉动或正在刷新的一端，没有时为 null
     */
    private LoadingLayout mActiveLayout;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private int mState = STATE_RESET;

    /**
     * A finger move of up to this many pixels never starts a pull, so taps and small jitters reach
     * the list.
     */
    private int mTouchSlop;
    /**
     * 150 dp is both the height of the header and footer and the largest pull, so a pull never
     * shows space beyond them.
     */
    private int mLoadingHeight;
    /**
     * 60 dp is the pull needed to trigger a refresh, and also the offset held while refreshing.
     */
    private int mTriggerHeight;
    /**
     * Y of the last DOWN. Pull distance is measured from here, so the slop travelled before the
     * drag started also counts.
     */
    private float mInitialY;
    /**
     * Set once a pull has begun; while it is true, onInterceptTouchEvent returns true and keeps
     * the gesture away from the list.
     */
    private boolean mIsBeingDragged = false;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 内边距交给里面的列表
        setPadding(0, 0, 0, 0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = dp(context, 150);
        mTriggerHeight = dp(context, 60);

        mHeaderLayout = new LoadingLayout(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                "下拉刷新", "释放开始刷新", "正在刷新");
        mFooterLayout = new LoadingLayout(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                "上拉加载更多", "释放开始加载", "正在加载");
        // Called from this constructor before any subclass field initialisers have run, so an
        // override must not rely on its own instance fields.
        mRefreshableView = createRefreshableView(context, attrs);
        // 列表从同一组属性创建，不能再带同一个 id
        mRefreshableView.setId(View.NO_ID);

        // The header is exactly mLoadingHeight tall with an equal negative top margin, so it sits
        // just above the top edge. The list, with height 0 and weight 1, fills the container, and
        // the footer sits just below it in the same way.
        LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingHeight);
        headerParams.topMargin = -mLoadingHeight;
        addView(mHeaderLayout, headerParams);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LayoutParams footerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingHeight);
        footerParams.bottomMargin = -mLoadingHeight;
        addView(mFooterLayout, footerParams);
    }

    /**
     * Truncates toward zero: 150 dp at density 1.5 gives 225 px.
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 创建里面的列表，attrs 为本控件在布局文件里的属性
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 取页头（includeStart）和/或页脚（includeEnd）的文字设置
     */
    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Returns a new proxy each call, holding the live layout views, so its setters change the
        // visible text at once; with both flags false it changes nothing.
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.layouts.add(mHeaderLayout);
        }
        if (includeEnd) {
            proxy.layouts.add(mFooterLayout);
        }
        return proxy;
    }

    /**
     * 当前这次刷新是不是下拉页头触发的
     */
    public boolean isShownHeader() {
        return mState == STATE_REFRESHING && mActiveLayout == mHeaderLayout;
    }

    /**
     * 当前这次刷新是不是上拉页脚触发的
     */
    public boolean isShownFooter() {
        return mState == STATE_REFRESHING && mActiveLayout == mFooterLayout;
    }

    /**
     * 刷新结束：收起页头页脚，回到可拉动的状态
     */
    public void onRefreshComplete() {
        // Also used by release when a pull ends short of the trigger. scrollTo jumps back without
        // animation, and both layouts go back to the pull label for the next pull.
        mState = STATE_RESET;
        mActiveLayout = null;
        mIsBeingDragged = false;
        mHeaderLayout.showState(STATE_PULL);
        mFooterLayout.showState(STATE_PULL);
        scrollTo(0, 0);
    }

    private boolean isReadyForPullStart() {
        // No adapter, or no rows, counts as being at the top, so an empty list can always be
        // pulled.
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (mRefreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mRefreshableView.getChildAt(0);
        // The first row must start at or below the list's top padding. A first row whose top is at
        // -5 with padding 0 is partly scrolled off, so no pull starts.
        return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
    }

    private boolean isReadyForPullEnd() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastPosition = adapter.getCount() - 1;
        if (mRefreshableView.getLastVisiblePosition() < lastPosition) {
            return false;
        }
        // getChildAt counts only attached rows, so the last row's child index is its position
        // minus the first visible position; with 30 rows and row 22 first visible, that is child
        // 7.
        View last = mRefreshableView.getChildAt(lastPosition - mRefreshableView.getFirstVisiblePosition());
        return last == null
                || last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }

    /**
     * 手指从按下处移动到 y 时，看能否开始拉动某一端
     */
    private boolean startDragIfReady(float y) {
        // While refreshing no new pull can start, and the list scrolls normally.
        if (mState == STATE_REFRESHING) {
            return false;
        }
        float dy = y - mInitialY;
        if (Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        // A downward move picks the header. An upward move picks the footer only in Mode.BOTH, so
        // with the default mode an upward swipe at the bottom is left to the list.
        if (dy > 0 && isReadyForPullStart()) {
            mActiveLayout = mHeaderLayout;
        } else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
            mActiveLayout = mFooterLayout;
        } else {
            return false;
        }
        mIsBeingDragged = true;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Once this sets mIsBeingDragged, the method returns true, the list gets a
                    // CANCEL and the remaining events go to onTouchEvent.
                    startDragIfReady(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 列表没接住按下（如列表为空）时也要收到后续的移动
                mInitialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A pull can also start here, for gestures the list did not take at DOWN.
                if (mIsBeingDragged || startDragIfReady(event.getY())) {
                    pullTo(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void pullTo(float y) {
        // Example: a finger 200 px below mInitialY gives 100 px. For the footer the sign is
        // flipped, so an upward move counts as positive.
        float distance = (y - mInitialY) / FRICTION;
        if (mActiveLayout == mFooterLayout) {
            distance = -distance;
        }
        // Clamped to 0..mLoadingHeight, so moving back past the start just hides the layout. With
        // a 60 px trigger, a 100 px pull is in release state.
        int pull = (int) Math.max(0, Math.min(distance, mLoadingHeight));
        mState = pull >= mTriggerHeight ? STATE_RELEASE : STATE_PULL;
        mActiveLayout.showState(mState);
        // A negative scroll moves the content down and shows the header above it; a positive one
        // shows the footer below.
        scrollTo(0, mActiveLayout == mHeaderLayout ? -pull : pull);
    }

    private void release() {
        // Only a pull past the trigger starts a refresh; a shorter pull resets at once.
        if (mState == STATE_RELEASE) {
            mState = STATE_REFRESHING;
            mActiveLayout.showState(STATE_REFRESHING);
            // Holds the container at the trigger height so the refreshing label stays visible
            // until onRefreshComplete.
            scrollTo(0, mActiveLayout == mHeaderLayout ? -mTriggerHeight : mTriggerHeight);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(this);
            }
        } else {
            onRefreshComplete();
        }
    }

    /**
     * 一组页头页脚的文字设置
     */
    public static class LoadingLayoutProxy {
        /**
         * Filled by getLoadingLayoutProxy; when it is empty, every setter does nothing. Each
         * setter changes one label and redraws straight away through refreshText.
         */
        private final ArrayList<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

        public void setPullLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.pullLabel = label;
                layout.refreshText();
            }
        }

        public void setReleaseLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.releaseLabel = label;
                layout.refreshText();
            }
        }

        public void setRefreshingLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.refreshingLabel = label;
                layout.refreshText();
            }
        }

        public void setLastUpdatedLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.lastUpdatedLabel = label;
                layout.refreshText();
            }
        }
    }

    /**
     * 页头或页脚：按状态显示拉动/松开/刷新的文字，下面一行是上次更新时间（设置了才有）
     */
    private static class LoadingLayout extends TextView {
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;
        private CharSequence lastUpdatedLabel;
        /**
         * Only STATE_RELEASE and STATE_REFRESHING pick their own labels. Any other value,
         * including the STATE_PULL used after a reset, shows the pull label.
         */
        private int state = STATE_PULL;

        LoadingLayout(Context context, int gravity, CharSequence pullLabel,
                      CharSequence releaseLabel, CharSequence refreshingLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            setGravity(gravity);
            int padding = dp(context, 12);
            setPadding(padding, padding, padding, padding);
            setTextColor(Color.parseColor("#666666"));
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            refreshText();
        }

        void showState(int state) {
            this.state = state;
            refreshText();
        }

        void refreshText() {
            CharSequence label;
            if (state == STATE_RELEASE) {
                label = releaseLabel;
            } else if (state == STATE_REFRESHING) {
                label = refreshingLabel;
            } else {
                label = pullLabel;
            }
            // The last-updated text becomes a second line only when it is non-empty, so setting it
            // to "" or null removes the line.
            if (TextUtils.isEmpty(lastUpdatedLabel)) {
                setText(label);
            } else {
                setText(label + "\n" + lastUpdatedLabel);
            }
        }
    }
}
