/*
 * Draws a list of strings as a vertical wheel whose position is one pixel offset, scrollPos; row i
 * is centred when scrollPos equals i times itemHeight. Touch moves change scrollPos directly. On
 * release, settle picks the nearest row, or the row a fling would reach, reports it to the
 * listener and starts a Scroller animation. computeScroll feeds that animation into scrollPos on
 * each frame and snaps to the exact row once it ends. setData swaps the list and resets to row 0
 * without calling the listener.
 */
package elrarix.com.anna.widget.citypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 滚轮选择器：竖直显示 ITEM_COUNT 行，中间一行为选中项。上下拖动或快速滑动切换选中项，
 * 松手后停在最近的一行。
 */
public class ScrollerNumberPicker extends View {
    /**
     * 可见行数，取奇数使选中行居中
     */
    private static final int ITEM_COUNT = 5;

    /**
     * Never null: setData replaces a null list with an empty one. The caller's list itself is
     * stored, not a copy.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    /**
     * clampIndex keeps this inside the list, and it is 0 for an empty list.
     */
    private int selected = 0;
    /**
     * 当前滚动位置（像素），第 i 项居中时为 i * itemHeight
     */
    private float scrollPos = 0;
    /**
     * Row pitch in pixels, truncated from 40 dp; at density 1.5 it is 60. All position and index
     * math below uses it.
     */
    private int itemHeight;
    /**
     * Y of the previous move event, so each move adds only the change since the last one.
     */
    private float lastY;
    /**
     * True from DOWN until UP or CANCEL; computeScroll does not snap to a row while it is set.
     */
    private boolean dragging = false;

    private Paint textPaint = new Paint();
    private Paint linePaint = new Paint();
    private float normalTextSize;
    private float selectedTextSize;

    private Scroller scroller;
    /**
     * Obtained on the first touch event and recycled at UP or CANCEL, so it lives for one gesture
     * only.
     */
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private OnSelectListener onSelectListener;

    public ScrollerNumberPicker(Context context) {
        super(context);
        init(context);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#dddddd"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 设置数据，选中第一项
     */
    public void setData(ArrayList<String> list) {
        // Stops a running settle animation so that it cannot keep moving the new list toward a row
        // of the old one.
        scroller.forceFinished(true);
        dataList = list == null ? new ArrayList<String>() : list;
        selected = 0;
        scrollPos = 0;
        invalidate();
    }

    /**
     * 选中项的文字，没有数据时为 ""
     */
    public String getSelectedText() {
        return dataList.isEmpty() ? "" : dataList.get(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * For five rows, 7 becomes 4 and -1 becomes 0.
     */
    private int clampIndex(int index) {
        if (dataList.isEmpty() || index < 0) {
            return 0;
        }
        return Math.min(index, dataList.size() - 1);
    }

    /**
     * Largest resting offset, with the last row centred: five rows of 60 px give 240, and an empty
     * list gives 0.
     */
    private int maxScroll() {
        return Math.max(0, dataList.size() - 1) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width limit the wheel asks for three rows' height as its width. Height
        // defaults to five rows (300 px at 60 px per row) and is capped by an AT_MOST limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? itemHeight * 3 : MeasureSpec.getSize(widthMeasureSpec);
        int height = itemHeight * ITEM_COUNT;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;

        // Two lines one row apart bracket the centre slot; they are drawn even when the list is
        // empty.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        if (dataList.isEmpty()) {
            return;
        }
        // Row nearest the centre: scrollPos 130 with 60 px rows gives round(2.17) = 2.
        int center = Math.round(scrollPos / itemHeight);
        // half is 3, so rows center-3 through center+3 are drawn. That is one more than fits on
        // each side, so rows sliding in at the edges are not cut off.
        int half = ITEM_COUNT / 2 + 1;
        for (int i = center - half; i <= center + half; i++) {
            if (i < 0 || i >= dataList.size()) {
                continue;
            }
            // When scrollPos is i * itemHeight, row i lands exactly on centerY, and each neighbour
            // is one itemHeight further away.
            float y = centerY + i * itemHeight - scrollPos;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Rows within half a row of the centre get the darker, larger style, so the highlight
            // moves along during a drag.
            if (distance < 0.5f) {
                textPaint.setColor(Color.parseColor("#333333"));
                textPaint.setTextSize(selectedTextSize);
            } else {
                textPaint.setColor(Color.parseColor("#999999"));
                textPaint.setTextSize(normalTextSize);
            }
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the text is centred vertically on y.
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(dataList.get(i), centerX, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no rows the gesture is consumed and ignored; the listener is not called.
        if (dataList.isEmpty()) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running settle animation so the finger takes over from wherever the
                // wheel currently is.
                scroller.forceFinished(true);
                lastY = event.getY();
                dragging = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dy = event.getY() - lastY;
                    lastY = event.getY();
                    // Moving the finger down (dy > 0) lowers scrollPos, which brings earlier rows
                    // to the centre.
                    scrollPos -= dy;
                    // 首尾最多多拉出半行
                    float min = -itemHeight / 2f;
                    float max = maxScroll() + itemHeight / 2f;
                    // For five 60 px rows this keeps scrollPos between -30 and 270.
                    if (scrollPos < min) {
                        scrollPos = min;
                    } else if (scrollPos > max) {
                        scrollPos = max;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                float target = scrollPos;
                // Scroller.fling only computes where a fling would end, inside 0 to maxScroll; it
                // is stopped at once, and settle does the actual motion. The velocity is negated
                // because a downward finger lowers scrollPos.
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, (int) scrollPos, 0, -velocity, 0, 0, 0, maxScroll());
                    target = scroller.getFinalY();
                    scroller.forceFinished(true);
                }
                // A target of 130 px with 60 px rows settles on row 2. An overscroll of -30 rounds
                // to 0, since Math.round(-0.5f) is 0, and clampIndex catches anything else out of
                // range.
                settle(Math.round(target / itemHeight));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 立即选中 index 并回调，然后用动画滚到该行
     */
    private void settle(int index) {
        selected = clampIndex(index);
        int from = (int) scrollPos;
        int to = selected * itemHeight;
        // The duration grows with distance: 100 ms plus 1 ms per pixel, at most 600 ms. Moving
        // from 130 to 120 takes 110 ms.
        scroller.startScroll(0, from, 0, to - from, Math.min(600, 100 + Math.abs(to - from)));
        invalidate();
        if (onSelectListener != null) {
            onSelectListener.endSelect(selected, getSelectedText());
        }
    }

    @Override
    public void computeScroll() {
        // While the animation runs, its current y becomes scrollPos. Afterwards the offset is
        // forced to the exact row, which also restores the fraction dropped by the int cast in
        // settle.
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            invalidate();
        } else if (!dragging && scrollPos != selected * itemHeight) {
            scrollPos = selected * itemHeight;
            invalidate();
        }
    }

    /**
     * id is the row index in the list last passed to setData.
     */
    public interface OnSelectListener {
        /**
         * 滑动停下后选中了第 id 项
         */
        void endSelect(int id, String text);
    }
}
