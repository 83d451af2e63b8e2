/*
 * Shows goods-type names as single text rows, tinted when a type is selected.
 * clearGoodsTypeSelectedItem resets every flag on the list shared with the caller.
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
import elrarix.com.anna.bean.GoodsType;

import java.util.List;

public class SimpleGoodsTypeAdapter extends ArrayAdapter<GoodsType> {
	
	private int resource;
	
	private List<GoodsType> goodsTypes;
	
	public SimpleGoodsTypeAdapter(Context context, int resource, List<GoodsType> objects) {
		super(context, resource, objects);
		this.resource = resource;
		goodsTypes = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GoodsType goodsType = getItem(position);
		View view;
		ViewHolder viewHolder;
		if(convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.simple_text);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// Text and color are both set on every bind, so a reused row never keeps the previous
		// type's highlight.
		viewHolder.text.setText(goodsType.getName());
		if(goodsType.isSelected()) {
			// Selected types get this fixed, fully opaque ARGB color; all others are black.
			viewHolder.text.setTextColor(0xffe9201f);
		} else {
			viewHolder.text.setTextColor(Color.BLACK);
		}
		return view;
	}
	
	
	/**
	 * Only clears the flags, with no notifyDataSetChanged, so rows on screen keep their color
	 * until the caller refreshes the list.
	 */
	public void clearGoodsTypeSelectedItem() {
		for(GoodsType item: goodsTypes) {
			item.setSelected(false);
		}
	}
	
	class ViewHolder {
		TextView text;
	}
	
}
