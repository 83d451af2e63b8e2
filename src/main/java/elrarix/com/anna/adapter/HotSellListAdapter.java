/*
 * Backs the hot-sale list with a plain list of products, showing each one's image, name and price
 * in yuan. The list passed in is held directly, not copied. Every row shares one ImageLoader and
 * one set of display options built in the constructor. A relative image path is turned into a full
 * address on the Product itself the first time its row is drawn.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * 热卖单品列表适配器，列出首页带来的热卖商品
 */
public class HotSellListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This field starts as an empty list, so a null list given to the constructor still yields a
     * count of zero instead of a NullPointerException.
     */
    private List<Product> products = new ArrayList<Product>();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public HotSellListAdapter(Context context, List<Product> products) {
        mContext = context;
        if (products != null) {
            this.products = products;
        }
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // These options are shared by every row: disk caching, RGB_565 bitmaps at two bytes per
        // pixel, EXIF orientation ignored, the view cleared before each load, and integer-step
        // subsampling.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since no product id is used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = products.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_sell, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_hot_sell_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_hot_sell_name);
            holder.price = (TextView) convertView.findViewById(R.id.item_hot_sell_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (product.getImage() != null && !"".equals(product.getImage())) {
            if (!product.getImage().contains("http://")) {
                product.setImage("http://shop.example" + product.getImage());
            }
            imageLoader.displayImage(product.getImage(), holder.image, options);
        }
        holder.name.setText(product.getName());
        // DoubleTrans.trans formats the price before the yuan sign is put in front.
        holder.price.setText("￥" + DoubleTrans.trans(product.getPrice()));
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
    }
}
