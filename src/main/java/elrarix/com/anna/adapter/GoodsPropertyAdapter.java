/*
 * Shows each Property of a product as a titled row containing a grid of its values (Style items),
 * and turns the user's picks into a price. Tapping a value stores its id on the Property, marks
 * the Property selected, and calls setmoney. setmoney waits until every property has a pick, then
 * joins the picked ids in list order into one code. It writes the price of the Propertyinfo entry
 * with that code into the singlemoney view of the hosting ProductDetail2Activity. The constructor
 * casts the context to that activity, and prices come from whatever product the public field
 * holds.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ProductDetail2Activity;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.bean.Property;
import elrarix.com.anna.bean.Style;
import elrarix.com.anna.widget.NoScrollGridView;

import java.util.List;

public class GoodsPropertyAdapter extends ArrayAdapter<Property> {

    private List<Property> properties;
    private int clickStatus = -1;
    private int resource;
    /**
     * Starts as an empty Product. setmoney reads its Propertyinfo list, so this field has to hold
     * the loaded product for any price to be found.
     */
    public Product product = new Product();
    private ProductDetail2Activity mContext;

    public GoodsPropertyAdapter(Context context, int resource, List<Property> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.properties = objects;
        // Throws ClassCastException if the adapter is built with any other context.
        mContext = (ProductDetail2Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Property property = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.propertyname = (TextView) view.findViewById(R.id.property_name);
            viewHolder.gridView = (NoScrollGridView) view.findViewById(R.id.property_scrollview);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.propertyname.setText(property.getPropertyname().trim());
        // A new value adapter and listener are built on every bind. The value whose id is chosen on
        // the Property is highlighted again, so a rebound row keeps its pick.
        final PropertyAdapter adapter = new PropertyAdapter(getContext(), R.layout.listitem_color,
                property.getPropertyval());
        // isSelected is checked first in the loop condition, so a property with no pick skips the
        // scan entirely.
        for (int i = 0; property.isSelected() && i < property.getPropertyval().size(); i++) {
            if (property.getPropertyval().get(i).getId() == property.getClickitemid()) {
                adapter.setSeclection(i);
            }
        }
        viewHolder.gridView.setAdapter(adapter);
        // The listener captures this bind's adapter and property, so a tap always updates the item
        // the row shows now.
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Style style = (Style) parent.getAdapter().getItem(position);
                // Highlights the tapped value and redraws only the inner grid. The pick is then
                // recorded on the Property so that later binds restore it.
                adapter.setSeclection(position);
                adapter.notifyDataSetChanged();

                property.setClickitemid(style.getId());
                property.setSelected(true);

                setmoney();
            }
        });

        return view;
    }

    class ViewHolder {
        TextView propertyname;
        NoScrollGridView gridView;
    }

    //设置默认被点击的item,-1是没有被点击
    public void setSeclection(int position) {
        clickStatus = position;
    }

    /**
     * Shows the price of the chosen combination once every property has a selection.
     */
    public void setmoney() {
        // Returns early on the first property without a pick, leaving the shown price unchanged.
        String code = "";
        for (int x = 0; x < properties.size(); x++) {
            if (properties.get(x).isSelected() != true) {
                return;
            }
        }

        for (int k = 0; k < properties.size(); k++) {
            // Ids are concatenated with no separator, for example picks 3 and 12 give the code
            // "312".
            code += properties.get(k).getClickitemid();
        }

        // Every matching entry writes the text, so with duplicate codes the last one wins. If
        // nothing matches, the shown price stays as it was.
        for (int i = 0; i < product.getPropertyinfo().size(); i++) {
            if (code.equals(product.getPropertyinfo().get(i).getCode())) {
                mContext.singlemoney.setText("￥" + product.getPropertyinfo().get(i).getPrice());
            }
        }
    }

    /**
     * Returns the adapter's own list, so the caller sees the current picks.
     */
    public List<Property> getdetaillist() {
        return properties;
    }

}
