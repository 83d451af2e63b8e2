/*
 * Fills product list rows with the image, name, price in yuan and number of buyers, inflating the
 * layout id given to the constructor. A ViewHolder in each row's tag caches its four views. One
 * ImageLoader with one set of display options serves every row. A relative image path is completed
 * with the shop host on the Product itself when its row is first drawn.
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
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

/**
 * 产品列表适配器：图片、名称、价格、付款人数
 */
public class ProductAdapter extends ArrayAdapter<Product> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ProductAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        this.resource = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Disk cache on, RGB_565 bitmaps, EXIF ignored, the view cleared before loading, and
        // integer-step subsampling, shared by every row.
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
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.item_product_image);
            viewHolder.name = (TextView) view.findViewById(R.id.item_product_name);
            viewHolder.price = (TextView) view.findViewById(R.id.item_product_price);
            viewHolder.paidNum = (TextView) view.findViewById(R.id.item_product_paid_num);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (product.getImage() != null && !"".equals(product.getImage())) {
            if (!product.getImage().contains("http://")) {
                product.setImage("http://shop.example" + product.getImage());
            }
            imageLoader.displayImage(product.getImage(), viewHolder.image, options);
        } else {
            // A null URI clears the image of a recycled row whose product has no image.
            imageLoader.displayImage(null, viewHolder.image, options);
        }
        viewHolder.name.setText(product.getName());
        // DoubleTrans.trans formats the price, and the yuan sign goes in front.
        viewHolder.price.setText("￥" + DoubleTrans.trans(product.getPrice()));
        // The count is followed by the buyers suffix, so 12 shows as 12人付款.
        viewHolder.paidNum.setText(product.getPaidNum() + "人付款");
        return view;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView paidNum;
    }
}
