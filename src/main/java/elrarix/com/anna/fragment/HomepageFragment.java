/*
 * Builds the home tab. It first resolves a location, either the one cached on MyApplication or a
 * fresh lookup, and only then wires the views. It then sends three independent HTTP requests that
 * fill the header carousel, the brand grid and three hot-sell tiles. Each response is parsed with
 * Gson and accepted only when ret is 1; network, parse and server errors each end in a toast, and
 * callbacks stop early once the fragment has no activity. The carousel is rebuilt by
 * updateHeadPic, which also starts a Handler loop that pages it until onDestroy sets isInterrupt.
 * Choosing a city updates the label and geocodes the name into a new Location stored on the
 * application.
 */
package elrarix.com.anna.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import elrarix.com.anna.activity.CityActivity;
import elrarix.com.anna.activity.CupBoardActivity;
import elrarix.com.anna.activity.FreeDesignActivity;
import elrarix.com.anna.activity.FurnitureRepairActivity;
import elrarix.com.anna.activity.LoginActivity;
import elrarix.com.anna.activity.MainActivity;
import elrarix.com.anna.activity.P720ListActivity;
import elrarix.com.anna.activity.ProductDetail2Activity;
import elrarix.com.anna.activity.homedetail.HotSellActivity;
import elrarix.com.anna.activity.homedetail.IndustryInformationActivity;
import elrarix.com.anna.activity.homedetail.MiniSkillActivity;
import elrarix.com.anna.activity.homedetail.NewestACActivity;
import elrarix.com.anna.activity.homedetail.QueryServiceActivity;
import elrarix.com.anna.adapter.BrandLeagueAdapter;
import elrarix.com.anna.adapter.ViewPagerAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.CommendBrand;
import elrarix.com.anna.bean.HeadPic;
import elrarix.com.anna.bean.Location;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.VersionInfo;
import elrarix.com.anna.bean.ret.CommendBrandRet;
import elrarix.com.anna.bean.ret.GoodsTypeRet;
import elrarix.com.anna.bean.ret.HeadPicRet;
import elrarix.com.anna.bean.ret.ProductRet;
import elrarix.com.anna.util.ComputLocation;
import elrarix.com.anna.util.DensityUtils;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.NoScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HomepageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Header carousel; its adapter starts with no pages and is filled by updateHeadPic once head
     * pictures arrive.
     */
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * One indicator dot per carousel page, indexed like pager positions; null until the first
     * head-picture response, which is why both page listeners check it before use.
     */
    private TextView[] mTextviews;
    private LinearLayout linear_pointbox;
    /**
     * Lets onPageScrolled highlight a dot exactly once after each carousel rebuild; updateHeadPic
     * sets it back to true.
     */
    private boolean firstSelect = true;
    private LinearLayout linear_area;
    private TextView tv_area;
    private ImageView iv_message;
    /**
     * Comes from MyApplication or from ComputLocation and may stay null when the lookup returns
     * nothing; refreshLocation replaces it after a city is picked.
     */
    private Location location;

    //推荐一级界面
    private LinearLayout linear_hotsell;
    private ImageView iv_newest_activity;
    private ImageView iv_industry_information;
    private ImageView iv_resolve_plan;
    private ImageView iv_p720_feeling;
    private ImageView iv_mini_design;
    private ImageView iv_furniture_repairs;
    private ImageView iv_query_sevice;
    private ImageView iv_mini_skill;
    //推荐二级界面

    private ImageView iv_advert1;
    private ImageView iv_advert2;
    private ImageView iv_advert3;
    //品牌联盟界面的控件
    private BrandLeagueAdapter adapter;
    private NoScrollGridView gridView;
    /**
     * Current carousel page, written both by the page listener and by the auto-play Handler, so
     * manual swipes and automatic paging continue from the same position.
     */
    private int index;
    /**
     * Page count used by the Handler to wrap from the last page to page 0; set only when there is
     * more than one picture.
     */
    private int size;
    //轮播控制
    private boolean isInterrupt = false;
    private boolean forward = true;


    /**
     * Replaced by the list from the brand response in getbrandleague.
     */
    List<CommendBrand> commendBrands = new ArrayList<>();
    private String versionname;//当前版本信息
    private String versionurl;//服务端版本URL


    @Override
    public void doActionAfterShow() {
        super.doActionAfterShow();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, container, false);
        location = ((MyApplication) getActivity().getApplication()).getLocation();
        if (location == null) {
            ComputLocation computLocation = new ComputLocation(getActivity());
            computLocation.setOnLocationComplete(new ComputLocation.OnLocationComplete() {
                @Override
                public void onComplete(Location bdlocation) {
                    // The lookup can finish after the fragment is detached; getActivity is then
                    // null and nothing is wired.
                    if (getActivity() == null) return;
                    if (bdlocation != null) {
                        MyApplication myApplication = (MyApplication) getActivity().getApplication();
                        myApplication.setLocation(bdlocation);
                        location = bdlocation;
                    }
                    // Runs even when the lookup returned null, so the page still loads; init then
                    // shows the "enable location" toast instead of a city.
                    init(view);
                }
            });
            computLocation.getLocation();
        } else {
            init(view);
        }

        return view;
    }

    /**
     * Binds every view, installs empty adapters and click handlers, then starts the three data
     * requests; it must run only once per view, since each call would start new requests.
     */
    private void init(final View view) {
        linear_area = (LinearLayout) view.findViewById(R.id.homepage_area);
        tv_area = (TextView) view.findViewById(R.id.homepage_area_txt);
        iv_message = (ImageView) view.findViewById(R.id.homepage_message);
        viewPager = (ViewPager) view.findViewById(R.id.homepage_viewpager);
        linear_pointbox = (LinearLayout) view.findViewById(R.id.homepage_viewpager_pointbox);
        linear_hotsell = (LinearLayout) view.findViewById(R.id.homepage_linear_hotsell);
        iv_newest_activity = (ImageView) view.findViewById(R.id.homepage_newest_activity);
        iv_industry_information = (ImageView) view.findViewById(R.id.homepage_industry_information);
        iv_resolve_plan = (ImageView) view.findViewById(R.id.homepage_resolve_plan);
        iv_p720_feeling = (ImageView) view.findViewById(R.id.homepage_p720_feeling);
        iv_mini_design = (ImageView) view.findViewById(R.id.homepage_mini_design);
        iv_furniture_repairs = (ImageView) view.findViewById(R.id.homepage_furniture_repairs);
        iv_query_sevice = (ImageView) view.findViewById(R.id.homepage_query_service);
        iv_mini_skill = (ImageView) view.findViewById(R.id.homepage_mini_skill);
        hotsell1 = (RelativeLayout) view.findViewById(R.id.firsthotsell);
        hotsell2 = (RelativeLayout) view.findViewById(R.id.secondhotsell);
        hotsell3 = (RelativeLayout) view.findViewById(R.id.threehotsell);
        iv_advert1 = (ImageView) view.findViewById(R.id.iv1_advert_homepage);
        iv_advert2 = (ImageView) view.findViewById(R.id.iv2_advert_homepage);
        iv_advert3 = (ImageView) view.findViewById(R.id.iv3_advert_homepage);

        gridView = (NoScrollGridView) view.findViewById(R.id.homepage_gridview);
        // A null location can only come from a failed lookup here; the area label then keeps its
        // layout text.
        if (location == null) {
            ToastUtil.showToast("无法获取位置信息，请开启定位", getActivity());
        } else {
            tv_area.setText(location.getCity());
        }
        //展示品牌联盟
        List<CommendBrand> commendBrands = new ArrayList<>();
        // Screen width in pixels from getwidth is handed to the adapter.
        adapter = new BrandLeagueAdapter(getActivity(), commendBrands, getwidth());
        gridView.setAdapter(adapter);


        // The pager starts with no pages; updateHeadPic later hands the real page views to
        // pagerAdapter.update.
        List<View> views = new ArrayList<>();
        pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Highlights the dot for the position reported by the first scroll callback after
                // a reset and records it as index.
                if (firstSelect) {
                    firstSelect = false;
                    index = position;
                    if (mTextviews != null && mTextviews.length > position) {
                        mTextviews[position].setBackgroundResource(R.drawable.circle_corner_selected);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                //UI线程
                index = position;
                // Only the neighbours of the new page are cleared, which is enough for one-step
                // moves; for position 0 the last dot is cleared too, so wrapping from the last
                // page works. Example with 4 pages going 3 to 0: dots 1 and 3 are cleared and dot
                // 0 is selected.
                if (mTextviews != null && mTextviews.length > position) {
                    if (position - 1 >= 0) {
                        mTextviews[position - 1].setBackgroundResource(R.drawable.circle_corner);
                    }
                    if (position + 1 < mTextviews.length) {
                        mTextviews[position + 1].setBackgroundResource(R.drawable.circle_corner);
                    }
                    mTextviews[position].setBackgroundResource(R.drawable.circle_corner_selected);
                    if (position == 0) {
                        mTextviews[mTextviews.length - 1].setBackgroundResource(R.drawable.circle_corner);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each tile opens the product at its own slot, 0, 1 or 2, and does nothing until
        // inithotsell has stored at least that many products.
        hotsell1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //商品数据尚未加载
                if (products == null || products.size() < 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ProductDetail2Activity.class);
                Bundle bundle = new Bundle();
                // The product travels as a Serializable extra under the key "goods".
                bundle.putSerializable("goods", products.get(0));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        hotsell2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (products == null || products.size() < 2) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ProductDetail2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("goods", products.get(1));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        hotsell3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (products == null || products.size() < 3) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ProductDetail2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("goods", products.get(2));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        linear_area.setOnClickListener(this);
        linear_hotsell.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        iv_newest_activity.setOnClickListener(this);
        iv_industry_information.setOnClickListener(this);
        iv_resolve_plan.setOnClickListener(this);
        iv_p720_feeling.setOnClickListener(this);
        iv_mini_design.setOnClickListener(this);
        iv_furniture_repairs.setOnClickListener(this);
        iv_query_sevice.setOnClickListener(this);
        iv_mini_skill.setOnClickListener(this);
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The three requests are independent and each writes its own state, so their responses may
        // arrive in any order.
        initHeadPic();
        getbrandleague();
        inithotsell();
    }


    /**
     * Starts empty so the tile guards and the hot-sell list intent work before any data arrives;
     * inithotsell replaces it with the response list.
     */
    private List<Product> products = new ArrayList<>();

    //获取推荐一级界面，最热商品的信息
    private void inithotsell() {
        // 请求数据
        String url = "http://shop.example/?api/getrecommendproduct/YOUR_APP_KEY/1";


        HttpUtil.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                ToastUtil.showToast("网络无法连接，请检查网络设置",
                        getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) return;
                Gson gson = new Gson();
                ProductRet ret;
                try {
                    ret = gson.fromJson(responseString, ProductRet.class);
                } catch (Exception e) {
                    ToastUtil.showToast("数据错误", getActivity());
                    return;
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", getActivity());
                } else if (ret.getRet() == 1) {
                    // Stored whatever its length, so the tiles and HotSellActivity use this list
                    // even when the three-tile layout below is skipped.
                    products = ret.getData();
                    ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getContext().getApplicationContext());
                    // Disk cache only, RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888,
                    // view cleared before loading, and images downscaled by whole sample factors.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .cacheOnDisk(true)
                            .considerExifParams(false)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .resetViewBeforeLoading(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
                    // Any other count leaves the strip at its layout height and the tiles without
                    // images.
                    if (ret.getData() != null && ret.getData().size() == 3) {
                        //第一个热销控件的宽
                        int width = hotsell1.getWidth();
                        //注意精度

                        double height = (width / 3.75) * 2.28;
                        //根据宽高比为3.75：2.28的底图设置界面
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
                        linear_hotsell.setLayoutParams(params);
                        if (products.get(0).getRecommendimage() != null && !"".equals(products.get(0).getRecommendimage())) {
                            if (!products.get(0).getRecommendimage().contains("http://")) {
                                products.get(0).setRecommendimage("http://shop.example" + products.get(0).getRecommendimage());
                            }
                            imageLoader.displayImage(products.get(0).getRecommendimage(), iv_advert1, options);
                        }
                        if (products.get(1).getRecommendimage() != null && !"".equals(products.get(1).getRecommendimage())) {
                            if (!products.get(1).getRecommendimage().contains("http://")) {
                                products.get(1).setRecommendimage("http://shop.example" + products.get(1).getRecommendimage());
                            }
                            imageLoader.displayImage(products.get(1).getRecommendimage(), iv_advert2, options);
                        }
                        if (products.get(2).getRecommendimage() != null && !"".equals(products.get(2).getRecommendimage())) {
                            if (!products.get(2).getRecommendimage().contains("http://")) {
                                products.get(2).setRecommendimage("http://shop.example" + products.get(2).getRecommendimage());
                            }
                            imageLoader.displayImage(products.get(2).getRecommendimage(), iv_advert3, options);
                        }

                    }


                } else {
                    ToastUtil.showToast(ret.getMsg(), getActivity());
                }
            }
        });
    }

    //获取当前屏幕的宽
    public int getwidth() {
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Loads the header pictures, builds one centre-cropped ImageView per entry and hands the list
     * to updateHeadPic, which replaces the carousel pages and the dots.
     */
    private void initHeadPic() {
        String url = "http://shop.example/?api/getadvertisement/YOUR_APP_KEY/1";
        RequestParams params = new RequestParams();
        params.put("type", 1);//获取头部图片
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                ToastUtil.showToast("网络无法连接，请检查网络设置",
                        getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) return;
                Gson gson = new Gson();
                HeadPicRet ret;
                try {
                    ret = gson.fromJson(responseString, HeadPicRet.class);
                } catch (Exception e) {
                    ToastUtil.showToast("数据错误", getActivity());
                    return;
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", getActivity());
                } else if (ret.getRet() == 1) {
                    List<View> views = new ArrayList<View>();
                    ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getContext().getApplicationContext());
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .cacheOnDisk(true)
                            .considerExifParams(false)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .resetViewBeforeLoading(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
                    for (HeadPic headPic : ret.getData()) {
                        ImageView imageView = new ImageView(getActivity());
                        // An entry with an empty image still gets a page, which stays blank, so
                        // the page count always equals the number of entries.
                        if (headPic.getImage() != null && !"".equals(headPic.getImage())) {
                            if (!headPic.getImage().contains("http://")) {
                                headPic.setImage("http://shop.example" + headPic.getImage());
                            }
                            imageLoader.displayImage(headPic.getImage(), imageView, options);
                        }
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        views.add(imageView);

                    }
                    updateHeadPic(views);
                } else {
                    ToastUtil.showToast(ret.getMsg(), getActivity());
                }
            }
        });
    }

    //获取广告位，当前未被调用
    private void initAdvert() {
        String url = "http://shop.example/?api/getadvertisement/YOUR_APP_KEY/1";
        RequestParams params = new RequestParams();
        params.put("type", 2);
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                ToastUtil.showToast("网络无法连接，请检查网络设置",
                        getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) return;
                Gson gson = new Gson();
                HeadPicRet ret;
                try {
                    ret = gson.fromJson(responseString, HeadPicRet.class);
                } catch (Exception e) {
                    ToastUtil.showToast("数据错误", getActivity());
                    return;
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", getActivity());
                } else if (ret.getRet() == 1) {
                    final String url = "http://shop.example/?api/getadvertisement/YOUR_APP_KEY/1";
                    ret.setMsg(url);
                    ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getContext().getApplicationContext());
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .cacheOnDisk(true)
                            .considerExifParams(false)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .resetViewBeforeLoading(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
                    if (ret.getData() != null && ret.getData().size() > 0) {
                    }
                } else {
                    ToastUtil.showToast(ret.getMsg(), getActivity());
                }
            }
        });
    }

    //获取商品种类信息，当前未被调用
    private void initGoodsTypes() {
        // 请求数据
        String url = "http://shop.example/?api/getgoodstypes/YOUR_APP_KEY/1";
        HttpUtil.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                ToastUtil.showToast("网络无法连接，请检查网络设置",
                        getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                GoodsTypeRet ret;
                try {
                    ret = gson.fromJson(responseString, GoodsTypeRet.class);
                } catch (Exception e) {
                    ToastUtil.showToast("数据错误", getActivity());
                    return;
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", getActivity());
                } else if (ret.getRet() == 1) {
                    adapter.notifyDataSetChanged();
                    resetGridViewHeight(gridView);

                } else {
                    ToastUtil.showToast(ret.getMsg(), getActivity());
                }
            }
        });

    }


    //根据子项重新计算gridview的高度,参数为当前gridview对象
    private void resetGridViewHeight(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int col = gridView.getNumColumns();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
            listItem.measure(0, 0);
            if ((i + 1) % col == 0) {
                totalHeight += listItem.getMeasuredHeight();//实际自加
            } else {
                if (i == listAdapter.getCount() - 1) {
                    //保证最后一行的情况
                    totalHeight += listItem.getMeasuredHeight();//实际自加
                }
            }
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        int rows;
        if (listAdapter.getCount() % col == 0) {
            rows = listAdapter.getCount() / col;
        } else {
            rows = listAdapter.getCount() / col + 1;
        }
        params.height = totalHeight
                + gridView.getVerticalSpacing() * (rows - 1);// 计算公式
        gridView.setLayoutParams(params);
    }


    /**
     * With no cached user it tries an automatic login first. If that fails, the login screen opens
     * and the requested intent is not started; if it succeeds, the intent is started.
     */
    private void StartActivityByUserInfo(final Intent intent) {
        UserInfo userInfo = ((MyApplication) getActivity().getApplication()).getUserInfo();
        if (userInfo == null) {
            // 检测登录
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {

                @Override
                public void onLoginResult(boolean result) {
                    if (!result) {//失败
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                    } else {
                        //登录成功

                        startActivity(intent);
                    }
                }
            });
            opt.startAutoLogin(getActivity());
        } else {
            //已登录，直接跳转
            startActivity(intent);
        }
    }


    /**
     * Rebuilds the dot row, swaps in the new pages and, for two or more pages, starts auto-play.
     * The first advance comes about 6 s later (2.5 s for message 20, plus 3.5 s for the first
     * message 10), then one every 3.5 s.
     */
    private void updateHeadPic(List<View> views) {
        linear_pointbox.removeAllViews();
        int size = views.size();
        TextView[] textViews = new TextView[size];

        //px为单位，大概10dp宽度
        int px = DensityUtils.dpTopx(10, getActivity());
        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(px, px));
            textView.setMinHeight(px);
            textView.setMaxHeight(px);
            textView.setMinWidth(px);
            textView.setBackgroundResource(R.drawable.circle_corner);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(px, px));
            //设置间隔
            params.leftMargin = px / 2;
            params.rightMargin = px / 2;
            linear_pointbox.addView(textView, params);
            textViews[i] = textView;
        }
        mTextviews = textViews;
        // Re-arms the one-time highlight in onPageScrolled for the new set of dots.
        firstSelect = true;
        // Returns to page 0 only when the pager already had pages, so a reload starts from the
        // first picture.
        if (size > 0 && pagerAdapter.getCount() > 0) {
            viewPager.setCurrentItem(0);
        }
        pagerAdapter.update(views);
        //计时，开启轮询时间隔3.5秒
        if (views.size() > 1) {//一张图片不自动轮播
            this.size = views.size();
            handler.sendEmptyMessageDelayed(20, 2500);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homepage_area:
                //跳转到城市选择页面
                Intent intent = new Intent(getActivity(), CityActivity.class);
                //设置需要获取返回数据
                startActivityForResult(intent, 1);
                break;
            case R.id.homepage_linear_hotsell:
                //热卖单品
                Intent hotSellIntent = new Intent(getActivity(), HotSellActivity.class);
                // Passes whatever products currently holds, possibly an empty list if the request
                // has not succeeded yet.
                hotSellIntent.putExtra("products", (Serializable) products);
                startActivity(hotSellIntent);
                break;
            case R.id.homepage_newest_activity:
                //最新活动
                startActivity(new Intent(getActivity(), NewestACActivity.class));
                break;
            case R.id.homepage_industry_information:
                //行业资讯
                startActivity(new Intent(getActivity(), IndustryInformationActivity.class));
                break;
            case R.id.homepage_resolve_plan:
                //拆柜计划
                StartActivityByUserInfo(new Intent(getActivity(), CupBoardActivity.class));
                break;
            case R.id.homepage_p720_feeling:
                //p720家居体验
                startActivity(new Intent(getActivity(), P720ListActivity.class));
                break;

            case R.id.homepage_mini_design:
                //设计师设计
                startActivity(new Intent(getActivity(), FreeDesignActivity.class));

                break;
            case R.id.homepage_furniture_repairs:
                //家具修理
                startActivity(new Intent(getActivity(), FurnitureRepairActivity.class));

                break;
            case R.id.homepage_query_service:
                //查询服务

                startActivity(new Intent(getActivity(), QueryServiceActivity.class));

                break;
            case R.id.homepage_mini_skill:
                //小窍门
                startActivity(new Intent(getActivity(), MiniSkillActivity.class));

                break;


            default:
                break;


        }


    }

    //从服务端获取品牌联盟推荐信息

    private void getbrandleague() {
        // 请求数据
        String url = "http://shop.example/?api/getrecommendbrand/YOUR_APP_KEY/1";

        HttpUtil.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                ToastUtil.showToast("网络无法连接，请检查网络设置",
                        getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) return;
                Gson gson = new Gson();
                CommendBrandRet ret;
                try {
                    ret = gson.fromJson(responseString, CommendBrandRet.class);
                } catch (Exception e) {
                    ToastUtil.showToast("数据错误", getActivity());
                    return;
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", getActivity());
                } else if (ret.getRet() == 1) {//正确

                    commendBrands = ret.getData();
                    adapter = new BrandLeagueAdapter(getActivity(), commendBrands, getwidth());
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(ret.getMsg(), getActivity());
                }
            }
        });


    }


    /**
     * Reads the installed versionName, asks the server for the Android version, and shows a dialog
     * only when compareVersions returns a positive value, meaning the server version is newer.
     */
    private void getnewversion() {
        try {
            // If the package lookup fails, versionname keeps its previous value, null on first
            // use, and that value is compared below.
            versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("type", "android");
        HttpUtil.get("http://shop.example/?api/getappversion/YOUR_APP_KEY/1", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) return;
                Gson gson = new Gson();
                VersionInfo versioninfo;
                try {
                    versioninfo = gson.fromJson(responseString, VersionInfo.class);
                } catch (Exception e) {
                    showToast("数据错误");
                    return;
                }
                if (versioninfo == null) {
                    showToast("数据错误");
                } else if (versioninfo.getRet() == 1) {
                    //进行版本比较，属于更新版本

                    String newVersion = versioninfo.getValue();
                    //逐段按数字比较（1.10 比 1.9 新）
                    int result = MainActivity.compareVersions(newVersion, versionname);
                    if (result > 0) {//新版本可利用更新
                        versionurl = versioninfo.getUrl();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("有新版本可用,是否更新？");
                        builder.setTitle("提示");
                        // The dialog can't be dismissed with back or an outside tap; one of the
                        // two buttons must be chosen.
                        builder.setCancelable(false);
                        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                // "Update" hands the server-supplied URL to whatever app handles
                                // ACTION_VIEW for it.
                                Uri content_url = Uri.parse(versionurl);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {//城市选择
            if (resultCode == Activity.RESULT_OK) {
                String city = data.getStringExtra("city");
                if (city != null) {
                    tv_area.setText(city);
                    // The label changes at once, while the stored location changes only later,
                    // when geocoding returns.
                    refreshLocation(city);
                }
            }

        }


    }

    /**
     * Geocodes the city name, used as both address and city. On a hit it builds a new Location
     * with that city, an empty province and the changed flag, then stores it on the application;
     * with no coordinates the previous location is kept.
     */
    private void refreshLocation(final String city) {
        GeoCodeOption option = new GeoCodeOption();
        option.address(city);
        option.city(city);
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                LatLng latLng = geoCodeResult.getLocation();
                if (latLng != null) {
                    location = new Location();
                    location.setLatitude(latLng.latitude);
                    location.setLontitude(latLng.longitude);
                    location.setCity(city);
                    location.setProvince("");
                    location.setChanged(true);

                    // The application is reached through the label's context.
                    MyApplication myApplication = (MyApplication) tv_area.getContext().getApplicationContext();
                    myApplication.setLocation(location);
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
        geoCoder.geocode(option);
    }

    /**
     * Toast centred on screen, used by the version check instead of ToastUtil.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //头图自动轮播

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after onDestroy arrive but return here, so no new one is
            // posted.
            if (isInterrupt) return;
            switch (msg.what) {
                case 10:
                    if (index < size - 1) {
                        index++;
                    } else {
                        index = 0;
                    }
                    viewPager.setCurrentItem(index);
                    handler.sendEmptyMessageDelayed(10, 3500);
                    break;
                case 20:
                    handler.sendEmptyMessageDelayed(10, 3500);
                    break;


            }


        }


    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the carousel loop by making the next queued message a no-op.
        isInterrupt = true;
    }

    /**
     * The three hot-sell tiles map to products 0, 1 and 2, and their images load into iv_advert1
     * to iv_advert3 in the same order.
     */
    private RelativeLayout hotsell1;
    private RelativeLayout hotsell2;
    private RelativeLayout hotsell3;

}
