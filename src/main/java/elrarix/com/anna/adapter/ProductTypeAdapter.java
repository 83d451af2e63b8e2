/*
 * Lists ProductType names in single-text rows, colouring a row red when its item is flagged
 * selected and in the normal font colour otherwise. The selected flags live on the shared
 * ProductType objects, so resetData clears them for every item, and the colours change only when
 * rows are bound again.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.ProductType;

import java.util.List;

/**
 * 家居类别适配器
 * 
 */
public class ProductTypeAdapter extends ArrayAdapter<ProductType> {

	private int resource;
	private List<ProductType> productTypes;

	public ProductTypeAdapter(Context context, int textViewResourceId, List<ProductType> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		this.productTypes = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductType productType = getItem(position);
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
		viewHolder.text.setText(productType.getName());
		// Both branches set a colour because a recycled row may still carry red from an earlier
		// selected item.
		if(productType.isSelected()) {
			viewHolder.text.setTextColor(getContext().getResources().getColor(R.color.red));
		}else {
			viewHolder.text.setTextColor(getContext().getResources().getColor(R.color.font_color));
		}
		return view;
	}
	
	class ViewHolder {
		TextView text;
	}

	/**
	 * Calls no notifyDataSetChanged, so callers must refresh the list for the cleared state to
	 * show.
	 */
	public void resetData() {
		for(ProductType p: productTypes) {
			p.setSelected(false);
		}
		
	}
	
	
}
