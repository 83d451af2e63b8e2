/*
 * Binds a list of Housefurniture items to rows inflated from the given layout, each row showing
 * the item's name. The constructor first marks every item in the supplied list as selected, so all
 * items start out ticked before any row is drawn. The list is kept in a public field as the same
 * object, so callers read those flags there. Each row's select icon carries the item it currently
 * shows as its tag, so code holding the icon can get that item back.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Housedetail;
import elrarix.com.anna.bean.Housefurniture;

import java.util.List;

public class FurnitureAdapter extends ArrayAdapter<Housefurniture> {

    public List<Housefurniture> housefurnitureList;
    public List<Housedetail> housedetailList;
    private int resource;
    private int pos;

    private final String TAG = "disorderlist";

    public FurnitureAdapter(Context context, int resource, List<Housefurniture> objects, int pos, List<Housedetail> housedetailList) {
        super(context, resource, objects);
        this.resource = resource;
        this.housefurnitureList = objects;
        this.pos = pos;
        this.housedetailList = housedetailList;
        // Sets the flag on the caller's own objects. An empty list leaves nothing to set.
        for (int i = 0; i < housefurnitureList.size(); i++) {
            housefurnitureList.get(i).setSelected(true);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Housefurniture housefurniture = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available. The row is inflated with
        // attachToRoot false, so the parent supplies layout params without adding the view, and
        // its child views are cached in a holder.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.furnname = (TextView) view.findViewById(R.id.furn_name);
            viewHolder.select = (ImageView) view.findViewById(R.id.select_iv);
            view.setTag(viewHolder);
            viewHolder.select.setTag(housefurniture);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
            // A recycled row still carries its previous item on the icon tag, so the tag is
            // pointed at the item bound now.
            viewHolder.select.setTag(housefurniture);
        }

        viewHolder.furnname.setText(housefurniture.getName());

        return view;
    }

    class ViewHolder {
        TextView furnname;
        ImageView select;
    }
}
