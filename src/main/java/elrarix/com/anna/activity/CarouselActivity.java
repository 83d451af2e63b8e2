/*
 * Shows a swipeable guide of three full-screen images followed by an inflated last page, with a
 * row of dots that tracks the current page. init creates an adapter with no pages and attaches the
 * page listener first. It then builds the four pages and passes them to updateHeadPic.
 * updateHeadPic rebuilds the dots, stores them in mTextviews, and only then pushes the pages into
 * the adapter. The listener reads mTextviews and firstSelect, so updateHeadPic resets both
 * together. The button on the last page leaves for BeforeMainActivity.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarouselActivity extends ToolBarActivity {

    private ViewPager viewPager;
    //显示小点的盛放layout
    private LinearLayout pointbox;
    /**
     * Set back to true by updateHeadPic so the first onPageScrolled after a rebuild highlights the
     * starting dot, since onPageSelected does not fire for the page shown initially.
     */
    private boolean firstSelect = true;
    //显示小点的textview数组
    private TextView[] mTextviews;
    private ViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carousel);
        init();
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.carouse_viewpager);
        pointbox = (LinearLayout) findViewById(R.id.carouse_viewpager_pointbox);

        List<View> views = new ArrayList<View>();

        // Starts with an empty list; the real pages arrive through update at the end of
        // updateHeadPic.
        pagerAdapter = new ViewPagerAdapter(views);

        viewPager.setAdapter(pagerAdapter);
        //监听viewpager页面的滑动状态，为显示小点做铺垫
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // viewPager的第一页，初始化某个图标选中
                if (firstSelect) {
                    firstSelect = false;
                    // Guards against the callback running before the dots exist or with a position
                    // beyond them.
                    if (mTextviews != null && mTextviews.length > i) {
                        mTextviews[i].setBackgroundResource(R.drawable.circle_corner_selected);
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                // 处理滑动完成显示效果：某个点选中
                if (mTextviews != null && mTextviews.length > i) {

                    // Only the two neighbours are cleared, which covers one-page swipes; e.g.
                    // moving from page 1 to page 2 clears dots 1 and 3 and selects dot 2.
                    if (i - 1 >= 0) {
                        mTextviews[i - 1].setBackgroundResource(R.drawable.circle_corner2);

                    }
                    if (i + 1 < mTextviews.length) {
                        mTextviews[i + 1].setBackgroundResource(R.drawable.circle_corner2);
                    }
                    mTextviews[i].setBackgroundResource(R.drawable.circle_corner_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        List<View> mViews = new ArrayList<View>();

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.yindaoye1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mViews.add(imageView);

        ImageView imageView2 = new ImageView(this);
        imageView2.setImageResource(R.mipmap.yindaoye2);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mViews.add(imageView2);

        ImageView imageView3 = new ImageView(this);
        imageView3.setImageResource(R.mipmap.yindaoye3);
        imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mViews.add(imageView3);

        View lastPage = LayoutInflater.from(this).inflate(R.layout.carouse_last_page, null,false);
        TextView goMainBt = (TextView)lastPage.findViewById(R.id.carouse_enter);
        goMainBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CarouselActivity.this,BeforeMainActivity.class);
                startActivity(intent);
                // finish removes the guide from the back stack, so Back does not return to it.
                finish();
            }
        });
        mViews.add(lastPage);
        updateHeadPic(mViews);
    }

    private void updateHeadPic(List<View> views) {
        // Clears the old dots so repeated calls leave exactly one dot per page.
        pointbox.removeAllViews();
        //根据count创建textviews
        int count = views.size();
        TextView[] textViews = new TextView[count];
        // 尺寸资源需转换为像素值
        int dotSize = getResources().getDimensionPixelSize(R.dimen.dimen_30);
        int dotMargin = getResources().getDimensionPixelSize(R.dimen.dimen_15);
        //设置点点的数量和样式
        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(this);
            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(dotSize, dotSize);
            textView.setLayoutParams(params1);
            textView.setMinHeight(dotSize);
            textView.setMaxHeight(dotSize);
            textView.setMinWidth(dotSize);
            textView.setBackgroundResource(R.drawable.circle_corner2);
            // addView with these params replaces params1, so the dot's size comes from the min/max
            // height and min width set above, plus equal left and right margins.
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            margin.leftMargin = dotMargin;
            margin.rightMargin = dotMargin;
            pointbox.addView(textView, margin);
            textViews[i] = textView;
        }
        //将textviews保存
        mTextviews = textViews;
        firstSelect = true;
        // Resets to the first page only when there are dots and the adapter already reports pages.
        if (textViews.length > 0 && pagerAdapter.getCount() > 0){
            viewPager.setCurrentItem(0);
        }
        // Pages are pushed after mTextviews and firstSelect are set, so callbacks triggered by the
        // new pages see the new dots.
        pagerAdapter.update(views);
    }
}
