/*
 * Shows exhibition halls near a location, either as markers on a Baidu map or as a pull-to-refresh
 * list, with dropdown filters for search radius and district. getData is the single entry point
 * for loading: it takes the query center from the field, from the application's shared location or
 * from a fresh location lookup, then recenters the map through refreshMap and posts the query
 * through queryRealList, whose response replaces both the markers and the list. Filter taps, map
 * pans, list pulls, district geocoding and a changed shared location all end in getData. The INIT
 * or REFRESH type decides whether the list is cleared first and whether the progress dialog is
 * shown or the list header reset.
 */
package elrarix.com.anna.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.DetailActivity;
import elrarix.com.anna.adapter.ExhibitionHallAdapter2;
import elrarix.com.anna.adapter.OptionAdapter2;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Area;
import elrarix.com.anna.bean.ExhibitionHall;
import elrarix.com.anna.bean.Location;
import elrarix.com.anna.bean.Option;
import elrarix.com.anna.bean.ret.ExhibitionHallRet;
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

public class NearbyFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * NONE, DISTANCE and AREA are values for optionStatus; INIT and REFRESH are load types passed
	 * to getData; MAP and LIST are values for status. The groups share numbers (AREA and REFRESH
	 * are both 2) but each is compared only within its own variable.
	 */
	private static final int NONE = 0;
	private static final int DISTANCE = 1;
	private static final int AREA = 2;
	private static final int REFRESH = 2;
	private static final int INIT = 1;
	private static final int MAP = 1;
	private static final int LIST = 2;
	
	private TextView tv_switch;
	private ImageView iv_switch;
	private TextView tv_distance;
	private ImageView iv_distance;
	private TextView tv_area;
	private ImageView iv_area;
	private MapView mMapView;
	private DragListView listView;
	private ListView listView_distance;
	private ListView listView_area;
	private ExhibitionHallAdapter2 adapter;
	private OptionAdapter2 optionAdapter;
	private OptionAdapter2 areaAdapter;
	/**
	 * Which view is visible: MAP shows the map, LIST shows the drag list; it also decides whether
	 * the progress dialog and server messages appear.
	 */
	private int status = MAP;
	/**
	 * Which dropdown is open; onClick uses it to make a second tap on the same header close its
	 * dropdown.
	 */
	private int optionStatus = NONE;
	/**
	 * Search radius in metres chosen from the distance dropdown; 0 means the default entry is
	 * selected, and queryRealList then sends 200000.
	 */
	private int distance = 0;
	/**
	 * District name chosen from the area dropdown, geocoded together with city by resetLocation.
	 */
	private String area = null;
	private View cover;
	private View infoView;
	
	/**
	 * Hall whose marker was tapped last, used when the info window is clicked; cleared by a tap on
	 * empty map.
	 */
	private ExhibitionHall mExhibitionHall;
	
	/**
	 * Current query center; set by the map pan listener, the location lookup, geocoding or the
	 * application's shared location.
	 */
	private Location location;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private TextView info_txt;
	private ImageView info_img;
	private MyProgressDialog dialog;
	private String city;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nearby, container,false);
		dialog = MyProgressDialog.createDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		LinearLayout linear_switch = (LinearLayout) view.findViewById(R.id.nearby_map_list_switch);
		LinearLayout linear_distance = (LinearLayout) view.findViewById(R.id.nearby_distance);
		LinearLayout linear_area = (LinearLayout) view.findViewById(R.id.nearby_area);
		tv_switch = (TextView) view.findViewById(R.id.tv_nearby_list_switch);
		iv_switch = (ImageView) view.findViewById(R.id.iv_nearby_list_switch);
		tv_distance = (TextView) view.findViewById(R.id.nearby_distance_txt);
		iv_distance = (ImageView) view.findViewById(R.id.nearby_distance_img);
		tv_area = (TextView) view.findViewById(R.id.nearby_area_txt);
		iv_area = (ImageView) view.findViewById(R.id.nearby_area_img);
		listView = (DragListView) view.findViewById(R.id.nearby_listview);
		listView_distance = (ListView) view.findViewById(R.id.nearby_distance_listview);
		listView_area = (ListView) view.findViewById(R.id.nearby_area_listview);
		cover = view.findViewById(R.id.nearby_cover);
		
		infoView = LayoutInflater.from(getActivity()).inflate(R.layout.mapwindow_nearby_hall, null);
		info_img = (ImageView) infoView.findViewById(R.id.iv_mapwindow_hall);
		info_txt = (TextView) infoView.findViewById(R.id.tv_mapwindow_hall);
		infoView.setOnClickListener(this);
		
		mMapView = (MapView)view.findViewById(R.id.nearby_mapview);
		//隐藏缩放控件
		mMapView.showZoomControls(false);
		//隐藏地图上的logo或缩放图标
		View child = mMapView.getChildAt(1);
		// Only the map's second child is checked, and it is hidden only when it is an image or
		// zoom control, so other child types stay visible.
		if(child != null && (child instanceof ImageView || child instanceof ZoomControls)){
			child.setVisibility(View.INVISIBLE);
		}
		final BaiduMap mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            
            @Override
            public boolean onMarkerClick(Marker mMarker) {
                
                // The hall is read from the marker's extra Bundle, which queryRealList fills under
                // the key "exhibitionHall" for every marker it adds.
                ExhibitionHall exhibitionHall = (ExhibitionHall) mMarker.getExtraInfo().get("exhibitionHall");
                if(exhibitionHall != null){
                    LatLng pt = new LatLng(exhibitionHall.getLat(), exhibitionHall.getLon());
                    
                    info_txt.setText(exhibitionHall.getTitle());
                    if(exhibitionHall.getImage() !=null && !"".equals(exhibitionHall.getImage())){
                        
                        if(!exhibitionHall.getImage().contains("http://")){
                            exhibitionHall.setImage("http://sqf.example"+exhibitionHall.getImage());
                        }
                        imageLoader.displayImage(
                                exhibitionHall.getImage(),info_img,options);
                    }else{
                        if(exhibitionHall.getCarouselImages() !=null && !"".equals(exhibitionHall.getCarouselImages())){
                            // Full-width commas are normalised to ASCII commas before splitting,
                            // so a list such as "a.jpg，b.jpg" still yields "a.jpg" as the first
                            // image.
                            exhibitionHall.setCarouselImages(exhibitionHall.getCarouselImages().replace("，", ","));
                            String[] images = exhibitionHall.getCarouselImages().split(",");
                            if(images.length>0){
                                exhibitionHall.setImage(images[0]);
                                if(!exhibitionHall.getImage().contains("http://")){
                                    exhibitionHall.setImage("http://sqf.example"+exhibitionHall.getImage());
                                }
                                imageLoader.displayImage(
                                        exhibitionHall.getImage(),info_img,options);
                            }
                            
                        }else{
                            // Clearing the bitmap keeps the reused info view from showing the
                            // previous hall's picture.
                            info_img.setImageBitmap(null);
                        }
                    }
                    
                    //弹窗信息绘制在当前位置上
                    InfoWindow mInfoWindow = new InfoWindow(infoView, pt,-130);
                    //显示
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    mExhibitionHall = exhibitionHall;
                }
                
                return false;
            }
        });
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            
            @Override
            public void onMapClick(LatLng latLng) {
                // Dropping the tapped hall makes a later info-window click do nothing until
                // another marker is tapped.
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
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Each finished pan or zoom turns the new map center into a fresh Location and
                // reloads with REFRESH, so the list keeps its rows until the response replaces
                // them.
                double lat = mapStatus.target.latitude;
                double lon = mapStatus.target.longitude;
                location = new Location();
                location.setLatitude(lat);
                location.setLontitude(lon);
                getData(REFRESH);
            }
            
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                
            }
        });
		linear_switch.setOnClickListener(this);
		linear_distance.setOnClickListener(this);
		linear_area.setOnClickListener(this);
		
		cover.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The cover sits behind the open dropdown; any touch on it closes both dropdowns
				// and is consumed so the content beneath gets no touch.
				hideDistance();
				hideArea();
				return true;
			}
		});
		
		String[] distanceData = getResources().getStringArray(R.array.distance);
		List<Option> options = new ArrayList<Option>();
		for(String data : distanceData){
			Option option = new Option();
			option.setName(data);
			// The 默认 entry starts selected, matching distance = 0.
			if("默认".equals(data)){
				option.setSelected(true);
			}
			options.add(option);
		}
		optionAdapter = new OptionAdapter2(getActivity(), R.layout.listitem_simple_item, options);
		listView_distance.setAdapter(optionAdapter);
		listView_distance.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Option option = (Option) parent.getAdapter().getItem(position);
				// Tapping the already selected option is ignored, so no duplicate query is sent.
				if(!option.isSelected()){
					if("默认".equals(option.getName())){
						tv_distance.setText("距离");
						distance = 0;
					}else{
						String data = option.getName();
						tv_distance.setText(data);
						// Entries other than 默认 are parsed after stripping "km", so "5km" gives 5
						// and distance becomes 5000 metres.
						int num = Integer.parseInt(data.replace("km", ""));
						distance = num*1000;
					}
					optionAdapter.resetOptions();
					option.setSelected(true);
					optionAdapter.notifyDataSetChanged();
					hideDistance();
					// INIT clears the current list before the new radius is queried.
					getData(INIT);
					
				}
			}
			
		});
		List<Option> areaOptions = new ArrayList<Option>();
		areaAdapter = new OptionAdapter2(getActivity(), R.layout.listitem_simple_item, areaOptions);
		listView_area.setAdapter(areaAdapter);
		listView_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Option option = (Option) parent.getAdapter().getItem(position);
				if(!option.isSelected()){
					area = option.getName();
					tv_area.setText(area);
					areaAdapter.resetOptions();
					option.setSelected(true);
					areaAdapter.notifyDataSetChanged();
					hideArea();
					area = option.getName();
					// The chosen district is geocoded into a new center instead of filtering
					// results by name.
					resetLocation();
				}
			}
		});
		
		Location location = ((MyApplication)getActivity().getApplication()).getLocation();
		if(location != null){
			// Clearing the changed flag here stops doActionAfterShow from reloading again for a
			// location the initial load below already uses.
			location.setChanged(false);
		}
		
		List<ExhibitionHall> exhibitionHalls = new ArrayList<ExhibitionHall>();
		adapter = new ExhibitionHallAdapter2(getActivity(), R.layout.listitem_exhibition_hall, exhibitionHalls);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(ListAdapter adapter) {
				getData(REFRESH);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExhibitionHall exhibitionHall = (ExhibitionHall) parent.getAdapter().getItem(position);
				TextView title_exhibition = (TextView) view.findViewById(R.id.item_exhibition_hall_title);
				Intent intent = new Intent();
				intent.setClass(getActivity(), DetailActivity.class);
				intent.putExtra("id", exhibitionHall.getId());
				// The detail screen receives the hall id and the title text shown in the tapped
				// row.
				intent.putExtra("title_exhibition", title_exhibition.getText().toString().trim());
				startActivity(intent);
			}
		});
		// Initial load; the list is empty at this point, so INIT only makes the progress dialog
		// possible when the list view is visible.
		getData(INIT);
		return view;
	}
	/**
	 * Opening a dropdown shows the cover and highlights its header; onClick hides the other
	 * dropdown first so only one is open.
	 */
	private void showDistance(){
		listView_distance.setVisibility(View.VISIBLE);
		cover.setVisibility(View.VISIBLE);
		tv_distance.setTextColor(getResources().getColor(R.color.red));
		iv_distance.setImageResource(R.mipmap.arrow_red_down);
		optionStatus = DISTANCE;
	}
	private void hideDistance(){
		listView_distance.setVisibility(View.GONE);
		cover.setVisibility(View.GONE);
		tv_distance.setTextColor(getResources().getColor(R.color.font_color));
		iv_distance.setImageResource(R.mipmap.arrow_black_down);
		optionStatus = NONE;
	}
	private void showArea(){
		listView_area.setVisibility(View.VISIBLE);
		cover.setVisibility(View.VISIBLE);
		tv_area.setTextColor(getResources().getColor(R.color.red));
		iv_area.setImageResource(R.mipmap.arrow_red_down);
		optionStatus = AREA;
	}
	private void hideArea(){
		listView_area.setVisibility(View.GONE);
		cover.setVisibility(View.GONE);
		tv_area.setTextColor(getResources().getColor(R.color.font_color));
		iv_area.setImageResource(R.mipmap.arrow_black_down);
		optionStatus = NONE;
	}
	
	/**
	 * When no center is set, the application's shared location is used; if that is also null,
	 * loading waits for an asynchronous lookup and type is carried through to it.
	 */
	private void getData(final int type){
		if(location == null){
			location = ((MyApplication)getActivity().getApplication()).getLocation();
			
		}
		if(location == null){
			initLocation(type);
		}else{
			refreshMap();
			queryRealList(type);
		}
	}
	private void initLocation(final int type){
		ComputLocation computLocation = new ComputLocation(getActivity());
		computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
			@Override
			public void onComplete(Location bdlocation) {
				// A failed lookup leaves location null, so the next getData call tries the lookup
				// again.
				if(bdlocation == null){
					ToastUtil.showToast("无法获取定位，请开启定位服务或者在首页选择所在城市", getActivity());
				}else{
					location = bdlocation;
					refreshMap();
					queryRealList(type);
				}
			}
		});
		computLocation.getLocation();
	}
	
	/**
	 * Set once the district dropdown has been filled for the current city; doActionAfterShow
	 * clears it when the shared location changes so the list is rebuilt.
	 */
	private boolean isSetCounty = false;
	
	/**
	 * 刷新地图
	 */
	private void refreshMap(){
		// Precondition: location is non-null; both callers check it first.
		BaiduMap mBaiduMap = mMapView.getMap();
    	LatLng point = new LatLng(location.getLatitude(), location.getLontitude());
		MapStatus mMapStatus = new MapStatus.Builder().target(point).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mapStatusUpdate);
		// The city is read only on this first fill, so later centers from panning or geocoding,
		// which carry no city, do not change city.
		if(!isSetCounty){
			isSetCounty = true;
            city = location.getCity();
            AreaDb areaDb = new AreaDb(getActivity());
            List<Area> areas;
            // The four municipalities are looked up by name directly; other cities go through
            // their id from getCityIdByName first.
            if("北京市".equals(city)||"天津市".equals(city)||"上海市".equals(city)||"重庆市".equals(city)){
                areas = areaDb.getCountiesByMunicipality(city); 
            }else{
                int cityId = areaDb.getCityIdByName(location.getCity());
                areas = areaDb.getCounties(cityId); 
            }
			List<Option> options = new ArrayList<Option>();
			for(Area area : areas){
				Option option = new Option();
				option.setName(area.getName());
				options.add(option);
			}
			// Clearing before adding replaces the previous city's districts instead of appending
			// to them.
			areaAdapter.clear();
			areaAdapter.addAll(options);
			areaAdapter.notifyDataSetChanged();
			areaDb.close();
		}
	}
	/**
	 * 重置所在区域
	 */
	private void resetLocation(){
		GeoCodeOption option = new GeoCodeOption();
		// The address is the city name followed by the district, limited to that city, for example
		// city "上海市" and area "浦东新区" give "上海市浦东新区".
		option.address(city+area);
		option.city(city);
		GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
				// A null result position means the district was not found; location is then left
				// unchanged.
				LatLng latLng = geoCodeResult.getLocation();
				if(latLng == null){
					ToastUtil.showToast("未找到该区域", getActivity());
				}else{
					location = new Location();
					location.setLatitude(latLng.latitude);
					location.setLontitude(latLng.longitude);
					// The geocoded point replaces the center; since isSetCounty is already true,
					// refreshMap only recenters before the query.
					getData(INIT);
				}
			}
		});
		geoCoder.geocode(option);
	}
	private void queryRealList(final int type){
		String url = "http://sqf.example/?api/reallist/YOUR_INDEX_ID/1";
		RequestParams params = new RequestParams();
		params.put("lat", location.getLatitude());
		params.put("lon", location.getLontitude());
		// A radius of 0, from the default entry, is sent as 200000 metres; otherwise the chosen
		// radius is sent, for example 5000 for "5km".
		if(distance > 0){
			params.put("distance", distance);
		}else{
			params.put("distance", 200000);
		}
		// INIT empties the list at once so old rows disappear while the request runs; REFRESH
		// keeps them until the response arrives.
		if(type == INIT){
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		// The progress dialog appears only in list mode, and only for loads that are not pull or
		// pan refreshes.
		if(type != REFRESH&&status ==LIST){
			dialog.setMsg("加载中...");
			dialog.show();
		}
		HttpUtil.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				ToastUtil.showToast("网络无法连接，请检查网络设置", getActivity());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				ExhibitionHallRet ret = null;
				try{
					// Parse errors are swallowed and leave ret null, which is reported below as a
					// data error without touching the map or list.
					ret = gson.fromJson(responseString, ExhibitionHallRet.class);
				}catch(Exception e){
				}
				if(ret == null){
					ToastUtil.showToast("数据错误", getActivity());
					return ;
				}
				BaiduMap mBaiduMap = mMapView.getMap();
				// Markers and rows are cleared on every parsed response, so each result fully
				// replaces the previous one rather than being merged.
				mBaiduMap.clear();
				adapter.clear();
				// A ret value of 1 marks success; any other value leaves the map and list empty.
				if(ret.getRet()==1){
					for(ExhibitionHall exhibitionHall : ret.getData()){
						LatLng point = new LatLng(exhibitionHall.getLat(), exhibitionHall.getLon());
						BitmapDescriptor bitmapDescriptor  = 
								BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);//构建Marker图标
						OverlayOptions options = // 构建MarkerOption，用于在地图上添加Marker
								new MarkerOptions().position(point).icon(bitmapDescriptor);
						Marker marker = (Marker) mBaiduMap.addOverlay(options);//在地图上添加Marker，并显示
						
						Bundle bundle = new Bundle();
						// The hall is stored on its marker so the marker click listener can fill
						// the info window without another request.
						bundle.putSerializable("exhibitionHall", exhibitionHall);
						marker.setExtraInfo(bundle);
					}
					
					adapter.addAll(ret.getData());
					adapter.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
					// The server's message is shown only in list mode, where the empty list is
					// visible.
					if(status == LIST){
						ToastUtil.showToast(ret.getMsg(), getActivity());
					}
				}
			}

			@Override
			public void onFinish() {
				// Dismiss runs after success or failure, including loads where the dialog was
				// never shown.
				dialog.dismiss();
				if(type==REFRESH){
					// Only REFRESH loads come from a pull or pan, so only they reset the drag
					// list's header.
					listView.resetHeadview(false);
				}
			}
			
		});
	}
	@Override
	public void doActionAfterShow(){
		// Any open dropdown is closed each time the fragment is shown.
		hideDistance();
		hideArea();
		Location location = ((MyApplication)getActivity().getApplication()).getLocation();
		if(location == null){
			ToastUtil.showToast("无法获取定位，请开启定位服务或者在首页选择所在城市", getActivity());
		}else{
			// A changed shared location drops the local center, district choice and district list,
			// so getData starts again from the shared location and refreshMap reloads districts
			// for the new city.
			if(location.isChanged()){
				location.setChanged(false);
				this.location = null;
				area = null;
				tv_area.setText("城区");
				isSetCounty = false;
				getData(INIT);
			}
		}
		
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.nearby_map_list_switch:
				// The label shows the mode a tap will switch to: "地图" while the list is visible,
				// "列表" while the map is visible.
				if(status == MAP){
					tv_switch.setText("地图");
					iv_switch.setImageResource(R.mipmap.icon_map);
					mMapView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					status = LIST;
				}else{
					tv_switch.setText("列表");
					iv_switch.setImageResource(R.mipmap.icon_list);
					mMapView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					status = MAP;
				}
				
				break;
			case R.id.nearby_distance:
				// A tap on the open dropdown's header closes it; otherwise the other dropdown is
				// closed before this one opens.
				if(optionStatus==DISTANCE){
					hideDistance();
				}else{
					hideArea();
					showDistance();
				}
				break;
			case R.id.nearby_area:
				if(optionStatus==AREA){
					hideArea();
				}else{
					hideDistance();
					showArea();
				}
				break;
			case R.id.infoview_near_hall:
			    // Nothing opens when no marker has been tapped since the last map tap; unlike the
			    // list, no title extra is sent.
			    if(mExhibitionHall != null){
			        Intent intent = new Intent();
	                intent.setClass(getActivity(), DetailActivity.class);
	                intent.putExtra("id", mExhibitionHall.getId());
	                startActivity(intent);
			    }
			    
			    break;
		}
	}
	@Override
	public void onResume() {
        super.onResume();
        //在fragment执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
    	hideArea();
        hideDistance();
        mMapView.onResume();
    }
     
    @Override
    public void onDestroy() {
        super.onDestroy();
        //在fragment执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }
     
    @Override
    public void onPause() {
        super.onPause();
        //在fragment执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }
}
