/*
 * Only inflates the logistics layout inside the ToolBarActivity frame.
 */
package elrarix.com.anna.activity;

import android.os.Bundle;

import elrarix.com.anna.R;

public class LogisticsActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
    }
}
