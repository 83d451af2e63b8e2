/*
 * Runs the forgotten-password reset: request an SMS code for a phone number, check the code the
 * user enters, then upload the new password. Network callbacks and a countdown thread never touch
 * views directly; they post Message codes to one Handler, which updates the UI and moves the flow
 * on. Sending leads to SEND and then a countdown, and committing runs validMegCode, which leads to
 * VALID and then commitNewPsd. The flags isQuery, isApplying and isInterrupted are shared by these
 * paths and block repeat clicks or stop the countdown.
 */
package elrarix.com.anna.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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

/**
 * fetch password when forget
 */
public class FetchPasswordActivity extends AppCompatActivity {

    /**
     * The first five codes are Message.what values read by the handler. GET_VALID_CODE is set in
     * arg1 on ERROR messages from the send-code request, so only those failures restore the send
     * button.
     */
    private static final int ERROR=10;
    private static final int SEND=11;
    private static final int TIMER=12;
    private static final int VALID=13;
    private static final int STOP=14;
    private static final int GET_VALID_CODE=20;

    private EditText et_mobile;
    private EditText et_password;
    private EditText et_validCode;
    private TextView tv_sendValidCode;
    /**
     * True while a code is being sent or the countdown runs, so taps on the send button do nothing
     * until it is reset.
     */
    private boolean isQuery =false;
    /**
     * Stop flag polled by the countdown thread. It is set on ERROR and onDestroy, and cleared by
     * STOP and at the start of each countdown.
     */
    private boolean isInterrupted=false;
    /**
     * Number captured at commit and used for both the check request and the upload. It may differ
     * from tempPhone if the field was edited after sending.
     */
    private String mobile;//输入的手机号码
    private String tempPhone;
    private String password;
    /**
     * True from a valid commit until an ERROR message or commitNewPsd's onFinish, which blocks
     * duplicate submissions while the progress dialog is shown.
     */
    private boolean isApplying=false;
    private MyProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_password);

        init();
    }

    private void init(){
        MyApplication application=(MyApplication)getApplication();
        UserInfo userInfo=application.getUserInfo();
        // A logged-in user is sent away before any view is bound, so no click listeners are
        // attached on that path.
        if(userInfo!=null){
            ToastUtil.showToast("您已经登录",this);
            finish();
        }else{
            dialog=MyProgressDialog.createDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            et_mobile =(EditText)findViewById(R.id.fetchpsd_mobile);
            et_validCode =(EditText)findViewById(R.id.fetchpsd_validcode);
            et_password =(EditText)findViewById(R.id.fetchpsd_password);
            tv_sendValidCode=(TextView)findViewById(R.id.fetchpsd_send_validcode);
            TextView tv_commit=(TextView)findViewById(R.id.fetchpsd_commit);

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
    }

    //当点击重新获取验证码时,获取验证码
    private void getValidCode(){
        // The local mobile shadows the field of the same name. The number actually sent is kept in
        // tempPhone.
        if(!isQuery){
            String mobile= et_mobile.getText().toString().trim();
            if("".equals(mobile)){
                ToastUtil.showToast("请输入您的手机号码",this);
            }else{
                // Set before the request so a second tap during the network call is ignored. If
                // the request fails, the ERROR case with GET_VALID_CODE clears it.
                isQuery=true;
                tempPhone=mobile;
                tv_sendValidCode.setText("正在发送");
                tv_sendValidCode.setBackgroundResource(R.drawable.commit_text_style_gray);
                String url="http://www.sms.example/?api/sendsmsverifycode/YOUR_SMS_API_KEY/1";
                RequestParams params=new RequestParams();
                params.put("stage","anna");
                params.put("mobile",tempPhone);
                params.put("platform","android");
                params.put("usage","fetchPsd");
                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Message msg=new Message();
                        msg.what=ERROR;
                        Bundle bundle=new Bundle();
                        bundle.putString("error","无法连接网络，请检查网络设置");
                        msg.setData(bundle);
                        msg.arg1=GET_VALID_CODE;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // A body Gson cannot parse has its exception swallowed and leaves ret
                        // null, so it is reported as a data error. Only ret==1 counts as success,
                        // and any other value shows the server's msg.
                        Gson gson=new Gson();
                        Result ret=null;
                        try{
                            ret=gson.fromJson(responseString,Result.class);
                        }catch(Exception e){}
                        Message msg=new Message();
                        if(ret==null){
                            msg.what=ERROR;
                            Bundle bundle=new Bundle();
                            bundle.putString("error","数据错误");
                            msg.setData(bundle);
                            msg.arg1=GET_VALID_CODE;
                        }else if(ret.getRet()==1){
                            msg.what=SEND;
                        }else{
                            msg.what=ERROR;
                            Bundle bundle=new Bundle();
                            bundle.putString("error",ret.getMsg());
                            msg.setData(bundle);
                            msg.arg1=GET_VALID_CODE;
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        }
    }


    /**
     * Mobile and code are trimmed but the password is not, so spaces count toward the
     * six-character minimum. For example, "abc12" with 5 characters is rejected and "abc12 " is
     * accepted.
     */
    private void commit(){
        if(!isApplying){
            mobile = et_mobile.getText().toString().trim();
            String validCode=et_validCode.getText().toString().trim();
            password = et_password.getText().toString();
            if("".equals(mobile)){
                ToastUtil.showToast("请输入手机号码",this);
            }else if("".equals(validCode)){
                ToastUtil.showToast("请输入验证码",this);
            }else if("".equals(password)){
                ToastUtil.showToast("请输入新密码",this);
            }else{
                if(password.length()<6){
                    ToastUtil.showToast("密码不少于6个字符",this);
                }else{
                    // isApplying and the dialog stay on across both requests (check code, then
                    // upload). They are cleared only by the ERROR case or commitNewPsd's onFinish.
                    isApplying=true;
                    dialog.setMsg("提交中...");
                    dialog.show();
                    validMegCode(validCode);
                }
            }
        }
    }

    /**
     * Checks the code with the SMS service. Its ERROR messages leave arg1 at 0, so a failed check
     * dismisses the dialog without resetting the send button's countdown state, although the ERROR
     * case still sets isInterrupted.
     */
    private void validMegCode(String validcode){
        String url="http://www.sms.example/?api/checksmsverifycode/YOUR_SMS_API_KEY/1";
        RequestParams params=new RequestParams();
        params.put("stage","anna");
        params.put("mobile",mobile);
        params.put("platform","android");
        params.put("usage","fetchPsd");
        params.put("code",validcode);
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Message msg=new Message();
                msg.what=ERROR;
                Bundle bundle=new Bundle();
                bundle.putString("error","无法连接网络，请检查网络设置");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson=new Gson();
                Result ret=null;
                try{
                    ret=gson.fromJson(responseString,Result.class);
                }catch(Exception e){}
                Message msg=new Message();
                if(ret==null){
                    msg.what=ERROR;
                    Bundle bundle=new Bundle();
                    bundle.putString("error","数据错误");
                    msg.setData(bundle);
                }else if(ret.getRet()==1){
                    // VALID makes the handler start commitNewPsd on the UI thread, so the upload
                    // runs only after the code check succeeds.
                    msg.what=VALID;
                }else{
                    msg.what=ERROR;
                    Bundle bundle=new Bundle();
                    bundle.putString("error",ret.getMsg());
                    msg.setData(bundle);
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Reached only through VALID. The code is read again from the field instead of being passed
     * from validMegCode.
     */
    private void commitNewPsd(){
        String url="https://api.account.example/?api/uploadpassword/YOUR_ACCOUNT_API_KEY/1";
        RequestParams params=new RequestParams();
        params.put("mobile",mobile);
        params.put("password",password);
        params.put("code",et_validCode.getText().toString().trim());

        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network failure only shows a toast. Dialog and flag cleanup happen in onFinish,
                // which async-http calls after either onSuccess or onFailure.
                ToastUtil.showToast("网络无法连接，请检查网络设置",FetchPasswordActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson=new Gson();
                Result result=null;
                try{
                    result=gson.fromJson(responseString,Result.class);
                }catch(Exception e){}
                if(result==null){
                    ToastUtil.showToast("数据错误",FetchPasswordActivity.this);
                }else if(result.getRet()==1){
                    ToastUtil.showToast("新密码已修改",FetchPasswordActivity.this);
                    // The activity closes only when ret is 1. On other results the user stays and
                    // can retry.
                    finish();
                }else{
                    ToastUtil.showToast(result.getMsg(),FetchPasswordActivity.this);
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                isApplying=false;
            }
        });
    }

    /**
     * Background countdown that posts one TIMER per second. With settime 40, the first message
     * carries 39 and the button resets when 0 arrives after about 40 seconds. The loop then runs
     * once more and posts -1, which resets it again.
     */
    private void countDown(final int settime){
        isQuery =true;
        tv_sendValidCode.setBackgroundResource(R.drawable.commit_text_style_gray);
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                int time=settime;
                // Cleared here, in the new thread, so a stale true from an earlier ERROR does not
                // stop this countdown at once.
                isInterrupted=false;
                while(time>=0){
                    // The flag is checked before each sleep, so a stop takes effect within about
                    // one second. STOP is posted instead of a TIMER and the loop ends.
                    if(isInterrupted){
                        Message message=new Message();
                        message.what=STOP;
                        handler.sendMessage(message);
                        break;
                    }
                    time--;
                    try{
                        // An interrupt during sleep is only logged. The loop continues and still
                        // posts the TIMER message.
                        Thread.sleep(1000);
                    }catch(InterruptedException e){
                        Log.e("threadException","thread interrupted when sleep",e);
                    }
                    Message message=new Message();
                    message.what=TIMER;
                    message.arg1=time;
                    handler.sendMessage(message);
                }
            }
        });
        thread.start();
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper. All view changes from callbacks and the countdown thread
     * therefore run there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case SEND:
                    ToastUtil.showToast("已发送验证码到手机",FetchPasswordActivity.this);
                    // The countdown starts only after the server confirms the send. Until then the
                    // button reads "sending" and isQuery blocks taps.
                    countDown(40);
                    break;
                // The same ERROR case serves failures from both the send and check requests. The
                // toast always uses the send-failure prefix, adding the bundle's error text when
                // it is non-empty.
                case ERROR:
                    Bundle bundle=msg.getData();
                    if(bundle!=null){
                        String error=bundle.getString("error");
                        if(!TextUtils.isEmpty(error)){
                            ToastUtil.showToast("发送验证失败,"+error,FetchPasswordActivity.this);
                        }else{
                            ToastUtil.showToast("发送验证失败",FetchPasswordActivity.this);
                        }
                    }else{
                        ToastUtil.showToast("发送验证失败",FetchPasswordActivity.this);
                    }
                    dialog.dismiss();
                    isApplying=false;
                    // Stops any running countdown. The thread answers with STOP, which resets the
                    // send button regardless of arg1.
                    isInterrupted=true;
                    if(msg.arg1==GET_VALID_CODE){
                        tv_sendValidCode.setBackgroundResource(R.drawable.commit_text_style);
                        tv_sendValidCode.setText("获取验证码");
                        isQuery =false;
                    }
                    break;
                case TIMER:
                    int time=msg.arg1;
                    // A value of 0 or below ends the countdown display and allows a new request.
                    // Both the final 0 and the trailing -1 take this branch.
                    if(time<=0){
                        tv_sendValidCode.setBackgroundResource(R.drawable.commit_text_style);
                        tv_sendValidCode.setText("获取验证码");
                        isQuery =false;
                    }else{
                        tv_sendValidCode.setText(time+"秒");
                    }
                    break;
                case VALID:
                    commitNewPsd();
                    break;
                case STOP:
                    tv_sendValidCode.setBackgroundResource(R.drawable.commit_text_style);
                    tv_sendValidCode.setText("获取验证码");
                    isQuery =false;
                    // Resets the flag so a later countdown thread does not see the old stop
                    // request.
                    isInterrupted=false;
                    break;
            }
        }
    };

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Tells a still-running countdown thread to post STOP and exit, instead of ticking for up
        // to 40 more seconds.
        isInterrupted=true;
    }
}
