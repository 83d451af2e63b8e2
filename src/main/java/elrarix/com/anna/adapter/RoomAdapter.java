/*
 * Lets the user set a count per room type: each Housedetail row shows its name beside minus and
 * add buttons and the current number. Counts live in roomNumList, built in the constructor with
 * one zero-count RoomNum per item in the same order. The button handlers replace that entry
 * whenever a count changes, and roomList gathers room names as rows are bound.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Housedetail;
import elrarix.com.anna.bean.RoomNum;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间数量 适配器
 * 
 */
public class RoomAdapter extends ArrayAdapter<Housedetail> {

	private int resource;
	/**
	 * roomNumList is sized from this list once, so items added after construction have no count
	 * entry at their position.
	 */
	public List<Housedetail> housedetailList;
	public List<String> roomList = new ArrayList<String>();
	public List<RoomNum> roomNumList = new ArrayList<RoomNum>();

	public RoomAdapter(Context context, int textViewResourceId,
			List<Housedetail> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		housedetailList = objects;
		for (int i = 0; i < housedetailList.size(); i++) {
			RoomNum mRoomNum = new RoomNum();
			mRoomNum.setRoomname(housedetailList.get(i).getHousename());
			mRoomNum.setNum(0);
			roomNumList.add(mRoomNum);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Housedetail housedetail = getItem(position);
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.roomname = (TextView) view.findViewById(R.id.room_name);
			viewHolder.minus = (ImageView) view.findViewById(R.id.minus);
			viewHolder.add = (ImageView) view.findViewById(R.id.add);
			viewHolder.roomnum = (TextView) view.findViewById(R.id.room_num);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.roomname.setText(housedetail.getHousename());
		// The displayed count is the one kept for this position. The handlers read the current
		// count from this text, so it must always hold a parsable integer.
		viewHolder.roomnum.setText(String.valueOf(roomNumList.get(position).getNum()));
		final ViewHolder holder = viewHolder;
		// Handlers are set again on every bind and capture this row's position and item, so a
		// recycled view's buttons act on the row it now shows.
		viewHolder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(holder.roomnum.getText().toString()
						.trim());
				num++;
				holder.roomnum.setText(String.valueOf(num));
				// A fresh RoomNum replaces the entry rather than changing the old one; e.g. text
				// "2" becomes 3 both on screen and in roomNumList.
				RoomNum mRoomNum = new RoomNum();
				mRoomNum.setRoomname(housedetail.getHousename());
				mRoomNum.setNum(num);
				roomNumList.set(position, mRoomNum);
			}
		});
		viewHolder.minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(holder.roomnum.getText().toString()
						.trim());
				// The count does not go below zero: a press at 0 changes nothing, and a press at 1
				// stores and shows 0.
				if (num > 0) {
					num--;
					RoomNum mRoomNum = new RoomNum();
					mRoomNum.setRoomname(housedetail.getHousename());
					mRoomNum.setNum(num);
					roomNumList.set(position, mRoomNum);
					holder.roomnum.setText(String.valueOf(num));
				}
			}
		});
		// Runs on every bind, so a row drawn again after scrolling adds its name once more.
		roomList.add(housedetail.getHousename());
		return view;
	}

	class ViewHolder {
		TextView roomname;
		ImageView minus;
		ImageView add;
		TextView roomnum;
	}

}
