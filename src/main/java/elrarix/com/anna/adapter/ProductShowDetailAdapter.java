package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Brand;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

/**
 * 品牌商品信息适配器
 * 
 */
public class ProductShowDetailAdapter extends BaseAdapter {
	private List<Brand> brands;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ProductShowDetailAdapter(Context context, List<Brand> brands) {
		this.brands = brands;
		this.mContext = context;
		imageLoader = ImageLoadWrap.getImageLoader(mContext.getApplicationContext());
		// Decoded images use RGB_565 and power-of-two subsampling, and a recycled cell is cleared
		// before its new image arrives, so it does not keep showing the previous brand's logo
		// while loading.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false)  // default
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Brand brand = brands.get(position);
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.griditem_product_show_detail, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.iv_griditem_product_show);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// A null or blank logo starts no load and clears the cell.
		if(brand.getLogo() != null && !brand.getLogo().trim().equals("")) {
			if(!brand.getLogo().contains("http://")) {
				brand.setLogo("http://img.example"+brand.getLogo());
			}
			imageLoader.displayImage(brand.getLogo(), holder.img,options);
		} else {
			imageLoader.displayImage(null, holder.img, options);
		}
		return view;
	}

	class ViewHolder {
		ImageView img;
	}
}
