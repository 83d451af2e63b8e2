/*
 * Binds News items into rows showing a title, a click count, a zan count and a thumbnail. The
 * constructor stores the row layout, gets the image loader from ImageLoadWrap with the application
 * context, and builds one display option set that all rows share. getView inflates a row and
 * caches its views in a holder only when no recycled row is offered, then fills the texts. The
 * thumbnail always goes through the loader, with a null URI when the item has no picture.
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
import elrarix.com.anna.bean.News;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

public class IndustryInformationAdapter extends ArrayAdapter<News> {

    private int resouce;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public IndustryInformationAdapter(Context context, int resource, List<News> objects) {
        super(context, resource, objects);
        this.resouce = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());

        // RGB_565 bitmaps take two bytes per pixel and have no alpha channel. IN_SAMPLE_INT
        // decodes at an integer fraction of full size to fit the view, and the disk cache spares
        // repeat downloads when rows scroll back into view.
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
        News news = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the row XML's own layout
            // params, and the list view adds the row itself.
            view = LayoutInflater.from(getContext()).inflate(resouce, parent, false);
            holder = new ViewHolder();
            holder.iv_image = (ImageView) view.findViewById(R.id.iv_listitem_industry);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title_industry);
            holder.tv_webname = (TextView) view.findViewById(R.id.tv_listitem_webname_industry);
            holder.tv_browse = (TextView) view.findViewById(R.id.tv_listitem_browse_industry);
            holder.tv_zan = (TextView) view.findViewById(R.id.tv_listitem_zan_industry);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_title.setText(news.getTitle());
        // String.valueOf turns the counts into text. If these getters return int, passing the
        // value to setText directly would look it up as a string resource id.
        holder.tv_browse.setText(String.valueOf(news.getClick()));
        holder.tv_zan.setText(String.valueOf(news.getZan()));

        // Null or empty thumbnails clear the view instead of loading. Relative paths get the host
        // prefix, saved back into the News so it is added once.
        if (news.getLitpic() != null && !"".equals(news.getLitpic())) {
            if (!news.getLitpic().contains("http://")) {
                news.setLitpic("http://sqf.example" + news.getLitpic());
            }
            imageLoader.displayImage(news.getLitpic(), holder.iv_image, options);
        } else {
            // The empty case also goes through the loader, so a recycled row does not keep the
            // previous item's thumbnail.
            imageLoader.displayImage(null, holder.iv_image, options);
        }
        return view;
    }

    class ViewHolder {
        ImageView iv_image;
        TextView tv_title;
        TextView tv_webname;
        TextView tv_browse;
        TextView tv_zan;
    }
}
