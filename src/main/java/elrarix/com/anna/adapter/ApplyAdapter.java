/*
 * Binds Apply records into rows showing a date, a title built from the house type, and a status
 * label mapped from the status code. Rows are recycled through a ViewHolder kept in the view tag.
 * Only rows with status 1 show an operation button. Tapping it passes the record's id to the
 * listener set with setOnOperationClick, and with no listener set the tap does nothing.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Apply;
import elrarix.com.anna.util.TimeFormat;

import java.util.List;

/**
 * 设计申请列表适配器
 */
public class ApplyAdapter extends ArrayAdapter<Apply> {

    /**
     * Layout id inflated for each new row, kept here so getView can inflate it again.
     */
    private int resource;
    private OnOperationClick onOperationClick;

    public ApplyAdapter(Context context, int resourceId, List<Apply> objects) {
        super(context, resourceId, objects);
        resource = resourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Apply apply = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.date = (TextView) view.findViewById(R.id.item_apply_time);
            holder.title = (TextView) view.findViewById(R.id.item_apply_title);
            holder.operate = (TextView) view.findViewById(R.id.item_apply_operation);
            holder.status = (TextView) view.findViewById(R.id.item_apply_status);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // getTime holds seconds. The cast to long happens before the multiply, so 1,500,000,000 s
        // becomes 1,500,000,000,000 ms without int overflow.
        holder.date.setText(TimeFormat.formatDate(1000 * (long) apply.getTime(), "yyyy-MM-dd"));
        holder.title.setText("设计" + apply.getHouseType());

        String status;
        // Codes 1 to 6 map to fixed labels. Any other code, including 0 or a negative one, shows
        // the invalid label.
        switch (apply.getStatus()) {
            case 1:
                status = "受理中";
                break;
            case 2:
                status = "已接受";
                break;
            case 3:
                status = "已完成";
                break;
            case 4:
                status = "已取消";
                break;
            case 5:
                status = "已拒绝";
                break;
            case 6:
                status = "已评价";
                break;
            default:
                status = "无效";
        }
        holder.status.setText(status);

        // A recycled row may still show the button from an earlier status-1 item, so every other
        // status hides it explicitly.
        if (apply.getStatus() == 1) {
            holder.operate.setText("取消");
            holder.operate.setVisibility(View.VISIBLE);
            holder.operate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at tap time, so a listener set after the rows
                    // were drawn still receives taps.
                    if (onOperationClick != null) {
                        onOperationClick.onClick(apply.getId());
                    }
                }
            });
        } else {
            holder.operate.setVisibility(View.GONE);
        }
        return view;
    }

    public void setOnOperationClick(OnOperationClick onOperationClick) {
        this.onOperationClick = onOperationClick;
    }

    /**
     * Callback for the button on status-1 rows. It receives Apply.getId of that row.
     */
    public interface OnOperationClick {
        void onClick(int id);
    }

    class ViewHolder {
        TextView date, title, operate, status;
    }
}
