/*
 * Lets the signed-in user create a new delivery address, or edit or delete an existing one, in the
 * mode set by the "type" extra (ADD or MOD). As in the list screen, onCreate obtains a user first,
 * by auto-login or through the login screen, and only then runs init. init fills the form from the
 * passed Address in edit mode or hides the delete button in add mode. The toolbar button routes to
 * saveAddress or updateAddress by mode, and the delete button goes to delAddress. Each of these
 * checks what it needs, posts to the server, and on success returns RESULT_OK and closes so the
 * caller reloads; the shared operating flag blocks a second request while one is in flight.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Address;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.MyProgressDialog;

import org.apache.http.Header;

/**
 * 添加或编辑收货地址界面
 */
public class AddressDetailActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * Mode values read from the "type" extra. The list screen also uses ADD as its request code
     * when opening this screen in either mode.
     */
    public static final int ADD = 1;
    public static final int MOD = 2;
    /**
     * Stays 0 until init reads the intent; onClick does nothing for 0, and init closes the screen
     * for any value other than ADD or MOD.
     */
    private int type = 0;

    /**
     * Set just before a request is sent and cleared in that request's onFinish, so repeated taps
     * on save or delete while waiting are ignored.
     */
    private boolean operating = false;
    private UserInfo userInfo;
    /**
     * The address being edited. It is set only in MOD mode, and updateAddress and delAddress do
     * nothing while it is null.
     */
    private Address address;
    private MyProgressDialog dialog;
    private EditText et_name;
    private EditText et_mobile;
    private EditText et_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);
        // Every request posts the user's mid, so init waits until a user is available, either
        // stored in the application or after login.
        userInfo = ((MyApplication)getApplication()).getUserInfo();
        if (userInfo == null) {
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean result) {
                    if (result) {
                        userInfo = ((MyApplication) getApplication()).getUserInfo();
                        init();
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(AddressDetailActivity.this, LoginActivity.class);
                        loginIntent.putExtra("callback", LoginActivity.CALLBACK);
                        // The login result arrives in onActivityResult with request code 100.
                        startActivityForResult(loginIntent, 100);
                    }
                }
            });
            opt.startAutoLogin(this);
        } else {
            init();
        }
    }

    private void init() {
        TextView tv_save = (TextView) findViewById(R.id.tv_right_toolbar);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText("保存");
        tv_save.setOnClickListener(this);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // A missing or unknown mode ends the screen at once, before the form fields and dialog are
        // looked up.
        if (type != MOD && type != ADD) {
            //参数错误，显示错误信息
            ToastUtil.showToast("参数错误", this);
            finish();
        } else {
            dialog = MyProgressDialog.createDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            et_name = (EditText) findViewById(R.id.address_consignee);
            et_mobile = (EditText) findViewById(R.id.address_mobile);
            et_address = (EditText) findViewById(R.id.address_address);
            TextView tv_del = (TextView) findViewById(R.id.address_delete);
            if (type == MOD) {
                // The address arrives as a Serializable under the "address" key, as put there by
                // the list screen's edit path; a null value also closes the screen.
                address = (Address) intent.getExtras().get("address");
                if (address == null) {
                    ToastUtil.showToast("参数错误", this);
                    finish();
                } else {
                    et_name.setText(address.getConsignee());
                    et_mobile.setText(address.getMobile());
                    et_address.setText(address.getAddress());
                    tv_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delAddress();
                        }
                    });
                }
            } else {
                // Delete applies only to an existing address, so the button is hidden when adding.
                tv_del.setVisibility(View.GONE);
            }
        }
    }

    private void saveAddress() {
        // Runs only in add mode with no request pending. Fields are checked in order, name, then
        // mobile, then address, and only the first problem found is reported. The mobile needs at
        // least 11 characters after trimming: a 10-character entry is rejected, while 11 or 12
        // characters pass.
        if (type == ADD && !operating) {
            String name = et_name.getText().toString().trim();
            if ("".equals(name)) {
                ToastUtil.showToast("请填写收件人", this);
            } else {
                String mobile = et_mobile.getText().toString().trim();
                if ("".equals(mobile)) {
                    ToastUtil.showToast("请填写联系电话", this);
                } else if (mobile.length() < 11) {
                    ToastUtil.showToast("请输入11位手机号", this);
                } else {
                    // This local hides the address field; it holds only the typed text, which is
                    // sent as the address parameter.
                    String address = et_address.getText().toString().trim();
                    if ("".equals(address)) {
                        ToastUtil.showToast("请填写收货地址", this);
                    } else {
                        String url = "https://api.shop.example/?api/addaddress/YOUR_API_KEY/1";
                        RequestParams params = new RequestParams();
                        params.put("mid", userInfo.getMid());
                        params.put("address", address);
                        params.put("consignee", name);
                        params.put("mobile", mobile);
                        // Set before the dialog is shown and the request posted, so a second tap
                        // before onFinish is stopped by the check at the top of this method.
                        operating = true;
                        dialog.setMsg("保存中...");
                        dialog.show();
                        HttpUtil.post(url, params, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                ToastUtil.showToast("网络无法连接，请检查网络设置",
                                        AddressDetailActivity.this);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Gson gson = new Gson();
                                Result result = null;
                                try {
                                    // Unparseable JSON leaves result null, and that is reported as
                                    // a data error.
                                    result = gson.fromJson(responseString, Result.class);
                                } catch (Exception e) {
                                }
                                if (result == null) {
                                    ToastUtil.showToast("数据错误", AddressDetailActivity.this);
                                } else if (result.getRet() == 1) {
                                    ToastUtil.showToast("保存成功", AddressDetailActivity.this);
                                    // RESULT_OK makes the list screen reload from page 1 before
                                    // this screen closes.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtil.showToast(result.getMsg(), AddressDetailActivity.this);
                                }
                            }

                            @Override
                            public void onFinish() {
                                // onFinish follows success and failure alike, so the dialog is
                                // closed and the in-flight flag released whichever way the request
                                // ended.
                                dialog.dismiss();
                                operating = false;
                            }
                        });
                    }
                }
            }
        }
    }

    private void updateAddress() {
        // Requires edit mode, no pending request and a loaded address. The name, mobile and
        // address fields must not be empty, checked in that order; this path sets no minimum
        // length for the mobile number.
        if (type == MOD && !operating && address != null) {
            String name = et_name.getText().toString().trim();
            if ("".equals(name)) {
                ToastUtil.showToast("请填写收件人", this);
            } else {
                String mobile = et_mobile.getText().toString().trim();
                if ("".equals(mobile)) {
                    ToastUtil.showToast("请填写联系电话", this);
                } else {
                    String address = et_address.getText().toString().trim();
                    if ("".equals(address)) {
                        ToastUtil.showToast("请填写收货地址", this);
                    } else {
                        String url = "https://api.shop.example/?api/editaddress/YOUR_API_KEY/1";
                        RequestParams params = new RequestParams();
                        params.put("mid", userInfo.getMid());
                        // Names the record being changed by its id, read through this. because the
                        // local address variable holds the typed text, not the loaded Address.
                        params.put("aid", this.address.getId());
                        params.put("address", address);
                        params.put("consignee", name);
                        params.put("mobile", mobile);
                        // Same in-flight handling as the add path: set here and cleared in
                        // onFinish.
                        operating = true;
                        dialog.setMsg("保存中...");
                        dialog.show();
                        HttpUtil.post(url, params, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                ToastUtil.showToast("网络无法连接，请检查网络设置",
                                        AddressDetailActivity.this);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Gson gson = new Gson();
                                Result result = null;
                                try {
                                    result = gson.fromJson(responseString, Result.class);
                                } catch (Exception e) {
                                }
                                if (result == null) {
                                    ToastUtil.showToast("数据错误", AddressDetailActivity.this);
                                } else if (result.getRet() == 1) {
                                    ToastUtil.showToast("保存成功", AddressDetailActivity.this);
                                    // RESULT_OK sends the list screen into a full reload, so the
                                    // edited address shows its new values.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtil.showToast(result.getMsg(), AddressDetailActivity.this);
                                }
                            }

                            @Override
                            public void onFinish() {
                                dialog.dismiss();
                                operating = false;
                            }
                        });
                    }

                }
            }
        }
    }

    private void delAddress() {
        // Deletes the loaded address by its id, using the same mode, in-flight and null checks as
        // updateAddress but reading none of the form fields.
        if (type == MOD && !operating && address != null) {
            String url = "https://api.shop.example/?api/deleteaddress/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            params.put("mid", userInfo.getMid());
            params.put("aid", address.getId());
            operating = true;
            dialog.setMsg("删除中...");
            dialog.show();
            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.showToast("网络无法连接，请检查网络设置",
                            AddressDetailActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Gson gson = new Gson();
                    Result result = null;
                    try {
                        result = gson.fromJson(responseString, Result.class);
                    } catch (Exception e) {
                    }
                    if (result == null) {
                        ToastUtil.showToast("数据错误", AddressDetailActivity.this);
                    } else if (result.getRet() == 1) {
                        ToastUtil.showToast("删除成功", AddressDetailActivity.this);
                        // RESULT_OK here too, so the list reloads; if this was the last address,
                        // the empty first page clears the list.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(result.getMsg(), AddressDetailActivity.this);
                    }
                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                    operating = false;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从登录界面返回：登录成功则初始化，否则关闭
        if (requestCode == 100) {
            // On success the user is read again from the application before init builds the form.
            if (resultCode == RESULT_OK) {
                userInfo = ((MyApplication) getApplication()).getUserInfo();
                init();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_toolbar:
                // Routes by the mode fixed in init; while type is still 0, a click does nothing.
                if (type == MOD) {
                    updateAddress();
                } else if (type == ADD) {
                    saveAddress();
                }
                break;
            default:
                break;
        }

    }
}
