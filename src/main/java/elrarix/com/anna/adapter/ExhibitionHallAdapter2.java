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
import elrarix.com.anna.bean.ExhibitionHall;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

public class ExhibitionHallAdapter2 extends ArrayAdapter<ExhibitionHall> {
    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ExhibitionHallAdapter2(Context context, int resource, List<ExhibitionHall> objects) {
        super(context, resource, objects);
        this.resource=resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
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
        ExhibitionHall exhibitionHall=getItem(position);
        View view;
        final ViewHolder viewHolder;
        if(convertView==null){
            // Only new rows are inflated and looked up; recycled ones reuse the holder from their
            // tag.
            view= LayoutInflater.from(getContext()).inflate(resource,null);
            viewHolder=new ViewHolder();
            viewHolder.img= (ImageView) view.findViewById(R.id.item_exhibition_hall_image);
            viewHolder.title= (TextView) view.findViewById(R.id.item_exhibition_hall_title);
            viewHolder.houseType= (TextView) view.findViewById(R.id.item_exhibition_hall_house_type);
            viewHolder.houseArea= (TextView) view.findViewById(R.id.item_exhibition_hall_house_area);
            viewHolder.address= (TextView) view.findViewById(R.id.item_exhibition_hall_address);
            viewHolder.status= (TextView) view.findViewById(R.id.item_exhibition_hall_status);
            viewHolder.distance= (TextView) view.findViewById(R.id.item_exhibition_hall_distance);
            view.setTag(viewHolder);
        }else {
            view=convertView;
            viewHolder= (ViewHolder) view.getTag();
        }

        if (exhibitionHall.getImage() != null && !"".equals(exhibitionHall.getImage())) {
            if(!exhibitionHall.getImage().contains("http://")){
                exhibitionHall.setImage("http://shop.example" + exhibitionHall.getImage());
            }
            imageLoader.displayImage(exhibitionHall.getImage(), viewHolder.img, options);
        } else {
            if (exhibitionHall.getCarouselImages() != null && !"".equals(exhibitionHall.getCarouselImages())) {
                // Full-width commas become ASCII commas before splitting, so "a.jpg，b.jpg" yields
                // a.jpg, which is saved as the hall's image for later calls. A string made only of
                // commas splits into an empty array and is skipped.
                exhibitionHall.setCarouselImages(exhibitionHall.getCarouselImages().replace("，",","));
                String names[] = exhibitionHall.getCarouselImages().split(",");
                if(names.length>0){
                    exhibitionHall.setImage(names[0]);
                    if(!exhibitionHall.getImage().contains("http://")){
                        exhibitionHall.setImage("http://shop.example" + exhibitionHall.getImage());
                    }
                    imageLoader.displayImage(exhibitionHall.getImage(), viewHolder.img, options);
                }
            }else{
                // With no image source, the recycled row's picture is cleared.
                viewHolder.img.setImageBitmap(null);
            }
        }

        viewHolder.title.setText(exhibitionHall.getTitle());
        viewHolder.houseType.setText(exhibitionHall.getHouseType());
        viewHolder.houseArea.setText(DoubleTrans.trans(exhibitionHall.getHouseArea()) + "㎡");
        viewHolder.address.setText(exhibitionHall.getAddress());
        // The status is never shown in this list, whatever its value.
        viewHolder.status.setVisibility(View.GONE);
        // A distance of zero or less shows no distance, so a recycled row drops the previous hall's.
        if(exhibitionHall.getDistance()>0){

            double distance=exhibitionHall.getDistance();
            String dis;
            String unit;
            if(distance>1000){//单位是米，超过1000米时输出为公里
                unit="公里";
                // For example, 1500 m becomes 1.5, which is passed to DoubleTrans.trans with the
                // kilometre unit. Exactly 1000 m stays in metres as "1000".
                double kdis=distance/1000;
                dis= DoubleTrans.trans(kdis);
            }else{
                unit="米";
                // Below the threshold the value is truncated, not rounded, to whole metres, so
                // 850.7 shows as 850.
                dis= String.valueOf((int) distance);
            }
            // Prefix, number and unit are joined with no spaces, as in "距850米".
            viewHolder.distance.setText("距"+dis+unit);
        }else{
            viewHolder.distance.setText("");
        }
        return view;
    }
    class ViewHolder{
        ImageView img;
        TextView title;
        TextView houseType;
        TextView houseArea;
        TextView address;
        TextView status;
        TextView distance;//距

    }
}
