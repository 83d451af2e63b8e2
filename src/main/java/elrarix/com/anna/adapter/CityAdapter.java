/*
 * Lists City items sorted by PinyinComparator and shows a letter header above the first city of
 * each sort letter. The letters map, from each sort letter to its first index, is rebuilt after
 * every sort, both in the constructor and in updateList. getLetterPosition reads that map so a
 * caller can jump to a section. Taps on a city name go to the listener set with
 * setOnCityClickListener.
 */
package elrarix.com.anna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.City;
import elrarix.com.anna.util.PinyinComparator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 城市列表适配器
 */
public class CityAdapter extends ArrayAdapter<City> {

    private int resource;
    private PinyinComparator pinyinComparator;
    /**
     * Maps each sort letter to the index of its first city in the sorted list.
     */
    private HashMap<String, Integer> letters;
    /**
     * The same list object given to super, so adding to it here changes what ArrayAdapter shows.
     */
    private List<City> mList;
    private OnCityClickListener onCityClickListener;

    public CityAdapter(Context context, int resourceId, List<City> objects) {
        super(context, resourceId, objects);
        resource = resourceId;
        mList = objects;
        letters = new HashMap<>();
        pinyinComparator = new PinyinComparator();
        // Sorts the caller's list in place before the index pass, which relies on equal letters
        // being adjacent.
        Collections.sort(objects, pinyinComparator);
        for(int i = 0; i < objects.size(); i++){
            // Keeps only the first index per letter. For sorted letters A, A, B the map becomes
            // A→0, B→2.
            if(!letters.containsKey(objects.get(i).getSortLetter())){
                letters.put(objects.get(i).getSortLetter(), i);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final City city = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            holder.letter = (TextView) view.findViewById(R.id.city_letter);
            holder.name = (TextView) view.findViewById(R.id.city_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // A header shows only on the row whose position is the stored first index. With A→0,
        // position 1 (also A) hides it.
        if(letters.get(city.getSortLetter()) == position){
            holder.letter.setText(city.getSortLetter());
            holder.letter.setVisibility(View.VISIBLE);
        }else{
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(city.getName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCityClickListener != null){
                    onCityClickListener.onCityClick(city);
                }
            }
        });
        return view;
    }

    public int getLetterPosition(String letter){
        // Returns -1 for a letter with no cities.
        return !letters.containsKey(letter) ? -1 : letters.get(letter);
    }

    public void updateList(List<City> cities){
        // New cities are merged, then the whole list is re-sorted and the map rebuilt before
        // notifying, so headers and jump positions stay in step.
        mList.addAll(cities);
        Collections.sort(mList, pinyinComparator);
        letters.clear();
        for(int i = 0; i < mList.size(); i++){
            if(!letters.containsKey(mList.get(i).getSortLetter())){
                letters.put(mList.get(i).getSortLetter(), i);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnCityClickListener(OnCityClickListener onCityClickListener) {
        this.onCityClickListener = onCityClickListener;
    }

    public interface OnCityClickListener {
        void onCityClick(City city);
    }

    class ViewHolder {
        TextView letter, name;
    }
}
