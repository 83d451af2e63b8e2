/*
 * Shows a paged list of projects fetched over HTTP in a pull-to-refresh list, and opens a detail
 * screen for a tapped project. init builds the list with an empty adapter, attaches the listeners
 * and runs the first load. getprojectlist serves the initial load, a refresh and a load-more, and
 * each request sends the current page and a fixed page size. The listeners and the response
 * handler share the loadMore flag and currentpage: only a successful, non-empty page advances
 * currentpage and sets loadMore, and that is what lets the next load-more go out. onFinish then
 * tells the list whether more pages may follow.
 */
package elrarix.com.anna.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.newprojectdetail.NewProjectDetailActivity;
import elrarix.com.anna.adapter.NewProjectAdapter;
import elrarix.com.anna.bean.Project;
import elrarix.com.anna.bean.ret.ProjectRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewProjectFragment extends BaseFragment{

	/**
	 * Pull-to-refresh list whose refresh and load listeners are attached in init.
	 */
	private DragListView mListView;
	NewProjectAdapter adapter;
	
	private MyProgressDialog dialog;
	
	private static final int INIT=1;
	private static final int REFRESH=2;
	private static final int LOAD_MORE=3;
	
	private static final int PAGE_SIZE=10;
	
	/**
	 * True only after a page arrived with data; cleared before each request and on any error or
	 * empty page, so load-more events are ignored while a request is pending or after the last
	 * page.
	 */
	private boolean loadMore=false;
	/**
	 * Next page to request, counting from 1; reset to 1 by an initial load or a refresh.
	 */
	private int currentpage=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newproject, container,false);
		mListView = (DragListView) view.findViewById(R.id.lv_newproject);
		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 // init needs mListView, which onCreateView sets; onCreateView runs before
		 // onActivityCreated.
		 init();
	}
	
	private void init(){
		dialog = MyProgressDialog.createDialog(getContext());
		dialog.setCanceledOnTouchOutside(false);
		
		List<Project> projectList = new ArrayList<Project>();
		adapter = new NewProjectAdapter(getContext(), R.layout.listitem_newproject, projectList);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Project project = (Project)parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.setClass(getContext(), NewProjectDetailActivity.class);
				// The project's id is the only thing passed to the detail screen, under the "aid"
				// key.
				int aid = project.getId();
				intent.putExtra("aid", aid);
				startActivity(intent);
				
			}
		});
		
		mListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(ListAdapter adapter) {
				// Cleared so a load-more triggered while the refresh is in flight sends no
				// request.
				loadMore=false;
				getprojectlist(REFRESH);				
			}
		});
		
		mListView.setOnLoadListener(new DragListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// Checking and then clearing the flag allows only one load-more request at a time,
				// because only a successful page sets it again.
				if(loadMore==true){
					loadMore=false;
					getprojectlist(LOAD_MORE);
				}				
			}
		});
		
		getprojectlist(INIT);
	}
	
	private void getprojectlist(final int status){
		if(status==INIT||status==REFRESH){
			// For example, after pages 1 to 3 have loaded, currentpage is 4; a refresh resets it
			// so page 1 is fetched again.
			currentpage=1;
		}
		if(status==INIT){
			dialog.setMsg("加载中...");
			dialog.show();
		}
		String url = "http://api.shop.example/?api/getprojectlist/YOUR_API_KEY/1";
		RequestParams params = new RequestParams();
		params.put("page", currentpage);
		params.put("pagesize", PAGE_SIZE);
		HttpUtil.get(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				ProjectRet projectRet = null;
				try{
					// A parse failure leaves projectRet null, which is handled below as a data
					// error.
					projectRet = gson.fromJson(responseString, ProjectRet.class);
				}catch (Exception e){
					
				}
				
				if(projectRet==null){
					loadMore=false;
					ToastUtil.showToast("数据错误", getContext());
				}else if(projectRet.getRet()==1){
					// An empty page is treated as the end of the data, so loadMore stays false and
					// the footer stops offering more.
					if(projectRet.getData()==null||projectRet.getData().size()==0){
						loadMore=false;
						ToastUtil.showToast("没有数据了", getContext());
					}else{
						if(status==INIT||status==REFRESH){
							// Only an initial load or a refresh replaces the list; a load-more
							// appends to it.
							adapter.clear();
						}
						adapter.addAll(projectRet.getData());
						adapter.notifyDataSetChanged();
						// After page 1 succeeds, currentpage becomes 2, so the next load-more asks
						// for page 2.
						currentpage++;
						loadMore=true;
					}
				}else{
					loadMore=false;
					ToastUtil.showToast(projectRet.getMsg(), getContext());
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loadMore=false;
				ToastUtil.showToast("网络无法连接，请检查网络设置", getContext());				
			}
			
			// Runs after success or failure and passes the final loadMore to the list: a refresh
			// resets the header, and the other cases update the footer.
			public void onFinish() {
				if(status==INIT){
					dialog.dismiss();
					mListView.setLoadMore(loadMore);
				}else if(status==REFRESH){
					mListView.resetHeadview(loadMore);
				}else{
					mListView.setLoadMore(loadMore);
				}
			}
		});
	}

}
