/*
 * Shows each sub-goods entry as a text button whose text color and background drawable follow its
 * selected flag. resetData and getSelection work directly on the list shared with the caller.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.SubGoods;

import java.util.List;

/**
 * Sub-goods rows, each drawn as its item's selected flag says.
 */
public class SubGoodsAdapter extends ArrayAdapter<SubGoods> {
	
	private int resource;
	
	/**
	 * The same list the superclass holds, walked by resetData and getSelection.
	 */
	private List<SubGoods> products;
	private Context mContext;
	
	public SubGoodsAdapter(Context context, int resource, List<SubGoods> objects) {
		super(context, resource, objects);
		this.resource = resource;
		products = objects;
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubGoods goods = getItem(position);
		View view;
		ViewHolder viewHolder;
		if(convertView == null) {
			// Inflated with no parent, so it is not attached and the list adds it itself.
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.button = (TextView) view.findViewById(R.id.sub_goods);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.button.setText(goods.getName());
		// drawn as the entry's own selected flag says
		viewHolder.button.setTextColor(goods.isSelected() ? Color.WHITE : Color.BLACK);
		// Color and background are both set on every bind, so a reused row never keeps the last
		// entry's look.
		viewHolder.button.setBackgroundResource(goods.isSelected() ? R.drawable.subgoods_selected_text : R.drawable.subgoods_selector_text);
		return view;
	}
	
	/**
	 * Clears the flags.
	 */
	public void resetData() {
		// No redraw happens here; rows keep their look until notifyDataSetChanged or a rebind.
		for(SubGoods item: products) {
			item.setSelected(false);
		}
	}
	/**
	 * Returns the first selected item's position, or 0 when none is selected.
	 */
	public int getSelection() {
		int position = 0;
		for(SubGoods item: products) {
			if(item.isSelected()) {
				// getPosition searches the adapter's list by equality. Since 0 also means none, a
				// 0 result does not show whether the first entry is selected.
				position = getPosition(item);
				break;
			}
		}
		return position;
	}
	/**
	 * Caches the row's one text view, so reused rows skip findViewById.
	 */
	class ViewHolder {
		TextView button;
	}
	
}
