/*
 * Base screen for layouts that contain a toolbar: once the layout is set, the toolbar becomes the
 * support action bar with its title hidden and an up arrow shown. Tapping that arrow finishes the
 * activity.
 */
package elrarix.com.anna.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import elrarix.com.anna.R;

/**
 * 功能描述：带标题栏的界面的基类，布局中的 toolbar 作为 ActionBar，左上角返回键关闭界面
 */
public class ToolBarActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A layout without this id gets no action bar setup, so neither the up arrow nor its
        // finish handling is active.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every other item falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
