/*
 * Shows the settings screen: two push toggles stored through sh as "open" or "close", an about
 * page and feedback. Any toggle sets isChanged, so onDestroy calls DataMgr1's push once when the
 * screen closes.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.util.Utility;

public class SetActivity extends TopBaseActivity{
	private ImageView iv_push_information,iv_push_message;
	
	/**
	 * Set by either toggle and never reset, so toggling twice still triggers the push.
	 */
	boolean isChanged=false;
	
	@Override
	protected int getLayoutID() {
		return R.layout.set;
	}
	
	@Override
	protected String getTopTitle() {
		return "设置";
	}
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		getControl();	
		setData();
	}
	
	public void getControl(){
		iv_push_information = (ImageView) findViewById(R.id.iv_more_pushinformation);
		iv_push_message = (ImageView) findViewById(R.id.iv_more_pushmessage);
		findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this,AboutUsActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void setData(){
		//给开关控件设置状态
		if(sh.getIspushinformation().equals("close")){
			iv_push_information.setImageDrawable(getResources().getDrawable(R.mipmap.icon_push_close));
		}
		if(sh.getIspushmessage().equals("close")){
			iv_push_message.setImageDrawable(getResources().getDrawable(R.mipmap.icon_push_close));
		}
	}
	
	//是否开启消息推送
	public void pushinformation(View view){
		isChanged=true;
		// Any value other than "open", including an empty one, is switched to "open".
		if(sh.getIspushinformation().equals("open")){
			sh.setIspushinformation("close");
			iv_push_information.setImageDrawable(getResources().getDrawable(R.mipmap.icon_push_close));
		}else{
			sh.setIspushinformation("open");
			iv_push_information.setImageDrawable(getResources().getDrawable(R.mipmap.icon_push_open));
		}
	}

	public void pushmessage(View view){
		isChanged=true;
		if(sh.getIspushmessage().equals("open")){
			sh.setIspushmessage("close");
			iv_push_message.setImageDrawable(getResources().getDrawable(R.mipmap.icon_push_close));
		}else{
			sh.setIspushmessage("open");
			iv_push_message.setImageDrawable(getResources().getDrawable(R.mipmap.icon_push_open));
		}
	}
	
	//意见反馈
	public void fankui(View view){
		Utility.feedBack(context);
	}
	
	// 推送设置有变动时重新提交
	@Override
	protected void onDestroy() {
		// The push is called before super.onDestroy, and only if a toggle was used.
		if(isChanged){
			DataMgr1.getInstance().push("");
		}
		super.onDestroy();
	}
}
