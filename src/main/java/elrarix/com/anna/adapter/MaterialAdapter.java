/*
 * Shows Material names as fixed-size chips in a grid, where one position can be marked as chosen.
 * setSeclection stores that position. Each bind then gives that row the selected background and
 * red text and flags its Material as selected, while every other row bound gets the plain look and
 * is unflagged. Because the flags are written while drawing, they only reflect the choice for rows
 * bound since the last setSeclection.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Material;
import elrarix.com.anna.util.DensityUtils;

import java.util.List;

public class MaterialAdapter extends ArrayAdapter<Material> {

    private List<Material> materials;
    private int clickStatus = -1;
    private int resource;
    private int width;
    private Context mContext;

    public MaterialAdapter(Context context, int resource, List<Material> objects, int width) {
        super(context, resource, objects);
        this.resource = resource;
        this.materials = objects;
        this.width = width;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Material material = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.colorname = (TextView) view.findViewById(R.id.color_name);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.colorname.setText(material.getName());
        // Four chips share the given width minus a fixed margin. For example, if dpTopx(90, ...)
        // returns 270, a width of 1080 gives (1080 - 270) / 4 = 202, with integer division
        // dropping the remainder.
        int w = (width - DensityUtils.dpTopx(90, mContext)) / 4;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(w,
                DensityUtils.dpTopx(30, mContext));

        // Fresh AbsListView params on each bind override the size from the XML, so every chip has
        // the same width w and the height from dpTopx(30).
        view.setLayoutParams(param);
        viewHolder.colorname.setMinWidth(w);
        // The default clickStatus of -1 matches no position, so no chip is highlighted until
        // setSeclection is called.
        if (clickStatus == position) {
            material.setSelected(true);
            view.setBackgroundResource(R.drawable.commit_text7_style);
            viewHolder.colorname.setTextColor(Color.RED);
        } else {
            material.setSelected(false);
            view.setBackgroundResource(R.drawable.commit_text6_style);
            viewHolder.colorname.setTextColor(Color.BLACK);
        }
        return view;
    }

    class ViewHolder {
        TextView colorname;
    }

    //设置默认被点击的item,-1是没有被点击
    public void setSeclection(int position) {
        // Takes effect at the next bind, so a redraw through notifyDataSetChanged is needed to
        // show it.
        clickStatus = position;
    }
}
