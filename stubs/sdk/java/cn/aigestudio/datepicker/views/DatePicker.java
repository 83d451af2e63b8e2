// Stand-in for the aigestudio DatePicker library's DatePicker: a plain month view (a title with the year and month
// between previous/next arrows, a row of week days, a grid of day cells) built from TextViews. In SINGLE mode a tap
// on a day hands the listener that date as "yyyy-M-d" (no zero padding).
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends LinearLayout {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private int year;
    private int month;
    private DPMode mode;
    private OnDatePickedListener onDatePickedListener;

    public DatePicker(Context context) {
        super(context);
        init();
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /** Shows the month; month counts from 1. */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        build();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        onDatePickedListener = listener;
    }

    private void build() {
        removeAllViews();
        LinearLayout title = row();
        TextView previous = cell("<");
        TextView current = cell(year + "年" + month + "月");
        TextView next = cell(">");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (month == 1) {
                    setDate(year - 1, 12);
                } else {
                    setDate(year, month - 1);
                }
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (month == 12) {
                    setDate(year + 1, 1);
                } else {
                    setDate(year, month + 1);
                }
            }
        });
        title.addView(previous);
        title.addView(current);
        title.addView(next);
        addView(title);

        LinearLayout week = row();
        for (String day : WEEK_DAYS) {
            week.addView(cell(day));
        }
        addView(week);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int blanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        OnClickListener pick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == DPMode.SINGLE && onDatePickedListener != null) {
                    onDatePickedListener.onDatePicked(year + "-" + month + "-" + v.getTag());
                }
            }
        };
        LinearLayout line = null;
        for (int i = 0; i < blanks + days; i++) {
            if (i % 7 == 0) {
                line = row();
                addView(line);
            }
            if (i < blanks) {
                line.addView(cell(""));
            } else {
                int day = i - blanks + 1;
                TextView cell = cell(String.valueOf(day));
                cell.setTag(day);
                cell.setOnClickListener(pick);
                line.addView(cell);
            }
        }
        while (line.getChildCount() < 7) {
            line.addView(cell(""));
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.DKGRAY);
        cell.setText(text);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }
}
