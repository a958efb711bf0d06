/*
 * Collects a complaint about a courier outlet and posts it, with an optional photo, to a remote
 * web service. findViews reads the collect and deliver outlet names and ids from the launching
 * Intent and picks the selected outlet. The row click listeners in setViews switch that choice by
 * updating home_shop_id and selectexpress. The camera button opens a chooser activity, and its
 * answer makes onActivityResult start the camera or the gallery; the second result stores the
 * image in bitmap and shows a small preview. send validates the form, builds an XML request, runs
 * the call on a worker thread and reports through handler, which closes the page on success.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.util.WebServiceHelper;
import com.allanor.kuaidi.view.MyProgress;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉页面，可选择收件网点或派件网点
 */
public class FindExpressComplainActivity extends TopBaseActivity{
	private ImageView iv_camera,iv_collect,iv_deliver,iv_camera_jiant;
	private EditText et_content,et_address,et_contact;
	private LinearLayout ll_collect,ll_deliver,ll_main;
	private TextView tv_collect,tv_deliver;
	private View view_expressvote;
	/**
	 * selectexpress holds "collect" or "deliver" and home_shop_id holds the matching outlet id.
	 * Both are set in findViews, changed by the row listeners and read by send. result is written
	 * by the worker thread started in send.
	 */
	private String order_number,express,home_shop_id,selectexpress,photoStr,result;
	/**
	 * Full-size image from the camera or gallery. It stays null until one is picked, and send
	 * attaches a photo only when it is set.
	 */
	private Bitmap bitmap;
	/**
	 * Message codes posted by the worker thread in send and switched on in handler.
	 */
	private final int SUCCESS = 0  ;
	private final int FAIL = 1;
	private MyProgress progressDialog;
	private InputMethodManager manager;
	
	@Override
	protected String getTopTitle() {
		return "投诉";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.findexpress_complain;
	}
	
	/**
	 * Handles two rounds on request code 1: first the chooser's answer, which carries a "type"
	 * extra and launches the camera or gallery, then the picked image itself. Any result other
	 * than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			Bundle bundle =data.getExtras();
			// Only the chooser's result carries "type". After launching the next activity the
			// method returns, so this round is not read as an image.
			if(bundle !=null&&bundle.getString("type")!=null){
				if(bundle.getString("type").equals("camera")){
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 1);//调用camera
				}
				if(bundle.getString("type").equals("photo")){
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					intent.setType("image/*");
					// setAction replaces the capture action, so this opens a content picker
					// filtered to images.
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 1);
				}
				return;
			}
		}
		else{
			return;
		}
		/**
		  * 获取返回的图片：相册返回Uri，相机则在extras的"data"中返回缩略图
		  */
		 Uri uri = data.getData();
		 ContentResolver cr = this.getContentResolver();
		 try {
			 // A gallery pick returns a content Uri that is opened and decoded. The camera instead
			 // returns only a thumbnail Bitmap in the "data" extra.
			 if(data.getData()!=null){
				 InputStream in = cr.openInputStream(uri);
				 try {
					 bitmap = BitmapFactory.decodeStream(in);
				 } finally {
					 if(in != null){
						 in.close();
					 }
				 }
			 }
			 else{
				 bitmap = (Bitmap) data.getExtras().get("data");
			 }
			 int width = bitmap.getWidth();
			 int height = bitmap.getHeight();
			 // 设置想要的大小
			 float newWidth = (20*getResources().getDisplayMetrics().density);
			 float newHeight = (20*getResources().getDisplayMetrics().density);
			 // 计算缩放比例
			 float scaleWidth = newWidth / width;
			 float scaleHeight = newHeight / height;
			 // 取得想要缩放的matrix参数
			 Matrix matrix = new Matrix();
			 matrix.postScale(scaleWidth, scaleHeight);
			 // 得到新的图片
			 Bitmap bitmap_show = Bitmap.createBitmap(bitmap, 0, 0, width,
			     height, matrix, true);
			 iv_camera.setImageBitmap(bitmap_show);
			 
		 } catch (Exception e) {
			 // Errors while reading or scaling are only logged, and the preview shown before stays
			 // as it is.
			 e.printStackTrace();
		 }

    }
	
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		ll_collect = (LinearLayout) findViewById(R.id.ll_expressvote_collect);
		ll_deliver = (LinearLayout) findViewById(R.id.ll_expressvote_deliver);
		tv_collect = (TextView) findViewById(R.id.tv_expressvote_collect);
		tv_deliver = (TextView) findViewById(R.id.tv_expressvote_deliver);
		iv_collect = (ImageView) findViewById(R.id.iv_expressvote_collect);
		iv_deliver = (ImageView) findViewById(R.id.iv_expressvote_deliver);
		view_expressvote = findViewById(R.id.view_expressvote);
		tv_collect.setText("收件网点: "
				+ getIntent().getStringExtra("collect_shop_name"));
		// Each TextView's tag holds its outlet id, which becomes home_shop_id when that row is
		// selected.
		tv_collect.setTag(getIntent().getStringExtra("collect_home_shop_id"));
		tv_deliver.setText("派件网点: "
				+ getIntent().getStringExtra("deliver_shop_name"));
		tv_deliver.setTag(getIntent().getStringExtra("deliver_home_shop_id"));
		// An id of "null" or "0" marks a missing outlet. With no collect outlet, the deliver row
		// is shown as selected and the collect row and divider are hidden. With no deliver outlet,
		// only the collect row remains. With both present, collect is the default.
		if("null".equals(tv_collect.getTag().toString())||tv_collect.getTag().toString().equals("0")){
			tv_deliver.setTextColor(getResources().getColor(R.color.text_blue));
			iv_deliver.setImageDrawable(this.getResources().getDrawable(
					R.drawable.icon_danxuanhover));
			ll_collect.setVisibility(View.GONE);
			view_expressvote.setVisibility(View.GONE);
			this.home_shop_id = tv_deliver.getTag().toString();
			this.selectexpress = "deliver";
		}
		else{
			if(tv_deliver.getTag().toString().equals("null")||tv_deliver.getTag().toString().equals("0")){
				ll_deliver.setVisibility(View.GONE);
				view_expressvote.setVisibility(View.GONE);
				this.home_shop_id = tv_collect.getTag().toString();
				this.selectexpress = "collect";
			}
			else{
				this.home_shop_id = tv_collect.getTag().toString();
				this.selectexpress = "collect";
			}
		}
		
		
		iv_camera = (ImageView) findViewById(R.id.iv_complain_camera);
		et_content = (EditText) findViewById(R.id.et_findexpress_complain_content);
		et_address = (EditText) findViewById(R.id.et_findexpress_complain_address);
		et_contact = (EditText) findViewById(R.id.et_findexpress_complain_contact);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ll_main = (LinearLayout) findViewById(R.id.ll_main_findexpress_complain);
		iv_camera_jiant = (ImageView) findViewById(R.id.iv_findexpress_camera_jiant);
	}

	@Override
	protected void setViews() {
		super.setViews();
		// Tapping a row acts only when the other row is selected. It swaps the highlight colour
		// and radio icon and copies that row's tag into home_shop_id, which send uses as shop_id.
		ll_collect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(selectexpress.equals("deliver")){
					tv_collect.setTextColor(getResources().getColor(R.color.text_blue));
					iv_collect.setImageDrawable(FindExpressComplainActivity.this.getResources().getDrawable(R.drawable.icon_danxuanhover));
					tv_deliver.setTextColor(getResources().getColor(R.color.text_hint));
					iv_deliver.setImageDrawable(FindExpressComplainActivity.this.getResources().getDrawable(R.drawable.icon_danxuan));
					home_shop_id = tv_collect.getTag().toString();
					selectexpress = "collect";
				}
			}
		});
		
		ll_deliver.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(selectexpress.equals("collect")){
					tv_deliver.setTextColor(getResources().getColor(R.color.text_blue));
					iv_deliver.setImageDrawable(FindExpressComplainActivity.this.getResources().getDrawable(R.drawable.icon_danxuanhover));
					tv_collect.setTextColor(getResources().getColor(R.color.text_hint));
					iv_collect.setImageDrawable(FindExpressComplainActivity.this.getResources().getDrawable(R.drawable.icon_danxuan));
					home_shop_id = tv_deliver.getTag().toString();
					selectexpress = "deliver";
				}
			}
		});
		
		ll_main.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on any touch-down on the background. Returning false leaves
				// the event to other handlers.
				if(event.getAction() == MotionEvent.ACTION_DOWN){  
	                manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	            }  
				return false;
			}
		});
		
		// express and order_number come from the launching Intent and are read only by send.
		setData();
	}
	
	public void setData(){
		express = getIntent().getStringExtra("express");
		order_number = getIntent().getStringExtra("order_number");
	}
	
	/**
	 * Compresses the picked bitmap to JPEG at quality 30 and Base64-encodes it without line
	 * breaks, so it fits inside the <photo> element as one string. Call it only when bitmap is
	 * non-null, as send does.
	 */
	public String bitmapToString(){ 
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
          
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
	
	
	
	/**
	 * Opens ChooseCameraActivity. Its result comes back to onActivityResult with a "type" extra
	 * naming camera or photo.
	 */
	public void camera(View view){
		Intent intent = new Intent();
		intent.setClass(this,ChooseCameraActivity.class);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Checks the fields in order and shows only the first problem: empty content, then empty
	 * address, then a contact that is not exactly 11 characters long.
	 */
	public void send(View view){
		if(et_content.getText().toString().equals("")){
			Utility.showToast(this, "投诉内容不能为空!");
		}
		else if(et_address.getText().toString().equals("")){
			Utility.showToast(this, "详细地址不能为空!");
		}
		else if(et_contact.getText().toString().length() != 11){
			Utility.showToast(this, "请填写正确手机号!");
		}
		else{
			// One dialog is created and reused across attempts, and handler dismisses it.
			if (progressDialog == null) {
				progressDialog = new MyProgress(this, "加载中...");
			}
			progressDialog.show();
			String user_id = SharedHelper.getInstance(this).getUserId();
			// 用户输入需转义后再拼入XML请求
			String params = "<contact_mobile>" +
					TextUtils.htmlEncode(et_contact.getText().toString()) +
					"</contact_mobile><content>" + 
					TextUtils.htmlEncode(et_content.getText().toString()) + 
					"</content><address>" +
					TextUtils.htmlEncode(et_address.getText().toString()) + 
					"</address><imei>"
					+ SharedHelper.getInstance(this).getImei()
					+ "</imei><type>app</type>";
			// The photo and uid elements are added only when bitmap is set and user_id is not
			// empty.
			if(bitmap != null){
				photoStr = bitmapToString();
				params = params + "<photo>" + photoStr + "</photo>"; 
			}
			
			if(!user_id.equals("")){
				params = params + "<uid>" + user_id + "</uid>";
			}
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			// The envelope puts the service fields in <header>. Shop_id, express company,
			// order_number as deliver_no, and the complaint params go in <body>. shop_id is
			// whichever outlet is selected at this moment.
			StringBuffer request = new StringBuffer(
					"<?xml version='1.0' encoding='utf-8' ?>")
					.append("<request><header>")
					.append("<service_name>data.process</service_name>")
					.append("<partner_name>androidc</partner_name>")
					.append("<time_stamp>" + date + "</time_stamp>")
					.append("<version>v1</version>")
					.append("<format>json</format>").append("<token></token>")
					.append("</header><body>")
					.append("<shop_id>" + home_shop_id + "</shop_id>")
					.append("<express_company>"
							+ express + "</express_company>")
					.append("<deliver_no>" + order_number + "</deliver_no>")
					.append("<type>ProcessTousu</type>")
					.append("<params>" + params + "</params>")
					.append("</body></request>");

			// Cleared before each call, so a throwing call leaves it empty. The catch below has
			// already posted FAIL, and the empty check then skips parsing, so only one message is
			// sent.
			result = "";
			// The web-service call runs off the main thread, and its outcome returns through
			// handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						result = WebServiceHelper.getInstance().getPart(
								FindExpressComplainActivity.this,
								"urn:kuaidihelp_dts", "exec",
								"http://dts.service.example/webService/dts.php?wsdl",
								"urn:kuaidihelp_dts#dts#exec", request);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
					if (!result.equals("")) {

						try {
							JSONObject data = new JSONObject(result);
							// Success means response.body.status equals "success". Any other
							// status, or a JSON error, posts FAIL.
							if (data.getJSONObject("response")
									.getJSONObject("body").getString("status")
									.toString().equals("success")) {
								Message msg = new Message();
								msg.what = SUCCESS;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = FAIL;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = new Message();
							msg.what = FAIL;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
		
		
		
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views.
	 * progressDialog is non-null here because send creates it before starting the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progressDialog.dismiss();
				Utility.showToast(FindExpressComplainActivity.this, "提交成功!");
				FindExpressComplainActivity.this.finish();
				break;
			// On failure the form stays open with its input for another try.
			case FAIL:
				progressDialog.dismiss();
				Utility.showToast(FindExpressComplainActivity.this, "对不起,提交失败!");
				break;
			default:

				break;
			}
		}
	};

	@Override
	protected int getLeftImgResource() {
		return R.drawable.icon_back;
	}
	
}
