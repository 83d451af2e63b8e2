/*
 * Lists filter options as plain text rows. A row is colored red when its Option is selected and in
 * the normal font color otherwise. The adapter keeps the same list object it hands to
 * ArrayAdapter, so resetOptions clears the flags on the very items being shown.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Option;

import java.util.List;

/**
 * 筛选条件适配器
 * 
 */
public class OptionAdapter2 extends ArrayAdapter<Option> {
	private int resource;
	private List<Option> options;

	public OptionAdapter2(Context context, int resource, List<Option> obs) {
		super(context, resource, obs);
		this.resource = resource;
		this.options = obs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Option op = getItem(position);// 获取当前项的Option实例
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			// 当不存在缓存项时，将布局资源load进view

			view = LayoutInflater.from(getContext()).inflate(resource, parent,
					false);
			viewHolder = new ViewHolder();
			// 将viewHolder中存放了对应的布局资源文件实例
			viewHolder.item = (TextView) view.findViewById(R.id.simple_text);
			view.setTag(viewHolder); // 将viewHolder缓存起来
		} else {
			// 当存在缓冲项的时候
			view = convertView;
			viewHolder = (ViewHolder) view.getTag(); // 重新获取viewHolder
		}
		// 为TextView设置要显示的内容
		viewHolder.item.setText(op.getName());
		// The color is set in both branches, so a recycled row never keeps the highlight of the
		// item it showed before.
		if (op.isSelected()) {
			viewHolder.item.setTextColor(getContext().getResources().getColor(
					R.color.red));
		} else {
			viewHolder.item.setTextColor(getContext().getResources().getColor(
					R.color.font_color));
		}
		return view; // 返回具备了特定显示内容的view
	}

	/**
	 * 重置选项
	 */
	public void resetOptions() {
		for (Option option : options) {
			option.setSelected(false);
		}
	}

	/**
	 * 为了节省findViewById而建的内部类
	 * 
	 */
	class ViewHolder {
		TextView item;
	}
}
