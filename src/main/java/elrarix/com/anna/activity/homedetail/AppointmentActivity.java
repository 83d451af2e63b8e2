/*
 * Lets a signed-in member book a foreman: it makes sure a user session exists, then wires a name
 * field, a contact field and a date field that opens an inline calendar, and posts the booking to
 * the server. Control runs from onCreate through either auto-login or LoginActivity (request 100,
 * answered in onActivityResult) to init and showTime, and only after init can the click handlers
 * reach doapply. doapply reads userInfo and the foreman from the starting Intent, so both must be
 * set before the confirm button is live. A reply with ret 1 closes the screen; any other reply
 * leaves it open with the server's message.
 */
package elrarix.com.anna.activity.homedetail;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.LoginActivity;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Foreman;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

public class AppointmentActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Replaced in init by the serializable extra under "foreman"; doapply sends its id as
     * foremanid.
     */
    private Foreman foreman = new Foreman();
    private TextView tv_time;
    private EditText edit_name, edit_connect;
    private Button btn_confirm;
    private UserInfo userInfo;
    /**
     * Today's date from showTime; mMonth keeps Calendar's zero-based month.
     */
    private int mYear, mMonth, mDay;
    private DatePicker datePicker;
    private DatePickerDialog datePickerDialog;
    /**
     * Overlay shown behind the calendar; tapping it hides both, so it acts as the dismiss area.
     */
    private View cover;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        // A cached user skips the login round trip and init runs straight away.
        userInfo = ((MyApplication) getApplication()).getUserInfo();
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
                        loginIntent.setClass(AppointmentActivity.this, LoginActivity.class);
                        loginIntent.putExtra("callback", LoginActivity.CALLBACK);
                        // Request code 100 is matched in onActivityResult, which either finishes
                        // this screen or continues with init.
                        startActivityForResult(loginIntent, 100);
                    }
                }
            });
            opt.startAutoLogin(this);
        } else {
            init();
        }
    }

    /**
     * 初始化
     */
    private void init() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        tv_title.setText("立即约TA");
        Intent intent = getIntent();
        cover = findViewById(R.id.cover1);

        // The starting Intent must carry this extra, since doapply calls foreman.getId() on it.
        foreman = (Foreman) intent.getSerializableExtra("foreman");
        edit_name = (EditText) findViewById(R.id.edit_name_appointment);
        edit_connect = (EditText) findViewById(R.id.edit_connect_appointment);
        tv_time = (TextView) findViewById(R.id.tv_time_appointment);
        btn_confirm = (Button) findViewById(R.id.btn_confirm_appointment);
        datePicker = (DatePicker) findViewById(R.id.datepicker);

        tv_time.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }
        });
        // Sets up the calendar before the user can tap the time field.
        showTime();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time_appointment:
                // Cover and calendar are shown together; picking a date or tapping the cover hides
                // both.
                cover.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_confirm_appointment:
                doapply();
                break;
            default:
                break;
        }
    }

    /**
     * 提交申请
     */
    private void doapply() {
        // Checks run in the order name, contact, time; the first empty one shows its toast and
        // nothing is sent. Text is trimmed, so a field holding only spaces counts as empty.
        if (edit_name.getText().toString().trim().equals("") || edit_name.getText().toString().trim().equals(null)) {
            ToastUtil.showToast("请填写姓名!", this);
        } else {
            if (edit_connect.getText().toString().trim().equals("") || edit_connect.getText().toString().trim().equals(null)) {
                ToastUtil.showToast("请填写联系方式!", this);
            } else {
                if (tv_time.getText().toString().trim().equals("") || tv_time.getText().toString().trim().equals(null)) {
                    ToastUtil.showToast("请填写时间!", this);
                } else {
                    String url = "http://app.example/?api/applyforeman/YOUR_API_KEY/1";
                    RequestParams params = new RequestParams();
                    // mid comes from the session loaded in onCreate or onActivityResult; bookTime
                    // is the date string the calendar wrote into tv_time.
                    params.put("mid", userInfo.getMid());
                    params.put("foremanid", foreman.getId());
                    params.put("realname", edit_name.getText().toString().trim());
                    params.put("mobile", edit_connect.getText().toString().trim());
                    params.put("bookTime", tv_time.getText().toString().trim());

                    HttpUtil.post(url, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            ToastUtil.showToast("网络无法连接，请检查网络设置", AppointmentActivity.this);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            Gson gson = new Gson();
                            Result ret = gson.fromJson(s, Result.class);
                            // ret 1 means accepted, so the message is shown and the screen closes;
                            // any other value shows the server message and keeps the form for
                            // another try.
                            if (ret.getRet() == 1) {
                                ToastUtil.showToast(ret.getMsg(), AppointmentActivity.this);
                                finish();
                            } else {
                                ToastUtil.showToast(ret.getMsg(), AppointmentActivity.this);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 选择时间
     */
    private void showTime() {
        Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
        Date mDate = new Date(); //拿到当前时间
        mCalendar.setTime(mDate);
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so one is added: on a day in March mMonth is 2 and the
        // picker opens on month 3.
        datePicker.setDate(mYear, mMonth + 1);
        // Single mode allows one chosen date, whose string goes straight into tv_time.
        datePicker.setMode(DPMode.SINGLE);
        datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                tv_time.setText(date);
                datePicker.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login started in onCreate is handled; coming back without RESULT_OK closes this
        // screen, because booking needs a user.
        if (requestCode == 100) {
            if (resultCode != RESULT_OK) {
                finish();
            } else {
                userInfo = ((MyApplication) getApplication()).getUserInfo();
                init();
            }
        }
    }

}
