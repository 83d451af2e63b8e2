/*
 * Renders exhibition halls as list rows with an image, title, house type, area in square metres,
 * address and a review-status label. getView reuses recycled rows through a ViewHolder stored as
 * the view tag. Because of that, every field must be set on each call, or a row would show a
 * previous hall's data. The picture comes from the hall's image or, failing that, from the first
 * entry of its carousel image list, and is loaded through the shared ImageLoader with options
 * built in the constructor.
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
import elrarix.com.anna.bean.ExhibitionHall;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

public class ExhibitionHallAdapter extends ArrayAdapter<ExhibitionHall> {
    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ExhibitionHallAdapter(Context context, int resource, List<ExhibitionHall> objects) {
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
        // Only a new row is inflated and has its child views looked up; a recycled row gets them
        // back from its tag.
        if(convertView==null){
            view= LayoutInflater.from(getContext()).inflate(resource,null);
            viewHolder=new ViewHolder();
            viewHolder.img= (ImageView) view.findViewById(R.id.item_exhibition_hall_image);
            viewHolder.title= (TextView) view.findViewById(R.id.item_exhibition_hall_title);
            viewHolder.houseType= (TextView) view.findViewById(R.id.item_exhibition_hall_house_type);
            viewHolder.houseArea= (TextView) view.findViewById(R.id.item_exhibition_hall_house_area);
            viewHolder.address= (TextView) view.findViewById(R.id.item_exhibition_hall_address);
            viewHolder.status= (TextView) view.findViewById(R.id.item_exhibition_hall_status);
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
                // Full-width commas are turned into ASCII ones first so that both separators
                // split. For example, "a.jpg，b.jpg" becomes "a.jpg,b.jpg" and yields a.jpg. The
                // first name is stored as the hall's image, so later calls take the branch above.
                exhibitionHall.setCarouselImages(exhibitionHall.getCarouselImages().replace("，",","));
                String names[] = exhibitionHall.getCarouselImages().split(",");
                // A string made only of commas splits into an empty array, and this check skips
                // it.
                if(names.length>0){
                    exhibitionHall.setImage(names[0]);
                    if(!exhibitionHall.getImage().contains("http://")){
                        exhibitionHall.setImage("http://shop.example" + exhibitionHall.getImage());
                    }
                    imageLoader.displayImage(exhibitionHall.getImage(), viewHolder.img, options);
                }
            }else{
                // With no image source at all, the recycled picture is cleared.
                viewHolder.img.setImageBitmap(null);
            }
        }

        viewHolder.title.setText(exhibitionHall.getTitle());
        viewHolder.houseType.setText(exhibitionHall.getHouseType());
        viewHolder.houseArea.setText(DoubleTrans.trans(exhibitionHall.getHouseArea()) + "㎡");
        viewHolder.address.setText(exhibitionHall.getAddress());

        //根据状态status显示
        if (exhibitionHall.getStatus() == 1) {

            // Status 1 shows under review, 2 hides the label, 4 shows rejected, and any other
            // value shows invalid. Each branch sets the visibility, so a recycled row never keeps
            // the old state.
            viewHolder.status.setText("正在审核");
            viewHolder.status.setVisibility(View.VISIBLE);
        } else if (exhibitionHall.getStatus() == 2) {
            viewHolder.status.setVisibility(View.GONE);
        } else if (exhibitionHall.getStatus() == 4) {
            viewHolder.status.setText("被拒绝");
            viewHolder.status.setVisibility(View.VISIBLE);
        } else {
            viewHolder.status.setText("无效");
            viewHolder.status.setVisibility(View.VISIBLE);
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

    }
}
