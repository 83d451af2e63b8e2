/*
 * Fetches the furniture catalogue for the id passed in the Intent and expands it into one group
 * per room instance the caller asked for. It then returns the user's list as the result. init
 * reads the id and room list, sets up the dialog and views, then calls getroom. getroom's success
 * callback fills housedetailList, attaches an ExpandableAdapter over it and wires the reset
 * button. The complete button takes the attached adapter's list, strips digits from each room
 * name, and sends it back under the key product with RESULT_OK.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ChooseFurnitureAdapter;
import elrarix.com.anna.adapter.ExpandableAdapter;
import elrarix.com.anna.bean.Housedetail;
import elrarix.com.anna.bean.Housefurniture;
import elrarix.com.anna.bean.RoomNum;
import elrarix.com.anna.bean.ret.GoodsRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ChooseFurnitureActivity extends ToolBarActivity {

    private ExpandableListView listView;
    private ChooseFurnitureAdapter furnitureAdapter;
    private ExpandableAdapter adapter;
    private int id;
    private MyProgressDialog dialog;
    public TextView reset;
    private TextView complete;
    private List<Housedetail> housedetailList;
    /**
     * Replaced in init by the roomlist extra; each entry pairs a room name with how many of that
     * room are wanted.
     */
    private List<RoomNum> roomNumList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_furniture);
        init();
    }

    private void init() {

        Intent intent = getIntent();


        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("选择家具");
        reset = (TextView) findViewById(R.id.reset);
        // Unchecked cast: the caller must put a List of RoomNum under roomlist, because onSuccess
        // iterates it without a null check.
        roomNumList = (List<RoomNum>) intent.getSerializableExtra("roomlist");
        complete = (TextView) findViewById(R.id.complete);

        // Defaults to 0 when the extra is absent, and getroom rejects that.
        id = intent.getIntExtra("id", 0);

        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        listView = (ExpandableListView) findViewById(R.id.furniture_listview);
        housedetailList = new ArrayList<>();
        // Both adapters are built over the same housedetailList object that onSuccess later
        // appends to.
        adapter = new ExpandableAdapter(this, housedetailList);
        furnitureAdapter = new ChooseFurnitureAdapter(ChooseFurnitureActivity.this,
                R.layout.listitem_choose_furniture, housedetailList);
        getroom();


        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getlist is read from whichever adapter is attached at click time, and onSuccess
                // and reset both replace that adapter.
                templist = adapter.getlist();
                for(int i=0;i<templist.size();i++){
                    // The numbered name is kept in namedetail before stripping, e.g. housename
                    // "room2" ends as namedetail "room2" and housename "room".
                    String s = templist.get(i).getHousename();
                    templist.get(i).setNamedetail(s);
                    // 去掉房间名中的编号
                    s = s.replaceAll("\\d+", "");
                    templist.get(i).setHousename(s);
                }

                Intent i = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads this back from the product extra of the result Intent.
                bundle.putSerializable("product", (Serializable) templist);
                i.putExtras(bundle);
                setResult(RESULT_OK, i);
                finish();
            }
        });

    }

    /**
     * Holds the list sent back by complete; reassigned on each click.
     */
    private List<Housedetail> templist = new ArrayList<>();

    private void getroom() {
        String url = "http://api.example/?api/getgoodsinfo/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        // Only positive ids are sent; otherwise the screen closes before any request is made or
        // the dialog is shown.
        if (id > 0) {
            params.put("id", id);
        } else {
            ToastUtil.showToast("参数错误", ChooseFurnitureActivity.this);
            finish();
            return;
        }
        dialog.setMsg("操作中...");
        // Dismissed in onFinish, which the handler calls after either onSuccess or onFailure.
        dialog.show();
        HttpUtil.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", ChooseFurnitureActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                GoodsRet ret = null;
                Gson gson = new Gson();
                // Parse errors are swallowed and leave ret null, which the next branch reports as
                // a data error.
                try {
                    ret = gson.fromJson(s, GoodsRet.class);
                } catch (Exception e) {

                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", ChooseFurnitureActivity.this);
                } else if (ret.getRet() == 1 && ret.getData() != null) {
                    // Reached only when ret is 1 and data is present; for any other ret value
                    // nothing is shown and only the dialog closes.
                    List<Housedetail> list = ret.getData().getSubhouse();
                    // Output order follows roomNumList, and every server room whose name equals a
                    // requested name is matched.
                    for (int j = 0; j < roomNumList.size(); j++) {
                        for (int k = 0; k < list.size(); k++) {
                            if (list.get(k).getHousename().equals(roomNumList.get(j).getRoomname())) {

                                int num = roomNumList.get(j).getNum();
                                // For num above 1, each copy gets its index appended and new
                                // Housefurniture objects carrying only name and price; e.g. num 3
                                // yields room1, room2 and room3, each with its own furniture
                                // objects.
                                if (num > 1) {
                                    for (int l = 1; l <= num; l++) {
                                        Housedetail housedetail = new Housedetail();
                                        housedetail.setHousename(list.get(k).getHousename() + l);
                                        List<Housefurniture> furnitureList = new ArrayList<Housefurniture>();
                                        for (int a = 0; a < list.get(k).getHouseval().size(); a++) {
                                            Housefurniture housefurniture = new Housefurniture();
                                            housefurniture.setName(list.get(k).getHouseval().get(a).getName());
                                            housefurniture.setPrice(list.get(k).getHouseval().get(a).getPrice());
                                            furnitureList.add(housefurniture);
                                        }
                                        housedetail.setHouseval(furnitureList);
                                        housedetailList.add(housedetail);
                                    }
                                } else if (num == 1) {
                                    // A single room keeps its server name, and the parsed object
                                    // itself is added; num 0 or below adds nothing.
                                    housedetailList.add(list.get(k));
                                }
                            }
                        }
                    }
                    // Replaces the adapter created in init with one over the now-filled list.
                    adapter = new ExpandableAdapter(ChooseFurnitureActivity.this, housedetailList);
                    listView.setAdapter(adapter);
                    // Every group starts expanded.
                    for (int a = 0; a < housedetailList.size(); a++) {
                        listView.expandGroup(a);
                    }
                    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v,
                                                    int groupPosition, long id) {
                            // Consuming every group click keeps the groups from collapsing.
                            return true;
                        }
                    });

                    reset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset attaches a fresh adapter over housedetailList and repeats the
                            // expand and group-click setup done after loading.
                            reset.setBackgroundResource(R.drawable.commit_text5_style);
                            adapter = new ExpandableAdapter(ChooseFurnitureActivity.this, housedetailList);
                            listView.setAdapter(adapter);
                            for (int a = 0; a < housedetailList.size(); a++) {
                                listView.expandGroup(a);
                            }
                            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v,
                                                            int groupPosition, long id) {
                                    return true;
                                }
                            });
                        }
                    });

                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

}
