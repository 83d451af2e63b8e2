/*
 * Orders City objects by their pinyin name, ignoring case, so a city list can be sorted
 * alphabetically.
 */
package elrarix.com.anna.util;

import elrarix.com.anna.bean.City;

import java.util.Comparator;

public class PinyinComparator implements Comparator<City> {
    @Override
    public int compare(City lhs, City rhs) {
        return lhs.getPinyinName().compareToIgnoreCase(rhs.getPinyinName());
    }
}
