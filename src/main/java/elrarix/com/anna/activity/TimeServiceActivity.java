/*
 * Lets a logged-in user view and change a daily service time window (start and end, as "HH:mm"
 * text) stored by a remote API. onCreate takes the user from the application; if there is none it
 * tries auto-login, and if that fails it opens LoginActivity with request code 100, whose result
 * in onActivityResult either runs init or closes the screen. init wires both rows to one shared
 * TimePickerDialog, with the status field telling which TextView gets the picked time, then loads
 * the saved window. getMyServiceTime and save share the isApplying flag and the progress dialog,
 * so only one request runs at a time.
 */
package elrarix.com.anna.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.ServiceTime;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.bean.ret.ServiceTimeRet;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.MyProgressDialog;

import org.apache.http.Header;

/**
 * 时间服务
 */

public class TimeServiceActivity extends ToolBarActivity {

    private TextView tv_start, tv_end;
    private TimePickerDialog timePickerDialog;
    /**
     * Which row opened the picker, START or END; onTimeSet writes to tv_start only for START and
     * to tv_end for any other value.
     */
    private int status = 0;
    private static final int START = 1;
    private static final int END = 2;

    /**
     * Set before each request and cleared in onFinish; both getMyServiceTime and save do nothing
     * while it is true, so taps during a pending request are ignored.
     */
    private boolean isApplying = false;
    private UserInfo userInfo;
    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_service);

        userInfo = ((MyApplication) getApplication()).getUserInfo();

        // init reads userInfo.getMid() for its requests, so it only runs once a user is known:
        // directly, after auto-login, or after LoginActivity returns.
        if (userInfo == null) {
            UserInfoOpt opt = new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean result) {
                    if (result) {
                        userInfo = ((MyApplication) getApplication()).getUserInfo();
                        init();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(TimeServiceActivity.this, LoginActivity.class);
                        intent.putExtra("callback", LoginActivity.CALLBACK);
                        // Request code 100 is the one onActivityResult checks to continue or
                        // close.
                        startActivityForResult(intent, 100);
                    }
                }
            });
            opt.startAutoLogin(this);
        } else {
            init();
        }
    }

    private void init() {
        // The dialog only exists after init, so the request methods that show it must not run
        // before init.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout linear_start = (LinearLayout) findViewById(R.id.time_service_start);
        tv_start = (TextView) findViewById(R.id.time_service_start_txt);
        LinearLayout linear_end = (LinearLayout) findViewById(R.id.time_service_end);
        tv_end = (TextView) findViewById(R.id.time_service_end_txt);
        TextView submit = (TextView) findViewById(R.id.time_service_save);

        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                // Zero-pads both parts, so 9:05 becomes "09:05", the same shape the row click
                // handlers split back into hour and minute and the form sent to the server.
                String hour;
                if (hourOfDay < 10) {
                    hour = "0" + hourOfDay;
                } else {
                    hour = String.valueOf(hourOfDay);
                }
                String mi;
                if (minute < 10) {
                    mi = "0" + minute;
                } else {
                    mi = String.valueOf(minute);
                }


                if (status == START) {
                    tv_start.setText(hour + ":" + mi);
                } else {
                    tv_end.setText(hour + ":" + mi);
                }

            }
        };

        // Built once in 24-hour mode starting at 0:00; the click handlers reset its time before
        // each show because both rows share it.
        timePickerDialog = new TimePickerDialog(this, onTimeSetListener, 0, 0, true);

        linear_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = START;

                // Opens the picker at the time already shown, so "07:30" splits into 7 and 30;
                // empty text or text without exactly one colon opens it at 0:00.
                String selectTime = tv_start.getText().toString();
                if (!"".equals(selectTime)) {
                    String[] times = selectTime.split(":");
                    if (times.length == 2) {
                        int hour = Integer.parseInt(times[0]);
                        int min = Integer.parseInt(times[1]);

                        timePickerDialog.updateTime(hour, min);
                    } else {
                        timePickerDialog.updateTime(0, 0);
                    }
                } else {
                    timePickerDialog.updateTime(0, 0);
                }
                timePickerDialog.show();
            }
        });

        linear_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = END;

                // Same as the start row but for tv_end; status is set first so onTimeSet targets
                // the end field.
                String selectTime = tv_end.getText().toString();
                if (!"".equals(selectTime)) {
                    String[] times = selectTime.split(":");
                    if (times.length == 2) {
                        int hour = Integer.parseInt(times[0]);
                        int min = Integer.parseInt(times[1]);

                        timePickerDialog.updateTime(hour, min);
                    } else {
                        timePickerDialog.updateTime(0, 0);
                    }
                } else {
                    timePickerDialog.updateTime(0, 0);
                }
                timePickerDialog.show();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // Runs on every init, so the fields show the stored window before the user edits.
        getMyServiceTime();
    }

    /**
     * 获取服务时间
     */
    private void getMyServiceTime() {
        if (!isApplying) {
            isApplying = true;
            dialog.setMsg("数据加载中...");
            dialog.show();

            String url = "http://api.example/?api/myservicetime/YOUR_API_KEY/1";
            RequestParams params = new RequestParams();
            // The member id is the only parameter, so the server picks the window by user.
            params.put("mid", userInfo.getMid());

            HttpUtil.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    ToastUtil.showToast("网络无法连接，请检查网络设置", TimeServiceActivity.this);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    ServiceTimeRet ret = null;

                    // A parse exception leaves ret null, so malformed JSON and an empty body both
                    // end in the data-error toast.
                    try {
                        ret = gson.fromJson(s, ServiceTimeRet.class);
                    } catch (Exception ex) {
                    }

                    if (ret == null) {
                        ToastUtil.showToast("数据错误", TimeServiceActivity.this);
                    } else {
                        // ret 1 means success; the server's start and end strings go into the
                        // fields unchanged and are later parsed by the row click handlers.
                        if (ret.getRet() == 1) {
                            ServiceTime serviceTime = ret.getData();
                            tv_start.setText(serviceTime.getStartTime());
                            tv_end.setText(serviceTime.getEndTime());

                        } else {
                            // The server's "no data" message is not shown, so a user without a
                            // saved window just sees empty fields.
                            if (!"没有数据".equals(ret.getMsg())) {
                                ToastUtil.showToast(ret.getMsg(), TimeServiceActivity.this);
                            }
                        }
                    }
                }

                // Runs after success or failure, so the dialog always closes and later requests
                // are allowed again.
                @Override
                public void onFinish() {
                    dialog.dismiss();
                    isApplying = false;
                }
            });
        }
    }


    /**
     * 保存服务时间
     */
    private void save() {

        // Skips saving while the initial load or an earlier save is still pending.
        if (!isApplying) {
            String start = tv_start.getText().toString();
            String end = tv_end.getText().toString();

            // Only emptiness is checked; the field texts are sent as they appear.
            if ("".equals(start)) {
                ToastUtil.showToast("请选择开始时间", this);
            } else if ("".equals(end)) {
                ToastUtil.showToast("请选择结束时间", this);
            } else {
                String url = "http://api.example/?api/updateservetime/YOUR_API_KEY/1";
                RequestParams params = new RequestParams();
                params.put("mid", userInfo.getMid());
                params.put("starttime", start);
                params.put("endtime", end);

                // The flag is set only after validation, so a missing-time toast never blocks
                // later taps.
                isApplying = true;
                dialog.setMsg("保存中...");
                dialog.show();
                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        ToastUtil.showToast("网络无法连接，请检查网络设置", TimeServiceActivity.this);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Gson gson = new Gson();
                        Result result = null;

                        try {
                            result = gson.fromJson(s, Result.class);
                        } catch (Exception ex) {
                        }

                        if (result == null) {
                            ToastUtil.showToast("数据错误", TimeServiceActivity.this);
                        } else {
                            if (result.getRet() == 1) {
                                ToastUtil.showToast("保存成功", TimeServiceActivity.this);
                                // A successful save closes the screen, leaving no chance for a
                                // second submit.
                                finish();
                            } else {
                                ToastUtil.showToast(result.getMsg(), TimeServiceActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        isApplying = false;
                    }
                });
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 is handled: RESULT_OK means login finished, so the user is read again
        // and init runs; any other result closes the screen because it cannot work without a user.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    userInfo = ((MyApplication) getApplication()).getUserInfo();
                    init();
                } else {
                    finish();
                }
                break;
        }
    }
}
