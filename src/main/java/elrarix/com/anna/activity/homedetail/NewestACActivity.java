/*
 * Shows a paged list of the newest events, with pull-to-refresh and load-more on a DragListView.
 * Each of the three entry points (first load, refresh, scroll to the end) calls getnewestevents
 * with its type. That method shares currentPage and loadMore with the listeners. The response
 * handler updates the adapter and then tells the list whether another page may exist. Tapping an
 * item opens the event's web page in WebViewActivity.
 */
package elrarix.com.anna.activity.homedetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.activity.WebViewActivity;
import elrarix.com.anna.adapter.NewestACAdapter;
import elrarix.com.anna.bean.NewEvent;
import elrarix.com.anna.bean.ret.NewEventRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewestACActivity extends ToolBarActivity implements
		AdapterView.OnItemClickListener {
	private MyProgressDialog dialog;
	private final static int INIT = 1;// 信息正常加载显示
	private final static int REFRESH = 2;// 刷新
	private final static int LOAD_MORE = 3;// 加载更多
	private final static int PAGE_SIZE = 10;// 默认分页大小
	/**
	 * The next page to request. It is reset to 1 for a first load or refresh and advanced only
	 * after a non-empty page arrives.
	 */
	private int currentPage = 1;// 当前页面，默认为1
	/**
	 * True only when the last request returned a non-empty page and no load-more request is in
	 * flight.
	 */
	private boolean loadMore = false;
	private DragListView mListView;
	private NewestACAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newestacactivity);
		init();
	}

	private void init() {
		dialog = MyProgressDialog.createDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
		mListView = (DragListView) findViewById(R.id.lv_newestactivity);

		tv_title.setText("最新活动");
		List<NewEvent> newEvents = new ArrayList<NewEvent>();
		mAdapter = new NewestACAdapter(this, R.layout.listitem_newestacactivity,
				newEvents);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
			@Override
			public void onRefresh(ListAdapter adapter) {
				loadMore = false;
				getnewestevents(REFRESH);
			}
		});

		mListView.setOnLoadListener(new DragListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// The flag is cleared before the request, so repeated scroll-to-end callbacks
				// start at most one load-more request. The handler sets it again only on a
				// non-empty page.
				if (loadMore) {
					loadMore = false;
					getnewestevents(LOAD_MORE);
				}
			}
		});
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The event id is taken from the adapter item at the tapped position.
				NewEvent newEvent=(NewEvent) adapterView.getAdapter().getItem(position);
				Intent intent=new Intent();
				intent.setClass(NewestACActivity.this,WebViewActivity.class);
				String url="http://app.example/?activity/view/"+newEvent.getId()+"";
				intent.putExtra("url",url);
				intent.putExtra("title","最新活动");
				startActivity(intent);
            }
        });
		getnewestevents(INIT);
	}

	private void getnewestevents(final int type) {
		if (type == INIT || type == REFRESH) {
			currentPage = 1;
		}
		// Only the first load shows the blocking dialog. Refresh and load-more use the list's own
		// header and footer.
		if (type == INIT) {
			dialog.setMsg("加载中...");
			dialog.show();
		}
		// The token and uid are fixed here and become path segments of the request URL.
		String toke = "YOUR_API_TOKEN";
		String uid = "1";
		String url = "http://app.example/?api/getactivitylist/" + toke + "/"
				+ uid;
		RequestParams params = new RequestParams();
		// For example, after two successful loads currentPage is 3, so the third page of 10 is
		// requested.
		params.put("page", currentPage);
		params.put("pagesize", PAGE_SIZE);
		HttpUtil.get(url, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String s,
										   Throwable throwable) {
						ToastUtil.showToast("网络无法连接，请检查网络设置",
								NewestACActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String s) {
						Gson gson = new Gson();
						NewEventRet ret = null;
						try {
							ret = gson.fromJson(s,
									NewEventRet.class);
						} catch (Exception e) {
							// 解析失败时 ret 保持为 null
						}
						// ret is null when the body cannot be parsed, or when Gson gets an empty
						// body.
						if (ret == null) {
							ToastUtil.showToast("数据错误", NewestACActivity.this);
							loadMore = false;
						}else {
							// Only ret 1 is handled as success. Any other value shows the server's
							// msg.
							if (ret.getRet() == 1) {
								if (ret.getData() != null
										&& ret.getData().size() != 0) {
									// A first load or refresh replaces the list contents;
									// load-more appends to them.
									if (type == INIT || type == REFRESH) {
										mAdapter.clear();
										mAdapter.notifyDataSetChanged();
									}
									mAdapter.addAll(ret.getData());
									mAdapter.notifyDataSetChanged();
									currentPage++;
									loadMore = true;

								} else {
									// An empty page ends paging, so onFinish hides load-more.
									loadMore = false;
									ToastUtil.showToast("没有数据了",
											NewestACActivity.this);
								}

							} else {
								// On a server error, a refresh empties the list, while a first
								// load or load-more keeps what is shown.
								if (type == REFRESH) {
									mAdapter.clear();
									mAdapter.notifyDataSetChanged();
								}
								loadMore = false;
								ToastUtil.showToast(ret.getMsg(),
										NewestACActivity.this);
							}
						}
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure. A network failure leaves
						// loadMore false, so load-more stays off until a refresh succeeds.
						dialog.dismiss();
						if (type == INIT) {
							mListView.setLoadMore(loadMore);
						} else if (type == REFRESH) {
							// A refresh closes the pull header through resetHeadview; the other
							// types update the load-more footer.
							mListView.resetHeadview(loadMore);
						} else {
							mListView.setLoadMore(loadMore);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, NewestACDeatilActivity.class);
		startActivity(intent);

	}
}
