/*
 * Lets the user leave a message about one parcel. The parcel number, carrier code and carrier name
 * come from the launching intent. The form posts a "liuyan/add" request through DataMgr. Both text
 * watchers call changedButtonBackgroud, which enables submit only for a valid mobile number and at
 * least 10 characters of content. The handler then closes the progress dialog, shows the outcome
 * and finishes on success.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查快递 -- 结果页面 --留言
 */
public class MessageToExpressNoActivity extends TopBaseActivity {
	TextView tv_expressNo,tv_position;
	EditText et_content,et_mobile,et_address;
	Button btn_submit;
	private MyProgress progress;
	/**
	 * Read from the intent in initData; expressCode is sent as "brand" and expressNo as "exp_no".
	 */
	private String expressNo,expressCode,expressName;
	
	@Override
	protected String getTopTitle() {
		return "留言";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.act_message_expressno;
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		tv_expressNo = (TextView) findViewById(R.id.act_message_expressNo);
		tv_position = (TextView) findViewById(R.id.act_message_content_position);
		et_content = (EditText) findViewById(R.id.act_message_content);
		et_mobile = (EditText) findViewById(R.id.act_message_mobile);
		et_address = (EditText) findViewById(R.id.act_message_address);
		btn_submit = (Button) findViewById(R.id.act_message_submit);
		// Submit stays disabled until changedButtonBackgroud finds valid input.
		btn_submit.setEnabled(false);
	}

	@Override
	protected void setViews() {
		super.setViews();
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = et_content.getText().toString();
				if(!Utility.isBlank(str)){
					// Over 200 characters only a toast is shown and the counter keeps its last
					// value; up to 200 it reads, for example, "15/200" for 15 characters.
					if(str.length()>200){
						Utility.showToast(context, "最多只能输入200个字符");
					}else
						tv_position.setText(str.length()+"/"+200);
				}else
					tv_position.setText("0/200");
				changedButtonBackgroud();
			}
		});
		
		et_mobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				changedButtonBackgroud();
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_mobile.getText().toString();
				// A blank phone passes this check, while a non-blank one must satisfy isMobileNo.
				if(!Utility.isBlank(phone)&&!Utility.isMobileNo(phone)){
					Utility.showToast(context, "请输入正确的手机号！");
					return;
				}
				String content = et_content.getText().toString();
				if(Utility.isBlank(content)||content.length()<10){
					Utility.showToast(context, "留言内容最少输入10个字符！");
				}else{
					try {
						// The progress dialog is created on first submit and reused; the handler
						// dismisses it.
						if(progress==null)
							progress = new MyProgress(context);
						progress.show();
						// Top-level keys name the endpoint, content type, text, user and role, and
						// the phone, parcel number, brand and address are nested under "params".
						JSONObject data = new JSONObject();
						data.put("sname", "liuyan/add");
						data.put("content_type", "1");
						data.put("content", content);
						data.put("user_id", sh.getUserId());
						data.put("user_role", "1");
						
						JSONObject jo = new JSONObject();
						jo.put("phone", phone);
						jo.put("exp_no", expressNo);
						jo.put("brand", expressCode);
						jo.put("address", et_address.getText().toString());
						data.put("params", jo);
						DataMgr.getInstance(context).getNewData(data, handler);
					} catch (JSONException e) {
						e.printStackTrace();
					};
				}
					
			}
		});
		// Runs after the watchers are registered, so prefilling the mobile field fires its watcher
		// and updates the button state.
		initData();
	}
	private void initData() {
		expressCode = getIntent().getStringExtra("expressCode");
		expressNo = getIntent().getStringExtra("expressNo");
		expressName = getIntent().getStringExtra("expressName");
		tv_expressNo.setText(expressName+"    "+expressNo);
		if(!Utility.isBlank(sh.getUserName()))
		et_mobile.setText(sh.getUserName());
	}
	private void changedButtonBackgroud(){
		String str = et_content.getText().toString();
		String mobile = et_mobile.getText().toString();
		// Submit needs content of at least 10 characters and a mobile number that passes
		// isMobileNo; for example 9 characters keep it grey and disabled.
		if(Utility.isBlank(str)||str.length()<10||!Utility.isMobileNo(mobile)){
			btn_submit.setBackgroundResource(R.drawable.shape_gray);
			btn_submit.setEnabled(false);
		}else{
			btn_submit.setBackgroundResource(R.drawable.selector_liuyan_submit);
			btn_submit.setEnabled(true);
		}
	}
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Messages arriving once isDestroy is set are ignored, so no dialog or toast is
			// touched on a finished screen.
			if(!isDestroy){
				if(progress!=null&&progress.isShowing())
					progress.dismiss();
				switch (msg.what) {
				case 20000:
					Utility.showToast(context, "留言成功..");
					finish();
						break;
				// A failure shows the server's text when there is any, otherwise a fixed message.
				case 20001:
					if(msg.obj!=null&&!Utility.isBlank(msg.obj.toString()))
						Utility.showToast(context, msg.obj.toString());
					else
						Utility.showToast(context, "留言失败..");
					break;
				default:
					break;
				}
			}
		};
	};
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
}
