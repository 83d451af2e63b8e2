/*
 * Reuses the web view screen for a panorama given by the url extra, replacing only the toolbar
 * title after the parent's onCreate has built the layout.
 */
package elrarix.com.anna.activity;

import android.os.Bundle;
import android.widget.TextView;

import elrarix.com.anna.R;

/**
 * 功能描述：720°全景体验，extra: url 全景地址
 */
public class P720ExperienceActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("720°全景");
    }
}
