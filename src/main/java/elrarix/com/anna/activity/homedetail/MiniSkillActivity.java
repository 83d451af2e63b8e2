/*
 * Lets the user browse nearby records on a Baidu map and a list of Foreman entries, filtered by a
 * distance option and by a county taken from a local area database. getData resolves a query point
 * from the stored location, then the application's location, then a fresh fix via ComputLocation.
 * refreshMap centres the map on that point and fills the county list once, and queryRealList posts
 * the point and distance and redraws one marker per ExhibitionHall. Moving the map, picking a
 * distance or picking a county replaces the stored point or filter and runs getData again, while
 * getforemanlist loads the list once from init. Both requests share one progress dialog, which
 * each onFinish closes.
 */
package elrarix.com.anna.activity.homedetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.DetailActivity;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.adapter.MiniSkillAdapter;
import elrarix.com.anna.adapter.OptionAdapter2;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Area;
import elrarix.com.anna.bean.ExhibitionHall;
import elrarix.com.anna.bean.Foreman;
import elrarix.com.anna.bean.Location;
import elrarix.com.anna.bean.Option;
import elrarix.com.anna.bean.ret.ExhibitionHallRet;
import elrarix.com.anna.bean.ret.ForemanRet;
import elrarix.com.anna.db.AreaDb;
import elrarix.com.anna.util.ComputLocation;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Registered as the click listener for the distance and area tab rows, the exchange row and the
 * map info view; onClick routes these clicks by view id.
 */
public class MiniSkillActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * Values for optionStatus, naming which drop-down panel is open; onClick hides one panel
     * before showing the other, so at most one is open.
     */
    private static final int NONE = 0;
    private static final int DISTANCE = 1;
    private static final int AREA = 2;

    /**
     * Request types passed through getData. INIT notifies the list adapter; REFRESH, sent after
     * the map stops moving, skips that and never shows the progress dialog.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    /**
     * Values for status. MAP equals INIT, so status, which starts as INIT, starts in map mode.
     */
    private static final int MAP = 1;
    private static final int LIST = 2;
    private MyProgressDialog dialog;

    private ListView mListView;
    private ListView lv_distance, lv_area;
    private MapView mMapView;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private MiniSkillAdapter adapter;
    private TextView tv_title, tv_exchange, tv_distance, tv_area;
    private ImageView iv_exchange, iv_distance, iv_area;
    private View mCoverView, mInfoView;
    private TextView info_name, info_desc;
    private ImageView info_img;
    private OptionAdapter2 optionAdapter, areaAdapter;
    /**
     * Zero sends no distance parameter; otherwise it holds the picked km value times 1000.
     */
    private int distance = 0;//筛选距离
    /**
     * Only set from the county list, which stays empty until refreshMap has assigned city, so a
     * county can only be picked after city is known.
     */
    private String area = null;//选中的县区位置
    private ExhibitionHall mExhibitionHall;
    /**
     * Query point for the requests; replaced by the map centre after a pan or by a geocoded
     * county, and read by getforemanlist only when already set.
     */
    private Location location;
    /**
     * Guards refreshMap so that city and the county list come from the first location only.
     */
    private boolean isSetCounty = false;
    private String city;
    private int status = INIT;
    private int optionStatus = NONE; //当前状态

    private int current = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_miniskill);
        init();
    }

    private void init() {
        LinearLayout linear_exchange = (LinearLayout) findViewById(R.id.linear_exchange_toolbar);
        LinearLayout linear_distance = (LinearLayout) findViewById(R.id.linear_distance_miniskill);
        LinearLayout linear_area = (LinearLayout) findViewById(R.id.linear_area_miniskill);
        tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        tv_exchange = (TextView) findViewById(R.id.tv_exchange_toolbar);
        tv_distance = (TextView) findViewById(R.id.tv_distance_miniskill);
        tv_area = (TextView) findViewById(R.id.tv_area_miniskill);
        iv_exchange = (ImageView) findViewById(R.id.iv_exchange_toolbar);
        iv_distance = (ImageView) findViewById(R.id.iv_distance_miniskill);
        iv_area = (ImageView) findViewById(R.id.iv_area_miniskill);
        mMapView = (MapView) findViewById(R.id.mapview_miniskill);
        mCoverView = findViewById(R.id.cover_miniskill);
        mListView = (ListView) findViewById(R.id.lv_miniskill);
        lv_distance = (ListView) findViewById(R.id.lv_distance_miniskill);
        lv_area = (ListView) findViewById(R.id.lv_area_miniskill);

        // One dialog shared by both requests; touches outside it do not close it, so it stays up
        // until an onFinish dismisses it.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        imageLoader = ImageLoadWrap.getImageLoader(this);
        // Used for the info window thumbnail: cached on disk, decoded as RGB_565 with sampling,
        // and the view is cleared before each load so a previous marker's image does not linger.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // A single info view is reused for every marker; its fields are rewritten on each marker
        // click.
        mInfoView = View.inflate(this, R.layout.mapwindow_nearby_skill, null);
        info_img = (ImageView) mInfoView.findViewById(R.id.iv_mapwindow_skill);
        info_name = (TextView) mInfoView.findViewById(R.id.tv_mapwindow_skill_name);
        info_desc = (TextView) mInfoView.findViewById(R.id.tv_mapwindow_skill_desc);


        tv_title.setText("选工匠");
        // The row starts hidden; its click, handled in onClick, toggles between map and list mode.
        linear_exchange.setVisibility(View.GONE);
        linear_exchange.setOnClickListener(this);
        linear_distance.setOnClickListener(this);
        linear_area.setOnClickListener(this);
        mInfoView.setOnClickListener(this);
        // The cover lies behind an open drop-down; any touch on it closes both panels and is
        // consumed, so it does not reach the views below.
        mCoverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideDistance();
                hideArea();
                return true;
            }
        });

        // Besides turning off zoom controls, hides the map view's second child when it is an
        // ImageView or ZoomControls; the type check leaves any other kind of child at that index
        // visible.
        mMapView.showZoomControls(false);
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        final BaiduMap mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // Reads the hall stored under the key that queryRealList puts on each marker; the
                // info window is then anchored at that hall's coordinates.
                ExhibitionHall exhibitionHall = (ExhibitionHall) marker.getExtraInfo().get("exhibitionHall");
                if (exhibitionHall != null) {
                    LatLng pt = new LatLng(exhibitionHall.getLat(), exhibitionHall.getLon());
                    info_name.setText(exhibitionHall.getTitle());

                    //加载图片
                    imageLoader.displayImage(exhibitionHall.getImage(), info_img, options);

                    // The window is placed at the hall's point with a vertical offset of the
                    // negated dimen_130 pixel size.
                    InfoWindow infoWindow = new InfoWindow(mInfoView, pt,
                            -getResources().getDimensionPixelSize(R.dimen.dimen_130));
                    mBaiduMap.showInfoWindow(infoWindow);

                    // Remembered so that a click on the info view can open this hall's detail in
                    // onClick.
                    mExhibitionHall = exhibitionHall;
                }
                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map forgets the selected hall, so a click on the info view does
                // nothing until another marker is picked.
                mExhibitionHall = null;
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Fires once the map stops changing: the new centre becomes the query point and is
            // reloaded as REFRESH, which neither shows the dialog nor notifies the list adapter.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                double lat = mapStatus.target.latitude;
                double lon = mapStatus.target.longitude;
                location = new Location();
                location.setLatitude(lat);
                location.setLontitude(lon);
                getData(REFRESH);
            }
        });

        // Builds the distance options from the resource array and preselects the default entry, so
        // tapping it before any other choice is ignored.
        String[] distanceData = getResources().getStringArray(R.array.distance);
        List<Option> options = new ArrayList<Option>();
        for (String data : distanceData) {
            Option option = new Option();
            option.setName(data);
            if ("默认".equals(data)) {
                option.setSelected(true);
            }
            options.add(option);
        }
        optionAdapter = new OptionAdapter2(this, R.layout.listitem_simple_item, options);
        lv_distance.setAdapter(optionAdapter);
        lv_distance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Option option = (Option) parent.getAdapter().getItem(position);
                // A tap on the option that is already selected changes nothing.
                if (!option.isSelected()) {
                    if ("默认".equals(option.getName())) {
                        tv_distance.setText("距离");
                        distance = 0;
                    } else {
                        String data = option.getName();
                        tv_distance.setText(data);
                        // Non-default names must be an integer followed by km; "5km" gives num 5
                        // and distance 5000. Any other form makes parseInt throw.
                        int num = Integer.parseInt(data.replace("km", ""));
                        distance = num * 1000;
                    }
                    optionAdapter.resetOptions();
                    option.setSelected(true);
                    optionAdapter.notifyDataSetChanged();
                    hideDistance();
                    // Reloads as INIT with the new distance, keeping the current query point.
                    getData(INIT);
                }
            }
        });

        // Starts empty; refreshMap fills it with the counties of the first located city.
        List<Option> areaOptions = new ArrayList<Option>();

        areaAdapter = new OptionAdapter2(this, R.layout.listitem_simple_item, areaOptions);
        lv_area.setAdapter(areaAdapter);
        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Option option = (Option) parent.getAdapter().getItem(position);
                if (!option.isSelected()) {
                    area = option.getName();
                    tv_area.setText(area);
                    areaAdapter.resetOptions();
                    option.setSelected(true);
                    areaAdapter.notifyDataSetChanged();
                    hideArea();
                    area = option.getName();
                    // Geocodes the chosen county within city and, when a point is found, reloads
                    // from there.
                    resetLocation();
                }
            }
        });

        // This local shadows the location field, so only the application's location flag is
        // cleared here; the field stays null until getData reads it.
        Location location = ((MyApplication) getApplication()).getLocation();
        if (location != null) {
            location.setChanged(false);
        }

        List<Foreman> foremanList = new ArrayList<Foreman>();
        adapter = new MiniSkillAdapter(this, R.layout.listitem_miniskill, foremanList);
        mListView.setAdapter(adapter);
        // Opens the detail screen, passing the tapped Foreman whole as a Serializable extra under
        // "foreman".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Foreman foreman = (Foreman) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getApplicationContext() ,MiniSkillDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("foreman" ,foreman);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // getData runs first, so when the field or the application already has a location, the
        // field is set before getforemanlist builds its parameters; when a fresh fix is needed,
        // the list request goes out without coordinates.
        getData(INIT);
        getforemanlist();
    }

    /**
     * With a known point the map is re-centred before the request; without one, the fix is fetched
     * asynchronously and the same type is carried through.
     */
    private void getData(int type) {
        if (location == null) {
            location = ((MyApplication) getApplication()).getLocation();
        }
        if (location == null) {
            //进行定位
            initLocation(type);
        } else {
            refreshMap();
            queryRealList(type);
        }
    }

    /**
     * The address is city plus county, so "上海市" and "浦东新区" give "上海市浦东新区", searched within city. A
     * null result point only shows a toast and leaves location unchanged.
     */
    private void resetLocation() {
        GeoCodeOption option = new GeoCodeOption();
        option.address(city + area);
        option.city(city);
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                LatLng latLng = result.getLocation();
                if (latLng == null) {
                    ToastUtil.showToast("未找到该区域", MiniSkillActivity.this);
                } else {
                    location = new Location();
                    location.setLatitude(latLng.latitude);
                    location.setLontitude(latLng.longitude);
                    getData(INIT);
                }
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            }
        });
        geoCoder.geocode(option);
    }

    /**
     * A null fix only shows a toast and leaves location null, so the next getData call tries to
     * locate again.
     */
    private void initLocation(final int type) {
        ComputLocation computLocation = new ComputLocation(this);
        computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
            @Override
            public void onComplete(Location bdlocation) {
                if (bdlocation == null) {
                    ToastUtil.showToast("无法获取定位，请开启定位服务或者在首页选择所在城市", MiniSkillActivity.this);
                } else {
                    location = bdlocation;
                    refreshMap();
                    queryRealList(type);
                }
            }
        });
        computLocation.getLocation();
    }


    /**
     * Sends a GET for the Foreman list, adding coordinates only when a point is known.
     */
    private void getforemanlist(){
        String url = "http://api.example/?api/getforemanlist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        // the location may still be pending when the list is first requested
        if (location != null) {
            params.put("lat", location.getLatitude());
            params.put("lon", location.getLontitude());
        }

        dialog.setMsg("加载中...");
        dialog.show();

        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // A body that Gson cannot parse leaves ret null and is reported as a data error;
                // the exception itself is dropped.
                ForemanRet ret = null;
                Gson gson = new Gson();
                try {
                    ret = gson.fromJson(s, ForemanRet.class);
                } catch (Exception e) {
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", MiniSkillActivity.this);
                } else {
                    // Missing or empty data is reported before ret is checked; data that arrives
                    // with a ret other than 1 is ignored without a message.
                    if (ret.getData() == null || ret.getData().size() == 0) {
                        ToastUtil.showToast("没有数据了", MiniSkillActivity.this);
                    } else {
                        if (ret.getRet() == 1) {
                            // Appends to the adapter's current contents rather than replacing
                            // them.
                            adapter.addAll(ret.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", MiniSkillActivity.this);
            }
            @Override
            public void onFinish() {
                // Runs after both success and failure, so the shared dialog closes either way,
                // even if it was shown by queryRealList.
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the point and, when set, the distance filter.
     */
    private void queryRealList(int type) {
        String url = "http://api.example/?api/reallist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("lat", location.getLatitude());
        params.put("lon", location.getLontitude());
        if (distance > 0) {
            params.put("distance", distance);
        }
        // Only non-REFRESH requests notify the list adapter before the request is sent.
        if (type == REFRESH) {

        } else {
            adapter.notifyDataSetChanged();
        }
        // The dialog appears only for non-REFRESH requests made while the list is shown; in map
        // mode loading happens without it.
        if (type == REFRESH || status != LIST) {

        } else {
            dialog.setMsg("加载中...");
            dialog.show();
        }

        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ExhibitionHallRet ret = null;
                Gson gson = new Gson();
                try {
                    ret = gson.fromJson(s, ExhibitionHallRet.class);
                } catch (Exception e) {
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", MiniSkillActivity.this);
                } else {
                    // Any parsed response clears all overlays first, so the previous markers
                    // vanish even when ret is not 1.
                    BaiduMap mBaiduMap = mMapView.getMap();
                    mBaiduMap.clear();
                    if (ret.getRet() == 1) {
                        // One marker per hall, each carrying its hall under "exhibitionHall" in
                        // the extra bundle, the key that onMarkerClick reads back.
                        for (ExhibitionHall exhibitionHall : ret.getData()) {
                            LatLng point = new LatLng(exhibitionHall.getLat(), exhibitionHall.getLon());

                            BitmapDescriptor bitmap = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.icon_mark);
                            //构建MarkerOption，用于在地图上添加Marker
                            OverlayOptions option = new MarkerOptions()
                                    .position(point)
                                    .icon(bitmap);
                            //在地图上添加Marker，并显示
                            Marker marker = (Marker) mBaiduMap.addOverlay(option);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("exhibitionHall", exhibitionHall);
                            marker.setExtraInfo(bundle);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                        // The server message is shown only in list mode.
                        if (status == LIST) {
                            ToastUtil.showToast(ret.getMsg(), MiniSkillActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", MiniSkillActivity.this);
            }

            @Override
            public void onFinish() {
                // Closes the shared dialog whether or not this request showed it.
                dialog.dismiss();
            }
        });
    }


    /**
     * location must be non-null here; both callers call this only after setting it.
     */
    private void refreshMap() {
        BaiduMap mBaiduMap = mMapView.getMap();
        LatLng point = new LatLng(location.getLatitude(), location.getLontitude());
        MapStatus mMapStatus = new MapStatus.Builder().target(point).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        // The first call fixes city from this location; later pans and county picks keep that city
        // and its county list.
        if (!isSetCounty) {
            isSetCounty = true;
            city = location.getCity();
            List<Area> areas;
            AreaDb areaDb = new AreaDb(this);
            // These four city names get their counties by name through getCountiesByMunicipality.
            // Every other city is first turned into an id.
            if ("北京市".equals(city) || "天津市".equals(city) || "上海市".equals(city) || "重庆市".equals(city)) {
                areas = areaDb.getCountiesByMunicipality(city);
            } else {
                int cityId = areaDb.getCityIdByName(location.getCity());
                areas = areaDb.getCounties(cityId);
            }

            List<Option> options = new ArrayList<Option>();
            for (Area area : areas) {
                Option option = new Option();
                option.setName(area.getName());
                options.add(option);
            }
            // Replaces the previous options rather than appending, then closes the database once
            // the names are copied.
            areaAdapter.clear();
            areaAdapter.addAll(options);
            areaAdapter.notifyDataSetChanged();
            areaDb.close();
        }
    }


    /**
     * Opens the distance panel with the cover beneath it, colours its tab red and records
     * DISTANCE; hideDistance reverses each step and resets optionStatus to NONE.
     */
    private void showDistance() {
        lv_distance.setVisibility(View.VISIBLE);
        mCoverView.setVisibility(View.VISIBLE);
        tv_distance.setTextColor(getResources().getColor(R.color.red));
        iv_distance.setImageResource(R.mipmap.arrow_red_down);
        optionStatus = DISTANCE;
    }

    private void hideDistance() {
        lv_distance.setVisibility(View.GONE);
        mCoverView.setVisibility(View.GONE);
        tv_distance.setTextColor(getResources().getColor(R.color.font_color));
        iv_distance.setImageResource(R.mipmap.arrow_black_down);
        optionStatus = NONE;
    }

    /**
     * Same steps as showDistance, for the county panel.
     */
    private void showArea() {
        lv_area.setVisibility(View.VISIBLE);
        mCoverView.setVisibility(View.VISIBLE);
        tv_area.setTextColor(getResources().getColor(R.color.red));
        iv_area.setImageResource(R.mipmap.arrow_red_down);
        optionStatus = AREA;
    }

    private void hideArea() {
        lv_area.setVisibility(View.GONE);
        mCoverView.setVisibility(View.GONE);
        tv_area.setTextColor(getResources().getColor(R.color.font_color));
        iv_area.setImageResource(R.mipmap.arrow_black_down);
        optionStatus = NONE;
    }

    @Override
    public void onClick(View view) {
        // For the two tab rows: tapping the open tab closes it, tapping the other tab swaps
        // panels, and tapping with none open opens that panel.
        switch (view.getId()){
            case R.id.linear_distance_miniskill:{
                if (optionStatus == DISTANCE) {
                    hideDistance();

                } else if (optionStatus == AREA) {
                    hideArea();
                    showDistance();

                } else if (optionStatus == NONE) {
                    showDistance();
                }
            }break;
            case R.id.linear_area_miniskill:{
                if (optionStatus == AREA) {
                    hideArea();
                } else if (optionStatus == DISTANCE) {
                    hideDistance();
                    showArea();
                } else if (optionStatus == NONE) {
                    showArea();
                }
            }break;
            case R.id.linear_exchange_toolbar:{
                // The label names the mode that the next tap switches to, so list mode shows "地图".
                if (status == MAP) {
                    tv_exchange.setText("地图");
                    iv_exchange.setImageResource(R.mipmap.icon_map);
                    mMapView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    status = LIST;
                } else if (status == LIST) {
                    tv_exchange.setText("列表");
                    iv_exchange.setImageResource(R.mipmap.icon_list);
                    mMapView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    status = MAP;
                }
            }break;
            // Acts only while a hall is selected from a marker click, opening DetailActivity with
            // that hall's id.
            case R.id.infoview_near_skill:{
                if (mExhibitionHall != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, DetailActivity.class);
                    intent.putExtra("id", mExhibitionHall.getId());
                    startActivity(intent);
                }
            }break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both panels close on every return to the screen, which also resets optionStatus to NONE.
        hideArea();
        hideDistance();
        // Resume, pause and destroy are each forwarded to the MapView, as the Baidu map SDK
        // requires.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
