/*
 * Shows a payment confirmation with the paid price and the consignee's name, mobile and address,
 * and closes itself when the price is missing or not positive. The "type" extra picks the address
 * source: a CustomDetail under "custom" for HAS_ORDER_CODE, or an Address under "address" for
 * NO_ORDER_CODE. The OK button simply finishes the screen.
 */
package elrarix.com.anna.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import elrarix.com.anna.R;
import elrarix.com.anna.bean.Address;
import elrarix.com.anna.bean.CustomDetail;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.ToastUtil;

public class PaySuccessActivity extends AppCompatActivity {
    /**
     * Values expected in the "type" intent extra, choosing which bundle entry supplies the
     * address.
     */
    public static final int HAS_ORDER_CODE = 1;
    public static final int NO_ORDER_CODE = 2;
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.pay_success_toolbar);
        setSupportActionBar(toolbar);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pay_success, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = false;
        int id = item.getItemId();
        // The toolbar home arrow closes the screen; other items get the default handling.
        if (id == android.R.id.home) {
            finish();
            isHandle = true;
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }

    private void init() {
        // An empty Address that is used as-is when type matches neither constant.
        Address address = new Address();
        Bundle bundle = getIntent().getExtras();
        // A missing price defaults to 0, so it takes the same error path as a zero or negative
        // price.
        double price = bundle.getDouble("price", 0);
        if (price <= 0) {
            ToastUtil.showToast("参数有错误", this);
            // Calling finish does not stop this method, but the view setup sits in the else
            // branch, so nothing more runs here.
            finish();
        } else {
            type = getIntent().getIntExtra("type", 0);
            if (type == HAS_ORDER_CODE) {
                // The three order fields are copied into the Address so that the display code
                // below reads a single type for either source.
                CustomDetail customDetail = (CustomDetail) bundle.get("custom");
                address.setAddress(customDetail.getAddress());
                address.setConsignee(customDetail.getConsignee());
                address.setMobile(customDetail.getMobile());
            } else if (type == NO_ORDER_CODE) {
                address = (Address) bundle.get("address");
                if (address == null) {
                    ToastUtil.showToast("参数有错误", this);
                    finish();
                    // The return is needed because finish does not end the method; without it, the
                    // code below would read a null address.
                    return;
                }
            }

            TextView tv_price = (TextView) findViewById(R.id.pay_success_price);
            TextView tv_consignee = (TextView) findViewById(R.id.pay_success_consignee);
            TextView tv_mobile = (TextView) findViewById(R.id.pay_success_consignee_mobile);
            TextView tv_address = (TextView) findViewById(R.id.pay_success_consignee_address);
            TextView tv_ok = (TextView) findViewById(R.id.pay_success_ok);
            // The shown price text comes from DoubleTrans.trans rather than from the raw double.
            tv_price.setText(DoubleTrans.trans(price));
            tv_consignee.setText(address.getConsignee());
            tv_mobile.setText(address.getMobile());
            tv_address.setText(address.getAddress());

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
