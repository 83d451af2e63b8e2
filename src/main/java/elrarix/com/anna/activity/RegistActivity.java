/*
 * Drives a phone-number sign-up screen through a chain of asynchronous requests. The send-code
 * button first asks whether the number is free, then requests an SMS code and starts a countdown.
 * The register button validates the form, checks the entered code, and only then submits the
 * number and password. HTTP callbacks and a background countdown thread report back through the
 * shared handler, which updates the button, the progress dialog and three flags. isQuery blocks
 * new code requests while one is sending or counting down, isApplying blocks repeat submissions,
 * and isInterrupted tells the countdown thread to stop.
 */
package elrarix.com.anna.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import org.apache.http.Header;

public class RegistActivity extends ToolBarActivity {

	private EditText et_mobile;
	private EditText et_validCode;
	private EditText et_password;
	private TextView tv_sendValidCode;
	private MyProgressDialog dialog;

	private String tempPhone;
	private String mobile;
	private String password;

	/**
	 * True from the moment a code request is sent until the countdown ends or the request fails;
	 * getValidCode ignores clicks while it is set.
	 */
	private boolean isQuery = false;
	/**
	 * Read by the countdown thread on every tick, hence volatile. It is set by ERROR and
	 * onDestroy, and cleared by countDown and STOP.
	 */
	private volatile boolean isInterrupted = false;
	/**
	 * Guards regist against repeated taps. It is cleared when an ERROR arrives or when the
	 * registration request finishes.
	 */
	private boolean isApplying = false;

	private static final int ERROR = 10;// 错误代码
	private static final int SEND = 11;// 发送成功
	private static final int TIMER = 12;// 显示计时
	private static final int VALID = 13;// 验证码校验通过，提交注册
	private static final int STOP = 14;// 倒计时被中断
	/**
	 * Not a message type: it travels in arg1 of an ERROR to mark failures of the code request, so
	 * the handler also restores the send button.
	 */
	private static final int GET_VALID_CODE = 20;// 获取验证码
	/**
	 * Created on the main thread with the activity, so messages run there; the countdown thread
	 * and HTTP callbacks only post to it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ERROR:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String message = bundle.getString("error");
					if (!TextUtils.isEmpty(message)) {
						ToastUtil.showToast("发送验证失败," + message, RegistActivity.this);
					} else {
						ToastUtil.showToast("发送验证失败", RegistActivity.this);
					}
				} else {
					ToastUtil.showToast("发送验证失败", RegistActivity.this);
				}
				// ERROR serves both the code request and code validation. It always dismisses the
				// dialog, re-enables registering and stops any running countdown, which then
				// answers with STOP.
				dialog.dismiss();
				isApplying = false;
				isInterrupted = true;
				if (msg.arg1 == GET_VALID_CODE) {
					tv_sendValidCode.setBackgroundResource(R.drawable.commit_text_style);
					tv_sendValidCode.setText("获取验证码");
					isQuery = false;
				}
				break;

			case SEND:
				ToastUtil.showToast("已发送验证码到手机", RegistActivity.this);
				countDown(40);
				break;
			// Example for countDown(40): ticks arrive with 39, 38 down to 0 and then -1. The
			// button shows 39 to 1 seconds and resets on the last two ticks.
			case TIMER:
				int time = msg.arg1;
				if (time <= 0) {
					tv_sendValidCode.setBackgroundResource(R.drawable.commit_text_style);
					tv_sendValidCode.setText("获取验证码");
					isQuery = false;
				} else {
					tv_sendValidCode.setText(time + "秒");
				}
				break;
			case VALID:
				commitRegist();
				break;
			case STOP:
				tv_sendValidCode.setBackgroundResource(R.drawable.commit_text_style);
				tv_sendValidCode.setText("获取验证码");
				isQuery = false;
				// Clearing the flag here acknowledges the stop request, so a later countDown
				// starts with a clean flag.
				isInterrupted = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		init();
	}

	/**
	 * If the application already holds a user, the screen closes without binding any views, so
	 * none of the click handlers are ever set.
	 */
	private void init() {
		MyApplication myApplication = (MyApplication) getApplication();
		UserInfo userInfo = myApplication.getUserInfo();
		if (userInfo != null) {
			ToastUtil.showToast("您已经登录", this);
			this.finish();
		} else {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			et_mobile = (EditText) findViewById(R.id.regist_mobile);
			et_validCode = (EditText) findViewById(R.id.regist_validcode);
			et_password = (EditText) findViewById(R.id.regist_password);
			tv_sendValidCode = (TextView) findViewById(R.id.regist_send_validcode);
			TextView tv_regist = (TextView) findViewById(R.id.regist_regist);

			tv_sendValidCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkmobile();
				}
			});
			tv_regist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					regist();
				}
			});
		}
	}
	
	/**
	 * Posts the typed number to a check endpoint. A ret of 1 means the number is free and leads to
	 * getValidCode, and 0 means it is taken. Any other value is ignored without a message, and an
	 * unparsable reply is shown as a parameter error.
	 */
	private void checkmobile() {
		String mobile = et_mobile.getText().toString().trim();
		String url = "http://members.example/?api/checkmobile/API_KEY_PLACEHOLDER/1";
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				Result ret = null;
				try {
					ret = gson.fromJson(responseString, Result.class);
				} catch (Exception e) {
				}
				if (ret == null) {
					ToastUtil.showToast("参数错误", RegistActivity.this);
					return;
				}
				if (ret.getRet() == 1) {
					getValidCode();
				}else if (ret.getRet() == 0) {
					ToastUtil.showToast("手机号已被注册！", RegistActivity.this);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtil.showToast("无法连接网络，请检查网络设置", RegistActivity.this);
			}
		});
		
	}

	/**
	 * 获取验证码
	 */
	private void getValidCode() {
		if (!isQuery) {
			String mobile = et_mobile.getText().toString().trim();
			// The empty-number check happens here, after the availability check has already gone
			// out.
			if ("".equals(mobile)) {
				ToastUtil.showToast("请输入您的手机号码", this);
			} else {
				// Set before the request so repeated taps are dropped. It stays set through the
				// countdown and is cleared by a failure or the final tick.
				isQuery = true;
				tempPhone = mobile;
				tv_sendValidCode.setText("正在发送");
				tv_sendValidCode.setBackgroundResource(R.drawable.commit_text_style_gray);
				String url = "http://sms.example/?api/sendsmsverifycode/SMS_API_KEY_PLACEHOLDER/1";
				RequestParams params = new RequestParams();
				params.put("stage", "anna");
				params.put("mobile", tempPhone);
				params.put("platform", "android");
				params.put("usage", "regist");
				HttpUtil.post(url, params, new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Gson gson = new Gson();
						Result ret = null;
						try {
							ret = gson.fromJson(responseString, Result.class);
						} catch (Exception e) {
						}
						// Every outcome becomes a message for the handler, which owns all view and
						// flag updates.
						Message msg = new Message();
						if (ret == null) {
							msg.what = ERROR;
							Bundle b = new Bundle();
							b.putString("error", "数据错误");
							msg.setData(b);
							msg.arg1 = GET_VALID_CODE;
						} else {
							if (ret.getRet() == 1) {
								msg.what = SEND;
							} else {
								msg.what = ERROR;
								Bundle b = new Bundle();
								b.putString("error", ret.getMsg());
								msg.setData(b);
								msg.arg1 = GET_VALID_CODE;
							}
						}
						handler.sendMessage(msg);							
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable error) {
						Message msg = new Message();
						msg.what = ERROR;
						Bundle b = new Bundle();
						b.putString("error", "无法连接网络，请检查网络设置");
						msg.setData(b);
						msg.arg1 = GET_VALID_CODE;
						handler.sendMessage(msg);
					}
				});
			}
		}
	}

	/**
	 * 处理注册按键
	 */
	private void regist() {
		if (!isApplying) {
			mobile = et_mobile.getText().toString().trim();
			String validCode = et_validCode.getText().toString().trim();
			// The password is not trimmed, so spaces count toward the six-character minimum.
			password = et_password.getText().toString();
			if ("".equals(mobile)) {
				ToastUtil.showToast("请输入手机号码", this);
			} else if ("".equals(validCode)) {
				ToastUtil.showToast("请输入验证码", this);
			} else if ("".equals(password)) {
				ToastUtil.showToast("请输入密码", this);
			} else if (password.length() < 6) {
				ToastUtil.showToast("密码不少于6个字符", this);
			} else {
				// From here on, isApplying and the dialog stay up until an ERROR arrives or
				// commitRegist finishes.
				isApplying = true;
				dialog.setMsg("提交中...");
				dialog.show();
				validMegCode(validCode);
			}
		}
	}

	/**
	 * 验证验证码是否正确
	 * 
	 * @param validcode
	 *            用户输入的验证码
	 */
	private void validMegCode(String validcode) {

		// Checks the code against mobile as typed at submission, not tempPhone from the send step.
		// A ret of 1 posts VALID, which calls commitRegist from the handler.
		String url = "http://sms.example/?api/checksmsverifycode/SMS_API_KEY_PLACEHOLDER/1";
		RequestParams params = new RequestParams();
		params.put("stage", "anna");
		params.put("mobile", mobile);
		params.put("platform", "android");
		params.put("usage", "regist");
		params.put("code", validcode);
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				Result ret = null;
				try {
					ret = gson.fromJson(responseString, Result.class);
				} catch (Exception e) {
				}
				// arg1 is left at 0 here, so an ERROR from validation does not reset the send
				// button directly.
				Message msg = new Message();
				if (ret == null) {
					msg.what = ERROR;
					Bundle b = new Bundle();
					b.putString("error", "数据错误");
					msg.setData(b);
				} else {
					if (ret.getRet() == 1) {
						msg.what = VALID;
					} else {
						msg.what = ERROR;
						Bundle b = new Bundle();
						b.putString("error", ret.getMsg());
						msg.setData(b);
					}
				}
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Message msg = new Message();
				msg.what = ERROR;
				Bundle b = new Bundle();
				b.putString("error", "无法连接网络，请检查网络设置");
				msg.setData(b);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 提交注册
	 */
	private void commitRegist() {
		// Reached only through VALID, so the server has already accepted the code for this number.
		String url = "https://members.example/?api/registmember/API_KEY_PLACEHOLDER/1";
		RequestParams params = new RequestParams();
		params.put("phone", mobile);
		params.put("password", password);
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				Result result = null;
				try {
					result = gson.fromJson(responseString, Result.class);
				} catch (Exception e) {
				}
				if (result == null) {
					ToastUtil.showToast("数据错误", RegistActivity.this);
				} else {
					// Success closes the screen. Any other ret shows the server's message and
					// leaves the form open for another try.
					if (result.getRet() == 1) {
						ToastUtil.showToast("注册成功，请登录使用吧", RegistActivity.this);
						finish();
					} else {
						ToastUtil.showToast(result.getMsg(), RegistActivity.this);
					}
				}				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtil.showToast("网络无法连接，请检查网络设置", RegistActivity.this);
			}
	
			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the chain always ends with the
				// dialog hidden and isApplying cleared.
				dialog.dismiss();
				isApplying = false;
			}
		});

	}

	/**
	 * 获取验证码的倒计时
	 * 
	 * @param setTime
	 *            倒计时秒数
	 */
	private void countDown(final int setTime) {
		// Keeps isQuery set and the button grayed for the whole countdown, and clears any earlier
		// stop request before the thread reads the flag.
		isQuery = true;
		tv_sendValidCode.setBackgroundResource(R.drawable.commit_text_style_gray);
		isInterrupted = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				int time = setTime;
				while (time >= 0) {
					// Checked once per second before each sleep, so a stop takes effect within
					// about a second and is answered with STOP instead of further ticks.
					if (isInterrupted) {
						Message msg = new Message();
						msg.what = STOP;
						handler.sendMessage(msg);
						break;
					}
					time--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("threadException", "thread interrupted when sleep", e);
					}
					Message msg = new Message();
					msg.what = TIMER;
					msg.arg1 = time;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells a running countdown thread to post STOP and exit on its next check, so it does not
		// keep ticking after the screen is gone.
		isInterrupted = true;
	}
}
