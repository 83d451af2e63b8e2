/*
 * Fills grid cells with a Product's name, price, paid count and a remote image. The constructor
 * gets the image loader from ImageLoadWrap using the application context. It also builds one set
 * of display options that every cell reuses: disk caching, RGB_565 bitmaps, EXIF ignored, the view
 * reset before each load, and integer sample-size downscaling. getView reuses a recycled cell's
 * holder, writes the texts, and then starts the image load when the product has a path.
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
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

public class FurnitureCategoriesAdapter extends ArrayAdapter<Product> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public FurnitureCategoriesAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        this.resource = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // resetViewBeforeLoading empties a recycled ImageView, so the previous product's picture
        // is not shown while the new one loads.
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
        Product product = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout params on the item XML's root are dropped and the grid
            // applies its own defaults.
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.iv_image = convertView.findViewById(R.id.iv_gvitem_furniture);
            holder.tv_info = convertView.findViewById(R.id.tvinfo_gvitem_furniture);

            holder.tv_price = convertView.findViewById(R.id.tvprice_gvitem_furniture);
            holder.tv_saled = convertView.findViewById(R.id.tvsaled_gvitem_furniture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_info.setText(product.getName());
        // The price and sold count follow fixed labels, for example price 199 shows as "一口价 ¥199".
        holder.tv_price.setText("一口价 ¥" + String.valueOf(product.getPrice()));
        holder.tv_saled.setText("已售:" + String.valueOf(product.getPaidNum()));

        // A load starts only for a non-null, non-empty path. Otherwise no load is started for this
        // cell.
        if (product.getImage() != null && !"".equals(product.getImage())) {
            if (!product.getImage().contains("http://")) {
                product.setImage("http://sqf.example" + product.getImage());
            }
            imageLoader.displayImage(product.getImage(), holder.iv_image, options);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_image;
        TextView tv_info;
        TextView tv_price;
        TextView tv_saled;
    }
}
