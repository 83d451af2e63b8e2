/*
 * Lets the user build a whole-house order. It loads color, room-type and material options through
 * three HTTP GET requests into list adapters, and grid click listeners record the chosen color and
 * material. The room counts go to ChooseFurnitureActivity, and the furniture list it returns is
 * kept. Submitting checks every choice and forwards them to AllHouseSubmitActivity. The state is
 * shared through fields: clicks set colorid, materialid, the names and the price, onActivityResult
 * sets reallist, and roomAdapter exists only after the room request succeeds. So furniture can be
 * chosen only after rooms load, and submitting works only after furniture returns.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ColorAdapter;
import elrarix.com.anna.adapter.MaterialAdapter;
import elrarix.com.anna.adapter.RoomAdapter;
import elrarix.com.anna.bean.Housedetail;
import elrarix.com.anna.bean.Material;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.bean.ProductColor;
import elrarix.com.anna.bean.ret.GoodsRet;
import elrarix.com.anna.bean.ret.MaterialRet;
import elrarix.com.anna.bean.ret.ProductColorDataRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;
import elrarix.com.anna.widget.NoScrollGridView;
import elrarix.com.anna.widget.NoScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ALLHouseCustomActivity extends ToolBarActivity implements View.OnClickListener {
    private NoScrollGridView colorgrid;

    private NoScrollListView roomlistview;
    private NoScrollGridView materiallistview;
    private TextView submit;

    private MaterialAdapter materialAdapter;
    private RoomAdapter roomAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Screen width in pixels from getwidth, handed to the color and material adapters so they can
     * size their cells.
     */
    private int width;
    private MyProgressDialog dialog;
    /**
     * Stays 0 until a color is clicked; onClick treats any value <= 0 as "nothing chosen", and
     * materialid works the same way.
     */
    private int colorid;
    private int materialid;
    private EditText housesquare;
    private String materialname;
    private String colorname;
    /**
     * Null until ChooseFurnitureActivity returns RESULT_OK; submitting requires it to be non-null
     * and non-empty.
     */
    private List<Housedetail> reallist;
    private TextView choosefurniture;
    /**
     * Sent as the "list" extra on submit; nothing in this class assigns it after this initializer.
     */
    private String list=new String();
    private Product product;
    private double materialprice;
    /**
     * Goods id from the launching intent, defaulting to 0; getroom sends it only when positive and
     * otherwise closes the screen.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allhouse_custom);
        init();
    }

    private void init() {
        // Computed before the adapters are built because both constructors take it.
        width = getwidth();
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("全屋定制");
        Intent intent = getIntent();
        id=intent.getIntExtra("id", 0);
        product = (Product) intent.getExtras().get("product");
        List<ProductColor> colors = new ArrayList<ProductColor>();
        List<Housedetail> details = new ArrayList<Housedetail>();
        List<Material> materials = new ArrayList<Material>();
        colorgrid = (NoScrollGridView) findViewById(R.id.color_gridview);
        submit = (TextView) findViewById(R.id.submit_house);

        // Both adapters start with empty lists; the request callbacks fill them later with addAll.
        colorAdapter = new ColorAdapter(this, R.layout.listitem_color, colors, width);
        roomlistview = (NoScrollListView) findViewById(R.id.room_list);
        materiallistview = (NoScrollGridView) findViewById(R.id.material_listview);
        materialAdapter = new MaterialAdapter(this, R.layout.listitem_color, materials, width);
        colorgrid.setAdapter(colorAdapter);
        materiallistview.setAdapter(materialAdapter);
        // One dialog serves all three requests started at the end of init.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        housesquare = (EditText) findViewById(R.id.house_square);
        choosefurniture = (TextView) findViewById(R.id.choose_furniture);
        choosefurniture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds up the per-row room counts, for example rows with 1 and 2 rooms give 3.
                // While roomAdapter is still null, the loop condition stops at once, so rooms
                // stays 0 and the toast is shown instead of opening the furniture screen.
                int rooms = 0;
                for (int k = 0; roomAdapter != null && k < roomAdapter.roomNumList.size(); k++) {
                    rooms += roomAdapter.roomNumList.get(k).getNum();
                }
                if (rooms > 0) {
                    Intent intent = new Intent();
                    intent.setClass(ALLHouseCustomActivity.this, ChooseFurnitureActivity.class);
                    // The room rows are cast to Serializable so they can travel as an intent
                    // extra.
                    intent.putExtra("roomlist", (Serializable) roomAdapter.roomNumList);
                    intent.putExtra("id", id);
                    // Request code 1 is the only code that onActivityResult handles.
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtil.showToast("请选择户型！", ALLHouseCustomActivity.this);
                }
            }
        });


        colorgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductColor color = (ProductColor) parent.getAdapter().getItem(position);
                // The selected index is set before notifyDataSetChanged so the redraw shows the
                // new highlight.
                colorAdapter.setSeclection(position);
                colorAdapter.notifyDataSetChanged();
                // Id and name are kept for the submit checks and the extras.
                colorid = color.getId();
               colorname=color.getName();
            }
        });
        materiallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Material material = (Material) parent.getAdapter().getItem(position);
                materialAdapter.setSeclection(position);
                materialAdapter.notifyDataSetChanged();
                materialid = material.getId();
                materialname=material.getName();
                // Price is forwarded later under the key "materprice".
                materialprice=material.getPrice();
            }
        });
        submit.setOnClickListener(this);
        // The three requests are started one after another without waiting, and each fills only
        // its own adapter.
        getcolor();
        getroom();
        getMaterial();
    }

    /**
     * 获取全屋定制颜色列表
     */
    private void getcolor() {
        String url = "http://api.example/?api/getproductcolorlist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        // Only the first page of up to 50 colors is requested.
        params.put("page", 1);
        params.put("pagesize", 50);
        dialog.setMsg("操作中...");
        dialog.show();
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", ALLHouseCustomActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                ProductColorDataRet productColorDataRet = null;
                // A parse exception is swallowed, which leaves the result null and leads to the
                // "data error" toast below.
                try {
                    productColorDataRet = gson.fromJson(s, ProductColorDataRet.class);
                } catch (Exception e) {

                }
                if (productColorDataRet == null) {
                    ToastUtil.showToast("数据错误", ALLHouseCustomActivity.this);
                } else {
                    // Only ret == 1 is treated as success; any other code changes nothing and
                    // shows no message.
                    if (productColorDataRet.getRet() == 1) {
                        if (productColorDataRet.getData() != null) {
                            colorAdapter.addAll(productColorDataRet.getData().getItems());
                            colorAdapter.notifyDataSetChanged();

                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after either success or failure. Because the dialog is shared, whichever
                // request finishes first dismisses it.
                dialog.dismiss();
            }
        });


    }

    /**
     * 获取房屋类型
     */
    private void getroom() {
        String url = "http://api.example/?api/getgoodsinfo/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        // The id parameter is added only for a positive id; a missing or zero id shows an error
        // toast and calls finish().
        if (id>0) {
            params.put("id", id);
        } else {
            ToastUtil.showToast("参数错误", this);
            finish();
        }
        dialog.setMsg("操作中...");
        dialog.show();
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", ALLHouseCustomActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                GoodsRet goodsRet = null;
                try {
                    goodsRet = gson.fromJson(s, GoodsRet.class);
                } catch (Exception e) {

                }
                if (goodsRet == null) {
                    ToastUtil.showToast("数据错误", ALLHouseCustomActivity.this);
                } else {
                    if (goodsRet.getRet() == 1) {
                        if (goodsRet.getData() != null) {

                            // The adapter is created here rather than in init, so roomAdapter
                            // stays null until this succeeds; the choose-furniture click relies on
                            // that null check.
                            roomAdapter = new RoomAdapter(ALLHouseCustomActivity.this, R.layout.listitem_housetype, goodsRet.getData().getSubhouse());
                            roomlistview.setAdapter(roomAdapter);
                            roomAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取材料
     */
    private void getMaterial() {
        String url = "http://api.example/?api/getgoodsmateriallist/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        dialog.setMsg("操作中...");
        dialog.show();
        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", ALLHouseCustomActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                MaterialRet materialRet = null;
                try {
                    materialRet = gson.fromJson(s, MaterialRet.class);
                } catch (Exception e) {

                }
                if (materialRet == null) {
                    ToastUtil.showToast("数据错误", ALLHouseCustomActivity.this);
                } else {
                    if (materialRet.getRet() == 1) {
                        // An empty material list is treated like no data and leaves the grid
                        // empty.
                        if (materialRet.getData() != null && materialRet.getData().size() > 0) {

                            materialAdapter.addAll(materialRet.getData());
                            materialAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }


    /**
     * Reads the default display size into a Point and returns its x, the width in pixels.
     */
    public int getwidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    //接受回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. A result other than RESULT_OK keeps whatever reallist
        // held before.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The furniture list comes back under the "product" key.
                    reallist = (List<Housedetail>) data.getSerializableExtra("product");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit view is registered with this listener, and it is the only case handled.
        switch (v.getId()) {
            case R.id.submit_house:
                // The checks run in order: color, material, area, furniture. The first failure
                // shows its toast and breaks, so at most one message appears per click.
                if (colorid<=0) {
                    ToastUtil.showToast("请选择颜色",this);
                    break;
                }
                if (materialid<=0) {
                    ToastUtil.showToast("请选择材质",this);
                    break;
                }
                // Only checks that the field is not empty; its value is parsed when the extras are
                // built.
                if (housesquare.getText().toString().length()>0) {

                }else {
                    ToastUtil.showToast("请填写房屋面积",this);
                    break;
                }
                if (reallist != null && reallist.size()>0) {
                }else {
                    ToastUtil.showToast("请填写家具信息",this);
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(this,AllHouseSubmitActivity.class);
                intent.putExtra("colorid",colorid);
                intent.putExtra("list",list);
                intent.putExtra("materialid",materialid);
                intent.putExtra("colorname",colorname);
                intent.putExtra("materialname",materialname);
                // The trimmed area text is parsed as an integer, so "120" is sent as 120.
                intent.putExtra("square",Integer.valueOf(housesquare.getText().toString().trim()));
                intent.setClass(this,AllHouseSubmitActivity.class);
                Bundle b = new Bundle();
                // houselist and product go into a Bundle that putExtras merges into the intent
                // just before it starts.
                b.putSerializable("houselist", (Serializable) reallist);
                b.putSerializable("product", product);
                intent.putExtra("materprice",materialprice);
                // fromType and what are fixed values for every submit from this screen.
                intent.putExtra("fromType",2);
                intent.putExtra("what",1);
                intent.putExtras(b);
                startActivity(intent);
                break;
        }
    }
}
