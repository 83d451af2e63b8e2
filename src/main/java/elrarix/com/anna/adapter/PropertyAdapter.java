/*
 * Shows Style titles as selectable chips, where the one position held in clickStatus is drawn with
 * red text and a highlighted background. Binding a row also writes that position's state into the
 * Style's selected flag, which getSelection later reads back. After setSeclection, the rows must
 * be redrawn before the flags match the new position.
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
import elrarix.com.anna.bean.Style;

import java.util.List;

/**
 * 规格参数属性适配器
 * 
 */
public class PropertyAdapter extends ArrayAdapter<Style> {

	private int resource;
	private List<Style> styles;
	private Context mContext;
	/**
	 * -1 matches no position, so until setSeclection is called every row is drawn unselected.
	 */
	private int clickStatus = -1;

	public PropertyAdapter(Context context, int textViewResourceId, List<Style> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		styles = objects;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Style style = getItem(position);
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.button = (TextView) view.findViewById(R.id.color_name);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.button.setText(style.getTitle());
		if(clickStatus==position){
			style.setSelected(true);
			view.setBackgroundResource(R.drawable.commit_text7_style);
			viewHolder.button.setTextColor(Color.RED);
		} else{
			style.setSelected(false);
			view.setBackgroundResource(R.drawable.commit_text6_style);
			viewHolder.button.setTextColor(Color.BLACK);
		}
		return view;
	}


	class ViewHolder {
		TextView button;
	}

	public void resetData() {
		for(Style g: styles) {
			g.setSelected(false);
		}
		
	}

	public int getSelection() {
		for(Style g: styles) {
			if(g.isSelected()) {
				return getPosition(g);
			}
		}
		// With no flagged item the result is 0, the same answer as when the first item is
		// selected.
		return 0;
	}

	public void setSeclection(int position) {
		this.clickStatus = position;
	}

}
