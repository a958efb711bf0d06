/*
 * Signs a user in, either with a typed account and password or through QQ, WeChat or Weibo
 * authorisation via the Umeng social SDK, then sends them on to a follow-up screen. A password
 * login goes to DataMgr1.getSession. A third-party login runs OtherLogin, then doOauthVerify, then
 * getDate (getPlatformInfo), then checkUser (DataMgr.getNewData). Both requests report back
 * through the one handler, which either stores the session and calls loginAction or opens
 * OtherLoginActivity for result code 1. The fields three, typeString, uid, nicheng and imgUrl
 * carry the chosen platform and the fetched profile across these asynchronous callbacks.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.util.LogUtil;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TopBaseActivity implements View.OnClickListener{
	private EditText et_name,et_pwd;
	private ImageView bt_name_close,bt_pwd_close;
	private View name_view,pwd_view;
	private LinearLayout ll_main;
	private MyProgress progressDialog;
	/**
	 * Focus highlight colours, read from resources near the end of setViews; the focus listeners
	 * only read them when focus changes later.
	 */
	private int blueColor,grayColor;
	/**
	 * Local message code for empty input; it shares the handler's switch with the server codes
	 * 20000 and 20001, so it must not collide with them.
	 */
	private final int LOGIN_NULL = 0;
	/**
	 * Platform chosen by the last OtherLogin call; getDate reads this field rather than the
	 * callback's platform argument.
	 */
	private SHARE_MEDIA three = SHARE_MEDIA.QQ;
	/**
	 * Third-party profile filled by getDate, sent as openid by checkUser and forwarded to
	 * OtherLoginActivity when the server answers code 1122.
	 */
	private String uid,nicheng,imgUrl;
	private UMShareAPI mShareAPI;
	/**
	 * Platform label sent to the server and to OtherLoginActivity; checkUser overwrites it before
	 * each third-party check.
	 */
	private String typeString = "qq";
	
	@Override
	protected int getLayoutID() {
		return R.layout.login;
	}

	@Override
	protected String getTopTitle() {
		return "微快递登录";
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		
		et_name = (EditText) findViewById(R.id.et_login_name);
		et_pwd = (EditText) findViewById(R.id.et_login_pwd);
		ll_main = (LinearLayout) findViewById(R.id.ll_main_login);
		bt_name_close = (ImageView) findViewById(R.id.bt_login_name_close);
		bt_pwd_close = (ImageView) findViewById(R.id.bt_login_pwd_close);
		
		name_view = findViewById(R.id.bt_login_name_view);
		pwd_view = findViewById(R.id.bt_login_pwd_view);
		
	}

	@Override
	protected void setViews() {
		super.setViews();
		
		//触摸
		ll_main.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Utility.closeSoftInputMethod(context);
					}
				} catch (Exception e) {
				}
				return false;
			}
		});
		//用户edittext监听
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field has text; clearing it with the
				// button hides the button again through this same watcher.
				if(et_name.getText().toString().equals(""))
					bt_name_close.setVisibility(View.GONE);
				else
					bt_name_close.setVisibility(View.VISIBLE);
			}
		});
		//用户
		bt_name_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_name.setText("");
			}
		});
		//用户焦点
		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus)
					name_view.setBackgroundColor(blueColor);
				else
					name_view.setBackgroundColor(grayColor);
			}
		});
		//密码焦点
		et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus)
				pwd_view.setBackgroundColor(blueColor);
				else
				pwd_view.setBackgroundColor(grayColor);	
			}
		});
		
		//密码edittext监听
		et_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(et_pwd.getText().toString().equals(""))
					bt_pwd_close.setVisibility(View.GONE);
				else
					bt_pwd_close.setVisibility(View.VISIBLE);
			}
		});
		//密码
		bt_pwd_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_pwd.setText("");
			}
		});
		blueColor = getResources().getColor(R.color.top_bg);
		grayColor = getResources().getColor(R.color.text4);
		
		//第三方登录
		findViewById(R.id.other_login_qq).setOnClickListener(this);
		findViewById(R.id.other_login_weixin).setOnClickListener(this);
		findViewById(R.id.other_login_sina).setOnClickListener(this);
		
		// 查询记住的手机号
		String userName = sh.getUserName();
		if (!Utility.isBlank(userName)) {
			et_name.setText(userName);
			et_pwd.requestFocus();
		}

		mShareAPI = UMShareAPI.get(this);
	}
	/**
	 * 忘记密码
	 * @param view
	 */
	public void forget(View view) {
		Intent intent = new Intent();
		intent.setClass(this,RegisterMobileActivity.class);
		intent.putExtra("forget", "forget");
		startActivity(intent);
	}
	
	/**
	 * 点击登录按钮
	 * @param view
	 */
	public void login(View view) {
		// Spaces are stripped and written back so the field shows what is sent; for example "138
		// 0013" becomes "1380013".
		String name = et_name.getText().toString().replaceAll(" ", "");
		et_name.setText(name);
		String pwd = et_pwd.getText().toString();

		// Empty input is reported through the handler with LOGIN_NULL instead of a direct toast,
		// and no request is made.
		if ("".equals(name) || "".equals(pwd)) {
			Message msg = new Message();
			msg.what = LOGIN_NULL;
			handler.sendMessage(msg);
			return;
		}
		// 显示进度框
			DataMgr1.showProgressDialog(context,"登录中",true);
			// The session result comes back to the handler below as a SESSIONLOSE or
			// SESSION_SECCESS message.
			DataMgr1.getInstance().getSession(TAG, name, pwd, handler);
		}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 隐藏进度框
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// 处理网络访问结果
			switch (msg.what) {
			case LOGIN_NULL:
				Utility.showToast(context, "对不起,帐号密码不能为空,请重新输入!");
				break;
			case 20000: // 访问成功
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
							String code = jo.optString("code");
							
						// Code "1122" sends the user to OtherLoginActivity with the profile
						// gathered by getDate; its RESULT_OK is handled in onActivityResult under
						// request code 1.
						if ("1122".equals(code)) {
							// 跳转第三方登录页面
							Intent intent = new Intent(context, OtherLoginActivity.class);
							intent.putExtra("realname", nicheng);
							intent.putExtra("imageUrl", imgUrl);// 头像url
							intent.putExtra("openid", uid);
							intent.putExtra("type", typeString);
							
							startActivityForResult(intent, 1);
						} else {
							// sessionId
							String session_id = jo.optString("session_id");
							// userId
							String user_id = jo.optString("user_id");
							// 登录账号
							String user_name = jo.optString("user_name");
							String nickname = jo.optString("nickname");
							
							// Any other code is treated as success, so the session fields are
							// saved in sh before loginAction reads them through DataMgr.
							sh.setUserName(user_name);
							sh.setSessionId(session_id);
							sh.setUserId(user_id);
							sh.setUsernicheng(nickname);
							
							loginAction();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 20001: // 第三方登录
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "第三方授权登录失败");
				}

				break;
			case DataMgr.SESSIONLOSE: // 登录失败
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "对不起,登录失败!");
				}

				break;
			case DataMgr.SESSION_SECCESS:
				loginAction();
				break;
			}
		}

	};

	/**
	 * 第三方登陆
	 */
	private void OtherLogin(int type) {
		// Type 0 is QQ, 1 is WeChat and 2 is Weibo, matching onClick. WeChat is checked for an
		// installed client first, and the method returns before authorisation if there is none.
		if(type==0)
			three = SHARE_MEDIA.QQ;
		if(type==1) {
			if(!mShareAPI.isInstall(this,SHARE_MEDIA.WEIXIN)){
				Utility.showToast(context, "您还未安装微信客户端");
				return;
			}
			three = SHARE_MEDIA.WEIXIN;
		}
		if(type==2)
			three = SHARE_MEDIA.SINA;
		mShareAPI.doOauthVerify(context, three, new UMAuthListener() {
			
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				t.printStackTrace();
				Utility.showToast(context, platform.name()+"授权出错啦!");
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform , int action, Map<String, String> data) {
				// The progress dialog is created once and reused; getDate's failure paths and the
				// handler dismiss it.
				if(progressDialog==null){
					progressDialog = new MyProgress(context);
					progressDialog.setContent("加载中...");
				}
				progressDialog.show();
				// Fetches the user profile with the same type, since each platform returns
				// different key names.
				getDate(type);
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Utility.showToast(context, platform.name()+"授权取消!");
			}
		});
	}
	
	/**
	 * 授权成功后获取第三方用户信息
	 */
	private void getDate(final int type) {
		mShareAPI.getPlatformInfo(context, three, new UMAuthListener() {
			
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				t.printStackTrace();
				LogUtil.i(TAG, "授权获取数据失败错误码："+action+"  "+t.getMessage());
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
				// A failure reading the map, or a blank uid, closes the dialog and skips checkUser.
				try {
					if (type == 0) {
						uid = info.get("openid");
						nicheng = info.get("screen_name");
						imgUrl = info.get("profile_image_url");
					} else if (type == 1) {
						uid = info.get("openid"); 
						nicheng = info.get("nickname").toString();
						imgUrl = info.get("headimgurl").toString();
					} else if (type == 2) {
						// Weibo's profile arrives as a JSON string under "result", so its fields
						// are read from that parsed object.
						JSONObject json = new JSONObject(info.get("result"));
						uid = json.optString("id");
						nicheng = json.optString("screen_name");
						imgUrl = json.optString("profile_image_url");
					}
					LogUtil.i(TAG, "授权返回数据:uid = " +uid+"     nicheng = "+nicheng+"    imgUrl = "+imgUrl);
				} catch (Exception e) {
					e.printStackTrace();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					return;
				}
				// A missing openid or id stops here, because checkUser would otherwise send an
				// empty openid.
				if (Utility.isBlank(uid)) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					return;
				}
				//检测用户是否已在服务器注册
				checkUser(type);
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				LogUtil.i(TAG, "授权获取数据取消");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
	/**
	 * 检测是否注册
	 * @param type
	 */
	private void checkUser(int type) {
		try {
			// The request carries the endpoint name "user/third_login", the openid from getDate
			// and the platform label held in typeString.
			JSONObject data = new JSONObject();
			data.put("sname", "user/third_login");
			data.put("openid", uid);
			if(type==0)
				typeString = "qq";
				data.put("type", typeString);
			if(type==1)
				typeString = "weixin";
				data.put("type", typeString);
			if(type==2)
				typeString = "weibo";
				data.put("type", typeString);
			// The reply arrives in the shared handler as case 20000, where code 1122 decides
			// between registering and logging in.
			DataMgr.getInstance(context).getNewData(data, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View view) {
		// Any other view id keeps type 0 and so starts a QQ login.
		int type = 0;
		switch (view.getId()) {
		case R.id.other_login_qq:
			type = 0;
			break;
		case R.id.other_login_weixin:
			type = 1;
			break;
		case R.id.other_login_sina:
			type = 2;
			break;
		default:
			break;
		}
		OtherLogin(type);
	}
	
	/**
	 * 登陆登陆后执行页面操作
	 */
	private void loginAction() {
		DataMgr.getInstance(context).download_touxiang(null);// 下载头像
		DataMgr1.getInstance().push("");// 频道推送
		// The launching intent is reused, so its extras, including "service", are passed on to
		// whichever screen is started.
		Intent intent = getIntent();
		if(intent==null)
			intent = new Intent();
		String service = intent.getStringExtra("service");
		// "service" names the screen that asked for the login. Some values only set RESULT_OK for
		// the caller, "findExpressResult_vote" does nothing extra, and unknown values fall through
		// to the broadcast. With no service, the individual centre opens.
		if(!Utility.isBlank(service)){
			if("findExpressFragmentImport".equals(service)){
				setResult(RESULT_OK);
			}else if("findExpressResult_vote".equals(service)){
			}else if("ExpressNoSetting".equals(service)){
				intent.setClass(context, ExpressNoSetting.class);
				startActivity(intent);
			}else if("danhaoliuyan".equals(service)){
				intent.setClass(context, MessageToExpressNoActivity.class);
				startActivity(intent);
			}else if("courierMain".equals(service)||"shopMain".equals(service)){
				setResult(RESULT_OK);
				intent.setClass(context, LoadWebActivity2.class);
				startActivity(intent);
			}else if("urge".equals(service)){
				intent.setClass(context, UrgeActivity.class);
				startActivity(intent);
			}else if("redPacket".equals(service)){
				intent.setClass(context, RedPacketActivity.class);
				startActivity(intent);
			}else if("collectCourier".equals(service)){
				intent.setClass(context, CollectCourierActivity.class);
				startActivity(intent);
			}else if("tuCaoAdd".equals(service)){
				setResult(RESULT_OK);
			}else if("sendexpresshistory".equals(service)){
				intent.setClass(context, OrderListActivity.class);
				startActivity(intent);
			}else if("Leave_message".equals(service)){
				intent.setClass(context, MessageActivity.class);
				startActivity(intent);
			}
		}else{
			intent.setClass(context, IndividualCenterActivity.class);
			startActivity(intent);
		}
		// Every path ends by broadcasting the login and closing this screen.
		Utility.sendLoginBroadcast(context);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also forwarded to UMShareAPI so its authorisation flows can finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the OtherLoginActivity launch from the 1122 branch; a successful
		// registration there completes the login here.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loginAction();
		}
	}
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected String getRightText() {
		return "注册";
	}

	@Override
	protected void rightImgClick2() {
		Intent intent = new Intent();
		intent.setClass(this,RegisterMobileActivity.class);
		startActivity(intent);
	}
}
