/*
 * Shows shops in two linked lists: a left list of shop names and a right content list, both filled
 * from one HTTP request. Once the activity is created, initData wires the listeners and the
 * progress dialog, and then getallshop fetches and parses the data. On success, the parsed shop
 * list feeds the content adapter, and each shop's name is copied into titles for the left adapter.
 * Tapping a name scrolls the content list to the same index. Scrolling the content list moves the
 * highlighted name to the first visible row. mIsClick stops the scroll that a tap causes from
 * overriding the tapped index.
 */
package elrarix.com.anna.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.FreeDesignActivity;
import elrarix.com.anna.adapter.ContentAdapter;
import elrarix.com.anna.bean.AllShop;
import elrarix.com.anna.bean.ret.AllShopRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 所有商家
 */
public class AllShopFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView lv_left;
    private ListView lv_content;
    private TitleAdapter adapter_left;
    private ContentAdapter adapter_content;
    /**
     * Replaced by the parsed list on success. Its indexes match titles and the rows of the content
     * list.
     */
    private List<AllShop> shops = new ArrayList<>();
    /**
     * Index of the highlighted name, set either by a tap or by the first visible content row.
     */
    private int mCurrPosition = 0;
    private List<String> titles = new ArrayList<>();
    /**
     * True from a left-list tap until the content list next goes idle, so that onScroll keeps the
     * tapped index.
     */
    private boolean mIsClick = false;
    private MyProgressDialog dialog = null;
    private TextView freedesign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allshops, container, false);
        dialog = MyProgressDialog.createDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        lv_left = (ListView) view.findViewById(R.id.lv_allshop_left);
        lv_content = (ListView) view.findViewById(R.id.lv_allshop_content);
        freedesign = (TextView) view.findViewById(R.id.free_design_into);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before getallshop, because it creates adapter_left, which the response handler
        // attaches.
        initData();
        getallshop();
    }

    private void initData() {
        adapter_left = new TitleAdapter();
        lv_left.setOnItemClickListener(this);
        lv_content.setOnScrollListener(this);
        freedesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), FreeDesignActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getallshop() {
        String url = "http://api.example/?api/getgoodstypelist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("aid",1);
        dialog.setMsg("加载中...");
        // Stays on screen until onFinish, which runs after either onFailure or onSuccess.
        dialog.show();
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", getContext());
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                AllShopRet ret;
                // Malformed JSON makes fromJson throw. Setting ret to null sends that case to the
                // same data-error toast as a null result.
                try {
                    ret = gson.fromJson(responseString, AllShopRet.class);
                } catch (Exception e) {
                    ret = null;
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", getContext());
                } else if (ret.getRet() == 1) {
                    shops = ret.getData();
                    // Screen height from getScreenHeight is passed into the content adapter.
                    adapter_content = new ContentAdapter(shops,getActivity(),getScreenHeight());
                    for (int k = 0;k<shops.size();k++){
                        titles.add(shops.get(k).getName());
                    }
                    // Adapters are attached only here, so both lists stay empty until the first
                    // successful response.
                    lv_left.setAdapter(adapter_left);
                    lv_content.setAdapter(adapter_content);
                    adapter_left.notifyDataSetChanged();
                    adapter_content.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(ret.getMsg(), getContext());
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mIsClick = true;
        mCurrPosition = position;
        adapter_left.notifyDataSetChanged();
        // setSelection scrolls the content row with the tapped index to the top. The onScroll
        // calls this triggers are ignored while mIsClick is set.
        lv_content.setSelection(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The left list repaints only when scrolling stops, not on each onScroll. After a tap it
        // was already repainted in onItemClick, so only the flag is cleared.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (!mIsClick) {
                adapter_left.notifyDataSetChanged();
            }
            mIsClick = false;
        }
    }
    /**
     * Returns the default display's height in pixels, read through the activity's WindowManager.
     */
    public int getScreenHeight(){
        //得到WindowManager对象
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mIsClick) {
            // For example, if content rows 3 to 5 are visible, title 3 becomes current; its
            // highlight appears once scrolling goes idle.
            mCurrPosition = firstVisibleItem;
        }
    }

    class TitleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.listitem_allshop_left, null);
            }
            TextView tv_left = (TextView) convertView.findViewById(R.id.tv_listitem_allshop_left);
            tv_left.setText(titles.get(position));
            // Only the current title is enabled; the row layout decides how the enabled and
            // disabled states look.
            if (mCurrPosition == position) {
                tv_left.setEnabled(true);
            } else {
                tv_left.setEnabled(false);
            }
            return convertView;
        }
    }
}
