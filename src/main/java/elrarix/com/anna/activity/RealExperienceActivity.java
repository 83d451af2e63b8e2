/*
 * Screen that draws under translucent system bars and uses its own Toolbar as the action bar. Its
 * menu closes the screen on Home, and its list button shows a short toast and then opens
 * DetailActivity; other items go to the superclass.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import elrarix.com.anna.R;

public class RealExperienceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_experience);

        // These window flags exist only from API 19, so older devices keep opaque bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.product_show_toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_real_experience, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Defaults to true, so Home and the list button report the event as handled; only other
        // items take the superclass result.
        boolean result = true;
        if (id == android.R.id.home){
            finish();
        } else if(id == R.id.real_exp_list_btn){
            Toast.makeText(this, "列表", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(this, DetailActivity.class);
            startActivity(intent);
        } else{
            result= super.onOptionsItemSelected(item);
        }
        return result;
    }
}
