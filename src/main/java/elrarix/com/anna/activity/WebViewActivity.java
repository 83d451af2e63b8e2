/*
 * Shows a web page with JavaScript on, taking the address and the toolbar title from the intent's
 * url and title extras.
 */
package elrarix.com.anna.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import elrarix.com.anna.R;

/**
 * 功能描述：网页详情（活动、资讯），extras: url 网址, title 标题
 */
public class WebViewActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This goes through ToolBarActivity's override, so the toolbar and its back arrow are
        // wired before the views below are looked up.
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links the page follows load inside this WebView rather than being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
