/*
 * Lists Foreman entries as rows showing name, work years, work type and a photo, plus a free-order
 * view that opens AppointmentActivity for that foreman. The constructor keeps the context for
 * starting activities and builds the image loader and display options once. getView fills a cached
 * holder, turns a relative photo path into a full URL, and attaches a new click listener bound to
 * the row's current foreman. showStar fills a given container with five star images of fixed size,
 * spaced apart.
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
import elrarix.com.anna.activity.homedetail.AppointmentActivity;
import elrarix.com.anna.bean.Foreman;
import elrarix.com.anna.util.DensityUtils;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

public class MiniSkillAdapter extends ArrayAdapter<Foreman> {

    private Context mContext;
    private int resource;
    /**
     * Set to 5 at the start of every showStar call, and used as that method's loop bound.
     */
    private int mStarCount;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MiniSkillAdapter(Context context, int resource, List<Foreman> objects) {
        super(context, resource, objects);
        mContext = context;
        this.resource = resource;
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
        final Foreman foreman = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // A null root drops the row XML's layout params, and the list supplies default ones.
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.tv_distance = convertView.findViewById(R.id.tv_distance_listitem_miniskill);
            holder.tv_desc = convertView.findViewById(R.id.tv_desc_listitem_miniskill);
            holder.tv_freeorder = convertView.findViewById(R.id.tv_freeorder_listitem_miniskill);
            holder.tv_kind = convertView.findViewById(R.id.tv_kind_listitem_miniskill);
            holder.tv_name = convertView.findViewById(R.id.tv_name_listitem_miniskill);
            holder.tv_orderdesc = convertView.findViewById(R.id.tv_order_listitem_miniskill);
            holder.iv_image = convertView.findViewById(R.id.iv_listitem_miniskill);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(foreman.getName());
        // Work years are turned into text with String.valueOf and placed after a fixed label.
        holder.tv_desc.setText("工龄:  " + String.valueOf(foreman.getWorkyears()));
        holder.tv_kind.setText("工种:  " + foreman.getWorktype());

        // Null or empty photo paths clear the view. Relative paths get the host prefix, written
        // back into the Foreman so the stored value is a full URL.
        if (foreman.getFace() != null && !"".equals(foreman.getFace())) {
            if (!foreman.getFace().contains("http://")) {
                foreman.setFace("http://sqf.example" + foreman.getFace());
            }
            imageLoader.displayImage(foreman.getFace(), holder.iv_image, options);
        } else {
            imageLoader.displayImage(null, holder.iv_image, options);
        }
        // A new listener replaces the old one on every bind. So a recycled row's button opens the
        // foreman shown now, not the one it showed before.
        holder.tv_freeorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext needs to be an Activity here. Android rejects startActivity from a
                // non-activity context unless FLAG_ACTIVITY_NEW_TASK is set.
                Intent intent = new Intent(mContext, AppointmentActivity.class);
                Bundle bundle = new Bundle();
                // Passes the whole Foreman as a Serializable under the key "foreman", and the
                // receiving activity reads it with that same key.
                bundle.putSerializable("foreman", foreman);
                intent.putExtras(bundle);
                mContext.startActivity(intent);

            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_desc;
        TextView tv_orderdesc;
        TextView tv_distance;
        LinearLayout linear_star_container;
        ImageView iv_image;
        TextView tv_kind;
        TextView tv_freeorder;
    }

    private void showStar(LinearLayout container) {
        // Clearing first means repeated calls leave exactly five stars instead of adding more.
        container.removeAllViews();
        mStarCount = 5;
        // Each star is a square dpTopx(15) wide. A dpTopx(5) gap sits before every star except the
        // first, so five stars span 5 × 15 + 4 × 5 = 95 before conversion.
        int width = DensityUtils.dpTopx(15, mContext);
        int leftMagin = DensityUtils.dpTopx(5, mContext);
        for (int i = 0; i < mStarCount; i++) {
            ImageView starView = new ImageView(mContext);
            starView.setBackgroundResource(R.mipmap.star);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            if (i > 0) {
                params.leftMargin = leftMagin;
            }
            container.addView(starView, params);
        }
    }
}
