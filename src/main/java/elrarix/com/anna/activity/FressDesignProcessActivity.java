/*
 * Shows the free-design process page, opened from the form's toolbar link, using a fixed layout.
 */
package elrarix.com.anna.activity;

import android.os.Bundle;

import elrarix.com.anna.R;

public class FressDesignProcessActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fress_design_process);
    }
}
