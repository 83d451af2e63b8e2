/*
 * Shows a paged list of the signed-in user's orders of one type, and lets the user confirm receipt
 * of an order. getOrder serves the initial load, a refresh and a load-more, posting the member id,
 * type, page and page size. During an initial load a message panel replaces the list until data
 * arrives, and errors are shown in that panel; later errors appear as toasts. confirmGoods posts a
 * receipt confirmation for one order and, on success, reloads the list from page 1. type must be
 * set through setType to a positive value before loading. currentpage, loadMore and isConfirming
 * are shared between the listeners and the asynchronous handlers.
 */
package elrarix.com.anna.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.OrderAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Order;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.OrderRet;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.DragListView;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShoppingOrderFragment extends Fragment {
	
	/**
	 * These constants are the values type can take; type is sent as the request's type parameter,
	 * and only TO_BE_RECEIVED enables receipt confirmation.
	 */
	public static final int TO_BE_PAID = 1;//待付款
	public static final int TO_BE_SHIPPED = 2;//待发货
	public static final int TO_BE_RECEIVED = 3;//待收货
	public static final int TO_BE_EVALUATED = 4;//待评价
	public static final int TRANSACTION_COMPLETION = 5;//交易完成
	
	/**
	 * Defaults to 0, which getOrder rejects, so setType must run before the view is created.
	 */
	private int type;
	
	private DragListView listView;
	private RelativeLayout relat_msg;
	private TextView tv_refresh, tv_msg;
	
	private OrderAdapter adapter;
	
	private MyProgressDialog dialog;
	
	private static final int INIT=1;
	private static final int REFRESH=2;
	private static final int LOAD_MORE=3;
	
	private static final int PAGE_SIZE=10;
	
	private boolean loadMore=false;
	private int currentpage=1;
	
	/**
	 * Set when a confirm request is sent and cleared in its onFinish, so a second confirmation is
	 * ignored while one is pending.
	 */
	private boolean isConfirming = false;//是否正在确认收货

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shopping_order, container, false);
		
		// The progress dialog is used only during receipt confirmation; order loading reports
		// progress in the message panel instead.
		dialog = MyProgressDialog.createDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		
		listView = (DragListView)view.findViewById(R.id.shopping_order_list);
		relat_msg = (RelativeLayout)view.findViewById(R.id.shopping_order_msg_linear);//请求数据显示的布局
		tv_refresh = (TextView)view.findViewById(R.id.shopping_order_refresh);//刷新按钮
		tv_msg = (TextView)view.findViewById(R.id.shopping_order_msg);//数据提示信息
		
		List<Order> list = new ArrayList<Order>();
		adapter = new OrderAdapter(getActivity(), R.layout.listitem_order, list);
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(ListAdapter adapter) {
				loadMore=false;
				getOrder(REFRESH);				
			}
		});
		
		listView.setOnLoadListener(new DragListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				if(loadMore==true){
					loadMore=false;
					getOrder(LOAD_MORE);
				}				
			}
		});
		
		// The adapter reports the order id; confirmation is offered only when this fragment lists
		// orders awaiting receipt, and other types do nothing.
		adapter.setOnConfirmListener(new OrderAdapter.OnConfirmListener() {
			
			@Override
			public void onConfirm(final int orderId) {
				if (type==TO_BE_RECEIVED) {//确认收货
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle("确认收货").setMessage("确认收货？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							confirmGoods(orderId);
							
						}
					});
					alert.show();
				}
				
			}
		});
		
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The retry button runs a full initial load, so the message panel shows loading
				// again.
				getOrder(INIT);
				
			}
		});
		
		getOrder(INIT);
		return view;
	}
	
	private void getOrder(final int status) {
		// A null user means nobody is signed in; nothing is requested, and the list keeps its
		// current state.
		UserInfo userInfo = ((MyApplication)getActivity().getApplication()).getUserInfo();
		if (userInfo==null) {
			ToastUtil.showToast("请先登录", getActivity());
			return;
		}
		if (type<=0) {
			ToastUtil.showToast("无效的参数", getActivity());
			return;
		}
		String url = "http://api.shop.example/?api/getorderlist/YOUR_API_KEY/1";
		if(status==INIT||status==REFRESH){
			currentpage=1;
		}
		RequestParams params = new RequestParams();
		params.put("mid", userInfo.getMid());
		params.put("type", type);
		params.put("page", currentpage);
		params.put("pagesize", PAGE_SIZE);
		// An initial load hides the list and the retry button and shows the message panel, so
		// results and errors land there rather than in toasts.
		if(status==INIT){
			tv_msg.setText("加载中...");
			relat_msg.setVisibility(View.VISIBLE);
			tv_refresh.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				OrderRet orderRet = null;
				try {
					orderRet = gson.fromJson(responseString, OrderRet.class);
				} catch (Exception e) {
					
				}
				
				// Null covers an unparsable response; on an initial load the retry button is shown
				// so the user can try again.
				if (orderRet==null) {
					if(status==INIT){
						tv_msg.setText("数据错误");
						tv_refresh.setVisibility(View.VISIBLE);
					}else{
						ToastUtil.showToast("数据错误", getActivity());
					}
					loadMore = false;
					// Returning here does not skip onFinish, which the response handler calls on
					// its own after onSuccess.
					return;
				}
				if (orderRet.getRet()==1) {
					if(status==INIT){
						relat_msg.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					// Only an initial load or a refresh replaces the adapter's contents; a
					// load-more appends to them.
					if(status==INIT||status==REFRESH){
						adapter.clear();
					}
					adapter.addAll(orderRet.getData());
					adapter.notifyDataSetChanged();
					// For example, once page 2 loads, currentpage becomes 3 for the next
					// load-more.
					currentpage++;
					loadMore=true;
				} else {
					if(status==INIT){
						tv_msg.setText(orderRet.getMsg());
						tv_refresh.setVisibility(View.VISIBLE);
					}else{
						ToastUtil.showToast(orderRet.getMsg(), getActivity());
					}
					loadMore = false;
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loadMore = false;
				if(status==INIT){
					tv_msg.setText("网络无法连接，请检查网络设置");
					tv_refresh.setVisibility(View.VISIBLE);
				}else{
					ToastUtil.showToast("网络无法连接，请检查网络设置", getActivity());
				}
								
			}
			
			// Passes the final loadMore to the list after success or failure: a refresh resets the
			// header, and the other cases update the footer.
			public void onFinish() {
				if(status==INIT){
					listView.setLoadMore(loadMore);
				}else if(status==REFRESH){
					listView.resetHeadview(loadMore);
				}else{
					listView.setLoadMore(loadMore);
				}
			}
		});
	}
	
	//确认收货
	private void confirmGoods(int id){
		// Repeated taps while a confirmation is pending are dropped here.
		if(!isConfirming){
			UserInfo userInfo = ((MyApplication)getActivity().getApplication()).getUserInfo();
			if (userInfo==null) {
				ToastUtil.showToast("请先登录", getActivity());
				return;
			}			
			String url = "http://api.shop.example/?api/confirmgoodsorder/YOUR_API_KEY/1";
			RequestParams params = new RequestParams();
			params.put("mid", userInfo.getMid());
			params.put("oid", id);
			dialog.setMsg("操作中...");
			dialog.show();
			// Set only once the user check has passed, so a signed-out attempt leaves the flag
			// clear.
			isConfirming = true;
			HttpUtil.post(url, params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Gson gson = new Gson();
					Result result = null;
					try {
						result = gson.fromJson(responseString, Result.class);
					} catch (Exception e) {
						
					}
					if (result==null) {
						ToastUtil.showToast("数据错误", getActivity());
						return;
					}
					if (result.getRet()==1) {
						ToastUtil.showToast("已收货", getActivity());
						// Reloads from page 1 so the list matches the server's order data after
						// the confirmation.
						getOrder(INIT);
					} else {
						ToastUtil.showToast(result.getMsg(), getActivity());
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					ToastUtil.showToast("网络无法连接，请检查网络设置", getActivity());	
									
				}
				
				public void onFinish() {
					// Runs on every outcome, including the early return on a null result, so the
					// dialog always closes and the flag is cleared.
					dialog.dismiss();
					isConfirming = false;
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment resumes, the list is reloaded from page 1 through the
		// initial-load path.
		getOrder(INIT);
	}

	public int getType() {
		return type;
	}

	/**
	 * Must be called before onCreateView, because the first load there reads type.
	 */
	public void setType(int type) {
		this.type = type;
	}

}
