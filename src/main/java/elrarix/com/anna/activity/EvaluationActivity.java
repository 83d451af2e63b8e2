/*
 * Collects a text comment for each goods item of an order and posts them one after another. init
 * first makes sure a user is logged in: it tries auto-login and falls back to LoginActivity with
 * request code 100. Only then does initView read the Order from the intent and bind its goods to
 * the list. The submit button runs saveEvaluations, which refuses to post while any comment is
 * blank and otherwise starts the updateComment chain at sentNum. A retry after a failure therefore
 * skips the items the server already accepted.
 */
package elrarix.com.anna.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.OrderEvaluationAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Goods;
import elrarix.com.anna.bean.Order;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.Result;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.util.UserInfoOpt;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.List;

import org.apache.http.Header;

public class EvaluationActivity extends AppCompatActivity {

    private OrderEvaluationAdapter adapter;
    /**
     * Taken from the adapter on each submit, so it holds the comments typed into the list.
     */
    private List<Goods> goodses;
    private MyProgressDialog dialog;
    /**
     * goodsNum is the item count at submit, used by the chain to detect the last item. orderid is
     * sent as parentid with every comment.
     */
    private int goodsNum,orderid;
    private int sentNum;//已发表的评论数，再次提交时从这一条接着发
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        init();
    }

    private void init(){
        // With no cached user, auto-login runs first. On success the user is read again before the
        // views are built; on failure the login result comes back through onActivityResult.
        userInfo=((MyApplication)getApplication()).getUserInfo();
        if(userInfo==null){
            UserInfoOpt opt=new UserInfoOpt();
            opt.setOnLoginListener(new UserInfoOpt.OnLoginListener() {
                @Override
                public void onLoginResult(boolean isLogin) {
                    if(!isLogin){
                        Intent intent=new Intent();
                        intent.setClass(EvaluationActivity.this,LoginActivity.class);
                        intent.putExtra("callback",LoginActivity.CALLBACK);
                        startActivityForResult(intent,100);
                    }else{
                        userInfo=((MyApplication)getApplication()).getUserInfo();
                        initView();
                    }
                }
            });
            opt.startAutoLogin(this);
        }else{
            initView();
        }
    }

    private void initView(){
        Bundle param=getIntent().getExtras();
        // A missing bundle or a missing or wrongly typed order extra both end in a toast and
        // finish.
        if(param==null){
            ToastUtil.showToast("参数错误",this);
            finish();
        }else{
            Order order=null;
            try{
                // A value of another type throws on the cast, which is caught and leaves order
                // null.
                order=(Order) param.get("order");
            }catch (Exception e){

            }
            if(order==null){
                ToastUtil.showToast("参数错误",this);
                finish();
            }else{
                orderid=order.getId();
                dialog=MyProgressDialog.createDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                adapter=new OrderEvaluationAdapter(this,R.layout.listitem_goods_evaluation,order.getGoods());
                ListView listView=(ListView) findViewById(R.id.evaluation_listview);
                listView.setAdapter(adapter);
                findViewById(R.id.evaluation_submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveEvaluations();
                    }
                });
            }
        }
    }

    private void saveEvaluations(){
        if(adapter!=null){
            goodses=adapter.getGoodses();

            boolean flag=true;
            String goodsName="";
            for(Goods goods:goodses){
                // "".endsWith(x) is true only when x is empty, so after trim this catches
                // whitespace-only text. The first blank item stops the loop and its name goes into
                // the toast.
                if(goods.getComment()==null||"".endsWith(goods.getComment().trim())){
                    flag=false;
                    goodsName=goods.getGoodsName();
                    break;
                }
            }
            if(!flag){
                // Html.fromHtml colours the goods name inside the toast text.
                Toast.makeText(this, Html.fromHtml("请填写<font color='#f44312'>"+goodsName+"</font>的评论"),Toast.LENGTH_SHORT).show();
            }else{
                goodsNum=goodses.size();
                dialog.setMsg("发表中...");
                dialog.show();
                // Starts at sentNum, which is 0 on the first submit. If item 2 of 4 failed before,
                // sentNum is 2, and items 0 and 1 are not posted again.
                updateComment(sentNum);
            }
        }else{
            ToastUtil.showToast("参数错误",this);
        }
    }

    /**
     * Posts the comment for goodses[index] as type 1, with the order id as parent. When ret == 1
     * it sends index + 1, and the last item closes the activity, so requests always run one at a
     * time and in list order. A failure keeps the screen open and remembers the index to resume at.
     */
    private void updateComment(final int index){
        Goods goods=goodses.get(index);
        String url="http://api.example/?api/submitcomment/YOUR_API_KEY/1";
        RequestParams params=new RequestParams();
        params.put("mid", userInfo.getMid());
        params.put("aid",goods.getGoodsId());
        params.put("type",1);
        params.put("parentid",orderid);
        params.put("content",goods.getComment());
        HttpUtil.post(url,params,new TextHttpResponseHandler(){

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Remembers the failed item so the next submit resends it and continues from
                // there.
                sentNum=index;
                dialog.dismiss();
                ToastUtil.showToast("无法连接，请检查网络", EvaluationActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson=new Gson();
                Result ret=null;
                try {
                    ret=gson.fromJson(s,Result.class);
                }catch (Exception e){

                }
                if(ret==null){
                    sentNum=index;
                    dialog.dismiss();
                    ToastUtil.showToast("数据错误",EvaluationActivity.this);
                }
                else{
                    if(ret.getRet()==1){
                        // With goodsNum 3, indexes 0 and 1 post the next item and index 2 finishes
                        // the activity.
                        if(index<goodsNum-1){
                            updateComment(index+1);
                        }else{
                            dialog.dismiss();
                            ToastUtil.showToast("发表成功",EvaluationActivity.this);
                            finish();
                        }
                    }else{
                        sentNum=index;
                        dialog.dismiss();
                        ToastUtil.showToast(ret.getMsg(),EvaluationActivity.this);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 100, sent from init, is handled. RESULT_OK reads the user again and
        // builds the views; any other result closes the activity, because posting needs a user
        // mid.
        if(requestCode==100){
            if(resultCode== Activity.RESULT_OK){
                userInfo=((MyApplication)getApplication()).getUserInfo();
                initView();
            }else{
                ToastUtil.showToast("请先登录",this);
                finish();
            }
        }
    }
}
