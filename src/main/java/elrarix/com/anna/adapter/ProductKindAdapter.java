/*
 * Lists product kinds as text rows, colored red when selected and in the normal font color
 * otherwise. Recycled rows are rebound through a ViewHolder kept in the tag. resetData clears the
 * selected flag on every item of the same list the adapter displays.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.ProductKind;

import java.util.List;

/**
 * 产品筛选列表适配器
 * 
 * 
 */
public class ProductKindAdapter extends ArrayAdapter<ProductKind> {
	/**
	 * The same list object passed to the ArrayAdapter constructor, so resetData acts on the
	 * displayed items.
	 */
	private List<ProductKind> productKinds;

	private int resource;

	public ProductKindAdapter(Context context, int resource,
			List<ProductKind> obs) {
		super(context, resource, obs);
		this.resource = resource;
		this.productKinds = obs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductKind pk = getItem(position);
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.simple_text);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.text.setText(pk.getName());
		// The color is set in both branches, so a reused row never keeps another item's highlight.
		if (pk.isSelected()) {
			viewHolder.text.setTextColor(getContext().getResources().getColor(
					R.color.red));
		} else {
			viewHolder.text.setTextColor(getContext().getResources().getColor(
					R.color.font_color));
		}
		return view;
	}

	/**
	 * Changes only the flags; rows already on screen keep their colors until the caller calls
	 * notifyDataSetChanged.
	 */
	public void resetData() {
		for (ProductKind productKind : productKinds) {
			productKind.setSelected(false);
		}
	}

	/**
	 * 为了节省findViewById而建的内部类
	 * 
	 */
	class ViewHolder {
		TextView text;
	}
}
