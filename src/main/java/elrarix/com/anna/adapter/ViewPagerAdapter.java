/*
 * Pages a ViewPager through a list of ready-made views supplied by the caller. A view is added to
 * the pager when its page is created and removed when the page is destroyed. Each view serves as
 * its own page key, and update swaps the list and makes every current page rebuild.
 */
package elrarix.com.anna.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图适配器，每一页是调用方给出的一个 View
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<? extends View> views;

    public ViewPagerAdapter(List<? extends View> views) {
        this.views = views;
    }

    /**
     * 换成新的页面列表并刷新
     */
    public void update(List<? extends View> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is keyed by the view itself, which is what instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so each one must be detached from any other container
        // before its page is created.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // 页面列表整个换掉后，原有的页面都要重新生成
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
