/*
 * Shows the custom order detail screen; on creation it only sets its layout, with no data loading
 * or listeners.
 */
package elrarix.com.anna.activity.allshopdetail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import elrarix.com.anna.R;

public class CustomOrderDetailActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_order_detail);

    }
}
