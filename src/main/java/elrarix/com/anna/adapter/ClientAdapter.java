package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.People;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.TimeFormat;

import java.util.Date;
import java.util.List;

/**
 * 客户订单适配器
 */
public class ClientAdapter extends ArrayAdapter<People> {

    private int resource;
    private OnConfirmClick onConfirmClick;
    private ImageLoader imageLoader;
    private DisplayImageOptions options, hallPicOptions;

    public ClientAdapter(Context context, int resourceId, List<People> objects) {
        super(context, resourceId, objects);
        resource = resourceId;
        imageLoader = ImageLoadWrap.getImageLoader(getContext().getApplicationContext());
        // Screen density scales the corner radius handed to RoundedBitmapDisplayer below.
        float density = context.getResources().getDisplayMetrics().density;
        // options draws the head picture with rounded corners. hallPicOptions is for the hall
        // picture and has no displayer. Neither keeps bitmaps in memory.
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer((int) (2.1312308E09F * density + 0.5f)))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        hallPicOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final People people = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.headpic = (ImageView) view.findViewById(R.id.item_people_img);
            holder.name = (TextView) view.findViewById(R.id.item_people_name);
            holder.phone = (TextView) view.findViewById(R.id.item_people_mobile);
            holder.applyTime = (TextView) view.findViewById(R.id.item_people_apply_time);
            holder.hallPic = (ImageView) view.findViewById(R.id.item_exhibition_hall_img);
            holder.title = (TextView) view.findViewById(R.id.item_exhibition_hall_title);
            holder.houseType = (TextView) view.findViewById(R.id.item_exhibition_hall_house_type);
            holder.houseArea = (TextView) view.findViewById(R.id.item_exhibition_hall_house_area);
            holder.houseAddress = (TextView) view.findViewById(R.id.item_exhibition_hall_address);
            holder.status = (TextView) view.findViewById(R.id.item_order_status);
            holder.operation = (TextView) view.findViewById(R.id.item_order_operation);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // A null or empty face shows the default user image instead of starting a load.
        if (people.getFace() != null && !"".equals(people.getFace())) {
            if(!people.getFace().contains("http://")){
                people.setFace("http://img.example" + people.getFace());
            }
            imageLoader.displayImage(people.getFace(), holder.headpic, options);
        } else {
            holder.headpic.setImageResource(R.mipmap.user_default);
        }
        holder.name.setText(people.getApplyname());
        holder.phone.setText(people.getApplymobile());
        // bookTime is in seconds. Casting to long first keeps the millisecond product from
        // overflowing int.
        holder.applyTime.setText("预约时间：" + TimeFormat.formatDate(1000 * (long) people.getBookTime(), "yyyy-MM-dd"));
        // singleHouseImage caches the first hall picture path, so the split and the prefixing
        // happen once per bean.
        if(TextUtils.isEmpty(people.getSingleHouseImage())){
            if(!TextUtils.isEmpty(people.getHouseimage())){
                // Full-width commas become ASCII commas before the split, so "a.jpg，b.jpg" yields
                // "a.jpg", which then gets the host prefix.
                people.setSingleHouseImage(people.getHouseimage().replace("，", ",").split(",")[0]);
                if(!people.getSingleHouseImage().contains("http://")){
                    people.setSingleHouseImage("http://img.example" + people.getSingleHouseImage());
                }
                imageLoader.displayImage(people.getSingleHouseImage(), holder.hallPic, hallPicOptions);
            }else{
                // Clears a recycled row's hall picture when the item has none.
                holder.hallPic.setImageBitmap(null);
            }
        }else{
            imageLoader.displayImage(people.getSingleHouseImage(), holder.hallPic, hallPicOptions);
        }
        holder.title.setText(people.getHousetitle());
        holder.houseType.setText(people.getHouseType());
        // Area text is DoubleTrans.trans of the area followed by the square-metre sign.
        holder.houseArea.setText(DoubleTrans.trans(people.getHouseArea()) + "㎡");
        holder.houseAddress.setText(people.getAddress());

        // Current time in seconds, on the same scale as bookTime.
        long cur = new Date().getTime() / 1000;
        // Order matters here. Statuses 2 to 6 show as they are, then a passed booking time is
        // checked before status 1. So a status-1 booking with bookTime 1000 and cur 2000 shows as
        // expired, with no button.
        if (people.getStatus() == 2) {
            holder.status.setText("已接受");
            holder.operation.setVisibility(View.GONE);
        }else if(people.getStatus() == 3){
            holder.status.setText("已完成");
            holder.operation.setVisibility(View.GONE);
        }else if(people.getStatus() == 4){
            holder.status.setText("已取消");
            holder.operation.setVisibility(View.GONE);
        }else if(people.getStatus() == 5){
            holder.status.setText("已拒绝");
            holder.operation.setVisibility(View.GONE);
        }else if(people.getStatus() == 6){
            holder.status.setText("已评价");
            holder.operation.setVisibility(View.GONE);
        }else if(cur > people.getBookTime()){
            holder.status.setText("已过期");
            holder.operation.setVisibility(View.GONE);
        }else if(people.getStatus() == 1){
            holder.status.setText("申请中");
            holder.operation.setText("接受");
            holder.operation.setVisibility(View.VISIBLE);
            holder.operation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onConfirmClick != null){
                        // The listener is read at tap time, and with none set the tap does
                        // nothing.
                        onConfirmClick.onClick(people.getApplyid());
                    }
                }
            });
        }else{
            holder.status.setText("无效");
            holder.operation.setVisibility(View.GONE);
        }
        return view;
    }

    public void setOnConfirmClick(OnConfirmClick onConfirmClick) {
        this.onConfirmClick = onConfirmClick;
    }

    /**
     * Callback for the accept button. It receives People.getApplyid of the tapped row.
     */
    public interface OnConfirmClick {
        void onClick(int id);
    }

    class ViewHolder {
        ImageView headpic, hallPic;
        TextView name, phone, applyTime, title, houseType, houseArea, houseAddress, status, operation;
    }
}
