/*
 * Draws the 27 index letters stacked evenly over the view's height and maps a touch's y position
 * to one of them. While touched, onTouchEvent tints the background and reports a letter to the
 * listener only when the touched index changes. It also shows that letter in mTextDialog. Up or
 * cancel clears the tint, the highlight and the dialog. choose links the two paths: touch handling
 * sets it, and onDraw paints that letter in the highlight colour.
 */
package elrarix.com.anna.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条：竖排 A-Z 和 #，手指按住或滑过某个字母时回调该字母，
 * 并在 mTextDialog 中放大显示它，抬起后隐藏。字母与 City 的 sortLetter（拼音首字母大写）一致。
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    /**
     * 当前按住的字母下标，-1 表示没有
     */
    private int choose = -1;
    private Paint paint = new Paint();

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setmTextDialog(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Integer division: a 550 px view gives 20 px per letter, and the 10 px remainder is left
        // blank at the bottom.
        int singleHeight = getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // Centres the text vertically in its slot: ascent is negative, so subtracting half of
            // descent + ascent moves the baseline down by half the glyph height.
            float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int height = getHeight();
        // Uses the full height, not singleHeight: at y=270 on a 540 px view the index is 13, which
        // is N. Touches far enough outside the view give an index outside 0..26 and are ignored
        // below.
        int index = height <= 0 ? -1 : (int) (event.getY() / height * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            // Returning true for every event keeps the rest of the gesture coming to this view.
            return true;
        }
        setBackgroundColor(Color.parseColor("#22000000"));
        // Because of the index != choose check, sliding within one letter fires the listener once,
        // not on every move.
        if (index >= 0 && index < LETTERS.length && index != choose) {
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
