/*
 * Lists solution entries and opens a detail screen for the one tapped. init connects the list to
 * an empty adapter and then calls getallshop, which fetches the goods type list with aid 1 and
 * adds the subtypes of the first returned entry to the adapter. A tap passes the chosen AllContent
 * as "content", plus type 1, to FurnitureCategoriesActivity2. The progress dialog is shown before
 * the request and dismissed in onFinish, which runs after both success and failure.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.allshopdetail.FurnitureCategoriesActivity2;
import elrarix.com.anna.adapter.SolveAdapter;
import elrarix.com.anna.bean.AllContent;
import elrarix.com.anna.bean.ret.AllShopRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 功能描述：解决方案
 */
public class SolveActivity extends ToolBarActivity {

    private ListView listView;
    private MyProgressDialog dialog;
    private SolveAdapter solveAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solve);
        init();
    }

    private void init() {
        TextView tv = (TextView) findViewById(R.id.tv_title_toolbar);
        tv.setText("解决方案");

        // The dialog must exist before getallshop runs, because that method shows it.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        listView = (ListView) findViewById(R.id.solve_list);
        List<AllContent> contents = new ArrayList<>();
        solveAdapter = new SolveAdapter(this, R.layout.item_p720, contents);
        listView.setAdapter(solveAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is read through the parent's adapter and passed on as a
                // serializable extra.
                AllContent allContent = (AllContent) parent.getAdapter().getItem(position);
                Intent intent = new Intent(SolveActivity.this, FurnitureCategoriesActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("content", allContent);
                intent.putExtra("type", 1);//解决方案
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        getallshop();
    }

    // 获取所有一级标题
    private void getallshop() {
        String url = "http://api.shop.example/?api/getgoodstypelist/API_TOKEN/1";
        RequestParams params = new RequestParams();
        params.put("aid", 1);
        dialog.setMsg("加载中...");
        dialog.show();
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", SolveActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                AllShopRet ret = null;
                // Parse errors are swallowed, leaving ret null so the data-error message is shown.
                try {
                    ret = gson.fromJson(responseString, AllShopRet.class);
                } catch (Exception e) {
                }
                if (ret == null) {
                    // 解析出错
                    ToastUtil.showToast("数据错误", SolveActivity.this);
                } else {
                    if (ret.getRet() == 1) {
                        // Only the subtypes of the first data entry become rows; any later entries
                        // are ignored. Rows are appended to what the adapter already holds.
                        solveAdapter.addAll(ret.getData().get(0).getSubtype());
                        solveAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(ret.getMsg(), SolveActivity.this);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Dismissing here closes the dialog whichever way the request ends.
                dialog.dismiss();
            }
        });
    }

}
