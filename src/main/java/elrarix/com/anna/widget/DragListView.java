/*
 * Adds pull-to-refresh and load-more behaviour to a ListView. A measured header is added as the
 * first row and kept hidden by negative top padding. onScroll records the first and last
 * positions, and onTouchEvent passes each touch to the down, move and up handlers, which convert
 * vertical drag into header padding and move mState through NONE, PULL, RELEASE and REFRESHING.
 * Releasing past the header height calls the refresh listener, and the header stays open until
 * resetHeadview closes it step by step from a background thread via handler. A load callback fires
 * once when scrolling stops on the last row while loadMore is set.
 */
package elrarix.com.anna.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import elrarix.com.anna.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DragListView extends ListView implements AbsListView.OnScrollListener{
	
	private View mHeadView;
	private TextView refreshView;
	private TextView lastModView;
	private ImageView pushImage;
	/**
	 * Natural header height from construction; padding of -mHeadViewHeight hides the header and 0
	 * shows it fully.
	 */
	private int mHeadViewHeight;
	
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private OnFloatListener onFloatListener;
	
	/**
	 * Current pull state, one of the constants below; changePullStatus is its only writer and also
	 * sets the label.
	 */
	private int mState = NONE;
	public final static int NONE = 0;
	public final static int PULL = 1;
	public final static int RELEASE = 2;
	public final static int REFRESHING = 3;
	/**
	 * Y where recording began and the latest move Y, both in view coordinates; their difference
	 * drives the header.
	 */
	private int mStartY;
	private int mMoveY;
	
	/**
	 * The header opens by half the finger's travel.
	 */
	private static final int RATIO = 2;
	
	/**
	 * This is false only after a pull is pushed back above its start. Until ACTION_UP or
	 * ACTION_CANCEL, touches are then consumed here instead of scrolling the list.
	 */
	private boolean isScroller = true;
	/**
	 * True from the touch at which the list was at position 0 until the gesture ends; only then do
	 * moves change the header.
	 */
	private boolean mIsRecord = false;
	/**
	 * Written by onScroll and -1 before its first call, so no pull is recorded until the list has
	 * reported a position.
	 */
	private int mFirstItemIndex = -1;
	private int mLastItemIndex = -1;
	
	/**
	 * loadMore arms the one-shot load callback; resetLoadMore is what loadMore is set to when the
	 * header finishes closing.
	 */
	private boolean loadMore = false;
	private boolean resetLoadMore = false;
	
	/**
	 * While false, every touch goes straight to ListView and no pull is tracked.
	 */
	private boolean refreshable = true;
	
	public DragListView(Context context) {
		super(context);
		initDragListView(context);
	}
	
	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragListView(context);
	}
	
	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDragListView(context);
	}
	
	private void initDragListView(Context context) {
		initHeadView(context);
		// The list listens to its own scrolling; a later setOnScrollListener call by a client
		// would replace this.
		setOnScrollListener(this);
	}
	
	private void onRefresh() {
		if (this.onRefreshListener != null) {
			this.onRefreshListener.onRefresh(getAdapter());
		}
	}
	
	private void onLoad() {
		if (this.onLoadListener != null) {
			this.onLoadListener.onLoad();
		}
	}
	
	private void initHeadView(Context context) {
		// With over-scroll effects off, a pull at the top shows only the header opening.
		setOverScrollMode(OVER_SCROLL_NEVER);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.listview_header_layout, null);
		pushImage = (ImageView) mHeadView.findViewById(R.id.pushImage);
		refreshView = (TextView) mHeadView.findViewById(R.id.refreshInfo);
		lastModView = (TextView) mHeadView.findViewById(R.id.lastModifyTime);
		
		// Measuring before attaching gives the header height up front; without it the measured
		// height would be 0 and the header could not be hidden.
		measureView(mHeadView);
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		
		mHeadView.setBackgroundColor(Color.WHITE);
		// The header is added as a non-selectable row, then pushed up by its own height so it
		// starts closed.
		addHeaderView(mHeadView, null, false);
		mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
		
		pushImage.setVisibility(View.GONE);
		refreshView.setText("下拉刷新");
		
		// Stamps the current time on the header as the last refresh.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = dateFormat.format(new Date());
        setRefreshTime(now);
	}
	
	/**
	 * Measures an unattached view: missing params default to full width and wrap-content height, a
	 * positive fixed height is measured exactly, and otherwise height is unconstrained, giving the
	 * content's natural height.
	 */
	public void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling settles with loadMore set and the last visible position equal
		// to the last index from onScroll; loadMore is cleared first so the callback runs once per
		// arming.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && this.loadMore) {
			if (view.getLastVisiblePosition() == this.mLastItemIndex) {
				this.loadMore = false;
				this.onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// ListView positions count the header, so position 0 is the header row and, with 10 items
		// plus the header, the last index is 10. The float listener gets the first index on every
		// scroll callback.
		mFirstItemIndex = firstVisibleItem;
		mLastItemIndex = totalItemCount - 1;
		if (this.onFloatListener != null) {
			this.onFloatListener.onFloat(mFirstItemIndex);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean returnValue;
        if (this.refreshable) {
        	switch (event.getAction()) {
	        	case MotionEvent.ACTION_DOWN:
	        		doActionDown(event);
	        		break;
	        	case MotionEvent.ACTION_MOVE:
	        		doActionMove(event);
	        		break;
	        	case MotionEvent.ACTION_UP:
	        	case MotionEvent.ACTION_CANCEL:
	        		doActionUp(event);
	        		break;
	        	default:
	        		break;
	            }
	        // After a pull is pushed back above its start, events are consumed here without
	        // reaching ListView, so the list does not scroll for the rest of that gesture.
	        if (isScroller) {
	        	returnValue = super.onTouchEvent(event);
	        } else {
	            returnValue = true;
	        }
        }else {
        	returnValue = super.onTouchEvent(event);
		}
		
        return returnValue;
	}

	private void doActionDown(MotionEvent event) {
		// Recording starts only when the header row is the first visible position.
		if (mIsRecord == false && mFirstItemIndex == 0) {
			mStartY = (int) event.getY();
			mIsRecord = true;
		}
	}

	private void doActionMove(MotionEvent event) {
		// If the gesture began lower in the list, recording starts when scrolling reaches the top,
		// so the pull is measured from there.
		if (mIsRecord == false && mFirstItemIndex == 0) {
			mStartY = (int) event.getY();
			mIsRecord = true;
		}
		// Moves are ignored in REFRESHING, so the open header cannot be dragged until
		// resetHeadview.
		if (mIsRecord && mState != REFRESHING) {
			mMoveY = (int) event.getY();
			// Example with a 120 px header: a move from y=100 to y=300 gives topMargin 100 and
			// padding -20, so the header is mostly shown and the state stays PULL.
			int topMargin = (mMoveY - mStartY) / RATIO;
			switch (mState) {
				case NONE:
					if (topMargin > 0) {
						mHeadView.setPadding(0, topMargin - mHeadViewHeight, 0, 0);
						changePullStatus(PULL);
					}
					break;
				case PULL:
					// 手动设置光标到第一项
					setSelection(0);
					mHeadView.setPadding(0, topMargin - mHeadViewHeight, 0, 0);
					// Pushing back above the start ends the pull and blocks list scrolling until
					// the finger lifts.
					if (topMargin < 0) {
						isScroller = false;
						changePullStatus(NONE);
					}else if (topMargin > mHeadViewHeight) {
						changePullStatus(RELEASE);
					}
					break;
				case RELEASE:
					// 手动设置光标到第一项
					setSelection(0);
					mHeadView.setPadding(0, topMargin - mHeadViewHeight, 0, 0);
					// Within the header height the state drops back to PULL; above the start it
					// drops to NONE without blocking scrolling.
					if (topMargin > 0 && topMargin <= mHeadViewHeight) {
						changePullStatus(PULL);
					}else if (topMargin < 0) {
						changePullStatus(NONE);
					}
					break;
				default:
					break;
			}
			
		}
	}

	private void doActionUp(MotionEvent event) {
		mIsRecord = false;
		isScroller = true;
		// Recording and the scroll block are cleared for every gesture end before the state
		// decides the header's fate.
		switch (mState) {
			case NONE:
				changePullStatus(NONE);
				break;
			case PULL:
				// Released before the threshold, so the header snaps back to hidden.
				mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
				changePullStatus(NONE);
				break;
			case RELEASE:
				// Released past the threshold: the header is shown fully and stays there until
				// resetHeadview.
				mHeadView.setPadding(0, 0, 0, 0);
				changePullStatus(REFRESHING);
				onRefresh();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Sets the state and its label; NONE and PULL share one label.
	 */
	private void changePullStatus(int status) {
		mState = status;
		switch (mState) {
			case NONE:
				refreshView.setText("下拉刷新");
				break;
			case PULL:
				refreshView.setText("下拉刷新");
				break;
			case RELEASE:
				refreshView.setText("松开刷新");
				break;
			case REFRESHING:
				refreshView.setText("正在刷新");
				break;
			default:
				break;
		}
	}
	
	/**
	 * Runs on the thread that built the view, so the worker thread in resetHeadview never touches
	 * the header directly. arg1 is how far the header has closed; when it reaches the height the
	 * state returns to NONE and loadMore is restored.
	 */
	Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1) {
                mHeadView.setPadding(0, -1*msg.arg1, 0, 0);
                if (msg.arg1 >= mHeadViewHeight) {
                	changePullStatus(NONE);
                	loadMore = resetLoadMore;
    			}
            }
        }
    };
	
	/**
	 * Shows a done label and the new time, then after 350 ms closes the header by a 24th of its
	 * height every 16 ms. With a 96 px header, step is 4 and 24 messages set padding -4 to -96.
	 * loadMore stays false until the final message.
	 */
	public void resetHeadview(boolean resetLoadMore){
		this.resetLoadMore = resetLoadMore;
		loadMore = false;
		refreshView.setText("刷新成功");
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = dateFormat.format(new Date());
        setRefreshTime(now);
		final int step = mHeadViewHeight/24;
		new Thread(new Runnable() {
            public void run() {
            	int v = 0;
                try {
                	Thread.sleep(350);
                    while (v < mHeadViewHeight) {
                    	Thread.sleep(16);
                        v += step;
                        // Clamps the final step: with height 110 and step 4, v goes 108 then 112,
                        // sent as 110.
                        if (v>mHeadViewHeight) {
                            v = mHeadViewHeight;
        				}
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = v;
                        handler.sendMessage(msg);
                    }
                }catch (InterruptedException e) {
                	e.printStackTrace();
                }
            }
        }).start();
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}
	
	public interface OnRefreshListener {
		public abstract void onRefresh(ListAdapter adapter);
	}
	
	public interface OnLoadListener {
		public abstract void onLoad();
	}
	
	/**
	 * Arms the load callback; it is cleared when the callback fires and when resetHeadview starts.
	 */
	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}
	
	public void setRefreshTime(String time){
		if (lastModView!=null) {
			lastModView.setText("上次刷新："+time);
		}
		
	}
	
	public interface OnFloatListener {
		public abstract void onFloat(int mFirstItemIndex);
	}
	
	public void setOnFloatListener(OnFloatListener onFloatListener) {
		this.onFloatListener = onFloatListener;
	}
	
	public boolean isRefreshable() {
		return refreshable;
	}
	
	/**
	 * Checked on every touch event; while false, the pull handlers receive nothing.
	 */
	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}
	
}
