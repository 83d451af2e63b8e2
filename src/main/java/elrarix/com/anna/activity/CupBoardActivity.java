/*
 * Lists product kinds fetched in one request and opens ProductShowActivity for the kind tapped.
 * init sets the toolbar title, prepares the progress dialog and adapter, then calls
 * getProductKindList, whose success handler fills the adapter. The click listener reads the
 * ProductKind back from the adapter and passes its id as the "id" extra. There is no paging or
 * refresh, so the list loads once per onCreate.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.homedetail.ProductShowActivity;
import elrarix.com.anna.adapter.ProductKindAdapter;
import elrarix.com.anna.bean.ProductKind;
import elrarix.com.anna.bean.ret.ProductKindDataRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class CupBoardActivity extends ToolBarActivity {
    private ListView cupboardlist;
    private ProductKindAdapter productKindAdapter;
    private int kindid;
    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cupboard);
        init();

    }

    private void init() {
        ((TextView)findViewById(R.id.tv_title_toolbar)).setText("产品展示");
        // Created before getProductKindList, which shows it at once; each response path below
        // dismisses it.
        dialog = MyProgressDialog.createDialog(CupBoardActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        cupboardlist = (ListView) findViewById(R.id.cupboard);
        List<ProductKind> prlist = new ArrayList<ProductKind>();
        productKindAdapter = new ProductKindAdapter(this, R.layout.listitem_simple_item, prlist);
        cupboardlist.setAdapter(productKindAdapter);
        cupboardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken from the adapter, so the position maps to the reversed order on screen.
                ProductKind product = (ProductKind) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(CupBoardActivity.this, ProductShowActivity.class);
                intent.putExtra("id",product.getId());
                startActivity(intent);
            }
        });
        getProductKindList();
    }

    private void getProductKindList() {
        String url = "http://api.example/?api/getproductkindlist/YOUR_API_KEY/1";
        dialog.setMsg("加载中...");
        dialog.show();
        // No parameters are sent; the whole kind list comes back in one response.
        HttpUtil.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                dialog.dismiss();
                ToastUtil.showToast("网络无法连接，请检查网络设置", CupBoardActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                ProductKindDataRet ret = null;

                // Parse errors are swallowed so that ret stays null and the data-error toast is
                // shown.
                try {
                    ret = gson.fromJson(s, ProductKindDataRet.class);
                } catch (Exception e) {

                }
                if (ret == null) {
                    dialog.dismiss();
                    ToastUtil.showToast("数据错误", CupBoardActivity.this);
                } else {
                    if (ret.getRet() == 1) {
                        // show the kinds in reverse order of the response
                        Collections.reverse(ret.getData().getItems());
                        // addAll appends, but the adapter starts empty and is filled only once, so
                        // no clear is needed.
                        productKindAdapter.addAll(ret.getData().getItems());
                        productKindAdapter.notifyDataSetChanged();
                        // The count is checked after adding, so an empty kind list gets its own
                        // message; the dialog is dismissed on both branches.
                        if (productKindAdapter.getCount() > 0) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            ToastUtil.showToast("没有有效数据", CupBoardActivity.this);
                        }

                    } else {
                        // For an error response the server's message is shown and the list stays
                        // empty.
                        dialog.dismiss();
                        ToastUtil.showToast(ret.getMsg(), CupBoardActivity.this);
                    }

                }

            }
        });
    }
}
