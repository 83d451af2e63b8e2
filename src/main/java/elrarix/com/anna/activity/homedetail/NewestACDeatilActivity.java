/*
 * Shows the event detail screen by setting the toolbar title and revealing its share button, after
 * setContentView has inflated the layout those toolbar views come from.
 */
package elrarix.com.anna.activity.homedetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;

public class NewestACDeatilActivity extends ToolBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newestacdetail);
		init();
	}

	private void init() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
		ImageButton ibn_share = (ImageButton) findViewById(R.id.ibn_share_toolbar);
		tv_title.setText("最新活动");
		ibn_share.setVisibility(View.VISIBLE);
	}
}
