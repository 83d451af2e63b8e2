/*
 * Shows a list of products passed in through the Intent under "products", topped by a header that
 * holds an image pager with dot indicators and three tab labels. initView inflates the header and
 * wires the listeners, then initData builds one pager image and one dot per image id, attaches the
 * header before the adapter, and highlights the first tab. Page changes move the enabled state
 * from the previous dot to the new one. Tab clicks reset all three labels before coloring the
 * tapped one red, and list taps open ProductDetail2Activity with the tapped Product.
 */
package elrarix.com.anna.activity.homedetail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ProductDetail2Activity;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.adapter.HotSellListAdapter;
import elrarix.com.anna.adapter.HotSellPagerAdapter;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class HotSellActivity extends ToolBarActivity implements ViewPager.OnPageChangeListener,View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Pages for the header pager, one per entry of imageIds, in the same order as the dots in
     * linear_point_container.
     */
    private List<ImageView> mImageViewArray;
    private ListView mListView;
    private ViewPager mViewPager;
    private LinearLayout linear_point_container;
    /**
     * Index of the dot currently enabled; it starts at 0, matching the dot switched on in
     * initData.
     */
    private int mPrePosition;
    private TextView tv_title,tv_top,tv_single,tv_newproduct;
    private View mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotsell);
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        // Inflated without a parent so it can be added to the ListView as a header.
        mHeaderView = View.inflate(this, R.layout.headerview_activity_hotsell,null);
        mListView = (ListView) findViewById(R.id.lv_hotsell);
        mViewPager = (ViewPager) mHeaderView.findViewById(R.id.vp_hotsell);
        linear_point_container = (LinearLayout) mHeaderView.findViewById(R.id.linear_point_container);
        tv_top = (TextView) mHeaderView.findViewById(R.id.tv_top_hotsell);
        tv_single = (TextView) mHeaderView.findViewById(R.id.tv_singleproduct_hotsell);
        tv_newproduct = (TextView) mHeaderView.findViewById(R.id.tv_newproduct_hotsell);
        mViewPager.addOnPageChangeListener(this);
        tv_top.setOnClickListener(this);
        tv_single.setOnClickListener(this);
        tv_newproduct.setOnClickListener(this);

    }
    private void initData() {

        int[] imageIds = new int[]{
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher,
        };

        mImageViewArray = new ArrayList<>();
        // One size serves as dot width, dot height and the gap between dots.
        int mPointSize = DensityUtils.dpTopx(8,HotSellActivity.this);
        for (int i = 0; i <imageIds.length ; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(imageIds[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImageViewArray.add(imageView);


            ImageView mPointView = new ImageView(this);

            mPointView.setBackgroundResource(R.drawable.shape_point_selector);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPointSize, mPointSize);
            // Only dots after the first get a left margin, so with two images the row is dot, gap,
            // dot with no leading gap.
            if (i > 0) {
                params.leftMargin = mPointSize;
            }
            // Every dot starts disabled and dot 0 is then switched on; the enabled state is what
            // marks the current page.
            mPointView.setEnabled(false);
            mPointView.setLayoutParams(params);
            linear_point_container.addView(mPointView);
            linear_point_container.getChildAt(0).setEnabled(true);
        }

        HotSellListAdapter listAdapter = new HotSellListAdapter(this, (List<Product>) getIntent().getSerializableExtra("products"));
        HotSellPagerAdapter pagerAdapter = new HotSellPagerAdapter(mImageViewArray);
        tv_title.setText("热卖单品");
        // Added before setAdapter so the ListView wraps the adapter and counts the header as
        // position 0.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(listAdapter);
        mViewPager.setAdapter(pagerAdapter);
        mListView.setOnItemClickListener(this);
        initTopSellTextColor();
    }

    private void initTopSellTextColor() {
        tv_top.setTextColor(Color.RED);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The old dot is turned off before the new one is turned on: moving from page 0 to 1
        // disables dot 0, enables dot 1 and stores 1.
        linear_point_container.getChildAt(mPrePosition).setEnabled(false);
        linear_point_container.getChildAt(position).setEnabled(true);
        mPrePosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        // Resetting all three labels first leaves exactly one red label after any tap.
        initTextColor();
        switch (view.getId()) {
            case R.id.tv_top_hotsell:
                tv_top.setTextColor(Color.RED);
                break;
            case R.id.tv_singleproduct_hotsell:
                tv_single.setTextColor(Color.RED);
                break;
            case R.id.tv_newproduct_hotsell:
                tv_newproduct.setTextColor(Color.RED);
                break;
        }
    }

    private void initTextColor() {
        tv_top.setTextColor(getResources().getColor(R.color.black_harf));
        tv_single.setTextColor(getResources().getColor(R.color.black_harf));
        tv_newproduct.setTextColor(getResources().getColor(R.color.black_harf));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {
            case R.id.headerview_hotsell:
                break;
            default:
                Intent intent = new Intent(this, ProductDetail2Activity.class);
                // parent.getAdapter() is the header-aware wrapper, so position, which counts the
                // header, maps to the right Product.
                intent.putExtra("goods", (Product) parent.getAdapter().getItem(position));
                startActivity(intent);
                break;
        }

    }
}
