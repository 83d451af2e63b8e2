/*
 * Shows one customization order, passed in the Intent extra "customdetail" as a serialized
 * CustomDetail. init reads that extra, sets up the image loader and binds the views, then initview
 * fills them. Status codes become colored labels, and each sub-house group becomes a generated
 * TextView listing its selected values. The order time is formatted by TimeStamp2Date.
 */
package elrarix.com.anna.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.CustomDetail;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomOrderDetailActivity extends ToolBarActivity {
    private TextView ordernum,status,makename,makenum,makeaddress,ordername,orderprice,colorname,square,material,paytype,paytime,starttime;
    private ImageView orderpic;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Replaced in init by the Intent extra; if that extra is missing, the activity finishes before
     * any view is looked up or filled.
     */
    private CustomDetail customDetail=new CustomDetail();
    private LinearLayout houselin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail2);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("订单详情");
        customDetail= (CustomDetail) getIntent().getSerializableExtra("customdetail");
        if(customDetail==null)
        {
            ToastUtil.showToast("参数错误",this);
            finish();
            return;
        }
        this.imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // RGB_565 and IN_SAMPLE_INT reduce bitmap memory, and resetViewBeforeLoading clears the
        // previous image while the goods image loads.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ordernum=(TextView)findViewById(R.id.order_message);
        status=(TextView)findViewById(R.id.submit_order_address);
        makename=(TextView)findViewById(R.id.make_name);
        makenum=(TextView)findViewById(R.id.make_mobile);
        makeaddress=(TextView)findViewById(R.id.make_address);
        ordername=(TextView)findViewById(R.id.item_goods_name);
        orderprice=(TextView)findViewById(R.id.item_goods_price);
        orderpic=(ImageView)findViewById(R.id.item_goods_image);
        colorname=(TextView)findViewById(R.id.colorname);
        square=(TextView)findViewById(R.id.sqare);
        material=(TextView)findViewById(R.id.material_name);
        houselin =(LinearLayout)findViewById(R.id.house_detail);
        paytype=(TextView)findViewById(R.id.pay_type);
        paytime=(TextView)findViewById(R.id.pay_time);
        starttime=(TextView)findViewById(R.id.order_time);
        initview();
    }

    private void initview() {
        ordernum.setText(customDetail.getOrderCode());
        // Codes 1 to 5 are open states shown in red and 6 is the ended state shown in black; any
        // other code leaves the status view with its layout text.
        switch (customDetail.getStatus())
        {
            case 1:status.setText("待付定金");status.setTextColor(Color.RED);break;
            case 2:status.setText("待量房");status.setTextColor(Color.RED);break;
            case 3:status.setText("待付款");status.setTextColor(Color.RED);break;
            case 4:status.setText("装修中");status.setTextColor(Color.RED);break;
            case 5:status.setText("待评价");status.setTextColor(Color.RED);break;
            case 6:status.setText("已结束");status.setTextColor(Color.BLACK);break;
        }
        makename.setText(customDetail.getConsignee());
        makenum.setText(customDetail.getMobile());
        makeaddress.setText(customDetail.getAddress());
        imageLoader.displayImage(customDetail.getGoodsimage(),orderpic,options);
        ordername.setText(customDetail.getGoodsname());
        orderprice.setText(String.valueOf(customDetail.getTotalPrice()));
        colorname.setText(customDetail.getColor());
        square.setText(String.valueOf(customDetail.getRealarea()));
        material.setText(customDetail.getMaterialname());
        // One TextView is added per sub-house group, reading name:value;value with only selected
        // values. For example, a group named Kitchen with A and B selected builds Kitchen:A;B; and
        // the trim below makes it Kitchen:A;B, while a group with nothing selected shows just
        // Kitchen:.
        for (int i = 0; i < customDetail.getSubhouse().size(); i++) {
            TextView mTextView = new TextView(this);
            mTextView.setTextColor(Color.parseColor("#b9b8b8"));
            mTextView.setTextSize(20);
            StringBuilder stringBuilder=new StringBuilder();
            stringBuilder.append(customDetail.getSubhouse().get(i).getNamedetail()+":");
            for (int k=0;k<customDetail.getSubhouse().get(i).getHouseval().size();k++)
            {
                if(customDetail.getSubhouse().get(i).getHouseval().get(k).isSelected())
                {
                    stringBuilder.append(customDetail.getSubhouse().get(i).getHouseval().get(k).getName()+";");
                }
            }
            // Drop the trailing separator
            String house=stringBuilder.toString();
            if(house.endsWith(";"))
            {
                house=house.substring(0,house.length()-1);
            }
            mTextView.setText(house);
            houselin.addView(mTextView);
        }
        // Only payment type 1 gets a label; other types keep the view's layout text.
        if(customDetail.getPaytype()==1)
        {
            paytype.setText("支付宝支付");
        }
        starttime.setText("创建时间: "+TimeStamp2Date(customDetail.getOrderTime(),"yyyy-MM-dd HH:mm:ss"));
        // The pay time row is hidden whatever the order data holds.
        paytime.setVisibility(View.GONE);
    }


    /**
     * Treats the string as seconds since the epoch and multiplies by 1000 because Date expects
     * milliseconds, so "60" becomes 60000 ms. The result is formatted in the device's default time
     * zone and locale, and a non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    public String TimeStamp2Date(String timestampString,String formats){
        Long timestamp = Long.parseLong(timestampString)*1000;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }
}
