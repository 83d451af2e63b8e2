/*
 * Lists SubGoods names as single-text rows and offers helpers over the items' selected flags. The
 * rows show no selection state, and nothing in this class sets a flag to true, so resetData and
 * getSelection act on flags set on the shared SubGoods objects from outside this adapter.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.SubGoods;

import java.util.List;

/**
 * 选择颜色、规格适配器
 * 
 */
public class SelectColorAdapter extends ArrayAdapter<SubGoods> {

	private int resource;
	private List<SubGoods> products;
	private Context mContext;

	public SelectColorAdapter(Context context, int textViewResourceId, List<SubGoods> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		products = objects;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SubGoods goods = getItem(position);
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.button = (TextView) view.findViewById(R.id.sub_goods);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.button.setText(goods.getName());
		return view;
	}


	class ViewHolder {
		TextView button;
	}

	public void resetData() {
		for(SubGoods g: products) {
			g.setSelected(false);
		}
		
	}

	public int getSelection() {
		for(SubGoods g: products) {
			if(g.isSelected()) {
				return getPosition(g);
			}
		}
		// Returns the first flagged item's position, or 0 when none is flagged, which is the same
		// answer as a flagged first item.
		return 0;
	}

}
