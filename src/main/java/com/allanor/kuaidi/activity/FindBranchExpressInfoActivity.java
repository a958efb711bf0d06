/*
 * Collects the sender's contact details and places a pickup order with an express branch passed in
 * through intent extras. setViews attaches the keyboard-hiding and remark-length listeners, then
 * calls setData to fill the branch fields from extras and the contact fields from the stored
 * values in sh. submit validates the input, shows the progress dialog, builds the "order/add" JSON
 * request and hands it to DataMgr together with handler. handler closes the dialog and reacts to
 * the reply codes. It reads area_id, name, mobile, detail and the express_* fields, which only
 * submit assigns, so a reply is expected only after submit has run.
 */
package com.allanor.kuaidi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.entity.SendexpressaddressInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 发件信息
 * 
 */
public class FindBranchExpressInfoActivity extends TopBaseActivity{
	private EditText et_call; // 电话号码
	private TextView tv_city; // 所在地址
	private TextView tv_address; // 详细地址
	private TextView firm_call; // 公司电话
	private TextView firm_express; // 公司名
	private Button bt_submit;
	private String area_id;
	private EditText et_name; // 姓名
	private String name; // 姓名
	private EditText et_remark; // 备注
	private LinearLayout ll_main;
	private String express_rand;
	private String express_shop_id;
	private String express_shop_name;
	private String mobile;
	private String detail;
	/**
	 * Obtained in findViews and used only by the touch listener on ll_main to hide the soft
	 * keyboard.
	 */
	private InputMethodManager manager; // 输入法管理,用于隐藏键盘
	// 提示框
	private MyProgress progressDialog;
	// 请求成功
	private final int SUCCESS = 0;

	// 请求失败
	private final int FAIL = 1;

	// 数据异常
	private final int EXCEPTION = 2;

	@Override
	protected String getTopTitle() {
		return "发件信息";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.findbranch_sendexpress_info;
	}
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		et_call = (EditText) findViewById(R.id.et_findbranch_sendexpress_call);
		tv_city = (TextView) findViewById(R.id.tv_findbranch_sendexpress_city);
		tv_address = (TextView) findViewById(R.id.tv_findbranch_sendexpress_address);
		firm_call = (TextView) findViewById(R.id.tv_findbranch_sendexpress_info_firm_call);
		firm_express = (TextView) findViewById(R.id.findbranch_sendexpress_info_firm_address);
		bt_submit = (Button) findViewById(R.id.bt_findbranch_sendexpress_submit);
		et_name = (EditText) findViewById(R.id.et_findbranch_sendexpress_name);
		et_remark = (EditText) findViewById(R.id.et_findbranch_sendexpress_remark);
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		ll_main = (LinearLayout) findViewById(R.id.ll_main_findbranch_info);
	}
	
	@Override
	protected void setViews() {
		super.setViews();
		// 隐藏键盘
		ll_main.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on ACTION_DOWN and returns false, so the touch is not consumed and
				// child views still receive it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					View focus = FindBranchExpressInfoActivity.this.getCurrentFocus();
					if (focus != null) {
						manager.hideSoftInputFromWindow(focus.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
		// 输入限制
		et_remark.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Reads the whole field rather than s, and cuts it to its first 100 characters.
				// For example, pasting text that makes 105 characters leaves 100 and shows a
				// toast. The setText call fires this listener again, but the length is then 100,
				// so the branch does not repeat.
				String str = et_remark.getText().toString();
				if (str.length() > 100) {
					Utility.showToast(FindBranchExpressInfoActivity.this, "抱歉,备注信息为100字以内!");
					et_remark.setText(str.substring(0, 100));
					// setText puts the cursor back at the start, so it is moved to the end of the
					// truncated text.
					CharSequence text = et_remark.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		setData();
	}

	/**
	 * 设置显示信息
	 */
	public void setData() {
		// The "firm_call" and "firm_name" extras must be present, because toString is called on
		// them directly.
		firm_call.setText(getIntent().getStringExtra("firm_call").toString());
		firm_express.setText(getIntent().getStringExtra("firm_name").toString());

		String user_name = sh.getUserName();
		String sendexpress_username = sh.getSendexpressUsername(); // 上次输入的姓名
		// Prefills the phone field only when the stored user name is exactly 11 digits; matches
		// requires the whole string to be digits.
		if (user_name.matches("[0-9]+$") && (user_name.length() == 11)) {
			et_call.setText(user_name);
		}
		et_name.setText(sendexpress_username);

		tv_address.setText(getIntent().getStringExtra("address"));
		// Without a "city" extra, the city shown falls back to the stored send-express address.
		if (getIntent().getStringExtra("city") == null) {
			tv_city.setText(sh.getSendexpressaddress());
		} else {
			tv_city.setText(getIntent().getStringExtra("city"));
		}
	}

	/**
	 * 打电话
	 * 
	 * @param view
	 */
	public void call(View view) {
		String call_number = getIntent().getStringExtra("firm_call").toString();
		if (!call_number.equals("")) {
			// The number is passed through AllInterface.formatCall and dialled with ACTION_CALL,
			// which places the call directly instead of opening the dialer. An empty number gives
			// a toast instead.
			String call = AllInterface.formatCall(call_number);
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ call));
			startActivity(intent);
		} else {
			Utility.showToast(this, "对不起,未找到该网点电话!");
		}
	}

	/**
	 * 提交订单
	 * 
	 * @param view
	 */
	public void submit(View view) {
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(this, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			return;
		}
		String call = et_call.getText().toString();
		String address = tv_address.getText().toString();
		name = et_name.getText().toString();
		// The checks run in order: phone, address, name, then phone length, and the first one that
		// fails shows its toast and stops. For example, "12345" with an address and a name filled
		// in fails only the length check.
		if (call.equals("")) {
			Utility.showToast(this, "请输入你的手机或电话!");
			return;
		} else if (address.equals("")) {
			Utility.showToast(this, "请输入你的详细地址!");
			return;
		} else if (name.equals("")) {
			Utility.showToast(this, "请输入你的姓名!");
			return;
		} else if (call.length()<7) {
			Utility.showToast(this, "你输入的手机或电话有误!");
			return;
		}
		
		if (call.equals("") || address.equals("") || call.length()<7) {
			return;
		}
		
		// The dialog is created once and reused on later submits; handler dismisses it.
		if (progressDialog == null) {
			progressDialog = new MyProgress(this, "加载中...");
		}
		progressDialog.show();
	
		sh.getSessionId();
		String find_branch = getIntent().getStringExtra("find_branch");
		// area_id comes from the "county_id" extra, but when any "find_branch" extra is present,
		// the stored county id replaces it.
		area_id = getIntent().getStringExtra("county_id");
		if (find_branch != null) {
			area_id = sh.getCountyid();
		}

		// The "firm_no", "firm_id" and "firm_name" extras are also required here, for the same
		// toString reason.
		express_rand = getIntent().getStringExtra("firm_no").toString();
		express_shop_id = getIntent().getStringExtra("firm_id").toString();
		express_shop_name = getIntent().getStringExtra("firm_name").toString();
		// These values are kept in fields because handler reads them when the reply arrives.
		mobile = et_call.getText().toString();
		detail = tv_address.getText().toString();
		try {
			JSONObject data = new JSONObject();
			data.put("sname", "order/add");
			data.put("detail", detail);
			data.put("area_id", area_id);
			data.put("send_user_mobile", mobile);
			data.put("express_shop_id", express_shop_id);
			data.put("express_shop_name", express_shop_name);
			data.put("express_rand", express_rand);
			data.put("send_user", name);
				
				data.put("note",et_remark.getText().toString());
				
			
			 // The reply comes back as a message on handler; the what codes sent are chosen inside
			 // DataMgr.
			 DataMgr.getInstance(context).getNewData(data, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Dismissing first means every reply code closes the dialog, including those that only
			// show a toast.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// 请求成功,取得数据
			case SUCCESS:
		
				SendexpressaddressInfo info = new SendexpressaddressInfo();
				info.setArea_id(area_id);
				info.setUser_name(et_name.getText().toString());
				info.setUser_tel(mobile);
				info.setUser_city(tv_city.getText().toString());
				info.setUser_address(detail);
				info.setExpress_shop_id(express_shop_id);
				info.setExpress_rand(express_rand);
				info.setExpress_shop_name(express_shop_name);
				info.setExpress_tel(firm_call.getText().toString());
				info.setExpress_address(firm_express.getText().toString());
				bt_submit.setVisibility(View.GONE);
				// Saving the name makes setData prefill et_name on the next visit; setting
				// RESULT_OK tells the caller the order went through.
				sh.setSendexpressUsername(name);
				Utility.showToast(FindBranchExpressInfoActivity.this,
						"订单提交成功,请等待处理!");
				setResult(RESULT_OK);
				finish();
				break;

			case FAIL:
				Utility.showToast(FindBranchExpressInfoActivity.this,"订单提交失败!");
				break;

			case EXCEPTION:
				Utility.showToast(FindBranchExpressInfoActivity.this,"对不起,数据发生异常!");
				break;
				  // 下单成功
				  case 20000:
						
				// A 20000 reply with an empty body is re-sent as 20001 without obj, which leads to
				// the generic failure toast.
				if (msg.obj == null||Utility.isBlank(msg.obj.toString())) {
                    this.sendEmptyMessage(20001);
                    return;
                }
				String orderNum = null;
				try {
					// The reply body must be JSON with a non-blank "order_number"; otherwise it is
					// handled as 20001. A parse error is only logged, so the screen stays open
					// with the dialog already closed.
					orderNum = new JSONObject(msg.obj.toString()).optString("order_number");
					
					if (Utility.isBlank(orderNum)) {
                        this.sendEmptyMessage(20001);
                        return;
                    }
					sh.setSendexpressUsername(name);
					Utility.showToast(FindBranchExpressInfoActivity.this,
							"订单提交成功,请等待处理!");
					setResult(RESULT_OK);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
                break;
            // 下单失败
            case 20001:
            	// Shows the server's message from msg.obj when there is one, otherwise a generic
            	// failure text.
            	if (msg.obj == null||Utility.isBlank(msg.obj.toString())) {
            		Utility.showToast(FindBranchExpressInfoActivity.this,"订单提交失败!");
            	}else {
            		Utility.showToast(FindBranchExpressInfoActivity.this.context, msg.obj.toString());
				}
               break;
			}
		};
	};

}
