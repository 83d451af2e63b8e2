/*
 * Lets a signed-in user book a visit to a showroom by entering a name, a phone number, an SMS code
 * and a date. The send button asks a remote service to text a code. On submit, the code is checked
 * with a second request, and only if it passes is the booking posted to a third endpoint. Network
 * callbacks turn their outcome into Handler messages, so the code button, toasts and progress
 * dialog are updated on the UI thread, while a background thread ticks a countdown. The flags
 * isQuery and isApplying block repeated taps, and isInterrupted is shared with the countdown
 * thread to stop it.
 */
package elrarix.com.anna.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 预约体验
 */
public class YuyueActivity extends AppCompatActivity {

	/**
	 * Showroom id from the intent; it is sent as houseid with the booking, and init closes the
	 * screen unless it is positive.
	 */
	private int id;
	private EditText et_name;
	private EditText et_mobile;
	private EditText et_validCode;
	private TextView tv_sendValidCode;
	private TextView tv_date;

	private MyProgressDialog dialog;
	
	private String name;
	private String mobile;
	private String timeStr;

	/**
	 * Read by the countdown thread on every tick; set true by ERROR and onDestroy, cleared when a
	 * countdown starts and on STOP.
	 */
	private boolean isInterrupted = false;
	/**
	 * True from a code request until it fails or the countdown ends, so taps on the send button
	 * are ignored meanwhile.
	 */
	private boolean isQuery = false;
	/**
	 * Blocks double submission; cleared on ERROR or when the booking request finishes.
	 */
	private boolean isApplying = false;
	private String tempPhone;

	/**
	 * Last chosen date, with the month zero-based as in Calendar; seeded with today in init.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private DatePickerDialog datePickerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue);
		
		init();
	}

	private void init() {
		
		id = getIntent().getIntExtra("id", 0);
		int houseMid = getIntent().getIntExtra("houseMid", 0);
		
		// Both extras default to 0, so a missing extra counts as bad data.
		if(id <= 0 || houseMid <= 0) {
			ToastUtil.showToast("数据错误", this);
			finish();
			return;
		}

		UserInfo userInfo = ((MyApplication)getApplication()).getUserInfo();
		if(userInfo == null) {
			ToastUtil.showToast("请登录", this);
			finish();
			return;
		}

		int mid = userInfo.getMid();
		// The showroom's owner, whose mid equals houseMid, is turned away.
		if(mid == houseMid) {
			ToastUtil.showToast("这是你拥有展厅，无需预约", this);
			finish();
			return;
		}
		
		dialog = MyProgressDialog.createDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		
		et_name = (EditText) findViewById(R.id.yuyue_name);
		et_mobile = (EditText) findViewById(R.id.yuyue_mobile);
		et_validCode = (EditText) findViewById(R.id.yuyue_validcode);
		tv_sendValidCode = (TextView) findViewById(R.id.yuyue_send_validcode);
		tv_date = (TextView) findViewById(R.id.yuyue_date);
		TextView tv_commit = (TextView) findViewById(R.id.yuyue_commit);
		
		Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
		Date mDate = new Date();
		mCalendar.setTime(mDate);
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		// Sets the picker's upper bound one year ahead of the current day.
		mCalendar.add(Calendar.YEAR, 1);
		final long maxTime = mCalendar.getTimeInMillis();

		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built once; later taps reopen it at the last chosen date.
				if (datePickerDialog == null) {
					datePickerDialog = new DatePickerDialog(YuyueActivity.this, dateSetListener, mYear, mMonth, mDay);
					datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					DatePicker datePicker = datePickerDialog.getDatePicker();
					// The lower bound is about the current moment, so earlier days cannot be
					// picked.
					datePicker.setMinDate(new Date().getTime() - 1000);
					datePicker.setMaxDate(maxTime);
					// Back cannot dismiss the dialog; only its buttons close it.
					datePickerDialog.setCancelable(false);
				} else {
					datePickerDialog.updateDate(mYear, mMonth, mDay);
				}
				datePickerDialog.show();
			}
		});
		
		tv_sendValidCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getValidCode();
			}
		});
		
		tv_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private DatePickerDialog.OnDateSetListener dateSetListener =new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// This text is what commit sends as bookTime; the month is shifted by one, so month
			// index 0 and day 5 show as year-1-5.
			tv_date.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);

		}
	};

	private void getValidCode() {
		
		// Ignores taps while a code request or countdown is running.
		if(isQuery) return;
		
		String phoneNum = et_mobile.getText().toString().trim();
		if("".equals(phoneNum)) {
			ToastUtil.showToast("请填写您的联系方式", this);
			return;
		}
		
		isQuery = true;
		tempPhone = phoneNum;
		
		//设置发送验证码按钮背影,并显示内容“正在发送”
		tv_sendValidCode.setText("正在发送");
		tv_sendValidCode.setBackgroundResource(R.drawable.button_style4);
		
		String url = "https://api.example/?api/sendsmsverifycode/SMS_API_KEY/1";

		RequestParams params = new RequestParams();
		params.put("stage", "anna");
		params.put("mobile", tempPhone);
		params.put("platform", "android");
		params.put("usage", "yuyue");
		
		// Callbacks only build messages; the handler applies them to the views.
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				Result ret = null;
				try {
					ret = gson.fromJson(responseString, Result.class);
				}catch (Exception e) {}
				Message msg=new Message();
				// An unparseable body and a refusal both become ERROR tagged with GET_VALID_CODE
				// in arg1, so the handler restores the send button; ret 1 means the code was sent.
				if(ret == null) {
					msg.what = ERROR;
					Bundle bundle = new Bundle();
					bundle.putString("error", "数据错误");
					msg.setData(bundle);
					msg.arg1 = GET_VALID_CODE;
				}else if(ret.getRet() == 1) {
					msg.what = SEND;
				}else {
					msg.what = ERROR;
					Bundle bundle = new Bundle();
					bundle.putString("error", ret.getMsg());
					msg.setData(bundle);
					msg.arg1 = GET_VALID_CODE;
				}
				
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Message msg = new Message();
				msg.what = ERROR;
				Bundle bundle = new Bundle();
				bundle.putString("error", "无法连接网络，请检查网络设置");
				msg.setData(bundle);
				msg.arg1 = GET_VALID_CODE;
				
				handler.sendMessage(msg);
			}
			
		});
		
	}
	
	/**
	 * Values for Message.what; GET_VALID_CODE is used as an arg1 marker instead.
	 */
	private static final int ERROR = 10;
	private static final int SEND = 11;
	private static final int TIMER = 12;
	private static final int VALID = 13;
	private static final int STOP = 14;
	private static final int GET_VALID_CODE = 20;

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case ERROR:
				Bundle bundle = msg.getData();
				if(bundle != null) {
					String error = bundle.getString("error");
					if(!TextUtils.isEmpty(error)) {
						ToastUtil.showToast("发送验证失败," + error, YuyueActivity.this);
					}else {
						ToastUtil.showToast("发送验证失败", YuyueActivity.this);
					}
				}else {
					ToastUtil.showToast("发送验证失败", YuyueActivity.this);
				}
				// ERROR serves both request paths, so it dismisses the dialog, frees the commit
				// guard, and sets isInterrupted, which makes any running countdown post STOP.
				dialog.dismiss();
				isApplying = false;
				isInterrupted = true;
	    		// Only the send path resets the button here.
	    		if(msg.arg1 == GET_VALID_CODE) {
	    			tv_sendValidCode.setBackgroundResource(R.drawable.commit_text2_style);
	    			tv_sendValidCode.setText("获取验证码");
					isQuery = false;
	    		}
				
				break;
			case SEND:
				ToastUtil.showToast("已发送验证码到手机", YuyueActivity.this);
				// Waits 40 seconds before another code may be requested.
				countDown(40);
				break;
			case TIMER:
				int time = msg.arg1;
				// At zero or below, the button becomes clickable again.
				if(time > 0) {
					tv_sendValidCode.setText(time + "秒");
				}else {
					tv_sendValidCode.setBackgroundResource(R.drawable.commit_text2_style);
					tv_sendValidCode.setText("获取验证码");
					isQuery = false;
				}
				break;
			case VALID:
				// The code has been verified, so the booking goes out; the dialog stays shown
				// until commitData finishes.
				commitData();
				break;
			case STOP:
				tv_sendValidCode.setBackgroundResource(R.drawable.commit_text2_style);
				tv_sendValidCode.setText("获取验证码");
				isQuery = false;
				isInterrupted = false;
				break;
			default:
				break;
			}
		}
	};
	
	private void commit() {
		
		// Fields are checked in order: name, phone, code, date. The first empty one shows a toast
		// and returns with isApplying unchanged.
		if(isApplying) return;
		
		name = et_name.getText().toString().trim();
		if("".equals(name)) {
			ToastUtil.showToast("请输入姓名", this);
			return;
		}
		mobile = et_mobile.getText().toString().trim();
		if("".equals(mobile)) {
			ToastUtil.showToast("请填写您的联系方式", this);
			return;
		}
		
		String validCode = et_validCode.getText().toString().trim();
		if("".equals(validCode)) {
			ToastUtil.showToast("请填写验证码", this);
			return;
		}
		
		// The date text stays empty until a date is picked.
		timeStr = tv_date.getText().toString();
		if("".equals(timeStr)) {
			ToastUtil.showToast("请选择预约体验时间", this);
			return;
		}
		
		isApplying = true;
		
		dialog.setMsg("提交中...");
		dialog.show();
		
		validMegCode(validCode);
	}
	
	private void validMegCode(String validcode) {
		String url = "https://api.example/?api/checksmsverifycode/SMS_API_KEY/1";
		
		RequestParams params = new RequestParams();
		params.put("stage", "anna");
		// Uses the phone field as it is at submit time, not tempPhone.
		params.put("mobile", mobile);
		params.put("platform", "android");
		params.put("usage", "yuyue");
		params.put("code", validcode);
		
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				Result ret = null;
				try {
					ret = gson.fromJson(responseString, Result.class);
				}catch (Exception e) {}
				Message msg=new Message();
				// Same mapping as the send path but with no arg1 marker. ERROR still sets
				// isInterrupted, though, so a running countdown ends with STOP, which resets the
				// button.
				if(ret == null) {
					msg.what = ERROR;
					Bundle bundle = new Bundle();
					bundle.putString("error", "数据错误");
					msg.setData(bundle);
				}else if(ret.getRet() == 1) {
					msg.what = VALID;
				}else {
					msg.what = ERROR;
					Bundle bundle = new Bundle();
					bundle.putString("error", ret.getMsg());
					msg.setData(bundle);
				}
				
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Message msg = new Message();
				msg.what = ERROR;
				Bundle bundle = new Bundle();
				bundle.putString("error", "无法连接网络，请检查网络设置");
				msg.setData(bundle);
				
				handler.sendMessage(msg);
			}
			
		});
	}
	
	private void commitData() {

		// Re-reads the current user; init only opened the screen for a signed-in user.
		UserInfo userInfo = ((MyApplication)getApplication()).getUserInfo();

		String url = "http://booking.example/?api/appointment/APPOINTMENT_API_KEY/1";
		
		RequestParams params = new RequestParams();
		params.put("mid", userInfo.getMid());
		params.put("houseid", id);
		params.put("realname", name);
		params.put("mobile", mobile);
		params.put("bookTime", timeStr);
		
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Gson gson = new Gson();
				Result result = null;
				try{
					result = gson.fromJson(responseString, Result.class);
				}catch (Exception e) {}
				
				// Only ret 1 closes the screen; any other outcome leaves the form open for another
				// try.
				if(result == null) {
					ToastUtil.showToast("数据错误", YuyueActivity.this);
				}else if(result.getRet() == 1){
					ToastUtil.showToast("预约成功，请等待房屋主人与您联系", YuyueActivity.this);
					finish();
				}else {
					ToastUtil.showToast(result.getMsg(), YuyueActivity.this);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				ToastUtil.showToast("网络无法连接，请检查网络设置", YuyueActivity.this);
			}
			
			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the dialog and guard are released
				// either way.
				dialog.dismiss();
				isApplying = false;
			}
		});
	}
	
	/**
	 * 验证码倒计时方法
	 */
	private void countDown(final int setTime) {
		// Keeps the send button locked for the whole countdown.
		isQuery = true;
		tv_sendValidCode.setBackgroundResource(R.drawable.button_style4);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int time=setTime;
				// Cleared at the start so an interrupt left from an earlier ERROR does not end
				// this countdown at once.
				isInterrupted = false;
				// With 40, ticks carry 39 down to 0, then -1, one per second. The handler resets
				// the button on the 0 tick, about 40 seconds in, and the -1 tick repeats that
				// reset.
				while (time >= 0) {
					// Checked before each sleep, so a stop takes effect within about a second.
					if(isInterrupted) {
						//停止
						Message msg = new Message();
						msg.what = YuyueActivity.STOP;
						handler.sendMessage(msg);
						break;
					}
					time--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupted sleep is logged and the loop goes on, so that tick just
						// arrives early.
						Log.e("threadException", "thread interrupted when sleep", e);
					}
					Message msg=new Message();
					msg.what = YuyueActivity.TIMER;
					msg.arg1 = time;
					handler.sendMessage(msg);
				}
				
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown thread sees this on its next check and posts STOP.
		isInterrupted = true;
	}
}
