// Stand-in for the Baidu map SDK's geocoding search service (no such class is in the SDK): a small table of Chinese
// provinces, cities, districts and counties with real approximate coordinates (degrees, two decimals; a province or
// city stands at its seat of government): the places that assets/region.sql, the cities array and the sample data name.
// find() looks in the address and the city text for names of the table, full names first ("厦门市"), then short
// names ("厦门") in what the full names leave. Of the names found it takes the one whose parent is named too
// (a province counts as named), then a full name before a short one, then the smallest place (county before city
// before province), then the one named first, the address before the city. "长春市朝阳区" is so the Changchun
// district, "北京市朝阳区" the Beijing one, and a street address in "福建省-厦门市-思明区" the Siming district.
// Streets are not in the table: an address naming no place of it falls back to the places in the city text.
// It returns null when neither names any place of the table.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlaceTable {

    /** name,parent,latitude,longitude; a parent comes before its children. */
    private static final String[] ROWS = {
            "北京市,,39.90,116.41",
            "天津市,,39.13,117.20",
            "上海市,,31.23,121.47",
            "山西省,,37.87,112.55",
            "辽宁省,,41.80,123.43",
            "吉林省,,43.82,125.32",
            "江苏省,,32.06,118.80",
            "浙江省,,30.27,120.15",
            "安徽省,,31.82,117.23",
            "福建省,,26.07,119.30",
            "江西省,,28.68,115.86",
            "山东省,,36.65,117.12",
            "河南省,,34.75,113.63",
            "湖北省,,30.59,114.31",
            "湖南省,,28.23,112.94",
            "广东省,,23.13,113.26",
            "四川省,,30.57,104.07",
            "云南省,,25.04,102.71",
            "陕西省,,34.34,108.94",
            "太原市,山西省,37.87,112.55",
            "长治市,山西省,36.20,113.12",
            "沈阳市,辽宁省,41.80,123.43",
            "长春市,吉林省,43.82,125.32",
            "南京市,江苏省,32.06,118.80",
            "苏州市,江苏省,31.30,120.59",
            "杭州市,浙江省,30.27,120.15",
            "宁波市,浙江省,29.87,121.54",
            "合肥市,安徽省,31.82,117.23",
            "福州市,福建省,26.07,119.30",
            "厦门市,福建省,24.48,118.09",
            "泉州市,福建省,24.87,118.68",
            "南昌市,江西省,28.68,115.86",
            "济南市,山东省,36.65,117.12",
            "青岛市,山东省,36.07,120.38",
            "郑州市,河南省,34.75,113.63",
            "武汉市,湖北省,30.59,114.31",
            "长沙市,湖南省,28.23,112.94",
            "广州市,广东省,23.13,113.26",
            "深圳市,广东省,22.54,114.06",
            "成都市,四川省,30.57,104.07",
            "昆明市,云南省,25.04,102.71",
            "西安市,陕西省,34.34,108.94",
            "东城区,北京市,39.93,116.42",
            "西城区,北京市,39.91,116.37",
            "朝阳区,北京市,39.92,116.44",
            "海淀区,北京市,39.96,116.30",
            "黄浦区,上海市,31.23,121.48",
            "徐汇区,上海市,31.19,121.44",
            "静安区,上海市,31.23,121.45",
            "浦东新区,上海市,31.22,121.54",
            "越秀区,广州市,23.13,113.27",
            "海珠区,广州市,23.08,113.32",
            "天河区,广州市,23.12,113.36",
            "白云区,广州市,23.16,113.27",
            "番禺区,广州市,22.94,113.38",
            "福田区,深圳市,22.54,114.06",
            "罗湖区,深圳市,22.55,114.13",
            "南山区,深圳市,22.53,113.93",
            "思明区,厦门市,24.45,118.08",
            "海沧区,厦门市,24.48,118.03",
            "湖里区,厦门市,24.51,118.15",
            "集美区,厦门市,24.58,118.10",
            "鼓楼区,福州市,26.08,119.30",
            "台江区,福州市,26.05,119.31",
            "仓山区,福州市,26.05,119.27",
            "芙蓉区,长沙市,28.19,113.03",
            "天心区,长沙市,28.11,112.99",
            "岳麓区,长沙市,28.24,112.93",
            "开福区,长沙市,28.26,112.99",
            "南关区,长春市,43.86,125.35",
            "朝阳区,长春市,43.83,125.29",
            "绿园区,长春市,43.88,125.26",
            "上城区,杭州市,30.24,120.17",
            "拱墅区,杭州市,30.32,120.14",
            "西湖区,杭州市,30.26,120.13",
            "滨江区,杭州市,30.21,120.21",
            "玄武区,南京市,32.05,118.80",
            "秦淮区,南京市,32.03,118.79",
            "建邺区,南京市,32.00,118.73",
            "鼓楼区,南京市,32.07,118.77",
            "江岸区,武汉市,30.60,114.31",
            "汉阳区,武汉市,30.55,114.22",
            "武昌区,武汉市,30.55,114.32",
            "洪山区,武汉市,30.50,114.34",
            "锦江区,成都市,30.66,104.08",
            "青羊区,成都市,30.67,104.06",
            "武侯区,成都市,30.64,104.04",
            "成华区,成都市,30.66,104.10",
            "和平区,天津市,39.12,117.20",
            "河西区,天津市,39.11,117.22",
            "南开区,天津市,39.14,117.15",
            "小店区,太原市,37.74,112.57",
            "迎泽区,太原市,37.86,112.56",
            "杏花岭区,太原市,37.89,112.57",
            "潞州区,长治市,36.20,113.12",
            "上党区,长治市,36.05,113.05",
            "屯留区,长治市,36.32,112.89",
            "和平区,沈阳市,41.79,123.40",
            "沈河区,沈阳市,41.80,123.46",
            "皇姑区,沈阳市,41.82,123.44",
            "姑苏区,苏州市,31.31,120.62",
            "吴中区,苏州市,31.26,120.63",
            "相城区,苏州市,31.37,120.64",
            "海曙区,宁波市,29.86,121.55",
            "江北区,宁波市,29.89,121.56",
            "鄞州区,宁波市,29.82,121.55",
            "瑶海区,合肥市,31.86,117.31",
            "庐阳区,合肥市,31.88,117.26",
            "蜀山区,合肥市,31.85,117.26",
            "包河区,合肥市,31.79,117.31",
            "鲤城区,泉州市,24.91,118.59",
            "丰泽区,泉州市,24.89,118.61",
            "洛江区,泉州市,24.94,118.67",
            "东湖区,南昌市,28.68,115.90",
            "西湖区,南昌市,28.66,115.88",
            "青山湖区,南昌市,28.68,115.96",
            "历下区,济南市,36.67,117.08",
            "市中区,济南市,36.65,116.99",
            "槐荫区,济南市,36.65,116.90",
            "市南区,青岛市,36.07,120.41",
            "市北区,青岛市,36.09,120.37",
            "崂山区,青岛市,36.11,120.47",
            "中原区,郑州市,34.75,113.61",
            "二七区,郑州市,34.72,113.64",
            "金水区,郑州市,34.80,113.66",
            "五华区,昆明市,25.04,102.71",
            "盘龙区,昆明市,25.07,102.72",
            "官渡区,昆明市,25.02,102.75",
            "西山区,昆明市,25.04,102.66",
            "新城区,西安市,34.27,108.96",
            "碑林区,西安市,34.26,108.94",
            "雁塔区,西安市,34.22,108.95"
    };

    private static final String[] SUFFIXES = {"特别行政区", "维吾尔自治区", "壮族自治区", "回族自治区", "自治区",
            "朝鲜族自治州", "白族自治州", "自治州", "新区", "省", "市", "区", "县"};

    private static final List<Place> PLACES = new ArrayList<Place>();

    static {
        Map<String, Place> parents = new HashMap<String, Place>();
        for (String row : ROWS) {
            String[] f = row.split(",");
            Place parent = f[1].length() == 0 ? null : parents.get(f[1]);
            Place place = new Place(f[0], parent, new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3])));
            PLACES.add(place);
            if (place.level < 3 && !parents.containsKey(place.name)) {
                parents.put(place.name, place);
            }
        }
    }

    private PlaceTable() {
    }

    static LatLng find(String city, String address) {
        String text = (address == null ? "" : address) + " " + (city == null ? "" : city);
        List<Place> fullNames = new ArrayList<Place>();
        for (Place place : PLACES) {
            if (text.contains(place.name)) {
                fullNames.add(place);
            }
        }
        String rest = text;
        for (Place place : fullNames) {
            rest = rest.replace(place.name, " ");
        }
        Place best = null;
        boolean bestFull = false;
        for (Place place : PLACES) {
            boolean full = fullNames.contains(place);
            if (!full && (place.shortName == null || !rest.contains(place.shortName))) {
                continue;
            }
            if (best == null || better(place, full, best, bestFull, text)) {
                best = place;
                bestFull = full;
            }
        }
        return best == null ? null : best.location;
    }

    private static boolean better(Place a, boolean aFull, Place b, boolean bFull, String text) {
        boolean aParent = parentNamed(a, text);
        boolean bParent = parentNamed(b, text);
        if (aParent != bParent) {
            return aParent;
        }
        if (aFull != bFull) {
            return aFull;
        }
        if (a.level != b.level) {
            return a.level > b.level;
        }
        return indexIn(a, aFull, text) < indexIn(b, bFull, text);
    }

    private static boolean parentNamed(Place place, String text) {
        Place parent = place.parent;
        return parent == null || text.contains(parent.name)
                || (parent.shortName != null && text.contains(parent.shortName));
    }

    private static int indexIn(Place place, boolean full, String text) {
        return text.indexOf(full ? place.name : place.shortName);
    }

    private static final class Place {
        final String name;
        final String shortName;
        final Place parent;
        /** 1 province (and the four municipalities), 2 city, 3 district or county. */
        final int level;
        final LatLng location;

        Place(String name, Place parent, LatLng location) {
            this.name = name;
            this.parent = parent;
            this.location = location;
            if (parent == null) {
                level = 1;
            } else if (parent.level == 1 && !parent.name.endsWith("市")) {
                level = 2;
            } else {
                level = 3;
            }
            String stem = null;
            for (String suffix : SUFFIXES) {
                if (name.endsWith(suffix)) {
                    stem = name.substring(0, name.length() - suffix.length());
                    break;
                }
            }
            shortName = stem != null && stem.length() >= 2 ? stem : null;
        }
    }
}
