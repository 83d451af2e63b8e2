/*
 * Shows a whole-house customization order with its price split into a fixed deposit and a balance,
 * and takes it through submission and payment. onCreate validates the intent in initParam and
 * makes sure a user is logged in, first by auto-login and then through the login screen. Only then
 * does it call init to bind and fill the views. For a new customization, the first commit tap
 * posts the selections in submitCustom; the returned order is stored in customDetail and what is
 * set to the deposit stage, so later taps go straight to pay. totalPrice, what and customDetail
 * are shared by the display code, submitCustom and pay, so the order in which they are assigned
 * matters.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Address;
import elrarix.com.anna.bean.CustomDetail;
import elrarix.com.anna.bean.Housedetail;
import elrarix.com.anna.bean.Housefurniture;
import elrarix.com.anna.bean.Product;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.CustomDetailRet;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.PayUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.List;

import org.apache.http.Header;

/**
 * 全屋定制提交与支付。
 * fromType 2：全屋定制选择完成后传来颜色、材质、面积、房间家具和商品，选地址后提交定制订单（后台记为待付定金），再付定金；
 * fromType 1：定制订单列表传来 "customdetail"，what 为 1 付定金、2 付尾款（0 只查看）。
 * 总价 = 单价（所选材质的价格，未传时用商品价格）× 面积 + 所选家具的价格之和。
 */
public class AllHouseSubmitActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Values of the "fromType" extra; any other value, including the default 0, makes initParam
     * reject the launch.
     */
    private static final int FROM_ORDER = 1;// 已有定制订单去支付
    private static final int FROM_CUSTOM = 2;// 新的全屋定制
    /**
     * Values of the "what" extra, read by getPayPrice, showPayButton and pay; any other value
     * leaves an existing order view-only, and a successful submitCustom forces PAY_DEPOSIT.
     */
    private static final int PAY_DEPOSIT = 1;// 付定金
    private static final int PAY_BALANCE = 2;// 付尾款
    /**
     * The balance is always totalPrice minus this amount, both on screen and when charged; for
     * example, a total of 12000 gives a balance of 11500.
     */
    private static final double DEPOSIT = 500;// 定金，与定制订单列表显示的一致
    /**
     * These request codes let onActivityResult tell the address picker's answer from the login
     * screen's answer.
     */
    private static final int REQUEST_ADDRESS = 1;
    private static final int REQUEST_LOGIN = 100;

    /**
     * Both default to 0 when the extra is missing; fromType picks the branch in initParam and
     * init, and what picks deposit or balance.
     */
    private int fromType = 0;
    private int what = 0;

    // fromType 2 的选择
    private int colorid;
    private int materialid;
    private String colorname;
    private String materialname;
    private int square;
    /**
     * Unit price of the chosen material. A value of 0 or below means none was passed, and
     * computePrice then falls back to the product price.
     */
    private double materprice;
    /**
     * Rooms with their furniture. Only entries whose isSelected is true count toward the price and
     * the room summary, and the whole list is sent as JSON on submission.
     */
    private List<Housedetail> houselist;
    private Product product;
    /**
     * For a new customization this holds the locally computed price until the server returns an
     * order; it is then replaced by that order's own total.
     */
    private double totalPrice;
    /**
     * Set only by the address picker's result. While it is null, a new customization cannot be
     * submitted.
     */
    private Address address;

    // 定制订单：fromType 1 传入，fromType 2 提交成功后由后台返回
    private CustomDetail customDetail;

    /**
     * Taken from the application object; null means no one is logged in, and init then waits until
     * login succeeds.
     */
    private UserInfo userInfo;

    private TextView tv_addressHint;
    private LinearLayout linear_addressInfo;
    private TextView tv_consignee;
    private TextView tv_mobile;
    private TextView tv_address;
    private TextView tv_payPrice;
    private TextView tv_commit;
    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_house_submit);
        // initParam has already shown a toast and called finish on bad input, so onCreate must
        // stop before touching the user or the views.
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
                        // The user is read again because it was null when onCreate checked it.
                        userInfo = ((MyApplication) getApplication()).getUserInfo();
                        init();
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(AllHouseSubmitActivity.this, LoginActivity.class);
                        loginIntent.putExtra("callback", LoginActivity.CALLBACK);
                        // The answer arrives in onActivityResult under REQUEST_LOGIN, which either
                        // runs init or closes the screen.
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
        Intent intent = getIntent();
        fromType = intent.getIntExtra("fromType", 0);
        what = intent.getIntExtra("what", 0);
        // An existing order needs only the serialized CustomDetail; its stored total is used as
        // is, with no recomputation.
        if (fromType == FROM_ORDER) {
            customDetail = (CustomDetail) intent.getSerializableExtra("customdetail");
            if (customDetail != null) {
                totalPrice = customDetail.getTotalPrice();
                return true;
            }
        } else if (fromType == FROM_CUSTOM) {
            // Missing numeric extras become 0, so an absent materprice means computePrice uses the
            // product price.
            colorid = intent.getIntExtra("colorid", 0);
            materialid = intent.getIntExtra("materialid", 0);
            colorname = intent.getStringExtra("colorname");
            materialname = intent.getStringExtra("materialname");
            square = intent.getIntExtra("square", 0);
            materprice = intent.getDoubleExtra("materprice", 0);
            houselist = (List<Housedetail>) intent.getSerializableExtra("houselist");
            product = (Product) intent.getSerializableExtra("product");
            // The color and material names may be null; only the product and the room list are
            // required, because computePrice and init dereference them.
            if (product != null && houselist != null) {
                totalPrice = computePrice();
                return true;
            }
        }
        // Reached for an unknown fromType or when a required extra is missing.
        ToastUtil.showToast("参数错误", this);
        finish();
        return false;
    }

    /**
     * 单价 × 面积 + 所选家具价格
     */
    private double computePrice() {
        // Example: with materprice 200 and square 30 the area cost is 6000; with materprice 0 the
        // product price is multiplied instead.
        double unitPrice = materprice > 0 ? materprice : product.getPrice();
        double price = unitPrice * square;
        // Rooms with a null furniture list are skipped. Selected items priced 1500 and 800 add
        // 2300, so the example total becomes 8300.
        for (Housedetail housedetail : houselist) {
            if (housedetail.getHouseval() != null) {
                for (Housefurniture furniture : housedetail.getHouseval()) {
                    if (furniture.isSelected()) {
                        price += furniture.getPrice();
                    }
                }
            }
        }
        return price;
    }

    /**
     * Binds the views and fills them from either the existing order or the new selections. It runs
     * only after the login check, so the commit button is not wired before then.
     */
    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout linear_address = (LinearLayout) findViewById(R.id.all_house_submit_address_linear);
        tv_addressHint = (TextView) findViewById(R.id.all_house_submit_address_hint);
        linear_addressInfo = (LinearLayout) findViewById(R.id.all_house_submit_address_info);
        tv_consignee = (TextView) findViewById(R.id.all_house_submit_consignee);
        tv_mobile = (TextView) findViewById(R.id.all_house_submit_mobile);
        tv_address = (TextView) findViewById(R.id.all_house_submit_address_detail);
        ImageView iv_image = (ImageView) findViewById(R.id.all_house_submit_image);
        TextView tv_name = (TextView) findViewById(R.id.all_house_submit_name);
        TextView tv_color = (TextView) findViewById(R.id.all_house_submit_color);
        TextView tv_material = (TextView) findViewById(R.id.all_house_submit_material);
        TextView tv_square = (TextView) findViewById(R.id.all_house_submit_square);
        LinearLayout linear_rooms = (LinearLayout) findViewById(R.id.all_house_submit_rooms);
        tv_payPrice = (TextView) findViewById(R.id.all_house_submit_pay_price);
        tv_commit = (TextView) findViewById(R.id.all_house_submit_commit);
        tv_commit.setOnClickListener(this);

        String image;
        List<Housedetail> rooms;
        // For an existing order the address comes from the order and the address row gets no click
        // listener, so it cannot be changed.
        if (fromType == FROM_ORDER) {
            ((TextView) findViewById(R.id.tv_title_toolbar)).setText("订单支付");
            showAddress(customDetail.getConsignee(), customDetail.getMobile(), customDetail.getAddress());
            image = customDetail.getGoodsimage();
            tv_name.setText(customDetail.getGoodsname());
            tv_color.setText(customDetail.getColor());
            tv_material.setText(customDetail.getMaterialname());
            tv_square.setText(DoubleTrans.trans(customDetail.getArea()));
            rooms = customDetail.getSubhouse();
            if (what == PAY_DEPOSIT || what == PAY_BALANCE) {
                showPayButton();
            } else {
                // 当前状态没有要付的款项，只查看
                findViewById(R.id.all_house_submit_bottom).setVisibility(View.GONE);
            }
        } else {
            ((TextView) findViewById(R.id.tv_title_toolbar)).setText("提交订单");
            // Only a new customization lets the user pick an address.
            linear_address.setOnClickListener(this);
            image = product.getImage();
            tv_name.setText(product.getName());
            tv_color.setText(colorname);
            tv_material.setText(materialname);
            tv_square.setText(String.valueOf(square));
            rooms = houselist;
            // Unless the intent passed what as 2, getPayPrice yields the deposit here.
            tv_payPrice.setText(DoubleTrans.trans(getPayPrice()));
        }

        if (image != null && !"".equals(image)) {
            if (!image.contains("http://")) {
                image = "http://shop.example" + image;
            }
            ImageLoader imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
            // Disk caching, RGB_565 (two bytes per pixel) and in-sample scaling keep the decoded
            // product image small.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
            imageLoader.displayImage(image, iv_image, options);
        }

        // 房间：房间名:所选家具;所选家具
        if (rooms != null) {
            // Each room becomes one text line, for example "Bedroom:Bed;Wardrobe". namedetail is
            // preferred over housename when present, and a room with nothing selected shows just
            // the name and a colon.
            for (Housedetail housedetail : rooms) {
                StringBuilder stringBuilder = new StringBuilder();
                if (housedetail.getNamedetail() != null) {
                    stringBuilder.append(housedetail.getNamedetail());
                } else {
                    stringBuilder.append(housedetail.getHousename());
                }
                stringBuilder.append(":");
                // first suppresses the separator before the first selected item only.
                boolean first = true;
                if (housedetail.getHouseval() != null) {
                    for (Housefurniture furniture : housedetail.getHouseval()) {
                        if (furniture.isSelected()) {
                            if (!first) {
                                stringBuilder.append(";");
                            }
                            stringBuilder.append(furniture.getName());
                            first = false;
                        }
                    }
                }
                TextView tv_room = new TextView(this);
                tv_room.setTextColor(getResources().getColor(R.color.font_color));
                tv_room.setText(stringBuilder.toString());
                linear_rooms.addView(tv_room);
            }
        }

        ((TextView) findViewById(R.id.all_house_submit_total_price)).setText(DoubleTrans.trans(totalPrice));
        ((TextView) findViewById(R.id.all_house_submit_deposit)).setText(DoubleTrans.trans(DEPOSIT));
        ((TextView) findViewById(R.id.all_house_submit_balance)).setText(DoubleTrans.trans(totalPrice - DEPOSIT));
    }

    /**
     * Swaps the placeholder hint for the filled address block; it is used for both the order's
     * stored address and a newly picked one.
     */
    private void showAddress(String consignee, String mobile, String addressText) {
        tv_addressHint.setVisibility(View.GONE);
        linear_addressInfo.setVisibility(View.VISIBLE);
        tv_consignee.setText(consignee);
        tv_mobile.setText(mobile);
        tv_address.setText(addressText);
    }

    /**
     * 有定制订单后，按钮只用来支付
     */
    private void showPayButton() {
        // With what equal to 2 this shows the balance and the balance label; any other value shows
        // the deposit.
        tv_payPrice.setText(DoubleTrans.trans(getPayPrice()));
        tv_commit.setText(what == PAY_BALANCE ? "支付尾款" : "支付定金");
    }

    /**
     * 本次应付：定金，或总价减去定金的尾款
     */
    private double getPayPrice() {
        // Example: a total of 8300 charged for the balance gives 7800, while any other what value
        // charges 500.
        if (what == PAY_BALANCE) {
            return totalPrice - DEPOSIT;
        }
        return DEPOSIT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_house_submit_address_linear:
                Intent intent = new Intent();
                intent.putExtra("type", AddressActivity.AS_OPTION);
                intent.setClass(this, AddressActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.all_house_submit_commit:
                // Once an order exists, whether passed in or just created, the button only pays;
                // the address check applies only before submission.
                if (customDetail != null) {
                    pay();
                } else if (address == null) {
                    ToastUtil.showToast("请选择收货地址", this);
                } else {
                    submitCustom();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交定制订单，成功后付定金
     */
    private void submitCustom() {
        // The posted totalPrice is the locally computed one, but the total in the reply is what
        // gets charged afterwards.
        String url = "http://shop.example/?api/submitcustomization/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());
        params.put("goodsid", product.getId());
        params.put("colorid", colorid);
        params.put("colorname", colorname);
        params.put("materialid", materialid);
        params.put("materialname", materialname);
        params.put("square", square);
        // 房间与家具：Housedetail 列表的 JSON（housename、namedetail、houseval[name,price,selected]）
        params.put("subhouse", new Gson().toJson(houselist));
        // Sent in the same DoubleTrans format used on screen.
        params.put("totalPrice", DoubleTrans.trans(totalPrice));
        params.put("addressid", address.getId());
        params.put("consignee", address.getConsignee());
        params.put("mobile", address.getMobile());
        params.put("address", address.getAddress());

        // The dialog is dismissed in onFinish, whatever the outcome.
        dialog.setMsg("提交中...");
        dialog.show();
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // No order exists after a failure, so customDetail stays null and the next tap
                // submits again.
                ToastUtil.showToast("网络无法连接，请检查网络设置", AllHouseSubmitActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CustomDetailRet ret = null;
                // Parse errors are swallowed and handled by the ret == null branch below.
                try {
                    ret = gson.fromJson(responseString, CustomDetailRet.class);
                } catch (Exception e) {
                }
                if (ret == null) {
                    ToastUtil.showToast("数据错误", AllHouseSubmitActivity.this);
                } else if (ret.getRet() == 1 && ret.getData() != null && ret.getData().size() > 0) {
                    // 定制订单已生成（待付定金），之后只能支付这一单
                    customDetail = ret.getData().get(0);
                    // The server's total replaces the local one before pay reads it, so the
                    // charged deposit and the shown balance match the stored order.
                    totalPrice = customDetail.getTotalPrice();
                    what = PAY_DEPOSIT;
                    ((TextView) findViewById(R.id.all_house_submit_total_price)).setText(DoubleTrans.trans(totalPrice));
                    ((TextView) findViewById(R.id.all_house_submit_balance)).setText(DoubleTrans.trans(totalPrice - DEPOSIT));
                    showPayButton();
                    // Payment starts at once; if it is not completed, the next commit tap goes
                    // straight to pay for this same order.
                    pay();
                } else {
                    // Any other ret value, or ret 1 with empty data, shows the server's message.
                    ToastUtil.showToast(ret.getMsg(), AllHouseSubmitActivity.this);
                }
            }

            @Override
            public void onFinish() {
                // loopj calls onFinish after both onSuccess and onFailure, so the dialog closes in
                // either case.
                dialog.dismiss();
            }
        });
    }

    /**
     * 支付宝支付（在子线程中调用 PayTask）
     */
    private void pay() {
        // The trade number is the order code in both stages, so the deposit and the balance are
        // charged against the same order; the amount comes from getPayPrice.
        String subject = what == PAY_BALANCE ? "全屋定制尾款" : "全屋定制定金";
        // Built as key="value" pairs joined by &.
        final String orderInfo = "out_trade_no=\"" + customDetail.getOrderCode() + "\"&subject=\"" + subject
                + "\"&total_fee=\"" + DoubleTrans.trans(getPayPrice()) + "\"";
        PayUtil.pay(this, orderInfo, new PayUtil.OnPayListener() {
            @Override
            public void onPayResult(boolean paid) {
                // On success the order goes to the result screen and this screen closes. Otherwise
                // the screen stays so the user can tap again, and the toast names the stage still
                // owed.
                if (paid) {
                    // 支付成功
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // getPayPrice is read again; what has not changed since the charge, so it
                    // gives the amount just paid.
                    bundle.putDouble("price", getPayPrice());
                    bundle.putInt("type", PaySuccessActivity.HAS_ORDER_CODE);
                    bundle.putSerializable("custom", customDetail);
                    intent.putExtras(bundle);
                    intent.setClass(AllHouseSubmitActivity.this, PaySuccessActivity.class);
                    startActivity(intent);
                    finish();
                } else if (what == PAY_BALANCE) {
                    ToastUtil.showToast("支付未完成，订单待付款", AllHouseSubmitActivity.this);
                } else {
                    ToastUtil.showToast("支付未完成，订单待付定金", AllHouseSubmitActivity.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A result needs both RESULT_OK and a non-null intent; cancelling the picker keeps the
            // previous address.
            case REQUEST_ADDRESS:
                if (resultCode == RESULT_OK && data != null) {
                    address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        showAddress(address.getConsignee(), address.getMobile(), address.getAddress());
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
