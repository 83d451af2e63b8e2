/*
 * Builds each row of a project list from a Project bean. getView inflates the row layout once,
 * stores its child views in a ViewHolder kept as the view's tag, and then fills every row, new or
 * recycled, with a title, house type, whole-number area, joined address, formatted show date and
 * cover image. Covers go through the loader from ImageLoadWrap, using display options built once
 * in the constructor. A relative image path is rewritten on the bean itself, so the rewrite stays
 * in the list data.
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
import elrarix.com.anna.bean.Project;
import elrarix.com.anna.util.ImageLoadWrap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewProjectAdapter extends ArrayAdapter<Project> {
	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public NewProjectAdapter(Context context, int resource, List<Project> obs) {
		super(context, resource, obs);
		this.resource = resource;
		imageLoader = ImageLoadWrap.getImageLoader(context
				.getApplicationContext());
		// Disk-only caching, RGB_565 decoding (two bytes per pixel instead of four) and integer
		// subsampling keep decoded covers small. resetViewBeforeLoading blanks a recycled
		// ImageView before its new image arrives.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Project project = getItem(position);// 获取当前项的Project实例
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			/*
			 * 当不存在缓存项时，将布局资源load进view
			 */
			view = LayoutInflater.from(getContext()).inflate(resource, parent,
					false);
			viewHolder = new ViewHolder();
			/*
			 * 将viewHolder中存放了对应的布局资源文件实例
			 */
			viewHolder.mImageView = (ImageView) view
					.findViewById(R.id.iv_item_newproject);
			viewHolder.tv_tilte = (TextView) view
					.findViewById(R.id.tv_item_newproject_title);
			viewHolder.tv_info = (TextView) view
					.findViewById(R.id.tv_item_newproject_info);
			viewHolder.tv_squre = (TextView) view
					.findViewById(R.id.tv_item_newproject_squre);
			viewHolder.tv_location = (TextView) view
					.findViewById(R.id.tv_item_newproject_location);
			viewHolder.tv_distance = (TextView) view
					.findViewById(R.id.tv_item_newproject_distance);
			viewHolder.tv_showtime = (TextView) view
					.findViewById(R.id.tv_item_newproject_time);
			view.setTag(viewHolder); // 将viewHolder缓存起来
		} else {
			// 当存在缓冲项的时候
			view = convertView;
			viewHolder = (ViewHolder) view.getTag(); // 重新获取viewHolder
		}
		// 为ImageView和TextView设置要显示的内容
		viewHolder.tv_tilte.setText(project.getTitle());
		viewHolder.tv_info.setText(project.getHouseType());
		// 去掉面积的小数部分
		String houseArea = project.getHouseArea();
		// Only the text before the first dot is kept, with no rounding: "120.56" becomes "120㎡",
		// and "98", which has no dot, stays "98㎡".
		int dotIndex = houseArea.indexOf(".");
		String wholeArea = dotIndex >= 0 ? houseArea.substring(0, dotIndex) : houseArea;
		viewHolder.tv_squre.setText(wholeArea + "㎡");
		// The parts are joined with no separator, in the order province, city, county, detail
		// address.
		viewHolder.tv_location.setText(project.getProvince()
				+ project.getCity() + project.getCounty()
				+ project.getDetailaddress());
		String time = TimeStamp2Date(project.getShowtime(), "yyyy-MM-dd");
		viewHolder.tv_showtime.setText(time);
		if (project.getImage() != null&&!"".equals(project.getImage())) {
			if(!project.getImage().contains("http://")){
				project.setImage("http://images.example"+project.getImage());
			}
			imageLoader.displayImage(project.getImage(),
					viewHolder.mImageView, options);
		} else {
			// 无图时清空复用行的旧图
			imageLoader.displayImage(null, viewHolder.mImageView, options);
		}

		return view; // 返回具备了特定显示内容的view
	}

	/**
	 * Reads the string as whole seconds and multiplies by 1000 to get the milliseconds that Date
	 * expects; for example, "90" becomes 90000. The result is formatted in the default time zone
	 * by a new SimpleDateFormat on each call. A null or non-numeric string makes Long.parseLong
	 * throw NumberFormatException.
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
		ImageView mImageView;
		TextView tv_tilte;
		TextView tv_info;
		TextView tv_squre;
		TextView tv_location;
		TextView tv_distance;
		TextView tv_showtime;
	}
}
