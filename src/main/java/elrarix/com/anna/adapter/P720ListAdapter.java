/*
 * Shows panorama entries as rows with a thumbnail and a title, reusing recycled rows through a
 * tag-held ViewHolder. Thumbnails load through the shared loader with disk caching and subsampled
 * RGB_565 decoding. An empty path loads null, so a reused row does not keep the previous entry's
 * picture.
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
import elrarix.com.anna.bean.Panorama;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

/***
 * 720全景列表适配器
 * 
 */
public class P720ListAdapter extends ArrayAdapter<Panorama> {
	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public P720ListAdapter(Context context, int resource, List<Panorama> obs) {
		super(context, resource, obs);
		this.resource = resource;
		imageLoader = ImageLoadWrap.getImageLoader(context
				.getApplicationContext());

		// Memory caching stays at the builder default. resetViewBeforeLoading blanks the reused
		// ImageView before a new image arrives.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Panorama pa = getItem(position);// 获取当前项的Panorama实例
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			// 当不存在缓存项时，将布局资源load进view
			view = LayoutInflater.from(getContext()).inflate(resource, parent,
					false);
			viewHolder = new ViewHolder();
			// 将viewHolder中存放了对应的布局资源文件实例
			viewHolder.headpic = (ImageView) view.findViewById(R.id.p720img);
			viewHolder.name = (TextView) view.findViewById(R.id.p720title);
			view.setTag(viewHolder); // 将viewHolder缓存起来
		} else {
			// 当存在缓冲项的时候
			view = convertView;
			viewHolder = (ViewHolder) view.getTag(); // 重新获取viewHolder
		}
		// 为ImageView和TextView设置要显示的内容
		if (pa.getImage() != null&&!"".equals(pa.getImage())) {
			if(!pa.getImage().contains("http://") && !pa.getImage().contains("https://")){
				pa.setImage("http://images.example"+pa.getImage());
			}
			imageLoader.displayImage(pa.getImage(),
					viewHolder.headpic, options);
		} else {
			// 无图时清空复用行的旧图
			imageLoader.displayImage(null, viewHolder.headpic, options);
		}
		// The title is set on every bind, so recycled rows always show the current entry's title.
		viewHolder.name.setText(pa.getTitle());
		return view; // 返回具备了特定显示内容的view
	}

	/**
	 * 为了节省findViewById而建的内部类
	 * 
	 */
	class ViewHolder {
		ImageView headpic;
		TextView name;
	}
}
