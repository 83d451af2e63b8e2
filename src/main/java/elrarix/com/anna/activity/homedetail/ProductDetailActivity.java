/*
 * Shows the detail screen for a product type passed in the intent. A list of style thumbnails and
 * a list of color thumbnails load into two horizontal strips that share one tab area. Choosing a
 * style, optionally narrowed by a color, fetches matching products, which fill a header image
 * pager with dot indicators and a grid of the products' brands. The style request drives the first
 * load: on success it selects its first item, which starts the product request, while the color
 * request runs alongside and only narrows results once the user taps a color. The fields styleid,
 * colorid and loading are shared between the thumbnail click handlers and the product request, and
 * loading refuses new selections while a product request is running.
 */
package elrarix.com.anna.activity.homedetail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.adapter.ProductShowDetailAdapter;
import elrarix.com.anna.adapter.ViewPagerAdapter;
import elrarix.com.anna.bean.Brand;
import elrarix.com.anna.bean.ImageProduct;
import elrarix.com.anna.bean.ProductColor;
import elrarix.com.anna.bean.ProductStyle;
import elrarix.com.anna.bean.ret.ImageProductDataRet;
import elrarix.com.anna.bean.ret.ProductColorDataRet;
import elrarix.com.anna.bean.ret.ProductStyleDataRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;
import elrarix.com.anna.widget.NoScrollGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 产品详情页面
 * 
 */
public class ProductDetailActivity extends ToolBarActivity {

	/**
	 * Page size sent with the style and color list requests; the product request sends only page 1
	 * and no size.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * One progress dialog shared by the style and product requests, so the style success path
	 * dismisses it just before the product request shows it again.
	 */
	private MyProgressDialog dialog;

	private ImageLoader imageLoader;
	/**
	 * Options used for every thumbnail and header image: disk cache, RGB_565 decoding, no EXIF
	 * rotation, down-sampling by integer factor, and the view cleared before each load so it does
	 * not keep an older image while the new one arrives.
	 */
	private DisplayImageOptions options;

	// *****************  头部图片start **********************//
	private ViewPager viewPager;
	private LinearLayout linear_pointbox;
	/**
	 * One dot per header image, rebuilt by updateHeadPic; the index of each dot matches a pager
	 * position.
	 */
	private TextView[] mTextviews;
	private ViewPagerAdapter pagerAdapter;
	// *****************  头部图片end **********************//

	private TextView tv_style, tv_color;
	private HorizontalScrollView hs_style, hs_color;
	private LinearLayout linear_styleContainer, linear_colorContainer;

	private NoScrollGridView mGridView;

	/**
	 * Product type id from the intent; it must be positive or the activity closes at once.
	 */
	private int typeid;
	
	/**
	 * Ids of the selected style and color, 0 meaning none. Products are requested only once
	 * styleid is positive, and a colorid of 0 leaves the color filter out of the request.
	 */
	private int styleid, colorid;
	
	/**
	 * Reset to true whenever header images are replaced, so the next scroll callback highlights
	 * the dot of the page shown at that moment.
	 */
	private boolean firstSelect = true;
	
	/**
	 * True while a product request is in flight; set in getImageProduct and cleared in its
	 * onFinish.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		
		init();
	}

	// ****************** 初始化 start *********************//
	private void init() {
		// A missing extra yields 0, which takes the error path below.
		typeid = getIntent().getIntExtra("typeid", 0);
		if (typeid <= 0) {
			ToastUtil.showToast("参数错误", this);
			// Only the else branch builds the views, so after finish nothing else is set up or
			// requested.
			finish();
		} else {
			
			// ********************* 初始化ToolBar start **********************//
			TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
			ImageButton ibn_share = (ImageButton) findViewById(R.id.ibn_share_toolbar);
			tv_title.setText("详情");
			ibn_share.setVisibility(View.VISIBLE);
			// ********************* 初始化ToolBar end **********************//
			
			dialog = MyProgressDialog.createDialog(this);
			dialog.setCanceledOnTouchOutside(false);

			//初始化图片加载框架参数
			this.imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
			this.options = new DisplayImageOptions.Builder()
										.cacheOnDisk(true)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.considerExifParams(false)
										.resetViewBeforeLoading(true)
										.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
										.build();

			// *********************** 初始化头部图片栏 start *********************//
			viewPager = (ViewPager) findViewById(R.id.product_detail_viewpager);
			linear_pointbox = (LinearLayout) findViewById(R.id.product_detail_viewpager_pointbox);
			List<View> views = new ArrayList<View>();
			// The pager starts with an empty page list; updateHeadPic swaps in the product images
			// later.
			pagerAdapter = new ViewPagerAdapter(views);
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Guard against the dot array being absent or shorter than the pages.
					if (mTextviews != null && mTextviews.length > position) {
						// Only the two neighbouring dots are reset, which covers a one-page swipe;
						// e.g. moving to page 3 clears dots 2 and 4 and highlights 3.
						if (position - 1 >= 0) {
							mTextviews[position - 1].setBackgroundResource(R.drawable.circle_corner);
						}
						if (position + 1 < mTextviews.length) {
							mTextviews[position + 1].setBackgroundResource(R.drawable.circle_corner);
						}
						mTextviews[position].setBackgroundResource(R.drawable.circle_corner_selected);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// One-shot: after the first scroll callback the highlight is left to
					// onPageSelected.
					if(firstSelect){
						firstSelect = false;
						if (mTextviews != null && mTextviews.length > position) {
							mTextviews[position].setBackgroundResource(R.drawable.circle_corner_selected);
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}

			});
			// *********************** 初始化头部图片栏 end *********************//
			
			// ******************* 风格和色彩部分的初始化 start *******************//
			tv_style = (TextView)findViewById(R.id.product_detail_style);
			tv_color = (TextView)findViewById(R.id.product_detail_color);
			
			hs_style = (HorizontalScrollView)findViewById(R.id.product_detail_style_options);
			hs_color = (HorizontalScrollView)findViewById(R.id.product_detail_color_options);
			
			linear_styleContainer = (LinearLayout)findViewById(R.id.product_detail_style_options_container);
			linear_colorContainer = (LinearLayout)findViewById(R.id.product_detail_color_options_container);
			
			mGridView = (NoScrollGridView)findViewById(R.id.gv_product_show_detail);
			
			tv_style.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showStyle();
				}
			});
			
			tv_color.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showColor();
				}
			});
			
			// The style tab is shown first, matching the style list that auto-selects its first
			// item.
			showStyle();
			
			// 获取风格列表数据
			queryStyleData();
			
			// 获取颜色列表数据
			queryColorData();
			
			// ******************* 风格和色彩部分的初始化 end *******************//
		}
	}

	// ****************** 初始化 end *********************//
	
	private void showStyle(){
		// The active tab gets white text on red and its strip is shown; showColor mirrors this for
		// the color tab.
		tv_style.setTextColor(getResources().getColor(R.color.white));
		tv_style.setBackgroundColor(getResources().getColor(R.color.red));
		tv_color.setTextColor(getResources().getColor(R.color.red));
		tv_color.setBackgroundColor(getResources().getColor(R.color.white));
		hs_style.setVisibility(View.VISIBLE);
		hs_color.setVisibility(View.GONE);
	}
	
	private void showColor(){
		tv_style.setTextColor(getResources().getColor(R.color.red));
		tv_style.setBackgroundColor(getResources().getColor(R.color.white));
		tv_color.setTextColor(getResources().getColor(R.color.white));
		tv_color.setBackgroundColor(getResources().getColor(R.color.red));
		hs_style.setVisibility(View.GONE);
		hs_color.setVisibility(View.VISIBLE);
	}
	
	// ***************** 列表数据请求 start ****************//
	
	private void queryStyleData(){
		// Only the first page of styles for this type is fetched, up to PAGE_SIZE items.
		String url = "http://shop.example/?api/getproductstylelist/YOUR_API_KEY/1";
		RequestParams params = new RequestParams();
		params.put("page", 1);
		params.put("pagesize", PAGE_SIZE);
		params.put("typeid", typeid);
		
		dialog.setMsg("加载中...");
		dialog.show();
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				ProductStyleDataRet ret = null;
				try {
					// Parse errors are swallowed and leave ret null, which is then reported like a
					// network failure.
					ret = gson.fromJson(responseString, ProductStyleDataRet.class);
				} catch (Exception e) {
				}
				if(ret == null){
					dialog.dismiss();
					ToastUtil.showToast("网络连接异常，无法加载风格数据", ProductDetailActivity.this);
				}else if(ret.getRet() == 1){
					// One LayoutParams instance is shared by every thumbnail in this batch: wrap
					// width, full strip height, 10px margins.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					lp.setMargins(10, 10, 10, 10);
					for(ProductStyle productStyle : ret.getData().getItems()){
						// Items with a null or empty picture get no thumbnail and so can never be
						// selected.
						if(productStyle.getDemopic() != null && !"".equals(productStyle.getDemopic())){
							if(!productStyle.getDemopic().contains("http://")){
								productStyle.setDemopic("http://shop.example" + productStyle.getDemopic());
							}
							final ImageView imageView = new ImageView(ProductDetailActivity.this);
							imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							imageView.setLayoutParams(lp);
							ProductDetailActivity.this.imageLoader.displayImage(productStyle.getDemopic(), imageView, ProductDetailActivity.this.options);
							imageView.setAdjustViewBounds(true);
							// The style id is stored as the tag so the click handler and the
							// auto-select below can read it back as an Integer.
							imageView.setTag(productStyle.getId());
							imageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int id = (Integer)imageView.getTag();
									// Tapping the style that is already selected does nothing.
									if(id != styleid){
										// A change while products are loading is refused with a
										// toast, not queued.
										if(loading){
											ToastUtil.showToast("正在执行中，等数据加载完毕后再选择", ProductDetailActivity.this);
										}else{
											// Borders are cleared on every thumbnail before the
											// tapped one is marked, keeping exactly one
											// highlighted.
											int count = linear_styleContainer.getChildCount();
											for(int i = 0 ; i < count ; i ++){
												linear_styleContainer.getChildAt(i).setBackground(null);
											}
											imageView.setBackgroundResource(R.drawable.imageview_border_red);
											styleid = id;
											// getImageProduct sends the new styleid together with
											// whatever colorid is current.
											ProductDetailActivity.this.getImageProduct();
										}
									}
								}
							});
							linear_styleContainer.addView(imageView);
						}
					}
					dialog.dismiss();
					// Selecting the first thumbnail loads its products without a tap; if no style
					// had a picture, no product request is made.
					if(linear_styleContainer.getChildCount() > 0){
						View view = linear_styleContainer.getChildAt(0);
						view.setBackgroundResource(R.drawable.imageview_border_red);
						styleid = (Integer)view.getTag();
						
						ProductDetailActivity.this.getImageProduct();
					}
					
				}else{
					dialog.dismiss();
					ToastUtil.showToast(ret.getMsg(), ProductDetailActivity.this);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				ToastUtil.showToast("网络连接异常，无法加载风格数据", ProductDetailActivity.this);
			}
		});
	}
	
	private void queryColorData(){
		// Unlike the style list, this request carries no typeid and shows no dialog.
		String url = "http://shop.example/?api/getproductcolorlist/YOUR_API_KEY/1";
		RequestParams params = new RequestParams();
		params.put("page", 1);
		params.put("pagesize", PAGE_SIZE);
		
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				ProductColorDataRet ret = null;
				try {
					ret = gson.fromJson(responseString, ProductColorDataRet.class);
				} catch (Exception e) {
				}
				// Color failures only show a toast; style selection and product loading carry on.
				if(ret == null){
					ToastUtil.showToast("数据错误，无法加载色彩数据", ProductDetailActivity.this);
				}else if(ret.getRet() == 1){
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					lp.setMargins(10, 10, 10, 10);
					for(ProductColor productColor : ret.getData().getItems()){
						if(productColor.getDemopic() != null && !"".equals(productColor.getDemopic())){
							if(!productColor.getDemopic().contains("http://")){
								productColor.setDemopic("http://shop.example" + productColor.getDemopic());
							}
							final ImageView imageView = new ImageView(ProductDetailActivity.this);
							imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							imageView.setLayoutParams(lp);
							ProductDetailActivity.this.imageLoader.displayImage(productColor.getDemopic(), imageView, ProductDetailActivity.this.options);
							imageView.setAdjustViewBounds(true);
							imageView.setTag(productColor.getId());
							imageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int id = (Integer)imageView.getTag();
									// Same flow as the style handler, but it updates colorid; the
									// product request still needs a style, so with styleid 0 only
									// the border and colorid change.
									if(id != colorid){
										if(loading){
											ToastUtil.showToast("正在执行中，等数据加载完毕后再选择", ProductDetailActivity.this);
										}else{
											int count = linear_colorContainer.getChildCount();
											for(int i = 0 ; i < count ; i ++){
												linear_colorContainer.getChildAt(i).setBackground(null);
											}
											imageView.setBackgroundResource(R.drawable.imageview_border_red);
											colorid = id;
											ProductDetailActivity.this.getImageProduct();
										}
									}
								}
							});
							linear_colorContainer.addView(imageView);
						}
					}
				}else{
					ToastUtil.showToast(ret.getMsg(), ProductDetailActivity.this);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtil.showToast("网络连接异常，无法加载色彩数据", ProductDetailActivity.this);
			}
		});
	}
	
	private void getImageProduct(){
		// A request starts only when none is running and a style is chosen.
		if(!loading && styleid > 0){
			loading = true;
			
			String url = "http://shop.example/?api/getproductlist/YOUR_API_KEY/1";
			RequestParams params = new RequestParams();
			// Only the first page of products is requested.
			params.put("page", 1);
			params.put("styleid", styleid);
			// Without a color the request covers all colors of the chosen style.
			if(colorid > 0){
				params.put("colorid", colorid);
			}
			
			dialog.setMsg("加载中...");
			dialog.show();
			HttpUtil.post(url, params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Gson gson = new Gson();
					ImageProductDataRet ret = null;
					try {
						ret = gson.fromJson(responseString, ImageProductDataRet.class);
					} catch (Exception e) {
					}
					if(ret == null){
						ToastUtil.showToast("数据错误", ProductDetailActivity.this);
					}else if(ret.getRet() == 1){
						// Each product with a picture adds one header page and all of its brands
						// to the grid; products without a picture add neither.
						List<View> views = new ArrayList<View>();
						List<Brand> brands = new ArrayList<>();
						for(ImageProduct imageProduct : ret.getData().getItems()){
							if(imageProduct.getLitpic() != null && !"".equals(imageProduct.getLitpic())){
								ImageView imageView = new ImageView(ProductDetailActivity.this);
								if(!imageProduct.getLitpic().contains("http://")){
									imageProduct.setLitpic("http://shop.example" + imageProduct.getLitpic());
								}
								ProductDetailActivity.this.imageLoader.displayImage(imageProduct.getLitpic(), imageView, ProductDetailActivity.this.options);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								views.add(imageView);
								brands.addAll(imageProduct.getBrand());
							}
						}
						// A new adapter is built each time, replacing the previous grid content.
						ProductShowDetailAdapter adapter = new ProductShowDetailAdapter(ProductDetailActivity.this, brands);
						ProductDetailActivity.this.updateHeadPic(views);
						mGridView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						ToastUtil.showToast(ret.getMsg(), ProductDetailActivity.this);
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					ToastUtil.showToast("网络无法连接，请检查网络设置", ProductDetailActivity.this);
				}

				@Override
				public void onFinish() {
					dialog.dismiss();
					loading = false;
				}
				
			});
		}
	}
	// ***************** 列表数据请求 end ****************//
	
	// ******************* 处理头部图片队列 start *******************//
	private void updateHeadPic(List<View> views) {
		// Dots are rebuilt from scratch to match the new image count.
		linear_pointbox.removeAllViews();
		int len = views.size();
		mTextviews = new TextView[len];
		for (int i = 0; i < len; i++) {
			TextView tv = new TextView(this);
			// Fixed 30x30 px dot; when added, LinearLayout params with 15px side margins take the
			// place of these params.
			tv.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
			tv.setMinHeight(30);
			tv.setMaxHeight(30);
			tv.setMinWidth(30);
			tv.setBackgroundResource(R.drawable.circle_corner);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 15;
			lp.rightMargin = 15;
			linear_pointbox.addView(tv, lp);
			mTextviews[i] = tv;
		}
		// Makes the next scroll callback highlight the current dot of the new set.
		firstSelect = true;
		// Jumps back to page 0 only if the old list had pages, so the new set opens on its first
		// image.
		if (len > 0 && pagerAdapter.getCount() > 0) {
			viewPager.setCurrentItem(0);
		}
		pagerAdapter.update(views);
		// A single image needs no indicator; with several images the dots show, and with none the
		// box stays visible but empty.
		if(views.size() == 1){
			linear_pointbox.setVisibility(View.GONE);
		}else{
			linear_pointbox.setVisibility(View.VISIBLE);
		}
	}
	// ******************* 处理头部图片队列 end *******************//
	
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView的adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // Without an adapter there is nothing to measure, so the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int columns = 0;
        int verticalBorderHeight=0;
        Class<?> gridViewClass=GridView.class;
        try
        {
        	//1.通过反射取得GridView中项目列的总数
        	Field mRequestedNumColumns=gridViewClass.getDeclaredField("mRequestedNumColumns");
        	mRequestedNumColumns.setAccessible(true);
        	// The requested column count and spacing are read from private GridView fields through
        	// reflection.
        	columns=(Integer)mRequestedNumColumns.get(gridView);
        	//2.通过反射获得视图之间的水平间距
        	Field mRequestedHorizontalSpacing=gridViewClass.getDeclaredField("mRequestedHorizontalSpacing");
        	mRequestedHorizontalSpacing.setAccessible(true);
        	verticalBorderHeight=(Integer)mRequestedHorizontalSpacing.get(gridView);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        //3.按行数循环，并获得每个项的高度
        int items=listAdapter.getCount()%columns>0?listAdapter.getCount()/columns+1:listAdapter.getCount()/columns;
        for (int i = 0; i < items; i++) {
            // One item per row is measured with unspecified size (0,0) and taken as that row's
            // height.
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计子项的总高度
        }
        // 最后加上间距*间隔数，所得就是整个GridView的高度
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Row heights plus the spacing between rows; e.g. three 100px rows with spacing 8 give
        // 300+8*2=316.
        params.height = totalHeight + verticalBorderHeight * (items - 1);
        gridView.setLayoutParams(params);
	}
}
