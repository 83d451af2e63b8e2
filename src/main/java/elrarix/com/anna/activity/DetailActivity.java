/*
 * Shows one house showcase fetched from the server and lets a visitor book it or order it. init
 * reads the house id, binds the views and an empty carousel pager, then calls getData. getData
 * posts the id, fills the carousel, owner and house fields, and on success chains getComment to
 * show one comment and the total count. The loaded ExhibitionHall is kept in a field so that
 * onClick can check login and ownership before opening YuyueActivity or OrderActivity. picCount
 * and firstSelect are shared between getData and the pager listener so that the "n/total" index
 * label matches the loaded images.
 */
package elrarix.com.anna.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import elrarix.com.anna.R;
import elrarix.com.anna.adapter.ViewPagerAdapter;
import elrarix.com.anna.application.MyApplication;
import elrarix.com.anna.bean.Comment;
import elrarix.com.anna.bean.ExhibitionHall;
import elrarix.com.anna.bean.UserInfo;
import elrarix.com.anna.bean.ret.CommentRet;
import elrarix.com.anna.bean.ret.SingleExhibitionHallRet;
import elrarix.com.anna.util.DoubleTrans;
import elrarix.com.anna.util.HttpUtil;
import elrarix.com.anna.util.ImageLoadWrap;
import elrarix.com.anna.util.TimeFormat;
import elrarix.com.anna.util.ToastUtil;
import elrarix.com.anna.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class DetailActivity extends ToolBarActivity implements View.OnClickListener {

    private ViewPagerAdapter pagerAdapter;
    private DisplayImageOptions options;
    private DisplayImageOptions headpicOptions,commenterHeadpicOptions;
    private ImageLoader imageLoader;
    private MyProgressDialog dialog;
    private TextView tv_picIndex,tv_name,tv_houseType,tv_houseArea,tv_houseFixTime,tv_address,tv_houseTitle,
            tv_houseDetail,tv_commentNum,tv_commentTime,tv_commentContent,tv_commenterName;
    private ImageView iv_headpic,iv_commenterHeadpic;
    private LinearLayout linear_comment,linear_commentMore,linear_yuyueAndOrder;
    private RelativeLayout relate_carouselPics;
    private View fillBlank;
    /**
     * id is the house id from the intent, sent in both requests and passed on to the comment list.
     * picCount is the number of carousel pages and is the denominator of the index label.
     */
    private int id,picCount;
    /**
     * Set true whenever a new set of pages is loaded, so the first onPageScrolled call writes the
     * label once, before any page selection is reported.
     */
    private boolean firstSelect=true;
    /**
     * Stays null until getData gets ret == 1; onClick checks for null before using it.
     */
    private ExhibitionHall exhibitionHall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        init();
    }

    private void init(){
        // A missing extra yields 0, which the check below treats like any non-positive id: toast
        // and finish without loading anything.
        id=getIntent().getIntExtra("id",0);
        if(id<=0){
            ToastUtil.showToast("参数有错误",this);
            // finish() does not return from this method; the else branch is what keeps the setup
            // and the request from running.
            finish();
        }else {
            dialog=MyProgressDialog.createDialog(this);
            dialog.setCanceledOnTouchOutside(false);

            // options is used for the carousel images. The two rounded variants below are for the
            // owner and commenter avatars and differ only in corner radius.
            imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
            // density converts the radius from dp to pixels, and the + 0.5F rounds to the nearest
            // integer on the int cast.
            float density=getResources().getDisplayMetrics().density;
            headpicOptions= new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .displayer(new RoundedBitmapDisplayer((int) (2.1312308E09F * density + 0.5F)))//图片外边圆角
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
            commenterHeadpicOptions= new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .displayer(new RoundedBitmapDisplayer((int) (2.1312307E09F * density + 0.5F)))//图片外边圆角
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
            relate_carouselPics=(RelativeLayout) findViewById(R.id.detail_carousel_pics);
            ViewPager viewPager=(ViewPager) findViewById(R.id.detail_viewpager);
            tv_picIndex=(TextView) findViewById(R.id.detail_pic_index);

            iv_headpic=(ImageView) findViewById(R.id.detail_owner_headpic);
            tv_name=(TextView) findViewById(R.id.detail_owner_name);
            tv_houseType=(TextView) findViewById(R.id.detail_owner_house_type);
            tv_houseArea=(TextView) findViewById(R.id.detail_owner_house_area);
            tv_houseFixTime=(TextView) findViewById(R.id.detail_house_fixtime);
            tv_address=(TextView) findViewById(R.id.detail_house_address);
            tv_houseTitle=(TextView) findViewById(R.id.detail_house_title);
            tv_houseDetail=(TextView) findViewById(R.id.detail_house_detail);
            linear_comment=(LinearLayout) findViewById(R.id.detail_comment);
            tv_commentNum=(TextView) findViewById(R.id.detail_comment_total);
            linear_commentMore=(LinearLayout) findViewById(R.id.detail_comment_more);
            iv_commenterHeadpic=(ImageView) findViewById(R.id.detail_commenter_headpic);
            tv_commenterName=(TextView) findViewById(R.id.detail_commenter_name);
            tv_commentTime=(TextView) findViewById(R.id.detail_commenter_date);
            tv_commentContent=(TextView) findViewById(R.id.detail_commenter_content);
            linear_yuyueAndOrder=(LinearLayout) findViewById(R.id.detail_yuyue_order);
            fillBlank=findViewById(R.id.detail_fill_blank);

            // The pager starts with no pages; getData later swaps in the image views through
            // pagerAdapter.update.
            List<View> views=new ArrayList<>();
            pagerAdapter=new ViewPagerAdapter(views);
            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Writes the label only once per image set; after that, onPageSelected keeps
                    // it current.
                    if (firstSelect) {
                        firstSelect = false;
                        tv_picIndex.setText((position + 1) + "/" + picCount);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Positions are zero-based, so position 1 of 3 images shows "2/3".
                    tv_picIndex.setText((position + 1) + "/" + picCount);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            TextView tv_yuyue=(TextView) findViewById(R.id.detail_yuyue);
            TextView tv_order=(TextView) findViewById(R.id.detail_order);
            tv_yuyue.setOnClickListener(this);
            tv_order.setOnClickListener(this);

            // Only reached with a positive id, so the dialog and every view field are set before
            // the response handlers touch them.
            getData();
        }
    }

    private void getData(){
        String url="http://api.example/?api/realdetail/YOUR_API_KEY/1";
        RequestParams params=new RequestParams();
        params.put("houseid",id);
        dialog.setMsg("加载中...");
        // The dialog stays up until onFinish, which runs after both failure and success.
        dialog.show();
        HttpUtil.post(url,params,new TextHttpResponseHandler(){

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络无法连接，请检查网络设置",DetailActivity.this);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson=new Gson();
                // Parse errors are swallowed and leave ret null, which then takes the same
                // data-error toast as an unparseable body.
                SingleExhibitionHallRet ret=null;
                try {
                    ret=gson.fromJson(s,SingleExhibitionHallRet.class);
                }catch (Exception e){

                }
                if(ret==null){
                    ToastUtil.showToast("数据错误",DetailActivity.this);
                }else{
                    // Any ret other than 1 shows the server's message and leaves the fields, the
                    // booking bar and the comment section as the layout sets them.
                    if(ret.getRet()==1){
                        exhibitionHall=ret.getData();

                        List<View> views=new ArrayList<>();
                        if(exhibitionHall.getCarouselImages()!=null&&!"".equals(exhibitionHall.getCarouselImages())){
                            // Full-width commas are turned into ASCII commas first, so
                            // "a.jpg，b.jpg" splits into two pictures.
                            exhibitionHall.setCarouselImages(exhibitionHall.getCarouselImages().replace("，",","));
                            String []pics=exhibitionHall.getCarouselImages().split(",");
                            for(String pic:pics){
                                ImageView iv=new ImageView(DetailActivity.this);
                                String picUrl=pic;
                                if(!picUrl.contains("http://")){
                                    picUrl="http://api.example"+picUrl;
                                }
                                imageLoader.displayImage(picUrl,iv,options);
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                views.add(iv);
                            }
                            // Reset so that the label is written again for the new image set, with
                            // picCount as its total.
                            firstSelect=true;
                            picCount=views.size();
                            pagerAdapter.update(views);
                        }
                        else{
                            // With no images, the whole carousel block, including its index label,
                            // is hidden.
                            relate_carouselPics.setVisibility(View.GONE);
                        }
                        if(exhibitionHall.getFace()!=null&&!"".equals(exhibitionHall.getFace())){
                            if(!exhibitionHall.getFace().contains("http://")){
                                exhibitionHall.setFace("http://api.example"+exhibitionHall.getFace());
                            }
                            imageLoader.displayImage(exhibitionHall.getFace(),iv_headpic,headpicOptions);
                        }
                        // The userid field is shown as the name, falling back to the nickname when
                        // it is null or empty.
                        String name=exhibitionHall.getUserid();
                        if(name==null||"".equals(name)){
                            name=exhibitionHall.getNickname();
                        }
                        tv_name.setText(name);
                        tv_houseType.setText(exhibitionHall.getHouseType());
                        tv_houseArea.setText(DoubleTrans.trans(exhibitionHall.getHouseArea())+"㎡");

                        long now = new Date().getTime();
                        // Converted to seconds, because the subtraction treats finishTime as epoch
                        // seconds.
                        now=now/1000;
                        long elapsed=now-exhibitionHall.getFinishTime();
                        // A finish time later than now hides the day counter instead of showing a
                        // negative day.
                        if(elapsed<0){
                            tv_houseFixTime.setVisibility(View.GONE);
                        }else{
                            // Integer division gives whole days. For example, 200000 seconds gives
                            // 200000/3600 = 55, then 55/24 = 2, so day 2.
                            int day = (int)elapsed/3600/24;
                            tv_houseFixTime.setText("装修第"+day+"天");
                        }
                        // Province, city and county are joined with no separators, and null or
                        // empty parts are skipped. If all three are absent, the address is shown
                        // without brackets.
                        String region="";
                        if(exhibitionHall.getProvince()!=null&&!"".equals(exhibitionHall.getProvince())){
                            region+=exhibitionHall.getProvince();
                        }
                        if(exhibitionHall.getCity()!=null&&!"".equals(exhibitionHall.getCity())){
                            region+=exhibitionHall.getCity();
                        }
                        if(exhibitionHall.getCounty()!=null&&!"".equals(exhibitionHall.getCounty())){
                            region+=exhibitionHall.getCounty();
                        }
                        if(!"".equals(region)) {
                            tv_address.setText(exhibitionHall.getAddress() + "(" + region + ")");
                        }else{
                            tv_address.setText(exhibitionHall.getAddress());
                        }
                        tv_houseTitle.setText(exhibitionHall.getTitle());
                        tv_houseDetail.setText(exhibitionHall.getDetail());

                        // The booking and order bar and its spacer are shown to guests and to any
                        // user whose mid differs from the house's. For the owner they keep their
                        // layout visibility.
                        UserInfo userInfo=((MyApplication)getApplication()).getUserInfo();
                        if(userInfo==null){
                            linear_yuyueAndOrder.setVisibility(View.VISIBLE);
                            fillBlank.setVisibility(View.VISIBLE);
                        }else{
                            if(userInfo.getMid()!=exhibitionHall.getMid()){
                                linear_yuyueAndOrder.setVisibility(View.VISIBLE);
                                fillBlank.setVisibility(View.VISIBLE);
                            }
                        }

                        // The comment request starts only after the house details have loaded
                        // successfully, so the two requests never race.
                        getComment();
                    }else{
                        ToastUtil.showToast(ret.getMsg(),DetailActivity.this);
                    }
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for page 1 with a page size of 1, so at most one comment is shown; the total count
     * comes from the same response. A failure is ignored and leaves the comment section untouched.
     */
    private void getComment(){
        String url="http://api.example/?api/commentlist/YOUR_API_KEY/1";
        RequestParams params=new RequestParams();
        params.put("aid",id);
        params.put("type",2);//房屋评论
        params.put("page",1);
        params.put("pagesize",1);
        HttpUtil.post(url,params,new TextHttpResponseHandler(){

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson=new Gson();
                CommentRet ret=null;
                try {
                    ret=gson.fromJson(s,CommentRet.class);
                }catch (Exception e){

                }
                // The section is shown only when there is at least one item. A parse failure, a
                // ret other than 1 or an empty list leaves it as the layout sets it.
                if(ret!=null&&ret.getRet()==1&&ret.getItems().size()>0){
                    Comment comment=ret.getItems().get(0);
                    linear_comment.setVisibility(View.VISIBLE);
                    tv_commentNum.setText("评论("+ret.getTotal()+")");
                    if(comment.getFace()!=null&&!"".equals(comment.getFace())){
                        if(!comment.getFace().contains("http://")){
                            comment.setFace("http://api.example"+comment.getFace());
                        }
                        imageLoader.displayImage(comment.getFace(),iv_commenterHeadpic,commenterHeadpicOptions);
                    }
                    tv_commenterName.setText(comment.getNickname());
                    // The comment time is in seconds and is multiplied by 1000L as a long to get
                    // milliseconds before formatting, so 1 becomes 1000.
                    tv_commentTime.setText(TimeFormat.formatDate(comment.getTime()*1000L,"yyyy-MM-dd"));
                    tv_commentContent.setText(comment.getContent());
                    // The "more" link opens the full list with the same id and type 2 used by this
                    // request.
                    linear_commentMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent();
                            intent.putExtra("id",id);
                            intent.putExtra("type",2);
                            intent.setClass(DetailActivity.this,CommentListActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Both buttons share the same checks. A guest is sent to LoginActivity, a house that has not
     * loaded gives an error toast, and the owner gets a notice. Otherwise booking passes the house
     * id and owner mid, and ordering passes the whole ExhibitionHall as a Serializable extra.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.detail_yuyue:
            case R.id.detail_order:
                UserInfo userInfo=((MyApplication)getApplication()).getUserInfo();
                if(userInfo==null){
                    startActivity(new Intent(this,LoginActivity.class));
                }else{
                    if(exhibitionHall==null){
                        ToastUtil.showToast("数据错误",this);
                    }else{
                        if(userInfo.getMid()==exhibitionHall.getMid()){
                            ToastUtil.showToast("这是你拥有展厅，无需下单与预约",this);
                        }else{
                            Intent intent=new Intent();
                            if(view.getId()==R.id.detail_yuyue){
                                //预约
                                intent.setClass(this,YuyueActivity.class);
                                intent.putExtra("id",exhibitionHall.getId());
                                intent.putExtra("houseMid",exhibitionHall.getMid());
                            }else {
                                //下单
                                intent.setClass(this,OrderActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("house",exhibitionHall);
                                intent.putExtras(bundle);
                            }
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }
}
