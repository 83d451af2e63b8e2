package elrarix.com.anna.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import elrarix.com.anna.R;

/**
 * 功能描述：720°全景体验，extra: url 全景地址
 */
public class P720ExperienceActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p720_experience);
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("720°全景");
        WebView webView = (WebView) findViewById(R.id.p720_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
