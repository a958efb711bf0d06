/*
 * Shows the logo of the brand named in the "brand" intent extra. The hint window closes on Back,
 * or on a down touch that Utility.isOutOfBounds does not flag.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;
import com.allanor.kuaidi.util.Utility;

/**快递品牌提示 窗口
 * 
 */
public class ExpressBrandHintActivity extends BaseStutasActivity {
	@Override
	protected int getLayoutID() {
		return R.layout.act_express_hint;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView ll_call_counterman = (ImageView) findViewById(R.id.act_expressHint_brand);
		String brand = getIntent().getStringExtra("brand");
		// A missing extra passes null to getExpressLogo.
		int expressLogo = Utility.getExpressLogo(brand);
		ll_call_counterman.setImageResource(expressLogo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode){
			finish();
			return true;
		}
		// Keys other than Back return false without calling super, so the activity's default key
		// handling never runs for them.
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction()==MotionEvent.ACTION_DOWN){
	    	//判断点击位置是否越界
			if(Utility.isOutOfBounds(this, event)){
				return super.onTouchEvent(event);
			}
			finish();
			return true; 
		}
		return super.onTouchEvent(event);
	}
	
}
