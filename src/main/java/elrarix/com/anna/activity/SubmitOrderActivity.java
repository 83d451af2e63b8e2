/*
 * Confirms a goods order and pays for it. onCreate validates the intent in initParam and makes
 * sure a user is logged in, by auto-login or the login screen, before init runs. init shows either
 * a read-only goods list for an existing order or an editable adapter-backed list for new goods.
 * The commit button needs an address; while orderCode is null it posts the order in submitOrder,
 * whose reply sets orderCode and payPrice, and from then on every tap goes to pay. A successful
 * payment passes the amount and address to the result screen and closes this one.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ShoppingOrderAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Address;
import elrarix.com.anna.bean.Goods;
import elrarix.com.anna.bean.Order;
import elrarix.com.anna.bean.PropertyInfo;
import elrarix.com.anna.bean.ShoppingCartItem;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.OrderRet;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.PayUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.MyProgressDialog;
import elrarix.com.anna.widget.NoScrollListView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 提交订单并支付。
 * fromType 2：商品详情“立即购买”或购物车结算传来 "goods"（ArrayList<ShoppingCartItem>），选地址后向后台下单，再支付；
 * fromType 1：订单列表中待付款的订单（"order"），直接支付。
 * 支付走支付宝 PayTask（在子线程调用），resultStatus 为 9000 才算支付成功，否则订单保持待付款。
 */
public class SubmitOrderActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Values of the "fromType" extra; any other value, including 0, makes initParam reject the
     * launch.
     */
    private static final int FROM_ORDER = 1;// 已有订单去支付
    private static final int FROM_GOODS = 2;// 商品下单
    private static final int REQUEST_ADDRESS = 1;
    private static final int REQUEST_LOGIN = 100;

    private int fromType = 0;
    private ArrayList<ShoppingCartItem> goodsList;
    private Order order;
    private Address address;
    private UserInfo userInfo;

    // 已下单的订单号和应付金额；为空表示还未下单
    private String orderCode;
    /**
     * The amount charged in pay. It comes only from the existing order or the server's reply,
     * never from the adapter's running total.
     */
    private double payPrice;

    /**
     * Created only for new goods; it stays null when paying an existing order.
     */
    private ShoppingOrderAdapter adapter;
    private NoScrollListView listView;
    private LinearLayout linear_goods;
    private LinearLayout linear_address;
    private TextView tv_addressHint;
    private LinearLayout linear_addressInfo;
    private TextView tv_consignee;
    private TextView tv_mobile;
    private TextView tv_address;
    private TextView tv_totalPrice;
    private TextView tv_commit;
    private MyProgressDialog dialog;
    /**
     * Created once in init and reused by every addGoodsView call.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        // initParam has already toasted and called finish on bad input, so nothing else may run.
        if (!initParam()) {
            return;
        }
        userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            // 先自动登录，失败则进入登录界面
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean result) {
                    if (result) {
                        userInfo = ((MyApplication) getApplication()).getUserInfo();
                        init();
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(SubmitOrderActivity.this, LoginActivity.class);
                        loginIntent.putExtra("callback", LoginActivity.CALLBACK);
                        startActivityForResult(loginIntent, REQUEST_LOGIN);
                    }
                }
            });
            opt.startAutoLogin(this);
        } else {
            init();
        }
    }

    // 初始化参数
    @SuppressWarnings("unchecked")
    private boolean initParam() {
        // A missing bundle leaves fromType at 0, which falls through to the error path below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromType = bundle.getInt("fromType", 0);
            if (fromType == FROM_ORDER) {
                order = (Order) bundle.getSerializable("order");
            } else if (fromType == FROM_GOODS) {
                goodsList = (ArrayList<ShoppingCartItem>) bundle.getSerializable("goods");
                // 立即购买时可能带上所选的属性组合
                PropertyInfo propertyInfo = (PropertyInfo) bundle.getSerializable("propertyinfo");
                // A chosen property combination applies only when exactly one item is present; its
                // price text replaces the item's price, and its title and code are copied onto the
                // item.
                if (propertyInfo != null && goodsList != null && goodsList.size() == 1) {
                    ShoppingCartItem item = goodsList.get(0);
                    try {
                        // Double.valueOf throws on null or non-numeric text, and that case aborts
                        // the screen like any other bad parameter.
                        item.setPrice(Double.valueOf(propertyInfo.getPrice()));
                    } catch (Exception e) {
                        ToastUtil.showToast("参数错误", this);
                        finish();
                        return false;
                    }
                    item.setGoodsProperty(propertyInfo.getTitle());
                    item.setPropertycode(propertyInfo.getCode());
                }
            }
        }
        // An existing order must carry a goods list and new goods must have at least one item;
        // init and pay both dereference these.
        if ((fromType == FROM_ORDER && order != null && order.getGoods() != null)
                || (fromType == FROM_GOODS && goodsList != null && goodsList.size() > 0)) {
            return true;
        }
        ToastUtil.showToast("参数错误", this);
        finish();
        return false;
    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("确认订单");
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Memory caching is off and disk caching is on, so goods images are cached on disk only.
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        linear_address = (LinearLayout) findViewById(R.id.submit_order_address_linear);
        tv_addressHint = (TextView) findViewById(R.id.submit_order_address_hint);
        linear_addressInfo = (LinearLayout) findViewById(R.id.submit_order_address_info);
        tv_consignee = (TextView) findViewById(R.id.submit_order_consignee);
        tv_mobile = (TextView) findViewById(R.id.submit_order_mobile);
        tv_address = (TextView) findViewById(R.id.submit_order_address_detail);
        listView = (NoScrollListView) findViewById(R.id.submit_order_goods_list);
        linear_goods = (LinearLayout) findViewById(R.id.submit_order_goods_linear);
        tv_totalPrice = (TextView) findViewById(R.id.submit_order_total_price);
        tv_commit = (TextView) findViewById(R.id.submit_order_commit);
        linear_address.setOnClickListener(this);
        tv_commit.setOnClickListener(this);

        if (fromType == FROM_ORDER) {
            // 已下单的订单：只读展示，按订单金额支付
            orderCode = order.getOrderCode();
            // Setting orderCode here makes the commit button skip submitOrder and pay directly.
            payPrice = order.getTotalPrice();
            // The adapter list is hidden, and read-only rows are inflated into linear_goods
            // instead.
            listView.setVisibility(View.GONE);
            linear_goods.setVisibility(View.VISIBLE);
            for (Goods goods : order.getGoods()) {
                // Relative image paths get the image host prefixed, and the result is written back
                // into the Goods object before the row is built.
                if (goods.getGoodsImage() != null && !"".equals(goods.getGoodsImage())
                        && !goods.getGoodsImage().contains("http://")) {
                    goods.setGoodsImage("http://images.example" + goods.getGoodsImage());
                }
                addGoodsView(goods.getGoodsImage(), goods.getGoodsName(), goods.getPrice(),
                        goods.getGoodsNum());
            }
            tv_totalPrice.setText(DoubleTrans.trans(payPrice));
            tv_commit.setText("去支付");
        } else {
            adapter = new ShoppingOrderAdapter(this, R.layout.listitem_submit_order_goods, goodsList);
            listView.setAdapter(adapter);
            // 数量改变时刷新合计
            adapter.setOnGoodsNumChange(new ShoppingOrderAdapter.OnGoodsNumChange() {
                @Override
                public void onChange() {
                    tv_totalPrice.setText(DoubleTrans.trans(adapter.getTotalPrice()));
                }
            });
            // This total is only for display; the amount charged is taken from the server's reply
            // after submission.
            tv_totalPrice.setText(DoubleTrans.trans(adapter.getTotalPrice()));
        }
    }

    /**
     * 只读的商品行（item_goods）
     */
    private void addGoodsView(String image, String name, double price, int num) {
        // Inflated with attachToRoot set to false so linear_goods supplies the layout params, then
        // added explicitly at the end.
        View goodsView = LayoutInflater.from(this).inflate(R.layout.item_goods, linear_goods, false);
        ImageView goodsPic = (ImageView) goodsView.findViewById(R.id.item_goods_image);
        TextView goodsName = (TextView) goodsView.findViewById(R.id.item_goods_name);
        TextView goodsPrice = (TextView) goodsView.findViewById(R.id.item_goods_price);
        TextView goodsNum = (TextView) goodsView.findViewById(R.id.item_goods_num);
        if (image != null && !"".equals(image)) {
            imageLoader.displayImage(image, goodsPic, options);
        }
        goodsName.setText(name);
        // The price is followed by the yuan character and the count is prefixed with x.
        goodsPrice.setText(DoubleTrans.trans(price) + "元");
        goodsNum.setText("x" + num);
        linear_goods.addView(goodsView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_order_address_linear:
                Intent intent = new Intent();
                intent.putExtra("type", AddressActivity.AS_OPTION);
                intent.setClass(this, AddressActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.submit_order_commit:
                // An address is required in both modes before either submitting or paying.
                if (address == null) {
                    ToastUtil.showToast("请选择收货地址", this);
                    break;
                }
                // After a successful submit orderCode is set, so a tap following an unfinished
                // payment pays the same order instead of creating a new one.
                if (orderCode == null) {
                    submitOrder();
                } else {
                    pay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 向后台下单，成功后支付
     */
    private void submitOrder() {
        String url = "http://api.shop.example/?api/submitgoodsorder/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        params.put("addressid", address.getId());
        params.put("consignee", address.getConsignee());
        params.put("mobile", address.getMobile());
        params.put("address", address.getAddress());
        // 商品：[{"goodsid":1,"goodsNum":2,"propertycode":"..."}]，无属性的商品不带 propertycode
        JsonArray goodsArray = new JsonArray();
        // Only ids, counts and property codes are sent, not prices; the server's reply supplies
        // the total to charge.
        for (ShoppingCartItem item : goodsList) {
            JsonObject goods = new JsonObject();
            goods.addProperty("goodsid", item.getId());
            goods.addProperty("goodsNum", item.getGoodsNum());
            if (item.getPropertycode() != null && !"".equals(item.getPropertycode())) {
                goods.addProperty("propertycode", item.getPropertycode());
            }
            goodsArray.add(goods);
        }
        // The whole array goes as one JSON string parameter rather than as separate form fields.
        params.put("goods", goodsArray.toString());

        dialog.setMsg("提交中...");
        dialog.show();
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置", SubmitOrderActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                OrderRet ret = null;
                try {
                    // Parse errors are swallowed and handled by the ret == null branch below.
                    ret = gson.fromJson(responseString, OrderRet.class);
                } catch (Exception e) {
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", SubmitOrderActivity.this);
                } else if (ret.getRet() == 1 && ret.getData() != null && ret.getData().size() > 0) {
                    // 下单成功：订单待付款，之后只能支付这一单
                    Order newOrder = ret.getData().get(0);
                    // Storing the code switches later taps to pay, and payPrice comes from the
                    // server rather than the local total.
                    orderCode = newOrder.getOrderCode();
                    payPrice = newOrder.getTotalPrice();
                    // Payment starts right away; if it is not completed, the order stays pending
                    // and the next tap pays it.
                    pay();
                } else {
                    // Any other ret value, or ret 1 with empty data, shows the server's message.
                    ToastUtil.showToast(ret.getMsg(), SubmitOrderActivity.this);
                }
            }

            @Override
            public void onFinish() {
                // loopj calls onFinish after both success and failure, so the dialog closes in
                // either case.
                dialog.dismiss();
            }
        });
    }

    /**
     * 支付宝支付（在子线程中调用 PayTask）
     */
    private void pay() {
        String subject;
        // For an existing order the subject is the first goods name, or the order code if the list
        // is empty. For new goods it is the first item's name, which initParam guarantees exists.
        if (fromType == FROM_ORDER) {
            subject = order.getGoods().size() > 0 ? order.getGoods().get(0).getGoodsName() : orderCode;
        } else {
            subject = goodsList.get(0).getName();
        }
        // Built as key="value" pairs joined by &, with the order code as the trade number.
        final String orderInfo = "out_trade_no=\"" + orderCode + "\"&subject=\"" + subject
                + "\"&total_fee=\"" + DoubleTrans.trans(payPrice) + "\"";
        PayUtil.pay(this, orderInfo, new PayUtil.OnPayListener() {
            @Override
            public void onPayResult(boolean paid) {
                if (paid) {
                    // 支付成功
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("price", payPrice);
                    // The result screen gets NO_ORDER_CODE plus the address, whereas the
                    // customization screen passes HAS_ORDER_CODE with its order.
                    bundle.putInt("type", PaySuccessActivity.NO_ORDER_CODE);
                    bundle.putSerializable("address", address);
                    intent.putExtras(bundle);
                    intent.setClass(SubmitOrderActivity.this, PaySuccessActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // The screen stays open with orderCode kept, so tapping again retries payment
                    // for the same order.
                    ToastUtil.showToast("支付未完成，订单待付款", SubmitOrderActivity.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADDRESS:
                // A result needs both RESULT_OK and a non-null intent; cancelling the picker keeps
                // the previous address.
                if (resultCode == RESULT_OK && data != null) {
                    address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        tv_addressHint.setVisibility(View.GONE);
                        linear_addressInfo.setVisibility(View.VISIBLE);
                        tv_consignee.setText(address.getConsignee());
                        tv_mobile.setText(address.getMobile());
                        tv_address.setText(address.getAddress());
                    }
                }
                break;
            case REQUEST_LOGIN:
                // 未登录则关闭界面
                if (resultCode == RESULT_OK) {
                    userInfo = ((MyApplication) getApplication()).getUserInfo();
                    init();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
