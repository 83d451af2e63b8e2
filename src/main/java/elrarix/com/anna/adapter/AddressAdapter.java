/*
 * Fills one list row per shipping address with the consignee, phone number and address. Rows come
 * from the layout id given to the constructor. A ViewHolder stored in each row's tag caches the
 * three text views, so a recycled row skips the findViewById lookups.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Address;

import java.util.List;

/**
 * 收货地址列表适配器：收货人、手机号、地址
 */
public class AddressAdapter extends ArrayAdapter<Address> {

    /**
     * This row layout id must contain the three item_address text views read in getView.
     */
    private int resource;

    public AddressAdapter(Context context, int resource, List<Address> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Address address = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A null convertView means no row is free for reuse, so a new one is inflated with
        // attachToRoot false and the ListView adds it itself. Otherwise the holder saved in its
        // tag is reused.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.consignee = (TextView) view.findViewById(R.id.item_address_consignee);
            viewHolder.mobile = (TextView) view.findViewById(R.id.item_address_mobile);
            viewHolder.address = (TextView) view.findViewById(R.id.item_address_address);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // All three fields are set on every call, so a reused row never keeps the previous
        // address's text.
        viewHolder.consignee.setText(address.getConsignee());
        viewHolder.mobile.setText(address.getMobile());
        viewHolder.address.setText(address.getAddress());
        return view;
    }

    class ViewHolder {
        TextView consignee;
        TextView mobile;
        TextView address;
    }
}
