/*
 * Opens the nearby-hall detail layout and sets the toolbar title from the "title_exhibition"
 * intent extra; nothing else is loaded or bound.
 */
package elrarix.com.anna.activity.nearbydetail;

import android.os.Bundle;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;

public class NearbyDeatilActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_nearby_hall);
        String title_exhibition = getIntent().getStringExtra("title_exhibition");
        TextView tv_title= (TextView) findViewById(R.id.tv_title_toolbar);
        tv_title.setText(title_exhibition);
    }
}
