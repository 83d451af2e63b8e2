/*
 * Base page that keeps a Context and inflates one shared layout in its constructor, exposing it as
 * mRootView; initData is an empty hook subclasses may override.
 */
package elrarix.com.anna.pager;

import android.content.Context;
import android.view.View;

import elrarix.com.anna.R;

/**
 * Page的基类，将 每个page共同的操作封装起来
 */
public class BasePager {
    public Context mContext;
    public View mRootView;

    public BasePager(Context context) {
        mContext = context;
        mRootView = initView(); //子类需要展示的view的实例
    }

    //初始化自己的布局
    private View initView() {
        // The view is inflated with a null parent, so it is not attached anywhere until a caller
        // adds mRootView to a container.
        return View.inflate(mContext, R.layout.pager_base_newproject_detail, null);
    }

    public void initData() {
    }

}
