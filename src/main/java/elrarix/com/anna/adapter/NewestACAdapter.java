/*
 * Binds NewEvent items into rows that show a title, an image and an end-date label, reusing
 * recycled rows through a ViewHolder kept in the view's tag. The end time arrives as a string of
 * seconds and becomes month-and-day text: it is formatted as a full date, then split into its
 * fields.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.NewEvent;
import elrarix.com.anna.util.ImageLoadWrap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewestACAdapter extends ArrayAdapter<NewEvent> {
	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public NewestACAdapter(Context context, int resource, List<NewEvent> obs) {
		super(context, resource, obs);
		this.resource = resource;
		imageLoader = ImageLoadWrap.getImageLoader(context
				.getApplicationContext());
		// Memory caching is left at the builder default. Disk caching, RGB_565 decoding and
		// integer subsampling keep list images light.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
				.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewEvent ev = getItem(position);
		// 获取当前项的NewEvent实例
		ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			// 当不存在缓存项时，将布局资源load进view

			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			// 将viewHolder中存放了对应的布局资源文件实例
			viewHolder.img = (ImageView) view
					.findViewById(R.id.iv_listitem_newestac);
			viewHolder.title = (TextView) view
					.findViewById(R.id.tv_listitem_title);
			viewHolder.endtime = (TextView) view
					.findViewById(R.id.tv_endtime_newactivity);
			view.setTag(viewHolder); // 将viewHolder缓存起来
		} else {
			// 当存在缓冲项的时候
			view = convertView;
			viewHolder = (ViewHolder) view.getTag(); // 重新获取viewHolder
		}
		// 为ImageView和TextView设置要显示的内容

		viewHolder.title.setText(ev.getTitle());
		if (ev.getImage() != null&&!"".equals(ev.getImage())) {
			if(!ev.getImage().contains("http://")){
				ev.setImage("http://images.example"+ev.getImage());
			}
			imageLoader.displayImage(ev.getImage(),
					viewHolder.img, options);
		}

		String endtime = TimeStamp2Date(ev.getEndtime(), "yyyy-MM-dd");
		// The "yyyy-MM-dd" output splits on "-" into year, month and day, so index 1 is the
		// zero-padded month and index 2 the day. The label reads like "MM月dd日结束".
		String[] dateParts = endtime.split("-");
		viewHolder.endtime.setText(dateParts[1] + "月" + dateParts[2] + "日结束");
		return view; // 返回具备了特定显示内容的view
	}

	/**
	 * Multiplies the seconds string by 1000 into a Date and formats it with a new SimpleDateFormat
	 * in the default time zone. A null or non-numeric input throws NumberFormatException.
	 */
	public String TimeStamp2Date(String timestampString, String formats) {
		Long timestamp = Long.parseLong(timestampString) * 1000L;
		return new SimpleDateFormat(formats)
				.format(new Date(timestamp));
	}

	/**
	 * 为了节省findViewById而建的内部类
	 * 
	 */
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView endtime;

	}
}
