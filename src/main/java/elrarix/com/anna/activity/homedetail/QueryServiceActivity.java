/*
 * Shows service providers near a point, either as a pull-to-refresh list or as map markers, with a
 * distance filter and a county filter. The query point can come from the application's stored
 * location, a fresh location fix, the map centre after a pan, or a geocoded county. getData then
 * centres the map and sends two posts with the same parameters; both fill one list adapter, and
 * one of them also draws markers. Shared fields hold the current point, the radius in metres, the
 * county and the city, while status and optionStatus record the visible mode and which drop-down
 * is open.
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
import android.widget.ListAdapter;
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
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.adapter.OptionAdapter2;
import elrarix.com.anna.adapter.QueryServiceAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Area;
import elrarix.com.anna.bean.Location;
import elrarix.com.anna.bean.Option;
import elrarix.com.anna.bean.ServiceProvider;
import elrarix.com.anna.bean.ret.ServiceProviderRet;
import elrarix.com.anna.db.AreaDb;
import elrarix.com.anna.util.ComputLocation;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own click listener for the toolbar switch, both filter headers and the map info
 * window, and onClick tells them apart by view id.
 */
public class QueryServiceActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Request modes: INIT clears the list before querying and shows the progress dialog in list
     * mode; REFRESH keeps the list, shows no dialog and closes the pull header when querylist
     * finishes.
     */
    private final static int INIT = 1;
    private final static int REFRESH = 2;

    /**
     * Values of status; LIST is the start value and MAP is the only other value ever assigned.
     */
    private final static int LIST = 2;
    private final static int MAP = 1;
    /**
     * Values of optionStatus, naming which filter drop-down is open, with NONE when both are
     * hidden.
     */
    private static final int NONE = 0;
    private static final int DISTANCE = 1;
    private static final int AREA = 2;

    private ImageView iv_exchange;
    private ImageView iv_distance;
    private ImageView iv_area;

    private TextView tv_title;
    private TextView tv_exchange;
    private TextView tv_distance;
    private TextView tv_area;


    private MapView mMapView;
    private DragListView mListView;
    private View mCoverView;


    private ListView lv_distance;
    private ListView lv_area;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private OptionAdapter2 optionAdapter;
    private OptionAdapter2 areaAdapter;
    private MyProgressDialog dialog;
    private QueryServiceAdapter adapter;

    /**
     * Current query point, null until it is taken from the application, a location fix, the map
     * centre or a geocode result; the query methods read it without a null check, and they are
     * only reached once it is set.
     */
    private Location location;
    /**
     * Search radius in metres sent to the server, 0 for the default entry.
     */
    private int distance = 0;
    /**
     * County name chosen in the area list, appended to city for geocoding.
     */
    private String area=null;
    /**
     * City of the first point passed to refreshMap, assigned together with the county list.
     */
    private String city;
    /**
     * Guards refreshMap so the county list is built only once per activity instance.
     */
    private boolean isSetCounty=false;


    private int status = LIST;
    private int optionStatus=NONE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_service);
        // init wires every view and listener and ends with the first getData(INIT).
        init();
    }

    private void init() {
        LinearLayout linear_exchange=(LinearLayout)findViewById(R.id.linear_exchange_toolbar);
        LinearLayout linear_distance=(LinearLayout)findViewById(R.id.linear_distance_queryservice);
        LinearLayout linear_area=(LinearLayout)findViewById(R.id.linear_area_queryservice);
        tv_title=(TextView)findViewById(R.id.tv_title_toolbar);
        tv_exchange=(TextView)findViewById(R.id.tv_exchange_toolbar);

        tv_distance=(TextView)findViewById(R.id.tv_distance_queryservice);
        tv_area=(TextView)findViewById(R.id.tv_area_queryservice);

        iv_exchange=(ImageView)findViewById(R.id.iv_exchange_toolbar);
        iv_distance=(ImageView)findViewById(R.id.iv_distance_queryservice);
        iv_area=(ImageView)findViewById(R.id.iv_area_queryservice);

        mMapView=(MapView)findViewById(R.id.mapview_query_service);
        mCoverView=findViewById(R.id.cover_query_service);
        mListView=(DragListView)findViewById(R.id.lv_query_service);

        lv_distance=(ListView)findViewById(R.id.lv_distance_queryservice);
        lv_area=(ListView)findViewById(R.id.lv_area_queryservice);

        // One dialog is shared by both queries, and each query's onFinish dismisses it, so it
        // closes when the first of the two posts ends.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        imageLoader = ImageLoadWrap.getImageLoader(this);

        // Used only for the info window picture; the local list named options further down does
        // not affect the marker listener, because that listener is declared earlier and so still
        // sees this field.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // 构建InfoWindow
        mInfoView = View.inflate(this, R.layout.mapwindow_nearby_skill, null);

        // The info view is inflated once and reused for every marker, and these three child views
        // are refilled on each marker click.
        info_img = (ImageView) mInfoView.findViewById(R.id.iv_mapwindow_skill);
        info_name = (TextView) mInfoView.findViewById(R.id.tv_mapwindow_skill_name);
        info_desc = (TextView) mInfoView.findViewById(R.id.tv_mapwindow_skill_desc);

        tv_title.setText("查询服务商");

        linear_exchange.setVisibility(View.VISIBLE);
        linear_exchange.setOnClickListener(this);
        linear_distance.setOnClickListener(this);
        linear_area.setOnClickListener(this);
        mInfoView.setOnClickListener(this);

        // The cover sits behind an open drop-down; any touch on it closes both lists and returns
        // true, so the touch is consumed here.
        mCoverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideDistance();
                hideArea();
                return true;
            }
        });

        // Hides the map view's second child only when it is an image or zoom control; any other
        // child is left as it is.
        View child = mMapView.getChildAt(1);
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        final BaiduMap mBaiduMap = mMapView.getMap();

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reads back the provider stored under the key "exhibitionHall" when queryRealList
                // added the marker.
                ServiceProvider serviceProvider = (ServiceProvider)marker.getExtraInfo().get(
                        "exhibitionHall");
                if (serviceProvider !=null) {
                    // 更新相关信息面板
                    // 显示相关信息面板
                    LatLng pt = marker.getPosition();
                    info_name.setText(serviceProvider.getTitle());
                    info_desc.setText(serviceProvider.getIntroduction());
                    if (serviceProvider.getImage() != null
                            && !"".equals(serviceProvider.getImage())) {
                        if (!serviceProvider.getImage().contains("http://")) {
                            serviceProvider.setImage("http://service.example"
                                    + serviceProvider.getImage());
                        }
                        imageLoader.displayImage(serviceProvider.getImage(), info_img, options);
                    }
                    // The window is shown at the marker position with a y offset of -130, and the
                    // provider is kept in mServiceProvider for the info view click.
                    InfoWindow infoWindow = new InfoWindow(mInfoView, pt, -130);
                    mBaiduMap.showInfoWindow(infoWindow);
                    mServiceProvider = serviceProvider;
                }
                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the map itself drops the selected provider, so an info view click does
                // nothing until another marker is tapped.
                mServiceProvider = null;
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {

                return false;
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener(){

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // After each pan or zoom settles, the map centre becomes the new query point; the new
            // Location carries only coordinates, and getData(REFRESH) queries without clearing the
            // list or showing the dialog.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                double lat=mapStatus.target.latitude;
                double lon=mapStatus.target.longitude;
                location=new Location();
                location.setLatitude(lat);
                location.setLontitude(lon);
                getData(REFRESH);
            }
        });


        //距离列表
        String[] distanceData=getResources().getStringArray(R.array.distance);
        // Named like the image options field; from here to the end of init, options means this
        // list.
        List<Option> options= new ArrayList<>();
        for(String data:distanceData) {
            Option option =new Option();
            option.setName(data);
            // Only the "默认" entry starts selected, which matches the starting distance of 0.
            if("默认".equals(data)) {
                option.setSelected(true);
            }
            options.add(option);
        }
        optionAdapter=new OptionAdapter2(this,R.layout.listitem_simple_item,options);
        lv_distance.setAdapter(optionAdapter);
        lv_distance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Option option=(Option)parent.getAdapter().getItem(position);
                // Tapping the entry that is already selected does nothing.
                if(!option.isSelected()) {
                    if("默认".equals(option.getName())) {
                        tv_distance.setText("距离");
                        distance=0;
                    }else{
                        String data = option.getName();
                        tv_distance.setText(data);
                        // Other entries are read as whole kilometres: "5km" gives 5 once "km" is
                        // removed, so distance becomes 5000; every non-default entry must
                        // therefore be digits followed by km.
                        int num=Integer.parseInt(data.replace("km", ""));
                        distance=num*1000;
                    }
                    // The tapped option is marked after resetOptions and the list is redrawn, then
                    // the list closes and a new INIT query runs with the new radius.
                    optionAdapter.resetOptions();
                    option.setSelected(true);
                    optionAdapter.notifyDataSetChanged();
                    hideDistance();
                    getData(INIT);
                }
            }
        });

        //地区列表
        List<Option> areaOptions= new ArrayList<>();
        // Starts empty; refreshMap fills it with the counties of the located city.
        areaAdapter=new OptionAdapter2(this,R.layout.listitem_simple_item,areaOptions);
        lv_area.setAdapter(areaAdapter);
        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Option option=(Option)parent.getAdapter().getItem(position);
                if(!option.isSelected()) {
                    // A new county does not start a query directly: resetLocation geocodes it and
                    // then queries from the point it returns.
                    area = option.getName();
                    tv_area.setText(area);
                    areaAdapter.resetOptions();
                    option.setSelected(true);
                    areaAdapter.notifyDataSetChanged();
                    hideArea();

                    area=option.getName();
                    resetLocation();
                }
            }
        });

        // This local hides the location field, so only the application's stored location has its
        // change flag cleared here; getData below reads the application's location again itself.
        Location location = ((MyApplication) getApplication()).getLocation();
        if (location != null) {
            // 重置变化标识
            location.setChanged(false);
        }

        // The list view and the map share this adapter's data, and both queries write into it.
        List<ServiceProvider> serviceProviders=new ArrayList<>();
        adapter=new QueryServiceAdapter(this,R.layout.listitem_query_service,serviceProviders);
        mListView.setAdapter(adapter);
        // Pull-to-refresh queries again with REFRESH; querylist's onFinish then calls
        // resetHeadview(false).
        mListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh(ListAdapter adapter) {
                getData(REFRESH);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail page with the provider id under "aid", the same extra that the
                // info view click sends.
                ServiceProvider serviceProvider=(ServiceProvider)parent.getAdapter().getItem(position);
                int aid=serviceProvider.getId();
                Intent intent=new Intent(getApplicationContext(),QueryServiceDetailActivity.class);
                intent.putExtra("aid",aid);
                startActivity(intent);
            }
        });
        getData(INIT);
    }

    /**
     * Chooses the point to query: the field, or else the application's stored location. If both
     * are null it asks for a fix through initLocation, which runs the same steps once the fix
     * arrives. With a point in hand it centres the map, loading counties the first time, and sends
     * both posts with the current radius.
     */
    private void getData(int type){
        if (location == null) {
            location = ((MyApplication) getApplication()).getLocation();
        }
        if (location == null) {
            initLocation(type);
        } else {
            refreshMap();
            querylist(type,distance);
            queryRealList(type,distance);
        }
    }

    /**
     * Geocodes the city name followed by the county name, limited to city. Area options exist only
     * after refreshMap filled them, and refreshMap assigns city first, so city has been assigned
     * when this runs. A hit replaces the query point and starts an INIT query; a miss shows a
     * toast and leaves the point unchanged.
     */
    private void resetLocation(){
        GeoCodeOption option=new GeoCodeOption();
        option.address(city+area);
        option.city(city);
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                LatLng latLng=geoCodeResult.getLocation();
                if (latLng == null) {
                    ToastUtil.showToast("未找到该区域",QueryServiceActivity.this);
                }else{
                    location=new Location();
                    location.setLatitude(latLng.latitude);
                    location.setLontitude(latLng.longitude);
                    getData(INIT);
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            }
        });
        geoCoder.geocode(option);
    }

    /**
     * Asks ComputLocation for a fix and carries type through to the queries. A null result shows a
     * toast and sends nothing; otherwise the point is stored and the same three steps as getData
     * run, with the two posts in the other order.
     */
    private void initLocation(final int type) {
        ComputLocation computLocation = new ComputLocation(this);
        computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {

            @Override
            public void onComplete(Location bdlocation) {
                if (bdlocation == null) {
                    ToastUtil.showToast(
                            "无法获取定位，请开启定位服务或者在首页选择所在城市",QueryServiceActivity.this);
                } else {
                    location = bdlocation;
                    refreshMap();
                    queryRealList(type,distance);
                    querylist(type,distance);
                }
            }
        });
        computLocation.getLocation();
    }

    /**
     * Posts the point and radius and, on a parsed reply, replaces both the map markers and the
     * list contents. The distance parameter hides the field, so retries widen only the request and
     * never the filter the user chose.
     */
    private void queryRealList(final int type,final int distance) {
        String url = "http://service.example/?api/getfacilitatorlist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("lat", location.getLatitude());
        params.put("lon", location.getLontitude());
        params.put("distance", distance);

        // INIT empties the list before the reply arrives, so old providers do not stay visible
        // while loading.
        if(type==INIT) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The dialog appears only for requests other than REFRESH and only in list mode; map mode
        // loads without it.
        if (type != REFRESH && status==LIST) {
            dialog.setMsg("加载中...");
            dialog.show();
        }
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置",QueryServiceActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson=new Gson();
                ServiceProviderRet ret=null;
                // Any parse error is swallowed and leaves ret null, which is reported below as a
                // data error.
                try{
                    ret=gson.fromJson(s,ServiceProviderRet.class);
                }catch (Exception e){

                }

                if(ret==null){
                    ToastUtil.showToast("数据错误",QueryServiceActivity.this);
                }else {
                    BaiduMap mBaiduMap = mMapView.getMap();
                    // Markers and list are cleared as soon as a reply parses, before ret is
                    // checked.
                    mBaiduMap.clear();
                    adapter.clear();
                    // ret 1 means success; any other value shows the server message, and only in
                    // list mode.
                    if (ret.getRet() == 1) {
                        if (ret.getData() != null && ret.getData().size() != 0) {
                            for (ServiceProvider serviceProvider : ret.getData()
                                    ) {
                                LatLng point = new LatLng(serviceProvider.getLat(), serviceProvider.getLon());
                                // Server coordinates are treated as GPS and converted into the
                                // map's coordinate system before the marker is placed, with a new
                                // converter built for each provider.
                                CoordinateConverter converter= new CoordinateConverter();
                                converter.from(CoordinateConverter.CoordType.GPS);
                                converter.coord(point);
                                LatLng desLatLng = converter.convert();
                                // 构建Marker图标
                                BitmapDescriptor bitmap = BitmapDescriptorFactory
                                        .fromResource(R.mipmap.icon_mark);
                                // 构建MarkerOption，用于在地图上添加Marker
                                OverlayOptions option = new MarkerOptions()
                                        .position(desLatLng)
                                        .icon(bitmap);
                                // 在地图上添加Marker，并显示
                                Marker marker=(Marker)mBaiduMap.addOverlay(option);
                                Bundle bundle = new Bundle();
                                // The provider is attached to the marker under "exhibitionHall"
                                // for the marker click listener.
                                bundle.putSerializable("exhibitionHall", serviceProvider);
                                marker.setExtraInfo(bundle);
                            }
                            adapter.addAll(ret.getData());
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty result widens the radius by 50000 and retries as INIT, so
                            // the list is cleared again: from the distance sent, 50000 more each
                            // time until it passes 500000, then it stops without a message.
                            if(distance<=500000) queryRealList(INIT, distance+50000);
                        }
                    }else {
                        adapter.notifyDataSetChanged();
                        if(status==LIST) ToastUtil.showToast(ret.getMsg(),QueryServiceActivity.this);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the dialog closes either way.
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the same request as queryRealList but only fills the list and draws no markers. It
     * does not clear the list up front; a non-empty reply clears it and refills it.
     */
    private void querylist(final int type,final int distance){
        String url = "http://service.example/?api/getfacilitatorlist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("lat", location.getLatitude());
        params.put("lon", location.getLontitude());
        params.put("distance", distance);

        if(type != REFRESH && status==LIST) {
            dialog.setMsg("加载中...");
            dialog.show();
        }
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置",QueryServiceActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson=new Gson();
                ServiceProviderRet ret=null;
                try{
                    ret=gson.fromJson(s,ServiceProviderRet.class);
                }catch (Exception e){
                }

                if(ret==null){
                    ToastUtil.showToast("数据错误",QueryServiceActivity.this);
                }else {
                    if (ret.getRet() == 1) {
                        if (ret.getData() != null && ret.getData().size() != 0) {
                            // status is only ever LIST or MAP, so this clears the list on every
                            // non-empty reply.
                            if(status==MAP || status==LIST) adapter.clear();
                            adapter.addAll(ret.getData());
                            adapter.notifyDataSetChanged();
                        }else {
                            // Empty replies widen the radius by 50000 and retry as INIT: starting
                            // from 0, requests go out at 0, 50000 and so on up to 500000, then
                            // 550000, and an empty reply at 550000 ends with a no-more-data toast.
                            if(distance<=500000) querylist(INIT, distance+50000);
                            else ToastUtil.showToast("没有数据了",QueryServiceActivity.this);
                        }
                    }else{
                        if(status==LIST) ToastUtil.showToast(ret.getMsg(),QueryServiceActivity.this);
                    }

                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                // Only this query closes the pull-to-refresh header, and only for REFRESH
                // requests, whether the request succeeded or failed.
                if(type==REFRESH) mListView.resetHeadview(false);
            }
        });
    }

    /**
     * Moves the map centre to the query point and, on the first call, fills the county list.
     */
    private void refreshMap() {
        // 获取地图控制器
        BaiduMap mBaiduMap = mMapView.getMap();

        LatLng point = new LatLng(location.getLatitude(),
                location.getLontitude());
        MapStatus mMapStatus = new MapStatus.Builder().target(point).build();
        // 设置中心点为当前位置
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        // The county list is built once, from the first point that reaches here; later pans or
        // county choices do not rebuild it.
        if(!isSetCounty) {
            isSetCounty=true;
            List<Area> areas;
            city = location.getCity();
            AreaDb areaDb = new AreaDb(this);
            // The four municipalities are looked up by name directly, while any other city goes
            // through its city id.
            if ("北京市".equals(city) || "天津市".equals(city) || "上海市".equals(city) || "重庆市".equals(city)) {
                areas = areaDb.getCountiesByMunicipality(city);
            } else {
                int cityId = areaDb.getCityIdByName(location.getCity());
                areas = areaDb.getCounties(cityId);
            }
            List<Option> options = new ArrayList<>();
            for (Area area : areas) {
                Option option = new Option();
                option.setName(area.getName());
                options.add(option);
            }
            // The area list is replaced rather than added to, and the database is closed once the
            // options are copied.
            areaAdapter.clear();
            areaAdapter.addAll(options);
            areaAdapter.notifyDataSetChanged();
            areaDb.close();
        }
    }

    /**
     * Each show and hide method sets its list, the shared cover, and the header colour and arrow,
     * and records in optionStatus which list is open.
     */
    private void showDistance(){
        lv_distance.setVisibility(View.VISIBLE);
        mCoverView.setVisibility(View.VISIBLE);
        tv_distance.setTextColor(getResources().getColor(R.color.red));
        iv_distance.setImageResource(R.mipmap.arrow_red_down);
        optionStatus=DISTANCE;
    }
    /**
     * hideDistance and hideArea both hide the cover, so onClick hides the open list before showing
     * the other one.
     */
    private void hideDistance(){
        lv_distance.setVisibility(View.GONE);
        mCoverView.setVisibility(View.GONE);
        tv_distance.setTextColor(getResources().getColor(R.color.font_color));
        iv_distance.setImageResource(R.mipmap.arrow_black_down);
        optionStatus=NONE;
    }
    private void showArea(){
        lv_area.setVisibility(View.VISIBLE);
        mCoverView.setVisibility(View.VISIBLE);
        tv_area.setTextColor(getResources().getColor(R.color.red));
        iv_area.setImageResource(R.mipmap.arrow_red_down);
        optionStatus=AREA;
    }
    private void hideArea(){
        lv_area.setVisibility(View.GONE);
        mCoverView.setVisibility(View.GONE);
        tv_area.setTextColor(getResources().getColor(R.color.font_color));
        iv_area.setImageResource(R.mipmap.arrow_black_down);
        optionStatus=NONE;
    }

    /**
     * Info window content, built once in init and refilled on each marker click.
     */
    private View mInfoView;

    private TextView info_name;

    private TextView info_desc;

    private ImageView info_img;

    /**
     * Provider last shown in the info window; set by a marker click and cleared by a map tap.
     */
    private ServiceProvider mServiceProvider;
    /**
     * A header tap closes its own list if it is open; otherwise it closes the other list and opens
     * its own.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_distance_queryservice:
                if(optionStatus==DISTANCE){
                    hideDistance();
                }else{
                    if(optionStatus==AREA) hideArea();
                    showDistance();
                }
                break;
            case R.id.linear_area_queryservice:
                if(optionStatus==AREA) {
                    hideArea();
                }else{
                    if(optionStatus==DISTANCE) hideDistance();
                    showArea();
                }
                break;
            case R.id.linear_exchange_toolbar:
                // The toolbar switch toggles between map and list, and its label and icon name the
                // mode that the next tap switches to.
                if(status==MAP){
                    tv_exchange.setText("地图");
                    iv_exchange.setImageResource(R.mipmap.icon_map);
                    mMapView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    tv_title.setText("查询服务商");
                    status=LIST;
                }else if(status==LIST){
                    tv_exchange.setText("列表");
                    iv_exchange.setImageResource(R.mipmap.icon_list);
                    mMapView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    tv_title.setText("查询服务商");
                    status=MAP;
                }
                break;
            // Opens the detail page for the provider from the last marker click; nothing happens
            // after a map tap has cleared it.
            case R.id.infoview_near_skill:
                if(mServiceProvider!=null){
                    Intent intent = new Intent();
                    intent.setClass(this, QueryServiceDetailActivity.class);
                    intent.putExtra("aid", mServiceProvider.getId());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Both drop-downs are closed whenever the activity comes back to the front.
        hideArea();
        hideDistance();
        // The MapView is kept in step with the activity lifecycle through this and the other
        // forwarded calls below.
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
