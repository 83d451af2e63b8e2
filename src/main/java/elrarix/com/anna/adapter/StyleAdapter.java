/*
 * Lists style options as text rows, marking selected ones with a different title color and a
 * shaded background. resetData clears every flag on the list shared with the caller, and
 * getSelection finds the first selected position. Neither of them redraws the list.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.StyleInfo;

import java.util.List;

public class StyleAdapter extends ArrayAdapter<StyleInfo> {
	
	private int resource;
	
	private List<StyleInfo> styles;
	
	public StyleAdapter(Context context, int resource, List<StyleInfo> objects) {
		super(context, resource, objects);
		this.resource = resource;
		styles = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StyleInfo styleInfo = getItem(position);
		View view;
		ViewHolder viewHolder;
		if(convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.linear = (LinearLayout) view.findViewById(R.id.style_linear);
			viewHolder.option = (TextView) view.findViewById(R.id.style_name);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// Text color and background are both set in each branch, so a reused row drops the
		// previous option's highlight.
		viewHolder.option.setText(styleInfo.getTitle());
		if(styleInfo.isSelected()) {
			viewHolder.option.setTextColor(Color.parseColor("#ff0000"));
			viewHolder.linear.setBackgroundColor(0xffededed);
		} else {
			viewHolder.option.setTextColor(Color.parseColor("#000000"));
			viewHolder.linear.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return view;
	}
	
	/**
	 * Clears the selection flags only; the caller must call notifyDataSetChanged to see the
	 * change.
	 */
	public void resetData() {
		for(StyleInfo item: styles) {
			item.setSelected(false);
		}
	}
	
	class ViewHolder {
		TextView option;
		LinearLayout linear;
	}
	/**
	 * Returns the adapter position of the first selected style, or 0 when none is, so a 0 result
	 * cannot tell the first row apart from no selection. getPosition finds the item by equality in
	 * the adapter's list.
	 */
	public int getSelection() {
		int position = 0;
		for(StyleInfo item: styles) {
			if(item.isSelected()) {
				position = getPosition(item);
				break;
			}
		}
		return position;
	}
	
}
