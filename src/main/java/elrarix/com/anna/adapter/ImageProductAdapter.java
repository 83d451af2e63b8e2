/*
 * Fills one grid cell per ImageProduct with just its litpic image. Each cell comes from the
 * constructor's layout id, and a ViewHolder in the view tag keeps its ImageView. All cells share
 * one ImageLoader and one set of display options. A relative litpic path is rewritten to a full
 * address on the item itself.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.ImageProduct;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

/**
 * 产品展示图片网格适配器
 */
public class ImageProductAdapter extends ArrayAdapter<ImageProduct> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ImageProductAdapter(Context context, int resource, List<ImageProduct> objects) {
        super(context, resource, objects);
        this.resource = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Built once per adapter: disk cache on, RGB_565 bitmaps, EXIF ignored, the cell cleared
        // before each load, and integer-step subsampling.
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
        ImageProduct imageProduct = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.item_pic_image);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (imageProduct.getLitpic() != null && !"".equals(imageProduct.getLitpic())) {
            if (!imageProduct.getLitpic().contains("http://")) {
                imageProduct.setLitpic("http://shop.example" + imageProduct.getLitpic());
            }
            imageLoader.displayImage(imageProduct.getLitpic(), viewHolder.image, options);
        } else {
            // A null URI still runs the loader for this view, which clears a recycled cell instead
            // of leaving the previous item's picture in it.
            imageLoader.displayImage(null, viewHolder.image, options);
        }
        return view;
    }

    class ViewHolder {
        ImageView image;
    }
}
