/*
 * A carousel pager adapter that takes ImageViews as pages and inherits all its behavior from
 * ViewPagerAdapter.
 */
package elrarix.com.anna.adapter;

import android.widget.ImageView;

import java.util.List;

/**
 * 热卖单品页顶部的图片轮播
 */
public class HotSellPagerAdapter extends ViewPagerAdapter {

    public HotSellPagerAdapter(List<ImageView> imageViews) {
        super(imageViews);
    }
}
