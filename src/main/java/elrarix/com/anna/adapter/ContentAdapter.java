/*
 * Shows one row per shop: a title plus a non-scrolling grid of that shop's subtypes, and each grid
 * is fed by its own GVContentAdapter. This adapter is also the click listener of every grid, so a
 * tap on any cell comes back to onItemClick. That method finds the shop type through the tapped
 * item's parent id and opens FurnitureCategoriesActivity2 with the item and that type. The height
 * passed to the constructor is used only to size the last row.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.allshopdetail.FurnitureCategoriesActivity2;
import elrarix.com.anna.bean.AllContent;
import elrarix.com.anna.bean.AllShop;
import elrarix.com.anna.util.DensityUtils;
import elrarix.com.anna.widget.NoScrollGridView;

import java.util.List;

public class ContentAdapter  extends BaseAdapter implements AdapterView.OnItemClickListener{

    private List<AllShop> shops;

    private Context mContext;
    /**
     * Height in pixels handed in by the caller; getView derives the last row's height from it.
     */
    private int height=0;
    public  ContentAdapter(List<AllShop> shops, Context context,int height){
        this.shops=shops;
        this.mContext=context;
        this.height=height;
    }
    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int i) {
        return shops.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final AllShop shop=shops.get(i);

        // A new row is inflated on every call and convertView is not reused, so no layout params
        // or listener from an earlier row carry over.
        ViewHolder holder = new ViewHolder();
        convertView = View.inflate(mContext, R.layout.listitem_allshop_content,null);
        holder.tv_title = (TextView) convertView
                .findViewById(R.id.tv_listitem_allshop_content);
        holder.gv_content= (NoScrollGridView) convertView.findViewById(R.id.gv_listitem_allshop_content);
        final GVContentAdapter adapter=new GVContentAdapter(mContext,shop.getSubtype());
        holder.tv_title.setText(shop.getName());
        holder.gv_content.setAdapter(adapter);
        //回调

        holder.gv_content.setOnItemClickListener(this);
        // Only the last row gets a fixed height: the passed-in height minus the title bar (50dp)
        // and the bottom tabs (56dp), converted from dp to pixels. Other rows keep the height from
        // their layout.
        if(i == shops.size() - 1){
            int gv_height = height - DensityUtils.dpTopx(50 + 56, mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gv_height);
            convertView.setLayoutParams(params);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // The tapped cell is read from the grid's own adapter, not from shops. Its parent id must
       // be the 1-based position of its shop in shops: parent id 1 maps to shops.get(0), and an id
       // of 0 or above the list size throws IndexOutOfBoundsException.
       AllContent content=(AllContent)parent.getAdapter().getItem(position);
       int pid=content.getParentid();
       int type= shops.get(pid-1).getType();
       Intent intent = new Intent(mContext, FurnitureCategoriesActivity2.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("content",content);
        intent.putExtra("type",type);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }


    class ViewHolder{
        TextView tv_title;
        NoScrollGridView gv_content;
    }

}
