/*
 * Lists rooms as groups, with each room's furniture as checkable children for
 * ChooseFurnitureActivity. The constructor marks every furniture item selected directly in the
 * caller's list. Taps on a child's icon flip that item's flag in the same list, which getlist
 * hands back. After each tap, the activity's reset view gets one background when every item is
 * selected and another when any item is not. Group and child rows are inflated fresh on every
 * call, so nothing carries over from recycled views.
 */
package elrarix.com.anna.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ChooseFurnitureActivity;
import elrarix.com.anna.bean.Housedetail;
import elrarix.com.anna.bean.Housefurniture;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
    private List<Housedetail> list;
    private ChooseFurnitureActivity context;
    public ExpandableAdapter(ChooseFurnitureActivity context, List<Housedetail> list){
        this.list=list;
        this.context=context;
        // Starts with every item of every room selected, writing into the list objects the caller
        // passed in.
        for (int i=0;i<list.size();i++){
           for (int j=0;j<list.get(i).getHouseval().size();j++){
               list.get(i).getHouseval().get(j).setSelected(true);
           }

        }
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getHouseval().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within a group, so children of different groups share ids.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).getHouseval().size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderparent viewHolder=new ViewHolderparent();
        convertView=View.inflate(context, R.layout.listitem_choose_furniture, null);
        viewHolder.roomname=(TextView)convertView.findViewById(R.id.room_name);
        viewHolder.roomname.setText(list.get(groupPosition).getHousename());
        return convertView;
    }
      class ViewHolderparent{
       TextView roomname;
       }
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Housefurniture housefurniture=(Housefurniture)getChild(groupPosition,childPosition);
        final ViewHolderchild viewHolder=new ViewHolderchild();
        convertView=View.inflate(context, R.layout.listitem_select_furniture, null);
        viewHolder.furnname=(TextView)convertView.findViewById(R.id.furn_name);
        viewHolder.select=(ImageView)convertView.findViewById(R.id.select_iv);
        viewHolder.buttom=convertView.findViewById(R.id.buttom);
        if(housefurniture.getName().matches("[0-9]+")){
            viewHolder.furnname.setText(housefurniture.getName());
        }else{
            viewHolder.furnname.setText(housefurniture.getName());
        }

        // The icon follows the stored flag, so a row scrolled back into view shows the latest
        // choice.
        if(housefurniture.isSelected()){
            viewHolder.select.setImageResource(R.mipmap.selected);
        }else if(!housefurniture.isSelected()){
            viewHolder.select.setImageResource(R.mipmap.unselected);
        }
        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting any item means not all items are selected, so the reset view gets
                // the commit_text2 style at once, without a scan.
                if(housefurniture.isSelected()){
                    list.get(groupPosition).getHouseval().get(childPosition).setSelected(false);
                    viewHolder.select.setImageResource(R.mipmap.unselected);
                    context.reset.setBackgroundResource(R.drawable.commit_text2_style);
                }else{
                    list.get(groupPosition).getHouseval().get(childPosition).setSelected(true);
                    viewHolder.select.setImageResource(R.mipmap.selected);
                    context.reset.setBackgroundResource(R.drawable.commit_text5_style);
                    // After a selection, the reset view is set to commit_text5 and then set back
                    // to commit_text2 if any item in any room is still unselected, so commit_text5
                    // stays only when all items are selected. For example, with two rooms of 2 and
                    // 3 items and one item unselected, the scan finds it and restores
                    // commit_text2.
                    for (int i=0;i<list.size();i++){
                        for (int j=0;j<list.get(i).getHouseval().size();j++){
                            if(!list.get(i).getHouseval().get(j).isSelected()){
                                context.reset.setBackgroundResource(R.drawable.commit_text2_style);
                            }
                        }

                    }
                }
            }
        });
        // Only the last child of a group shows the bottom view; other rows keep the visibility
        // from their freshly inflated layout.
        if(isLastChild){
            viewHolder.buttom.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
     class ViewHolderchild{
        TextView furnname;
          ImageView select;
          View buttom;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the same list the adapter edits, so it carries the current selected flags.
     */
    public List<Housedetail>  getlist(){
        return list;
    }
}
