/*
 * Binds shopping-cart rows, each with a select toggle, picture, name, price, property and a
 * quantity stepper, over a list the adapter shares with its caller. getView reuses recycled rows
 * through a ViewHolder tag. It writes a relative image path back to the item as an absolute URL,
 * clamps the quantity into 1..1000 and attaches click handlers that change the item in place.
 * Every quantity or selection change calls the registered OnGoodsNumChange, so the owner can
 * recompute getTotalPrice, which counts selected items only. getSelectItem and setItemSelected
 * read and change the same item objects.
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
import elrarix.com.anna.bean.ShoppingCartItem;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartItemAdapter extends ArrayAdapter<ShoppingCartItem> {
	
	/**
	 * Optional listener; each change path checks it for null, so leaving it unset just skips the
	 * callbacks.
	 */
	private OnGoodsNumChange onGoodsNumChange;
	
	private int resource;
	
	/**
	 * Same list passed to the superclass, kept so totals and selection can walk every item, not
	 * just the rows on screen.
	 */
	private List<ShoppingCartItem> items;
	
	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	public ShoppingCartItemAdapter(Context context, int resource, List<ShoppingCartItem> objects) {
		super(context, resource, objects);
		this.resource = resource;
		items = objects;
		imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
		// Images are cached on disk only and decoded as RGB_565 at an integer sample size. The
		// view is cleared before each load, so a recycled row does not keep the previous picture
		// while loading.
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
		// A new row is inflated with the parent for layout params but not attached. Its looked-up
		// views are stored as the tag, so recycled rows skip findViewById.
		if(convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_selectable = (ImageView) view.findViewById(R.id.item_shoppingcart_selectable_img);
			viewHolder.iv_pic = (ImageView) view.findViewById(R.id.item_shoppingcart_image);
			viewHolder.tv_goodsName = (TextView) view.findViewById(R.id.item_shoppingcart_goods_name);
			viewHolder.tv_goodsPrice = (TextView) view.findViewById(R.id.item_shoppingcart_goods_price);
			viewHolder.iv_minus = (ImageView) view.findViewById(R.id.item_shoppingcart_goods_minus_img);
			viewHolder.tv_goodsNum = (TextView) view.findViewById(R.id.item_shoppingcart_goods_num);
			viewHolder.iv_add = (ImageView) view.findViewById(R.id.item_shoppingcart_goods_add_img);
			viewHolder.tv_goodsproperty = (TextView) view.findViewById(R.id.item_shoppingcart_goods_property);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		if(item.isSelected()) {
			viewHolder.iv_selectable.setImageResource(R.mipmap.selected);
		} else {
			viewHolder.iv_selectable.setImageResource(R.mipmap.unselected);
		}
		if(item.getImage() != null && !"".equals(item.getImage())) {
			if(!item.getImage().contains("http://") && !item.getImage().contains("https://")) {
				item.setImage("http://shop.example"+item.getImage());
			}
			imageLoader.displayImage(item.getImage(), viewHolder.iv_pic, options);
		} else {
			// Loading null clears the reused view rather than leaving an earlier item's picture.
			imageLoader.displayImage(null, viewHolder.iv_pic, options);
		}
		viewHolder.tv_goodsName.setText(item.getName());
		viewHolder.tv_goodsPrice.setText(DoubleTrans.trans(item.getPrice())+"元");
		viewHolder.tv_goodsproperty.setText(item.getGoodsProperty());
		// Stored quantity is forced into 1..1000 before display: 0 or -3 become 1, 1500 becomes
		// 1000.
		if(item.getGoodsNum() <= 0) {
			item.setGoodsNum(1);
		} else if(item.getGoodsNum() > 1000) {
			item.setGoodsNum(1000);
		}
		
		// When a property code is set, the title of the matching propertyinfo entry replaces the
		// shown property and is saved on the item. If several entries match, the last one wins;
		// with no match, the text from getGoodsProperty stays.
		String code = item.getPropertycode();
		if(code != null && !code.equals("")){
			 for (int i = 0; i < item.getPropertyinfo().size(); i++) {
		           
				 if(code.equals(item.getPropertyinfo().get(i).getCode())){
					 viewHolder.tv_goodsproperty.setText(item.getPropertyinfo().get(i).getTitle());
					 item.setGoodsProperty(item.getPropertyinfo().get(i).getTitle());
				 }
		        }
		}
		
		viewHolder.tv_goodsNum.setText(String.valueOf(item.getGoodsNum()));
		// Handlers are set again on every bind and capture this position's item, so a recycled row
		// acts on the item it currently shows.
		viewHolder.iv_minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = item.getGoodsNum();
				// At 1 the click does nothing and fires no callback. Otherwise an out-of-range
				// value is snapped into 1..1000 and an in-range one loses one, e.g. 5 becomes 4.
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
					if(onGoodsNumChange != null)
						onGoodsNumChange.onChange();
				}
			}
		});
		viewHolder.iv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = item.getGoodsNum();
				// At 1000 nothing happens. Otherwise out-of-range values are snapped into range
				// and in-range ones go up by one, e.g. 999 becomes 1000.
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
					if(onGoodsNumChange != null)
						onGoodsNumChange.onChange();
				}
			}
		});
		// Flips the item's flag and icon, then notifies so the owner can refresh totals that
		// depend on selection.
		viewHolder.iv_selectable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.isSelected()) {
					item.setSelected(false);
					viewHolder.iv_selectable.setImageResource(R.mipmap.unselected);
				} else {
					item.setSelected(true);
					viewHolder.iv_selectable.setImageResource(R.mipmap.selected);
				}
				if(onGoodsNumChange != null)
					onGoodsNumChange.onChange();
			}
		});
		
		return view;
	}
	
	/**
	 * Sums price times quantity over selected items only. For example, selected 12.5 x 2 and 3.0 x
	 * 1 give 28.0; an empty or all-unselected list gives 0.
	 */
	public double getTotalPrice() {
		double price = 0;
		for(ShoppingCartItem item: items) {
			if(item.isSelected()) {
				price += (item.getPrice()*item.getGoodsNum());
			}
		}
		return price;
	}
	
	/**
	 * Selects every item and redraws only when at least one flag changed, returning whether one
	 * did. It does not call the OnGoodsNumChange listener.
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
			ShoppingCartItemAdapter.this.notifyDataSetChanged();
		}
		return change;
	}
	
	/**
	 * Builds a new list of the selected items in list order; its entries are the same objects the
	 * adapter holds.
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
		ImageView iv_selectable;
		ImageView iv_pic;
		TextView tv_goodsName;
		TextView tv_goodsPrice;
		ImageView iv_minus ;
		TextView tv_goodsNum;
		ImageView iv_add ;
		TextView tv_goodsproperty;
	}
	
	public void setOnGoodsNumChange(OnGoodsNumChange onGoodsNumChange) {
		this.onGoodsNumChange = onGoodsNumChange;
	}
	
	public interface OnGoodsNumChange {
		public void onChange();
	}
	
}
