/*
 * Lists the cities from the cities string array beside a letter side bar, and returns the tapped
 * city's name under the city extra with RESULT_OK. init converts each name to pinyin and takes its
 * uppercase first letter as the sort letter. It then hands the list to CityAdapter. Touching a
 * letter on the side bar asks the adapter for that letter's position and jumps the list there.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.CityAdapter;
import elrarix.com.anna.bean.City;
import elrarix.com.anna.util.Pinyin;
import elrarix.com.anna.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择所在城市界面class
 */
public class CityActivity extends ToolBarActivity {
	private ListView listView;
	private CityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		init();
	}

	private void init() {
		listView = (ListView)findViewById(R.id.city_list);
		SideBar sideBar = (SideBar) findViewById(R.id.city_sidebar);
		TextView textDialog = (TextView) findViewById(R.id.city_letter_txt);
		sideBar.setmTextDialog(textDialog);
		String[] cities = getResources().getStringArray(R.array.cities);
		Pinyin pinyin = new Pinyin();
		List<City> cityList = new ArrayList<City>();
		for (String str : cities) {
			City city = new City();
			city.setName(str);
			// These four names get a fixed pinyin instead of the converter's output, and that
			// choice decides their sort letter, e.g. xiamenshi sorts under X.
			if ("厦门市".equals(str)){
				city.setPinyinName("xiamenshi");
			}else if ("长春市".equals(str)){
				city.setPinyinName("changchunshi");
			}else if ("长沙市".equals(str)){
				city.setPinyinName("changshashi");
			}else if ("长治市".equals(str)){
				city.setPinyinName("changzhishi");
			}else {
				city.setPinyinName(pinyin.getStringPinyin(str));
			}
			 // Requires a non-empty pinyin name, since substring(0, 1) throws on an empty string.
			 city.setSortLetter(city.getPinyinName().substring(0, 1).toUpperCase());
			cityList.add(city);
		}
		adapter = new CityAdapter(CityActivity.this, R.layout.listitem_city_layout, cityList);
		listView.setAdapter(adapter);
		adapter.setOnCityClickListener(new CityAdapter.OnCityClickListener() {
			@Override
			public void onCityClick(City city) {
				Intent intent = new Intent();
				intent.putExtra("city", city.getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.getLetterPosition(s);
				
				// Negative positions are ignored, leaving the list where it was.
				if (position >= 0) {
					listView.setSelection(position);
				}
				
			}
		});
	}
	

}
