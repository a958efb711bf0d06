/*
 * Lets the user send a reminder message about one shipment to its courier. Shipment and courier
 * details come in as intent extras and fill the labels. The user then types a message, which is
 * filtered for emoji and counted against 200, and picks an address through AddressActivity.
 * submit() validates the input and posts a JSON request through DataMgr. DataMgr replies to
 * handler with 20000 or 20001, and the handler shows the outcome and closes the screen on success.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.clickListener.NoDoubleClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UrgeActivity extends TopBaseActivity {

	@Override
	protected String getTopTitle() {
		return "催一催";
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.act_urge;
	}
	
	/**
	 * Holds the last address picked in AddressActivity and is passed back when the picker reopens.
	 * It is null until the first pick.
	 */
	private AddressInfo info;
	/**
	 * Comes from the intent. It is used for the label, the call button and the "cm_phone" field.
	 */
	private String courierMobile;
	private String expressNo;
	private String expressCode;
	private MyProgress progress;
	
	TextView tv_expressNo;    // 运单号
	TextView tv_courierName; // 快递员信息
	View     line;           // 横线
	TextView tv_courierMobile;
	TextView tv_shopName;     // 网点名称
	ImageView iv_call;        // 打电话
	TextView tv_position;        // 位数
	EditText et_content;      // 留言信息
	TextView  et_address;     // 留言地址
	EditText  et_mobile;      // 手机信息
	Button   btn_submit;     // 提交按钮
	ViewGroup vg_address;

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		tv_expressNo      = (TextView) findViewById(R.id.act_urge_expressNo);
		tv_courierName    = (TextView) findViewById(R.id.act_urge_courierName);
		line              = findViewById(R.id.item_sendexpress_view);
		tv_courierMobile  = (TextView) findViewById(R.id.act_urge_courierCall);
		tv_shopName       = (TextView) findViewById(R.id.act_urge_shopName);
		iv_call           = (ImageView) findViewById(R.id.act_urge_call);
		tv_position       = (TextView) findViewById(R.id.act_urge_content_position);
		et_content        = (EditText) findViewById(R.id.act_urge_content);
		et_address        = (TextView) findViewById(R.id.act_urge_address);
		et_mobile         = (EditText) findViewById(R.id.act_urge_mobile);
		btn_submit        = (Button)   findViewById(R.id.act_urge_submit);
		vg_address        = (ViewGroup) findViewById(R.id.act_urge_addressLayout);
		
		// The submit button starts with the selector background.
		btn_submit.setBackgroundResource(R.drawable.selector_liuyan_submit);
	}

	@Override
	protected void setViews() {
		super.setViews();
		iv_call.setOnClickListener(clickListener);
		btn_submit.setOnClickListener(clickListener);
		vg_address.setOnClickListener(clickListener);
		
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same emoji rule as elsewhere: the inserted text is checked, and on emoji it is
				// removed and the text around it is kept.
				String data = et_content.getText().toString();
				String de = data.substring(0, start);
				String now = data.substring(start, start + count);
				if(Utility.containsEmoji(now)) {
					Utility.showToast(context, "不支持表情输入");
					// setText fires this watcher again with the whole new text, and that pass
					// updates the counter.
					et_content.setText(de + data.substring(start + count));
					if(!Utility.isBlank(de)) {
						et_content.setSelection(start);
					}
					
				} else {
					// Blank text shows "0/200", and up to 200 characters shows the length, for
					// example 35 gives "35/200". Above 200 only a toast appears, and the counter
					// keeps its previous value.
					if(Utility.isBlank(data)) {
						tv_position.setText("0/200");
					}
					else if(data.length() > 200) {
						Utility.showToast(context, "最多只能输入200个字符");
					} else {
						tv_position.setText(data.length() + "/200");
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		Intent intent = getIntent();
		expressNo = intent.getStringExtra("expressNo");
		expressCode = intent.getStringExtra("expressCode");
		String expressName = intent.getStringExtra("expressName");
		
		String courierName = intent.getStringExtra("courierName");
		courierMobile = intent.getStringExtra("courierMobile");
		String shopName = intent.getStringExtra("shopName");
		
		tv_expressNo.setText(expressName + "  " + expressNo);
		
		// With no courier name, both the name label and the separator line are hidden.
		if(!Utility.isBlank(courierName)) {          // 快递员名字
			tv_courierName.setText(courierName);
		} else {
			tv_courierName.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		
		tv_courierMobile.setText(courierMobile);
		tv_shopName.setText(shopName);
		
		// The phone field is prefilled from sh.getUserName(). The user can edit it, and it is sent
		// as "phone".
		et_mobile.setText(sh.getUserName());  // 手机号
		
	}
	
	// 点击事件处理
	NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View view) {
			switch (view.getId()) {
			case R.id.act_urge_addressLayout:
				Intent intent = new Intent(context, AddressActivity.class);
				// The current info is passed so the picker can start from it. The result comes
				// back under request code 2.
				intent.putExtra("AddressInfo", info);
				startActivityForResult(intent, 2);
				break;
				
			case R.id.act_urge_call:
				
				Utility.callPhone(context, courierMobile);
				
				break;
			case R.id.act_urge_submit: // 提交留言

				submit();
				break;
			default:
				break;
			}
		}
	};
	
	private void submit() {
		// The checks run in order: network, then content, then address. The first one that fails
		// shows a toast and stops.
		if(!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			return;
		}
		
		String content = et_content.getText().toString();   // 留言内容
		
		if(Utility.isBlank(content)) {
			Utility.showToast("请输入你要提交的内容！");
			return;
		}
		String address = et_address.getText().toString();    // 留言地址
		// The address label is only filled from the picker result, so an address must be picked
		// before submitting.
		if(Utility.isBlank(address)) {
			Utility.showToast("请选择地址！");
			return;
		}
		
		try {
			// The progress dialog is created once and shown on every submit; handler dismisses it.
			if(progress == null) {
				progress = new MyProgress(context, "提交中，请稍后...");
			} 
			progress.show();
			JSONObject js = new JSONObject();
			// "exp_no" and "brand" come from the intent extras, while "phone" comes from the
			// editable field.
			js.put("sname", "liuyan/push");
			js.put("exp_no", expressNo);  // 运单号
			js.put("content", content); // 留言内容
			js.put("user_address", address);    // 用户地址
			js.put("cm_phone", courierMobile);     // 快递员手机号码
			js.put("phone", et_mobile.getText().toString()); // 用户手机号码
			js.put("brand", expressCode);
			
			// getNewData reports back through handler with the codes 20000 and 20001 handled
			// below.
			DataMgr.getInstance(context).getNewData(js, handler);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if(!isDestroy) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				switch (msg.what) {
				// On success the screen closes without setting a result.
				case 20000: // 催单成功
					btn_submit.setEnabled(true);
					Utility.showToast(context, "催单成功！");
					finish();
					break;
				case 20001: // 失败
					// The server text is shown when it is non-blank; otherwise a generic failure
					// toast appears.
					if(msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
						Utility.showToast(context, msg.obj.toString());
						break;
					} else {
						Utility.showToast(context, "催单失败，请稍后再试！");
					}
					
					break;
				}
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 2:
				// info is kept for the next time the picker opens. Its detail becomes the address
				// text that submit() checks.
				info = (AddressInfo) data.getSerializableExtra("AddressInfo");
				if(info != null)
					et_address.setText(info.getDetail());
				break;

			default:
				break;
			}
		}
	}
	
	private void changedButtonBackgroud() {
		String data = et_content.getText().toString();
		
		if(Utility.isBlank(data) || data.length() < 10) {
			btn_submit.setBackgroundResource(R.drawable.shape_gray);
			btn_submit.setEnabled(false);
		} else {
			btn_submit.setBackgroundResource(R.drawable.selector_liuyan_submit);
			btn_submit.setEnabled(true);
		}
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
}
