/*
 * Binds rows of a picture and a name for AllContent entries, reusing recycled rows through a
 * ViewHolder tag. A relative image path is turned into an absolute URL and written back to the
 * entry before the image loader fetches it. An entry without an image clears the reused picture
 * instead.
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
import elrarix.com.anna.bean.AllContent;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

public class SolveAdapter extends ArrayAdapter<AllContent> {

	private int resource;

	private List<AllContent> shops;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context mContext;
	
	public SolveAdapter(Context context, int resource,
			List<AllContent> objects) {
		super(context, resource, objects);
		this.resource = resource;
		shops = objects;
		mContext = context;
		imageLoader = ImageLoadWrap.getImageLoader(context
				.getApplicationContext());
		// Disk caching, RGB_565 decoding at an integer sample size and a reset before each load;
		// memory caching is left at the library default.
		options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(false)
		.resetViewBeforeLoading(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AllContent content = getItem(position);

		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with the parent for layout params but not attached, since the list adds the
			// row itself.
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.headpic = (ImageView) view.findViewById(R.id.p720img);
			viewHolder.name = (TextView) view.findViewById(R.id.p720title);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
			if (content.getImage() != null && !"".equals(content.getImage())) {
				if(!content.getImage().contains("http://")){
					content.setImage("http://shop.example"+content.getImage());
				}
				imageLoader.displayImage(content.getImage(), viewHolder.headpic, options);
			} else {
				// No image: clears the picture a recycled row still shows.
				imageLoader.displayImage(null, viewHolder.headpic, options);
			}
			// The name is set on every bind, so a reused row always shows its current entry.
			viewHolder.name.setText(content.getName());
			return view;

	}

	/**
	 * Holds the row's two views, so reused rows skip findViewById.
	 */
	class ViewHolder {

		ImageView headpic;
		TextView name;

	}

}
