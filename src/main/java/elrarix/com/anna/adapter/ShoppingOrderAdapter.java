/*
 * Binds order rows with picture, name, optional property, price and a quantity stepper over a list
 * shared with the caller. getView reuses rows through a ViewHolder tag, turns relative image paths
 * into absolute URLs stored on the item, and clamps the quantity into 1..1000. Its plus and minus
 * handlers edit the item and update both quantity labels. Each quantity change calls the
 * registered OnGoodsNumChange, so the owner can re-read getTotalPrice, which here sums every item
 * whether or not it is selected.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.ShoppingCartItem;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.ArrayList;
import java.util.List;

public class ShoppingOrderAdapter extends ArrayAdapter<ShoppingCartItem> {
	
	private OnGoodsNumChange onGoodsNumChange;
	
	private int resource;
	
	/**
	 * Kept alongside the superclass's reference so totals and selection can walk every item.
	 */
	private List<ShoppingCartItem> items;
	
	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	public ShoppingOrderAdapter(Context context, int resource,List<ShoppingCartItem> objects) {
		super(context, resource, objects);
		this.resource = resource;
		items = objects;
		imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
		// Disk cache only, RGB_565 at an integer sample size, and a reset before each load so
		// reused rows don't show stale pictures.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}
	
	
	
	@Override
	public View getView(int  position, final View convertView, ViewGroup parent) {
		final ShoppingCartItem item = getItem(position);
		View view;
		final ViewHolder  viewHolder;
		if(convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_pic = (ImageView) view.findViewById(R.id.item_goods_image);
			viewHolder.tv_number = (TextView) view.findViewById(R.id.item_goods_num);
			viewHolder.tv_goodsName = (TextView) view.findViewById(R.id.item_goods_name);
			viewHolder.tv_goodsPrice = (TextView) view.findViewById(R.id.item_goods_price);
			viewHolder.iv_minus = (ImageView) view.findViewById(R.id.item_shoppingcart_goods_minus_img);
			viewHolder.tv_goodsNum = (TextView) view.findViewById(R.id.item_shoppingcart_goods_num);
			viewHolder.iv_add = (ImageView) view.findViewById(R.id.item_shoppingcart_goods_add_img);
			viewHolder.relativeLayout_add = (RelativeLayout) view.findViewById(R.id.relative_sumadd);
			viewHolder.tv_property = (TextView) view.findViewById(R.id.item_goods_property);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// The stepper container is made visible on every bind, so a reused row shows it whatever
		// its earlier state.
		viewHolder.relativeLayout_add.setVisibility(View.VISIBLE);
		
		if(item.getImage() != null && !"".equals(item.getImage())) {
			// A path without a scheme is prefixed with the host and saved back, so the next bind
			// skips the prefix.
			if(!item.getImage().contains("http://") && !item.getImage().contains("https://")) {
				item.setImage("http://shop.example"+item.getImage());
			}
			imageLoader.displayImage(item.getImage(), viewHolder.iv_pic, options);
		} else {
			imageLoader.displayImage(null, viewHolder.iv_pic, options);
		}
		viewHolder.tv_goodsName.setText(item.getName());
		// Property text is set only when non-empty; otherwise the label is left as it is.
		if(item.getGoodsProperty() != null && !"".equals(item.getGoodsProperty())){
			viewHolder.tv_property.setText(item.getGoodsProperty());
		}
		viewHolder.tv_goodsPrice.setText(DoubleTrans.trans(item.getPrice())+"元");
		// Quantity is forced into 1..1000 before display: 0 becomes 1, 2000 becomes 1000.
		if(item.getGoodsNum() <= 0) {
			item.setGoodsNum(1);
		} else if(item.getGoodsNum() > 1000) {
			item.setGoodsNum(1000);
		}
		viewHolder.tv_goodsNum.setText(String.valueOf(item.getGoodsNum()));
		viewHolder.iv_minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = item.getGoodsNum();
				// At 1 nothing happens. Otherwise the value is snapped into range or lowered by
				// one, e.g. 3 becomes 2, and both tv_goodsNum and tv_number show the result.
				if(num != 1) {
					if(num < 1) {
						num = 1;
					} else if(num > 1000) {
						num = 1000;
					} else {
						num --;
					}
					item.setGoodsNum(num);
					viewHolder.tv_goodsNum.setText(String.valueOf(item.getGoodsNum()));
					viewHolder.tv_number.setText(String.valueOf(item.getGoodsNum()));
					if(onGoodsNumChange != null)
						onGoodsNumChange.onChange();
				}
			}
		});
		viewHolder.iv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = item.getGoodsNum();
				// At 1000 nothing happens. Otherwise the value is snapped into range or raised by
				// one, e.g. 7 becomes 8, and both labels are updated before the listener fires.
				if(num != 1000) {
					if(num > 1000) {
						num = 1000;
					} else if(num < 1) {
						num = 1;
					} else {
						num ++;
					}
					item.setGoodsNum(num);
					viewHolder.tv_goodsNum.setText(String.valueOf(item.getGoodsNum()));
					viewHolder.tv_number.setText(String.valueOf(item.getGoodsNum()));
					if(onGoodsNumChange != null)
						onGoodsNumChange.onChange();
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Every item counts here, selected or not: 10.0 x 2 plus 4.5 x 1 gives 24.5, and an empty list
	 * gives 0.
	 */
	public double getTotalPrice() {
		double price = 0;
		for(ShoppingCartItem item: items) {
				price += (item.getPrice()*item.getGoodsNum());
		}
		return price;
	}
	
	/**
	 * Marks every item selected, redraws only if a flag changed, and returns whether one did.
	 */
	public boolean setItemSelected() {
		boolean change = false;
		for(ShoppingCartItem item : items) {
			if(!item.isSelected()) {
				item.setSelected(true);
				change = true;
			}
		}
		if(change) {
			ShoppingOrderAdapter.this.notifyDataSetChanged();
		}
		return change;
	}
	
	/**
	 * Returns a new list of the selected items, in list order, holding the adapter's own objects.
	 */
	public ArrayList<ShoppingCartItem> getSelectItem() {
		ArrayList<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
		for(ShoppingCartItem item: items) {
			if(item.isSelected()) {
				list.add(item);
			}
		}
		return list;
	}
	
	class ViewHolder {
		
		ImageView iv_pic;
		TextView tv_goodsName;
		TextView tv_goodsPrice;
		ImageView iv_minus ;
		TextView tv_goodsNum;
		ImageView iv_add ;
		TextView tv_number;
		RelativeLayout relativeLayout_add;
		TextView tv_property;
	}
	
	public void setOnGoodsNumChange(OnGoodsNumChange onGoodsNumChange) {
		this.onGoodsNumChange = onGoodsNumChange;
	}
	
	/**
	 * Callback with no arguments; the listener reads the new state from the adapter or the items.
	 */
	public interface OnGoodsNumChange {
		public void onChange();
	}
	
}
