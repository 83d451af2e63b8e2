/*
 * Renders custom orders as list rows showing the order number, a fixed deposit text, product
 * image, name, colour, area, order time and a status label. Each row has two taps: the product
 * area opens CustomOrderDetailActivity with the order. The status label opens
 * AllHouseSubmitActivity with the order, a fromType of 1 and a what code derived from the status.
 * Images load through the shared ImageLoader with options built once in the constructor, and
 * TimeStamp2Date turns second timestamps into text.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import elrarix.com.anna.activity.AllHouseSubmitActivity;
import elrarix.com.anna.activity.CustomOrderDetailActivity;
import elrarix.com.anna.bean.CustomDetail;
import elrarix.com.anna.util.ImageLoadWrap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomOrderAdapter extends ArrayAdapter<CustomDetail>{
private int resource;
private ImageLoader imageLoader;
private DisplayImageOptions options;
    public CustomOrderAdapter(Context context, int resource, List<CustomDetail> objects){
        super(context,resource,objects);
        this.resource=resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Images are cached on disk and decoded as RGB_565 (2 bytes per pixel rather than 4). EXIF
        // orientation is ignored, and images are subsampled by an integer factor. The view is
        // reset before each load, so a row does not show an old picture while its own one loads.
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
        final CustomDetail customDetail=getItem(position);
        // Sent to AllHouseSubmitActivity as extra "what". It is final so the click listener can
        // capture it, which is why each status branch assigns it exactly once.
        final int what;
        // Every call inflates a fresh row and ignores convertView, so the status label's text,
        // background and listener are always set on an untouched view.
        View view=LayoutInflater.from(getContext()).inflate(resource,parent,false);
        final ViewHolder viewHolder=new ViewHolder();
        viewHolder.ordernum=(TextView)view.findViewById(R.id.ordernumber);
        viewHolder.advanceprice=(TextView)view.findViewById(R.id.advancemoney);
        viewHolder.custompic=(ImageView)view.findViewById(R.id.item_goods_image);
        viewHolder.customname=(TextView)view.findViewById(R.id.item_goods_name);
        viewHolder.customcolor=(TextView)view.findViewById(R.id.customcolor);
        viewHolder.customsquare=(TextView)view.findViewById(R.id.customsquare);
        viewHolder.customtime=(TextView)view.findViewById(R.id.ordertime);
        viewHolder.customstatus=(TextView)view.findViewById(R.id.order_status);
        viewHolder.product_item = (LinearLayout) view.findViewById(R.id.product_items);
        view.setTag(viewHolder);

        viewHolder.product_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    //点击进入产品详情的activity
                    Intent intent = new Intent();
                    intent.setClass(getContext(), CustomOrderDetailActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("customdetail",customDetail);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
            }
        });
        viewHolder.ordernum.setText("订单编号:"+customDetail.getOrderCode());
        viewHolder.advanceprice.setText("500元");
        if (customDetail.getGoodsimage() != null && !"".equals(customDetail.getGoodsimage())) {
            if(!customDetail.getGoodsimage().contains("http://")){
                customDetail.setGoodsimage("http://shop.example" +customDetail.getGoodsimage());
            }
            imageLoader.displayImage(customDetail.getGoodsimage(), viewHolder.custompic, options);
        }


        viewHolder.customname.setText(customDetail.getGoodsname());
        viewHolder.customcolor.setText("颜色:" + customDetail.getColor());
        viewHolder.customsquare.setText("面积:" + String.valueOf(customDetail.getArea()));
        viewHolder.customtime.setText(TimeStamp2Date(customDetail.getOrderTime(),"yyyy-MM-dd HH:mm:ss"));
        // Mapping of status to what: 1 gives 1, 3 gives 2, and every other status, unknown ones
        // included, gives 0. Statuses 2 and 4 also remove the label's background.
        if(customDetail.getStatus()==1){
            viewHolder.customstatus.setText("付定金");
            what=1;
        }else if(customDetail.getStatus()==2){
            viewHolder.customstatus.setText("等待量房");
            viewHolder.customstatus.setBackground(null);
            what=0;
        }else if(customDetail.getStatus()==3){
            viewHolder.customstatus.setText("付款");
            what=2;
        }else if(customDetail.getStatus()==4){
            viewHolder.customstatus.setText("正在装修");
            viewHolder.customstatus.setBackground(null);
            what=0;
        }else if (customDetail.getStatus()==5){
            viewHolder.customstatus.setText("评价");
            what=0;
            viewHolder.customstatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//空实现。。

                }
            });
        }else if(customDetail.getStatus()==6){
            viewHolder.customstatus.setText("已完成");
            what=0;
        }else{
            what=0;
        }
        // This listener is set after the status branches, so it is the one the label keeps for
        // every status.
        viewHolder.customstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("customdetail",customDetail);
                    bundle.putInt("fromType",1);
                    intent.putExtras(bundle);
                    intent.putExtra("what",what);
                    intent.setClass(getContext(), AllHouseSubmitActivity.class);
                    getContext().startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Treats the string as seconds since the epoch and multiplies by 1000 for Date, so "90"
     * becomes 90000 ms. A null or non-numeric string throws NumberFormatException. Formatting uses
     * the default time zone and locale.
     */
    public  String TimeStamp2Date(String timestampString , String formats){

       Long timestamp = Long.parseLong(timestampString)*1000;

       return new SimpleDateFormat(formats).format(new Date(timestamp));
    }
class ViewHolder{
    LinearLayout product_item;
    TextView ordernum;//订单编号
    ImageView custompic;
    TextView customname;
    TextView customcolor;
    TextView customsquare;
    TextView customtime;
    TextView advanceprice;
    TextView customstatus;
}
}
