package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.CommendBrand;
import elrarix.com.anna.util.DensityUtils;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

/**
 * 品牌推荐适配器
 */
public class BrandLeagueAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommendBrand> mlist;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Width in pixels shared by the five cells of a row, supplied by the caller.
	 */
	private int width;


	public BrandLeagueAdapter(Context context, List<CommendBrand> list, int width) {
		this.mContext = context;
		this.mlist = list;
		this.width = width;
		imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes whenever items shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommendBrand brand = mlist.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,R.layout.griditem_homepage, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_griditem_homepage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(brand.getImage() != null && !"".equals(brand.getImage())){
			// Because the bean itself is updated, later binds of the same item skip this
			// prefixing.
			if(!brand.getImage().contains("http://")){
				brand.setImage("http://img.example" + brand.getImage());
			}
			imageLoader.displayImage(brand.getImage(), holder.img, options);
		}
		// Five cells share the width with four gaps of dpTopx(1) each. For width 1080 and
		// dpTopx(1) = 3, (1080 - 12) / 5 = 213 after integer division.
		int itemWidth = (width -  4 * DensityUtils.dpTopx(1,mContext))/5;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, itemWidth);
		// Set on every bind so a recycled cell takes the current size.
		convertView.setLayoutParams(param);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
	}

}
