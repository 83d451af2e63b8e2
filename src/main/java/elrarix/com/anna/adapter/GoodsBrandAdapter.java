/*
 * Lists GoodsBrand titles and highlights each brand whose selected flag is set: red text on a
 * light grey background, with unselected brands drawn black on a transparent background. Selection
 * is stored on the GoodsBrand objects rather than in the adapter. resetData clears every flag, and
 * getSelection returns the position of the first flagged brand. After flags change,
 * notifyDataSetChanged redraws the rows.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.GoodsBrand;

import java.util.List;

public class GoodsBrandAdapter extends ArrayAdapter<GoodsBrand> {

    private int resource;
    private List<GoodsBrand> brands;

    public GoodsBrandAdapter(Context context, int resource, List<GoodsBrand> objects) {
        super(context, resource, objects);
        this.resource = resource;
        brands = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsBrand brand = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.linear = (LinearLayout) view.findViewById(R.id.style_linear);
            viewHolder.option = (TextView) view.findViewById(R.id.style_name);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.option.setText(brand.getTitle());
        // Both branches set the text colour and the background, because a recycled row may still
        // show the other state.
        if (brand.isSelected()) {
            viewHolder.option.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            viewHolder.linear.setBackgroundColor(0xFFEDEDED);
        } else {
            viewHolder.option.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            viewHolder.linear.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    class ViewHolder {
        LinearLayout linear;
        TextView option;
    }

    public void resetData() {
        // This only clears the flags. The rows keep their old look until they are bound again.
        for (GoodsBrand brand : brands) {
            brand.setSelected(false);
        }
    }

    /**
     * Scans the brands in list order and returns the first selected one's position. With none
     * selected it returns 0, which is also the first brand's position.
     */
    public int getSelection() {
        for (GoodsBrand brand : brands) {
            if (brand.isSelected()) {
                return getPosition(brand);
            }
        }
        return 0;
    }
}
