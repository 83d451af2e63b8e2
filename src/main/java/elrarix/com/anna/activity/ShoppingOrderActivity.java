/*
 * Shows the user's orders in five swipeable tabs, each a ShoppingOrderFragment given a numeric
 * status type. A user must exist first: auto-login is tried, the login screen is opened if it
 * fails, and the pager is built only once login succeeds. initView fills the flags and
 * titleContainer arrays in matching order, and the pager adapter reads both by position, so they
 * must stay aligned with each other and with NUM_ITEMS.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.fragment.ShoppingOrderFragment;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class ShoppingOrderActivity extends ToolBarActivity {

    private ViewPager viewPager;
    private PagerTabStrip tabStrip;

    /**
     * Tab count returned by getCount. It must not exceed the lengths of flags and titleContainer,
     * or getItem and getPageTitle would index past them.
     */
    private static final int NUM_ITEMS = 5;

    private List<String> titleContainer;
    private int[] flags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_order);
        init();
    }

    private void init() {
        UserInfo userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean logined) {
                    if (!logined) {
                        // 登录失败，那就跳转到登录界面
                        Intent intent = new Intent();
                        intent.setClass(ShoppingOrderActivity.this, LoginActivity.class);
                        intent.putExtra("callback", LoginActivity.CALLBACK);
                        startActivityForResult(intent, 100);
                    } else {
                        // 登录成功，刷新数据
                        initView();
                    }
                }
            });
            opt.startAutoLogin(this);
        } else {
            initView();
        }
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.shopping_order_viewpager);
        tabStrip = (PagerTabStrip) findViewById(R.id.shopping_order_viewpager_tabstrip);
        tabStrip.setDrawFullUnderline(false);
        tabStrip.setTabIndicatorColorResource(R.color.red);

        // Tab positions map to status types out of numeric order: position 0 uses type 5, and
        // positions 1 to 4 use types 1 to 4. The titles below follow the same positions.
        flags = new int[5];
        flags[0] = 5;//已完成
        flags[1] = 1;//待付款
        flags[2] = 2;//待发货
        flags[3] = 3;//待收货
        flags[4] = 4;//待评价

        titleContainer = new ArrayList<>();
        titleContainer.add("已完成");
        titleContainer.add("待付款");
        titleContainer.add("待发货");
        titleContainer.add("待收货");
        titleContainer.add("待评价");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The adapter is set last so that getItem and getPageTitle find flags and titleContainer
        // already filled.
        viewPager.setAdapter(new MyAdapter(fragmentManager));
    }

    /**
     * Request code 100 comes from the login screen started in init. Any result other than
     * RESULT_OK closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // 从登录页面返回来了
            if (resultCode == RESULT_OK) {
                initView();
            } else {
                ToastUtil.showToast("请先登录", this);
                finish();
            }
        }
    }

    /**
     * FragmentStatePagerAdapter creates a fragment for each page it needs and may discard
     * off-screen ones, so every fragment is given its type again in getItem.
     */
    class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ShoppingOrderFragment fragment = new ShoppingOrderFragment();
            fragment.setType(flags[position]);
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleContainer.get(position);
        }
    }
}
