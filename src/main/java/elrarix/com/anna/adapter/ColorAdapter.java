/*
 * Shows ProductColor names as fixed-size cells and highlights the one whose position was set with
 * setSeclection. Each bind also writes the selected flag into the bean: true for the highlighted
 * item and false for the others. The beans therefore reflect the selection once their rows have
 * been drawn.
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
import elrarix.com.anna.bean.ProductColor;
import elrarix.com.anna.util.DensityUtils;

import java.util.List;

/**
 * 颜色
 */
public class ColorAdapter extends ArrayAdapter<ProductColor> {

    private int resource;
    private List<ProductColor> houseColorList;
    private int width;
    /**
     * Position of the highlighted cell. -1 highlights none.
     */
    private int clickStatus = -1;
    private Context mContext;

    public ColorAdapter(Context context, int resourceId, List<ProductColor> objects,int width) {
        super(context, resourceId, objects);
        resource = resourceId;
        houseColorList=objects;
        this.width=width;
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ProductColor productColor = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent,
                    false);
            holder = new ViewHolder();
            holder.colorname = (TextView) view.findViewById(R.id.color_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.colorname.setText(productColor.getName());
        // Cell width is the given width minus dpTopx(60), split five ways. For 1080 and dpTopx(60)
        // = 180 that gives 180. The height is dpTopx(40).
        int mwidth=(width-DensityUtils.dpTopx(60,mContext)) / 5 ;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(mwidth, DensityUtils.dpTopx(40,mContext));
        view.setLayoutParams(param);
        // Both branches set the background and the text colour, so a recycled cell never keeps an
        // old highlight.
        if(clickStatus==position){
            productColor.setSelected(true);
            view.setBackgroundResource(R.drawable.commit_text7_style);
            holder.colorname.setTextColor(Color.RED);
        }else{
            productColor.setSelected(false);
            view.setBackgroundResource(R.drawable.commit_text6_style);
            holder.colorname.setTextColor(Color.BLACK);
        }
        return view;
    }
    public void setSeclection(int position){
        // Only stores the index. The highlight appears once the list redraws, for example after
        // notifyDataSetChanged.
        clickStatus=position;
    }
    class ViewHolder {
        TextView colorname;
    }
}
