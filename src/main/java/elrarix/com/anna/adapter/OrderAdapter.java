/*
 * Renders each order as a card with its code, total price, one nested row per goods item, the
 * order time and an action area driven by the order's status number. The status TextView is reset
 * to its plain look before the switch, and each case then restyles it. Depending on the status, it
 * becomes a pay button that opens SubmitOrderActivity, a logistics label that shows a toast, or an
 * evaluate button that opens EvaluationActivity. A separate confirm-receipt button, shown only for
 * status 3, passes the order id to whatever OnConfirmListener is registered.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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
import elrarix.com.anna.activity.EvaluationActivity;
import elrarix.com.anna.activity.SubmitOrderActivity;
import elrarix.com.anna.bean.Goods;
import elrarix.com.anna.bean.Order;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.TimeFormat;
import elrarix.com.anna.util.ToastUtil;

import java.util.List;

/**
 * 订单适配器
 * 
 * 
 */
public class OrderAdapter extends ArrayAdapter<Order> {
	private int resource;
	/**
	 * Read at click time rather than bind time, so a listener set after the rows are built still
	 * receives confirms. While it is null, confirm taps do nothing.
	 */
	private OnConfirmListener onConfirmListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public OrderAdapter(Context context, int resource, List<Order> obs) {
		super(context, resource, obs);
		this.resource = resource;
		imageLoader = ImageLoadWrap.getImageLoader(context
				.getApplicationContext());
		// Disk-only caching with RGB_565 and integer subsampling keeps the many small goods
		// thumbnails inexpensive; the views are blanked before each load.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Order order = getItem(position);// 获取当前项的Order实例
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			// 当不存在缓存项时，将布局资源load进view
			view = LayoutInflater.from(getContext()).inflate(resource, parent,
					false);
			viewHolder = new ViewHolder();
			// 将viewHolder中存放了对应的布局资源文件实例
			viewHolder.orderCode = (TextView) view
					.findViewById(R.id.order_item_code);
			viewHolder.totalPrice = (TextView) view
					.findViewById(R.id.order_item_total_price);
			viewHolder.goodsList = (LinearLayout) view
					.findViewById(R.id.order_item_goods_list);
			viewHolder.orderTime = (TextView) view
					.findViewById(R.id.order_item_time);
			viewHolder.confirm = (TextView) view
					.findViewById(R.id.order_item_confirm_goods);
			viewHolder.status = (TextView) view
					.findViewById(R.id.order_item_status);
			view.setTag(viewHolder); // 将viewHolder缓存起来
		} else {
			// 当存在缓冲项的时候
			view = convertView;
			viewHolder = (ViewHolder) view.getTag(); // 重新获取viewHolder
		}
		// 为ImageView和TextView设置要显示的内容
		viewHolder.orderCode.setText(order.getOrderCode());
		// The total is passed through DoubleTrans.trans and wrapped as "共…元".
		viewHolder.totalPrice.setText("共"
				+ DoubleTrans.trans(order.getTotalPrice()) + "元");

		/**
		 * 添加商品
		 */
		viewHolder.goodsList.removeAllViews();
		for (Goods goods : order.getGoods()) {
			// Goods rows are not recycled. Every bind inflates a fresh item_goods view for each
			// goods entry, and parent is used only for layout params, without attaching.
			View goodsView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_goods, parent, false);

			ImageView goodsPic = (ImageView) goodsView
					.findViewById(R.id.item_goods_image);
			TextView goodsName = (TextView) goodsView
					.findViewById(R.id.item_goods_name);
			TextView goodsPrice = (TextView) goodsView
					.findViewById(R.id.item_goods_price);
			TextView goodsNum = (TextView) goodsView
					.findViewById(R.id.item_goods_num);
			// A relative goods image path is prefixed once and stored back on the Goods. A null or
			// empty path leaves the thumbnail unloaded.
			if (goods.getGoodsImage() != null&&!"".equals(goods.getGoodsImage())) {
				if(!goods.getGoodsImage().contains("http://")){
					goods.setGoodsImage("http://images.example"+goods.getGoodsImage());
				}
				imageLoader.displayImage(goods.getGoodsImage(), goodsPic, options);
			}
			goodsName.setText(goods.getGoodsName());
			goodsPrice.setText(DoubleTrans.trans(goods.getPrice()) + "元");
			goodsNum.setText("x" + goods.getGoodsNum());
			viewHolder.goodsList.addView(goodsView);
		}
		// The order time is in seconds; multiplying by 1000L gives milliseconds as a long before
		// formatting with both date and time.
		viewHolder.orderTime.setText(TimeFormat.formatDate(
				order.getOrderTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
		// 收货状态
		viewHolder.confirm.setVisibility(View.GONE);
		// The status view is put back as the layout has it (shown, red, plain, no action), so a
		// reused row keeps nothing of the previous order's pay or evaluate label.
		viewHolder.status.setVisibility(View.VISIBLE);
		viewHolder.status.setTextColor(getContext().getResources().getColor(R.color.red));
		viewHolder.status.setBackgroundResource(0);
		viewHolder.status.setOnClickListener(null);
		// The confirm button is hidden first, so only status 3 shows it.
		switch (order.getStatus()) {
		case 1:// 待付款
			// On pending payment, only payment types below 3 get a pay button. For any other type,
			// the status view is hidden entirely.
			if (order.getPaytype() < 3) {
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText("付款");
				viewHolder.status.setTextColor(Color.WHITE);
				viewHolder.status.setBackgroundResource(R.drawable.textview_style6);
				// 跳转支付界面
				viewHolder.status.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The whole Order is put in the extras as a Serializable, together with
						// fromType 1, for SubmitOrderActivity to read.
						bundle.putSerializable("order", order);
						bundle.putInt("fromType", 1);
						intent.putExtras(bundle);
						intent.setClass(getContext(), SubmitOrderActivity.class);
						getContext().startActivity(intent);
					}
				});
			} else {
				viewHolder.status.setVisibility(View.GONE);
			}

			break;
		case 2:// 待发货
			// Statuses 2 and 5 change only the text and keep the red, background-free, click-free
			// look set by the reset above.
			viewHolder.status.setText("等待发货");
			break;
		case 3:// 待收货
			// Only this case makes the confirm button visible; it reports order.getId() through
			// the listener when one is set.
			viewHolder.confirm.setVisibility(View.VISIBLE);
			viewHolder.confirm.setText("确认收货");
			viewHolder.confirm.setTextColor(Color.WHITE);
			viewHolder.confirm.setBackgroundResource(R.drawable.textview_style6);
			viewHolder.confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onConfirmListener != null) {
						onConfirmListener.onConfirm(order.getId());
					}
				}
			});
			// The logistics label gets the styled background but keeps the red text from the
			// reset, and tapping it only shows a toast.
			viewHolder.status.setText("查看物流");
			viewHolder.status.setBackgroundResource(R.drawable.textview_style6);
			viewHolder.status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastUtil.showToast("抱歉，暂时无法查看物流信息",getContext());
				}
			});
			break;
		case 4:// 已收货（评价）
			// Turns the status view into a white-on-styled evaluate button that sends the whole
			// Order to EvaluationActivity.
			viewHolder.status.setText("评价");
			viewHolder.status.setTextColor(Color.WHITE);
			viewHolder.status.setBackgroundResource(R.drawable.textview_style6);
			viewHolder.status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent evaluationIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					evaluationIntent.putExtras(bundle);
					evaluationIntent.setClass(getContext(),
							EvaluationActivity.class);
					getContext().startActivity(evaluationIntent);
				}
			});
			break;
		case 5:// 完成
			viewHolder.status.setText("交易完成");
			break;
		}

		return view; // 返回具备了特定显示内容的view
	}

	/**
	 * 为了节省findViewById而建的内部类
	 * 
	 */
	class ViewHolder {
		TextView orderCode;
		TextView totalPrice;
		LinearLayout goodsList;
		TextView orderTime;
		TextView confirm;
		TextView status;// 关联支付、评价或物流
	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	/**
	 * Callback for the confirm-receipt button; it receives the id of the order whose button was
	 * tapped.
	 */
	public interface OnConfirmListener {
		void onConfirm(int orderId);
	}
}
