/*
 * Lists each goods item of an order with its image, its name and an editable comment box. Every
 * edit is written straight into that Goods object's comment, so getGoodses hands back the list
 * with the typed text. Each row's ViewHolder records which Goods the row currently shows. The one
 * text watcher added at inflation writes into whichever Goods the holder points to, so getView
 * must rebind the holder before it sets the box text.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Goods;
import elrarix.com.anna.util.ImageLoadWrap;

import java.util.List;

/**
 * 订单评价适配器：每件商品一行，输入框的内容随输入存入该商品的 comment
 */
public class OrderEvaluationAdapter extends ArrayAdapter<Goods> {

    private int resource;
    private List<Goods> goodses;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public OrderEvaluationAdapter(Context context, int resource, List<Goods> objects) {
        super(context, resource, objects);
        this.resource = resource;
        // This is the same list the ArrayAdapter displays, kept so the edited items can be
        // returned.
        goodses = objects;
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
        Goods goods = getItem(position);
        View view;
        final ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.item_evaluation_goods_image);
            viewHolder.name = (TextView) view.findViewById(R.id.item_evaluation_goods_name);
            viewHolder.comment = (EditText) view.findViewById(R.id.item_evaluation_comment);
            // 输入的内容写入当前绑定在这一行的商品
            viewHolder.comment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The holder's goods stays null until the bind below, so this check covers any
                    // text event that arrives before then.
                    if (viewHolder.goods != null) {
                        viewHolder.goods.setComment(s.toString());
                    }
                }
            });
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // 先换绑商品再填入它的评论，复用的行不会把上一件商品的评论写到这件上
        viewHolder.goods = goods;
        // This setText fires the watcher, which writes the same text back into goods. A null
        // comment shows as an empty box and is then stored as an empty string.
        viewHolder.comment.setText(goods.getComment());
        if (goods.getGoodsImage() != null && !"".equals(goods.getGoodsImage())) {
            if (!goods.getGoodsImage().contains("http://")) {
                goods.setGoodsImage("http://images.example" + goods.getGoodsImage());
            }
            imageLoader.displayImage(goods.getGoodsImage(), viewHolder.image, options);
        } else {
            // A null URI clears the image of a reused row that has no picture of its own.
            imageLoader.displayImage(null, viewHolder.image, options);
        }
        viewHolder.name.setText(goods.getGoodsName());
        return view;
    }

    /**
     * 返回全部商品，各自带着填写的评论
     */
    public List<Goods> getGoodses() {
        return goodses;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        EditText comment;
        /**
         * The Goods currently bound to this row. The watcher writes here, so this value changes
         * each time the row is reused.
         */
        Goods goods;
    }
}
