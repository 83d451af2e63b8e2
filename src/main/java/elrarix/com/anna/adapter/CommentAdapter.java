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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Comment;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.TimeFormat;

import java.util.List;

/**
 * 评论列表适配器
 */
public class CommentAdapter extends ArrayAdapter<Comment> {

    private int resource;
    /**
     * Rounded-corner, disk-cached RGB_565 options shared by every avatar load.
     * resetViewBeforeLoading blanks a recycled image view while its new avatar loads.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public CommentAdapter(Context context, int resourceId,
                          List<Comment> objects) {
        super(context, resourceId, objects);
        resource = resourceId;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Density scales the corner radius passed to RoundedBitmapDisplayer.
        float density = context.getResources().getDisplayMetrics().density;
        options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
                .displayer(new RoundedBitmapDisplayer((int)(2.1312307E09F*density + 0.5f)))
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = getItem(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false applies the row layout's params
            // while leaving it to the list to add the row.
            view = LayoutInflater.from(getContext()).inflate(resource, parent,
                    false);
            holder = new ViewHolder();
            holder.headpic = (ImageView) view.findViewById(R.id.item_commenter_headpic);
            holder.name = (TextView) view.findViewById(R.id.item_commenter_name);
            holder.date = (TextView) view.findViewById(R.id.item_commenter_date);
            holder.content = (TextView) view.findViewById(R.id.item_commenter_content);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Null and empty faces both take the else branch.
        if (comment.getFace() != null && !"".equals(comment.getFace())) {
            if(!comment.getFace().contains("http://")){
                comment.setFace("http://img.example" + comment.getFace());
            }
            imageLoader.displayImage(comment.getFace(), holder.headpic, options);
        } else {
            // No face: clears a recycled row's avatar and drops a load still under way for it.
            imageLoader.displayImage(null, holder.headpic, options);
        }
        holder.name.setText(comment.getNickname());
        // getTime is in seconds. Casting to long before multiplying by 1000 keeps the millisecond
        // value from overflowing int.
        holder.date.setText(TimeFormat.formatDate(1000 * (long) comment.getTime(), "yyyy-MM-dd"));
        holder.content.setText(comment.getContent());
        return view;
    }

    class ViewHolder {
        ImageView headpic;
        TextView name, date, content;
    }
}
