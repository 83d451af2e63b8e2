/*
 * Sets the toolbar title on the industry news detail layout; no other view on this screen is
 * filled in by code.
 */
package elrarix.com.anna.activity.homedetail;

import android.os.Bundle;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;

public class IndustryInfoDetailActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industryinfo_detail);
        init();

    }


    private void init() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        tv_title.setText("行业资讯");
    }

}
