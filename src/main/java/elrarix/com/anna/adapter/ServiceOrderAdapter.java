/*
 * Binds ServiceOrder items to list rows that take one of two layouts by order type. Types 3 and 4
 * are house orders showing the house image, title, type, area, address and a status. Any other
 * type is a repair order showing its own image, a repair title and the address, with the house
 * details hidden. In both layouts the image comes from a single path or, failing that, the first
 * entry of a comma list; it is completed into a URL on the order object and loaded by a shared
 * ImageLoader. Status codes 1 to 6 map to fixed texts, and any other code shows the invalid text.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.ServiceOrder;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

/**
 * 服务预约订单列表适配器
 * 
 * 
 */
public class ServiceOrderAdapter extends ArrayAdapter<ServiceOrder> {
	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ServiceOrderAdapter(Context context, int textViewResourceId,	List<ServiceOrder> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		imageLoader = ImageLoadWrap.getImageLoader(getContext()
				.getApplicationContext());
		// Images skip the memory cache, are cached on disk and decode as RGB_565 with power-of-two
		// subsampling; the view is cleared before each load starts.
		options = new DisplayImageOptions.Builder()

				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceOrder serviceOrder = getItem(position);
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) view.findViewById(R.id.item_serviceorder_img);
			viewHolder.title = (TextView) view.findViewById(R.id.item_serviceorder_title);
			viewHolder.houseProp = (LinearLayout) view.findViewById(R.id.item_serviceorder_house_prop);
			viewHolder.houseType = (TextView) view.findViewById(R.id.item_serviceorder_housetype);
			viewHolder.houseArea = (TextView) view.findViewById(R.id.item_serviceorder_housearea);
			viewHolder.address = (TextView) view.findViewById(R.id.item_serviceorder_address);
			viewHolder.status = (TextView) view.findViewById(R.id.item_serviceorder_status);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		if(serviceOrder.getType()== 4 ||serviceOrder.getType()==3){
			if(serviceOrder.getHouseImage()!=null&&!"".equals(serviceOrder.getHouseImage())) {
				if(!serviceOrder.getHouseImage().contains("http://")) {
					serviceOrder.setHouseImage("http://img.example"+serviceOrder.getHouseImage());
				}
				imageLoader.displayImage(serviceOrder.getHouseImage(), viewHolder.img, options);
			}else if(serviceOrder.getCarouselImages()!=null&&!"".equals(serviceOrder.getCarouselImages())) {
				// Full-width commas are normalised first, so a list such as "a.jpg，b.jpg" splits
				// into two entries and "a.jpg" is used.
				serviceOrder.setCarouselImages(serviceOrder.getCarouselImages().replace("，",","));
				String[] images = serviceOrder.getCarouselImages().split(",");
				// The check matters because split drops trailing empty strings: a value of just
				// "," yields an empty array, and then no load starts for this row.
				if(images.length>0) {
					// The chosen entry is stored as the house image, so later binds take the first
					// branch and skip splitting.
					serviceOrder.setHouseImage(images[0]);
					if(!serviceOrder.getHouseImage().contains("http://")) {
						serviceOrder.setHouseImage("http://img.example"+serviceOrder.getHouseImage());
					}
					imageLoader.displayImage(serviceOrder.getHouseImage(), viewHolder.img, options);
				}
				
			}else {
				// Clearing the bitmap keeps a recycled row from showing the previous order's
				// picture when this order has none.
				viewHolder.img.setImageBitmap(null);
			}
			viewHolder.title.setText(serviceOrder.getHouseTitle());
			viewHolder.houseProp.setVisibility(View.VISIBLE);
			viewHolder.houseType.setText(serviceOrder.getAppliedHouseType());
			// The area is shown as given with the square-metre sign appended, e.g. 90 gives "90㎡".
			viewHolder.houseArea.setText(serviceOrder.getAppliedHouseArea()+"㎡");
			viewHolder.address.setText(serviceOrder.getHouseAddress());
			String mStatus = "";
			// Type 4 uses different wording from type 3 for the same codes; e.g. code 1 reads as
			// waiting for the owner's confirmation rather than under review.
			if(serviceOrder.getType()==4){
				if (serviceOrder.getStatus() == 1) {
					mStatus = "等待户主确认中";
				} else if (serviceOrder.getStatus() == 2) {
					mStatus = "户主已接受";
				} else if (serviceOrder.getStatus() == 3) {
					mStatus = "已完成体验";
				} else if (serviceOrder.getStatus() == 4) {
					mStatus = "体验已取消";
				} else if (serviceOrder.getStatus() == 5) {
					mStatus ="预约体验申请已被拒绝";
				}else if(serviceOrder.getStatus()==6){
					mStatus = "已评价";
				}else {
					// Codes outside 1 to 6, such as 0 or 7, fall through to the invalid text.
					mStatus = "无效";
				}
				viewHolder.status.setText(mStatus);
			}else{
				if (serviceOrder.getStatus() == 1) {
					mStatus = "审核中";
				} else if (serviceOrder.getStatus() == 2) {
					mStatus = "已接受";
				} else if (serviceOrder.getStatus() == 3) {
					mStatus = "已完成";
				} else if (serviceOrder.getStatus() == 4) {
					mStatus = "已取消";
				} else if (serviceOrder.getStatus() == 5) {
					mStatus ="被拒绝";
				}else if(serviceOrder.getStatus()==6){
					mStatus = "已评价";
				}else {
					mStatus = "无效";
				}
				viewHolder.status.setText(mStatus);
			}
		}else{
			if(serviceOrder.getImage()!=null&&!"".equals(serviceOrder.getImage())){
				if(!serviceOrder.getImage().contains("http://")) {
					serviceOrder.setImage("http://img.example"+serviceOrder.getImage());
				}
				imageLoader.displayImage(serviceOrder.getImage(), viewHolder.img, options);
				
			}else if(serviceOrder.getImages()!=null&&!"".equals(serviceOrder.getImages())){
				serviceOrder.setImages(serviceOrder.getImages().replace("，", ","));
				String[] images = serviceOrder.getImages().split(",");
				if(images.length>0) {
					// As with house orders, the first list entry is saved as the single image, so
					// the split runs only on the first bind.
					serviceOrder.setImage(images[0]);
					if(!serviceOrder.getImage().contains("http://")) {
						serviceOrder.setImage("http://img.example"+serviceOrder.getImage());
					}
					imageLoader.displayImage(serviceOrder.getImage(), viewHolder.img, options);
				}
			}else{
				viewHolder.img.setImageBitmap(null);
			}
			// The title is the repair prefix followed by the furniture type, so a null type shows
			// as the text "null" after it.
			viewHolder.title.setText("维修"+serviceOrder.getFurnitureType());
			// INVISIBLE keeps the space the house details take. It also hides type and area values
			// a recycled row may still hold from a house order, since this branch does not reset
			// them.
			viewHolder.houseProp.setVisibility(View.INVISIBLE);
			viewHolder.address.setText(serviceOrder.getAddress());
			String mStatus = "";
			if (serviceOrder.getStatus() == 1) {
				mStatus = "审核中";
			} else if (serviceOrder.getStatus() == 2) {
				mStatus = "已接受";
			} else if (serviceOrder.getStatus() == 3) {
				mStatus = "已完成";
			} else if (serviceOrder.getStatus() == 4) {
				mStatus = "已取消";
			} else if (serviceOrder.getStatus() == 5) {
				mStatus ="被拒绝";
			}else if(serviceOrder.getStatus()==6){
				mStatus = "已评价";
			}else {
				mStatus = "无效";
			}
			viewHolder.status.setText(mStatus);
		}
		
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		LinearLayout houseProp;//户型，面积
		TextView houseType;
		TextView houseArea;
		TextView address;
		TextView status;//状态
	}

}
