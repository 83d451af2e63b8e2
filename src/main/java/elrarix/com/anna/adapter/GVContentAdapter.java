/*
 * Backs a grid of AllContent entries, each cell showing a name and an image from the network. It
 * extends BaseAdapter and reads directly from the list it was given, so count and items follow
 * that list, and ids are simply positions. Cells are inflated from a fixed layout and cache their
 * views in a static holder. The image loader and the display options are built once in the
 * constructor and shared by all cells.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.AllContent;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

public class GVContentAdapter extends BaseAdapter {

    private List<AllContent> contents;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context mContext;

    public GVContentAdapter(Context context, List<AllContent> contents) {
        this.contents = contents;
        this.mContext = context;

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
    public int getCount() {
        // The count tracks the list's current size. Changes to the list appear on screen after
        // notifyDataSetChanged is called on this adapter.
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when earlier items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AllContent allContent = contents.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // View.inflate with a null parent drops the layout params of the XML root, and the
            // grid supplies default ones.
            convertView = View.inflate(mContext, R.layout.griditem_allshop_content, null);
            // 初始化组件
            holder.iv_content = convertView.findViewById(R.id.iv_gvitem_allshop_content);
            holder.tv_info = convertView.findViewById(R.id.tv_gvitem_allshop_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 初始化数据
        holder.tv_info.setText(allContent.getName());

        if (allContent.getImage() != null && !"".equals(allContent.getImage())) {
            if (!allContent.getImage().contains("http://")) {
                allContent.setImage("http://sqf.example" + allContent.getImage());
            }
            imageLoader.displayImage(allContent.getImage(), holder.iv_content, options);
        }

        return convertView;
    }

    /**
     * Being static, the holder keeps no reference to the adapter instance.
     */
    static class ViewHolder {
        ImageView iv_content;
        TextView tv_info;

    }


}
