/*
 * Binds ServiceProvider items to list rows showing a title, an introduction, a distance and an
 * image. The distance is shown in metres up to 1000 and in kilometres above that. Image paths are
 * completed into URLs on the provider object before a shared ImageLoader fetches them into
 * recycled rows.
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
import elrarix.com.anna.bean.ServiceProvider;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

/**
 * 查询服务商列表适配器
 * 
 */
public class QueryServiceAdapter extends ArrayAdapter<ServiceProvider> {
	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public QueryServiceAdapter(Context context, int textViewResourceId,	List<ServiceProvider> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
		// Images are kept only on disk, not in memory, and are decoded as RGB_565 with
		// power-of-two subsampling; the view is cleared before each load.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false)  // default
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceProvider serviceProvider = getItem(position);
		View view;
		ViewHolder holder;
		if(convertView==null){
			// Passing the parent with false lets the row's layout parameters apply without
			// attaching the row to the parent here.
			view = LayoutInflater.from(getContext()).inflate(resource, parent,false);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_listitem_query_service);
			holder.tv_title = (TextView) view.findViewById(R.id.tvtitle_listitem_query_service);
			holder.tv_info = (TextView) view.findViewById(R.id.tvinfo_listitem_query_service);
			holder.tv_area = (TextView) view.findViewById(R.id.tvarea_listitem_query_service);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		holder.tv_title.setText(serviceProvider.getTitle());
		holder.tv_info.setText(serviceProvider.getIntroduction());
		double distance = serviceProvider.getDistance();
		String unit = "";
		String dis = "";
		// The limit is strict: 1000 shows as "1000" with the metre unit, while 2500 goes through
		// DoubleTrans.trans(2.5) with the kilometre unit. Below the limit the cast drops the
		// fraction, so 850.7 shows as "850".
		if(distance>1000){
			unit = "公里";
			dis = DoubleTrans.trans(distance/1000);
		}else{
			unit = "米";
			dis = String.valueOf((int)distance);
		}
		holder.tv_area.setText(dis+unit);
		// A null or empty image starts no load; it clears the view and any load still under way
		// for the row's previous provider.
		if(serviceProvider.getImage()!=null&&!"".equals(serviceProvider.getImage())){
			if(!serviceProvider.getImage().contains("http://")) {
				serviceProvider.setImage("http://img.example"+serviceProvider.getImage());
			}
			imageLoader.displayImage(serviceProvider.getImage(), holder.iv_image, options);
		} else {
			imageLoader.displayImage(null, holder.iv_image, options);
		}
		return view;
	}

	class ViewHolder{
		ImageView iv_image;
		TextView tv_title;
		TextView tv_info;
		TextView tv_area;
	}
}
