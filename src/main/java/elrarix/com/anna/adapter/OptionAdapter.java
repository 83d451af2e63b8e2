/*
 * Shows goods categories as an image plus a name. The row layout is inflated only for new rows;
 * recycled rows reuse the ViewHolder held in the tag. Category images are loaded by URL through
 * the shared image loader, and a relative path is prefixed in place on the GoodsType before
 * loading.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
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
import elrarix.com.anna.bean.GoodsType;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

public class OptionAdapter extends ArrayAdapter<GoodsType> {
	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public OptionAdapter(Context context, int resource, List<GoodsType> obs) {
		super(context, resource, obs);
		this.resource = resource;
		imageLoader = ImageLoadWrap.getImageLoader(context
				.getApplicationContext());
		// Images are kept in memory as well as on disk. EXACTLY_STRETCHED scales the bitmap to the
		// target view size and may enlarge it. No bitmap config is set here, so the library
		// default applies.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(false)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GoodsType gk = getItem(position);
		// 获取当前项的GoodsType实例
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			// 当不存在缓存项时，将布局资源load进view
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) view
					.findViewById(R.id.goods_type_img);
			viewHolder.name = (TextView) view
					.findViewById(R.id.goods_type_name);
			view.setTag(viewHolder); // 将viewHolder存储在View中
		} else {
			// 当存在缓冲项的时候
			view = convertView;
			viewHolder = (ViewHolder) view.getTag(); // 重新获取ViewHolder
		}
		// 为ImageView和TextView设置要显示的内容
		if (gk.getImage() != null && !"".equals(gk.getImage())) {
			if (!gk.getImage().contains("http://")) {
				gk.setImage("http://images.example" + gk.getImage());
			}
			imageLoader.displayImage(gk.getImage(), viewHolder.image, options);
		}
		// The name is set on every bind, so a recycled row always shows the current category's
		// name.
		viewHolder.name.setText(gk.getName());
		return view; // 返回具备了特定显示内容的view
	}

	/**
	 * 为了节省findViewById而建的内部类
	 * 
	 */
	class ViewHolder {
		ImageView image;
		TextView name;
	}
}
