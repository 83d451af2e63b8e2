/*
 * Shows one row per room (Housedetail), with its name above a non-scrolling nested list of that
 * room's furniture driven by a FurnitureAdapter. Each nested adapter receives the row position and
 * the whole room list. getdetaillist reads the list back from the nested adapter built most
 * recently.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Housedetail;
import elrarix.com.anna.widget.NoScrollListView;

import java.util.List;

public class ChooseFurnitureAdapter extends ArrayAdapter<Housedetail> {

	private int resource;
	public List<Housedetail> housedetailList;
	FurnitureAdapter adapter;

	public ChooseFurnitureAdapter(Context context, int resourceId,
			List<Housedetail> objects) {
		super(context, resourceId, objects);
		resource = resourceId;
		housedetailList=objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Housedetail housedetail = getItem(position);
		// A fresh row and a fresh nested adapter are built on every call, and convertView is not
		// reused.
		View view = LayoutInflater.from(getContext()).inflate(resource, parent,
				false);
		ViewHolder holder = new ViewHolder();
		holder.roomname = (TextView) view.findViewById(R.id.room_name);
		holder.funrniture = (NoScrollListView) view.findViewById(R.id.room_furniture_list);
		view.setTag(holder);
		holder.roomname.setText(housedetail.getHousename());
		// Overwrites the field on each bind, so it refers to the adapter of whichever row was
		// bound last.
		adapter=new FurnitureAdapter(getContext(), R.layout.listitem_select_furniture, housedetail.getHouseval(),position,housedetailList);
		holder.funrniture.setAdapter(adapter);
		return view;
	}
	public List<Housedetail> getdetaillist(){
		// Reads housedetailList from the FurnitureAdapter created by the most recent getView call.
		return adapter.housedetailList;// 对外提供适配器的现状列表
	}

	class ViewHolder {
		TextView roomname;
		NoScrollListView funrniture;
	}

}
