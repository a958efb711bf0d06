/*
 * Lets the user enter a tracking number, typed on the KeyboardUtil keyboard or filled in from a
 * CaptureActivity scan, and attach it to the order given by the "order_number" extra. The confirm
 * button checks the text first. add then sends it through DataMgr1 and, on a non-null reply,
 * returns the number and the reply's express_rand as "expressCode" with RESULT_OK.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;
import com.allanor.kuaidi.okhttp.entity.ResultOrderAddExpressNo;
import com.allanor.kuaidi.qrcode.CaptureActivity;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.util.KeyboardUtil;
import com.allanor.kuaidi.util.Utility;

import rx.functions.Action1;

/**
 * 添加单号
 */
public class ExpressNoAddActivity extends BaseStutasActivity implements View.OnClickListener {
	private EditText et_expressNo;
	private Activity context;
	private KeyboardUtil keyboardUtil;

	@Override
	protected int getLayoutID() {
		return R.layout.act_expressno_add;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		et_expressNo = (EditText) findViewById(R.id.act_add_expressNo);
		KeyboardView kbv = (KeyboardView) findViewById(R.id.keyboard_view);
		keyboardUtil = new KeyboardUtil(kbv,context,et_expressNo);
		
		et_expressNo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        keyboardUtil.showKeyboard();
				// Returning false lets the EditText still handle the touch after the keyboard is
				// shown.
				return false;
			}
		});
		
		findViewById(R.id.act_expressNo_qrcode).setOnClickListener(this);
		findViewById(R.id.negativeButton).setOnClickListener(this);
		findViewById(R.id.positiveButton).setOnClickListener(this);
		
		Utility.hideSoftInputMethod(context, et_expressNo);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A scanned number replaces whatever was typed; null data or a cancelled scan leaves the
		// field as is.
		if(resultCode==Activity.RESULT_OK && requestCode==1 && data !=null){
			String expressNo = data.getStringExtra("expressNo");
			et_expressNo.setText(expressNo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back first hides the keyboard if it is showing, and only closes the screen on a
			// later press; either way the key is consumed.
			if(keyboardUtil.isShow()){
				keyboardUtil.hideKeyboard();
			}else {
				finish();
			}
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press for which isOutOfBounds returns false closes the screen and consumes the
			// event.
			if(!Utility.isOutOfBounds(this, event)){
				finish();
				result = true;
			}
		}
		
		/** 分发 */
		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.act_expressNo_qrcode:
			Intent intent = new Intent(context, CaptureActivity.class);
			intent.putExtra("type","add");
			startActivityForResult(intent, 1);
			break;
		case R.id.negativeButton :
			finish();
			break;
		case R.id.positiveButton :
			String expressNo = et_expressNo.getText().toString();
			// Blank input and anything shorter than 8 characters are rejected with a toast; for
			// example, "1234567" fails and "12345678" passes.
			if(Utility.isBlank(expressNo)){
				Utility.showToast(context, "请输入快递单号！");
				return;
			}
			
			if(expressNo.length() < 8){
				Utility.showToast(context, "请输入正确的快递单号！");
				return;
			}
			add();
			break;
		}
	}

	private void add(){
		DataMgr1.showProgressDialog(context,"单号添加中...",true);
		// The text is read again here, and once more in the callback for the returned extra.
		String expressNo = et_expressNo.getText().toString();
		String orderNo = getIntent().getStringExtra("order_number");
		DataMgr1.getInstance().orderAddExpressNo(TAG,expressNo,orderNo, new Action1<ResultOrderAddExpressNo>() {
			@Override
			public void call(ResultOrderAddExpressNo result) {
				// A null result means the add failed; the screen stays open so the user can try
				// again.
				if (result != null) {
					String express_rand = result.getExpress_rand();
					Intent data = new Intent();
					data.putExtra("expressNo",et_expressNo.getText().toString());
					data.putExtra("expressCode", express_rand);
					setResult(RESULT_OK,data);
					finish();
				} else {
					Utility.showToast("单号添加失败，请稍后再试！");
				}
			}
		});

	}


}
