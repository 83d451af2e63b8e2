/*
 * Shows the detail page for a Foreman passed in the launching intent under "foreman". init loads
 * the face and background images, sizes the header from the screen width, and fills the text
 * fields. Tapping the phone text opens a confirmation dialog that places a call. Tapping tv_yue
 * opens AppointmentActivity with the same Foreman. init runs after setContentView because every
 * view lookup needs the inflated layout, and it expects the extra to hold a Foreman.
 */
package elrarix.com.anna.activity.homedetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import elrarix.com.anna.R;
import elrarix.com.anna.activity.ToolBarActivity;
import elrarix.com.anna.bean.Foreman;
import elrarix.com.anna.util.ImageLoadWrap;

public class MiniSkillDetailActivity extends ToolBarActivity implements
		View.OnClickListener {
	private LinearLayout linear_star_container, linear_online_service;
	private RelativeLayout head, relative_connect, relative_communicate;
	private ImageLoader imageLoader;
	/**
	 * options rounds the face image; backgroundOptions draws the background unrounded.
	 */
	private DisplayImageOptions options,backgroundOptions;
	private ImageView iv_background, iv_face;
	private Foreman foreman;
	private TextView tv_name, tv_desc, tv_time, tv_area, tv_yue,tv_telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miniskill_detail);
		init();
	}

	private void init() {
		// Converts dp to pixels for the corner radius below; adding 0.5f before the int cast
		// rounds to the nearest pixel.
		float density = getResources().getDisplayMetrics().density;
		imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
		// RGB_565 uses half the memory of ARGB_8888 and has no alpha. resetViewBeforeLoading
		// clears a reused view before the new image arrives. IN_SAMPLE_INT decodes at a reduced
		// integer sample size.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(
						(int) (2.1312308E9f * density + 0.5f)))
				.considerExifParams(false).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		backgroundOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
		ImageButton ibn_share = (ImageButton) findViewById(R.id.ibn_share_toolbar);
		tv_title.setText("选工长");
		ibn_share.setVisibility(View.VISIBLE);
		// Later calls, including the click handlers, dereference foreman, so the launching code
		// must supply this extra.
		foreman = (Foreman) getIntent().getSerializableExtra("foreman");

		linear_star_container = (LinearLayout) findViewById(R.id.linear_star_container_skilldetail);
		linear_online_service = (LinearLayout) findViewById(R.id.linear_online_service_skilldetail);
		
		iv_background = (ImageView) findViewById(R.id.iv_image_miniskill_detail);
		head = (RelativeLayout) findViewById(R.id.head_rel);
		iv_face = (ImageView) findViewById(R.id.iv_face_miniskill_detail);
		tv_name = (TextView) findViewById(R.id.tv_name_miniskill_detail);
		tv_desc = (TextView) findViewById(R.id.tv_desc_miniskill_detail);
		tv_time = (TextView) findViewById(R.id.tv_ordertime_miniskill_detail);
		tv_area = (TextView) findViewById(R.id.tv_area_miniskill_detail);
		tv_yue = (TextView) findViewById(R.id.tv_yue_miniskill_detail);
		tv_telephone=(TextView)findViewById(R.id.telephone);
		tv_telephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message and the dialled number both read foreman's mobile when the dialog is
				// tapped, not when the listener is created.
				new AlertDialog.Builder(MiniSkillDetailActivity.this)
						.setTitle("提示")
						.setMessage("您将要拨打"+foreman.getMobile())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL dials without a dialer confirmation, so it starts
								// only when CALL_PHONE is already granted; otherwise the
								// permission is requested and the next confirm dials.
								Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+foreman.getMobile()));//直接拨打电话，需要 CALL_PHONE 权限
								if (ActivityCompat.checkSelfPermission(MiniSkillDetailActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
									startActivity(intent);
								} else {
									ActivityCompat.requestPermissions(MiniSkillDetailActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
								}
							}
						})
						.setNegativeButton("取消",null)
						.show();
			}
		});

		//用户头像
		if(foreman.getFace()!=null&&!"".equals(foreman.getFace())) {
			if(!foreman.getFace().contains("http://")) {
				foreman.setFace("http://app.example"+ foreman.getFace());
			}
			imageLoader.displayImage(foreman.getFace(), iv_face, options);
		}
		// The header is resized only when a background image exists; otherwise the layout's own
		// sizes stay.
		if (foreman.getBackground_image()!=null&&!"".equals(foreman.getBackground_image())) {
			if (!foreman.getBackground_image().contains("http://")) {
				foreman.setBackground_image("http://app.example"
						+ foreman.getBackground_image());
			}
			imageLoader.displayImage(foreman.getBackground_image(), iv_background,
					backgroundOptions);

			//背景图高度为屏幕宽度的一半
			int width=getwidth();
			// The background is half as tall as the screen is wide, e.g. a 1080 px wide display
			// gives 540.
			int height=width/2;

			//设置背景图的宽高
			RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);
			iv_background.setLayoutParams(params1);

			//测量head，并按背景图高度加头像宽度的一半设置head的高度
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// Measuring with UNSPECIFIED specs gives iv_face a measured width before the first
			// layout pass; without it getMeasuredWidth would still be 0 here.
			head.measure(w, h);
			int faceWidth = iv_face.getMeasuredWidth();
			LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,height+faceWidth/2);
			head.setLayoutParams(params2);

		}

		tv_desc.setText(foreman.getIntroduction());
		tv_time.setText(foreman.getMobile());
		tv_area.setText(foreman.getProvince() + foreman.getCity()
				+ foreman.getCounty() + foreman.getDetailaddress());
		tv_yue.setOnClickListener(this);
		tv_name.setText(foreman.getName());
	}

	/**
	 * Returns the default display's width in pixels through the deprecated Display.getWidth.
	 */
	public int getwidth() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Registered only on tv_yue. It forwards the same Foreman under "foreman" so
	 * AppointmentActivity can read it the same way this screen does.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, AppointmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("foreman", foreman);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
