/*
 * Runs both sign-up and password reset on one screen, chosen by whether the Intent has a non-blank
 * "forget" extra. The verification-code button and the submit button both go through register(),
 * and flag tells it whether to send only the phone number or also the code and password. The
 * request is handed to DataMgr, and its replies come back as Messages to handler. A one-second
 * Timer counts down 60 seconds on the code button. count is shared between the timer thread and
 * handler under a lock on the activity.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 *
 */
public class RegisterMobileActivity extends TopBaseActivity{
	private EditText et_mobile, et_register_pwd, et_register_pwd2,et_regist_check_code;
	private Button btn_get_checkcode;
	private String mobile;//手机号
	private Timer mTimer;
	private int count = 0;
	private  ImageView bt_mobile_close;//清除账号
	private String titleName;//找回密码,注册
	private  MyProgress progressDialog;
	/**
	 * Local message codes. handler also reacts to codes 20000 and 20001.
	 */
	private final int OK = 0, EXCEPTION = 1,COUNT_UPDATE=2, FAIL=3;
	/**
	 * Cleared when the "forget" extra is non-blank. While it is false, register() sends the module
	 * name "user/reset" instead of "user/signup".
	 */
	private boolean bool=true;//是否为注册(否则为找回密码)
	/**
	 * True while requesting a code and false on submit. handler uses it so that code 20000 closes
	 * the screen only after a submit, and the generic failure toasts on 20001 appear only for
	 * submits.
	 */
	private boolean flag=true;//是否进行的是获取验证码操作
	Handler handler= new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Any incoming message except a countdown tick closes the progress dialog, which is
			// only shown on submit.
			if(msg.what!=COUNT_UPDATE&&progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case OK:
				finish();
				Utility.showToast(RegisterMobileActivity.this, msg.obj.toString());
				break;
			case EXCEPTION:
				Utility.showToast(RegisterMobileActivity.this, "对不起,数据发生异常!");
				break;
			case COUNT_UPDATE:
				btn_get_checkcode.setText(msg.obj.toString());
				break;
			case FAIL:
				Utility.showToast(RegisterMobileActivity.this, msg.obj.toString());
				break;
			case  20000:
				// A success reply closes the screen only for a submit. A success reply to a code
				// request changes nothing here, and the countdown keeps running.
				if(!flag){
					if(bool){
						Utility.showToast(context, "恭喜你,注册成功");
						finish();
					}else{
						Utility.showToast(context, "恭喜你,密码重置成功...");
						finish();
					}
				}
				break;
			case 20001:
				// On failure, the countdown is stopped and count is reset to 0 under the same lock
				// the timer task uses, so getCheckCode accepts a new request at once. A message
				// sent with the reply is shown if present; otherwise a generic failure is shown,
				// and only for submits.
				synchronized (RegisterMobileActivity.this) {
				if(mTimer!=null){
					mTimer.cancel();
					mTimer=null;
				}
				count=0;
				}
				btn_get_checkcode.setText("获取验证码");
				if(msg.obj!=null&&!Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, msg.obj.toString());
				}else{
					if(!flag){
						if(bool){
							Utility.showToast(context, "注册失败");
						}else{
							Utility.showToast(context, "密码重置失败");
						}
					}
				}
				break;
			}
		}
	};
	
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.register_mobile;
	}

	@Override
	protected String getTopTitle() {
		return titleName;
	}
	
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		et_mobile = (EditText) findViewById(R.id.et_register_mobile);// 手机
		bt_mobile_close = (ImageView) findViewById(R.id.bt_register_mobile_close);// 手机
		et_regist_check_code=(EditText) findViewById(R.id.et_regist_check_code);// 验证
		btn_get_checkcode = (Button) findViewById(R.id.btn_get_checkcode);// 获取验证码
		et_register_pwd =(EditText) findViewById(R.id.et_register_pwd);// 密码
		et_register_pwd2 = (EditText) findViewById(R.id.et_register_pwd2);// 确认密码
	}
	@Override
	protected void setViews() {
		super.setViews();
		et_mobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removes spaces from the number. The setText call fires afterTextChanged again,
				// but that second pass finds no space and goes no further. The cursor is then
				// moved to the end of the cleaned text.
				if(et_mobile.getText().toString().indexOf(" ")!=-1){
					et_mobile.setText(et_mobile.getText().toString().replace(" ", ""));
					 CharSequence ss = et_mobile.getText();
	                 if (ss instanceof Spannable) {
	                	 Spannable spanText = (Spannable)ss;
	                     Selection.setSelection(spanText, ss.length());//光标移到末尾
	                 }
				}
				if(et_mobile.getText().toString().equals("")){
					bt_mobile_close.setVisibility(View.INVISIBLE);
				}else{
					bt_mobile_close.setVisibility(View.VISIBLE);
				}
			}
		});
		//清除数字
		bt_mobile_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_mobile.setText("");
			}
		});
		setData();
	}

	/**
	 *设置页面的标题及类型
	 */
	public void setData(){
		 // Decides the mode from the "forget" extra. It sets the title returned by getTopTitle and
		 // clears bool for the reset flow.
		 if(getIntent().getStringExtra("forget")!=null){
			 titleName="找回密码";
		}else{
			 titleName="注册";
		}
		if(!Utility.isBlank(getIntent().getStringExtra("forget")))
			bool=false;
	}
	
	/**
	 * 按钮点击事件获取验证码
	 * 
	 * @param view
	 */
	public void getCheckCode(View view) {
		mobile = et_mobile.getText().toString();
		// 验证手机号
		if (!Utility.isMobileNo(mobile)) {
			Utility.showToast(context, "请输入正确的手机号码！");
			// 发送一个定时器
		} else if (count == 0) {
			flag=true;
			register();
			count = 60;
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					synchronized (RegisterMobileActivity.this) {
					if (count > 0) {
						count--;
						Message msg = new Message();
						msg.what = COUNT_UPDATE;
						msg.obj = "重新获取验证码(" + count + ")";
						handler.sendMessage(msg);
					} else {
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
						Message msg = new Message();
						msg.what = COUNT_UPDATE;
						msg.obj = "重新获取验证码";
						handler.sendMessage(msg);
					}
					}
				}
			}, 0, 1000);
		}

	}
	/**
	 * 提交修改
	 * 
	 * */
	public void submit(View view) {
		// Marks the request as a submit, so register() checks and sends the code and password, and
		// a success reply may close the screen.
		flag=false;
		register();
	}
	
	/**
	 * 注册/重置密码请求
	 * */
	private void register() {
		try {
			String mobile=et_mobile.getText().toString();
			if(Utility.isBlank(mobile)||!Utility.isMobileNo(mobile)){
				Utility.showToast(this, "请输入正确手机号");
				return;
			}
			// 创建JSON对象
			JSONObject data = new JSONObject();
			// 添加模块名字
			if (bool){
				data.put("sname", "user/signup");
			}else{
				data.put("sname", "user/reset");
			}
			// 添加手机号
			data.put("user_name", mobile);
			if(!flag){
				// A submit is checked in this order: a 6-character code, a password of 6 to 16
				// characters, then a matching confirmation. The first failure shows a toast and
				// nothing is sent.
				if (et_regist_check_code.length()!=6) {
					Utility.showToast(this, "验证码长度为6位");
					return;
				}
				if (et_register_pwd.length()<6||et_register_pwd.length()>16) {
					Utility.showToast(this, "密码长度为6-16位");
					return;
				}
				if (!et_register_pwd.getText().toString().equals(et_register_pwd2.getText().toString())) {
					Utility.showToast(this, "确认密码有误");
					return;
				}
				data.put("verify_code", et_regist_check_code.getText().toString());
				data.put("passport", et_register_pwd.getText().toString());
				// Created on the first submit and reused on later ones.
				if (progressDialog == null) {
					progressDialog = new MyProgress(this, "加载中...");
				}
				progressDialog.show();
			}

			// 发送程序
			DataMgr.getInstance(context).getNewData(data,handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
	
	 
}
