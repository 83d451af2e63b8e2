/*
 * Shows three side-by-side wheels filled from AreaDb, where each level is read with getCounties
 * keyed by the id of the area chosen one level up. Choosing a province rebuilds the city wheel,
 * and that in turn rebuilds the county wheel, so the three lists always belong together.
 * getCity_string reads the current choice by joining the texts the wheels show.
 */
package elrarix.com.anna.widget.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import elrarix.com.anna.bean.Area;
import elrarix.com.anna.db.AreaDb;

import java.util.ArrayList;
import java.util.List;

/**
 * 省-市-区三级联动选择：三个滚轮并排，数据来自 region 表。换省时重新载入该省的市，
 * 换市时重新载入该市的区县，都从第一项开始。
 */
public class CityPicker extends LinearLayout {
    private ScrollerNumberPicker provincePicker;
    private ScrollerNumberPicker cityPicker;
    private ScrollerNumberPicker countyPicker;

    /**
     * Kept next to the wheels so that a wheel row can be turned back into an Area id; row i of a
     * wheel is element i of its list, because names keeps the order.
     */
    private List<Area> provinces = new ArrayList<Area>();
    private List<Area> cities = new ArrayList<Area>();

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        provincePicker = new ScrollerNumberPicker(context);
        cityPicker = new ScrollerNumberPicker(context);
        countyPicker = new ScrollerNumberPicker(context);
        addView(provincePicker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(cityPicker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(countyPicker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // The listener gets the row index, which loadCities uses directly as an index into
                // provinces.
                loadCities(id);
            }
        });
        cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                loadCounties(id);
            }
        });

        // Fills all three wheels before the view is first shown.
        loadProvinces();
    }

    /**
     * 省是 region 表的顶层（parent_id 为 0）；顶层只有一行（国家）时取它的下一级。
     */
    private void loadProvinces() {
        AreaDb areaDb = new AreaDb(getContext());
        provinces = areaDb.getCounties(0);
        if (provinces.size() == 1) {
            provinces = areaDb.getCounties(provinces.get(0).getId());
        }
        // A fresh AreaDb is opened and closed around each lookup, so no connection outlives a
        // load.
        areaDb.close();
        provincePicker.setData(names(provinces));
        // setData puts the province wheel on row 0 without calling its listener, so the cities of
        // the first province must be loaded here by hand.
        loadCities(0);
    }

    private void loadCities(int provinceIndex) {
        // An empty or out-of-range index, such as 0 when there are no provinces, leaves the city
        // wheel empty instead of failing.
        if (provinceIndex >= 0 && provinceIndex < provinces.size()) {
            AreaDb areaDb = new AreaDb(getContext());
            cities = areaDb.getCounties(provinces.get(provinceIndex).getId());
            areaDb.close();
        } else {
            cities = new ArrayList<Area>();
        }
        cityPicker.setData(names(cities));
        // New cities also put the city wheel on row 0 without a callback, so the counties of the
        // first city are loaded explicitly.
        loadCounties(0);
    }

    private void loadCounties(int cityIndex) {
        List<Area> counties;
        if (cityIndex >= 0 && cityIndex < cities.size()) {
            AreaDb areaDb = new AreaDb(getContext());
            counties = areaDb.getCounties(cities.get(cityIndex).getId());
            areaDb.close();
        } else {
            counties = new ArrayList<Area>();
        }
        countyPicker.setData(names(counties));
    }

    private ArrayList<String> names(List<Area> areas) {
        ArrayList<String> list = new ArrayList<String>();
        for (Area area : areas) {
            list.add(area.getName());
        }
        return list;
    }

    /**
     * 选中的地区，形如 "福建-厦门-思明"；没有下一级的部分不写。
     */
    public String getCity_string() {
        // Stops at the first empty text, so a level is written only when every level above it has
        // a choice. For province P, city C and an empty county wheel the result is "P-C"; with no
        // provinces it is "".
        StringBuilder sb = new StringBuilder();
        String[] parts = {provincePicker.getSelectedText(), cityPicker.getSelectedText(),
                countyPicker.getSelectedText()};
        for (String part : parts) {
            if (part.length() == 0) {
                break;
            }
            if (sb.length() > 0) {
                sb.append("-");
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
