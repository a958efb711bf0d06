/*
 * The "my points" screen: it shows the points total, a points-explanation link, two payment or
 * scan buttons and a list of point records. The base class inflates the layout and header, then
 * calls findViews to bind views and setViews to wire clicks and fill the list. A single onClick
 * serves all three buttons by switching on the view id.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.IntegralAdapter;
import com.allanor.kuaidi.entity.IntegralInfo;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分界面
 */
public class IntegralActivity extends TopBaseActivity implements View.OnClickListener {
	private TextView tv_allIntegral,//总积分
					 tv_explain,//积分说明按钮
					 tv_courier,//扫描快递员按钮
					 tv_client;//客户端支付
	private ListView lv;
	@Override
	protected int getLayoutID() {
		return R.layout.integral_act;
	}

	@Override
	protected String getTopTitle() {
		return "我的积分";
	}

	@Override
	protected int getLeftImgResource() {
		return R.drawable.icon_back;
	}

	/**
	 * Both right-hand header slots return 0 and their click hooks below are empty.
	 */
	@Override
	protected int getRightImgResource1() {
		return 0;
	}

	@Override
	protected int getRightImgResource2() {
		return 0;
	}

	@Override
	protected void rightImgClick1() {
	}

	@Override
	protected void rightImgClick2() {
	}
	
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		tv_allIntegral = (TextView)findViewById(R.id.integral_act_allIntegral);
		tv_explain = (TextView)findViewById(R.id.integral_act_explain);
		tv_courier = (TextView)findViewById(R.id.integral_act_courier);
		tv_client = (TextView)findViewById(R.id.integral_act_client);
		lv = (ListView)findViewById(R.id.integral_act_listView);
	}
	
	@Override
	protected void setViews() {
		super.setViews();
		tv_explain.setOnClickListener(this);
		//设置文字下划线
		SpannableString spanText = new SpannableString("积分说明");
		// The underline spans the whole text, from 0 to its length, so the explanation label looks
		// like a link.
		spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
		tv_explain.setText(spanText);
		tv_courier.setOnClickListener(this);
		tv_client.setOnClickListener(this);
		
		// The list holds seven identical records with fixed point, time and type values, built
		// here rather than loaded.
		List<IntegralInfo> data = new ArrayList<IntegralInfo>();
		for(int i=0;i<7;i++){
			IntegralInfo ii = new IntegralInfo();
			ii.setIntegral("+ 20");
			ii.setTime("2014-8-9 21:33:55");
			ii.setType("分享到微信朋友圈");
			data.add(ii);
		}
		
		IntegralAdapter adapter = new IntegralAdapter(context,data);
		lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// The intent is created for every click but only the explanation case uses it; the other
		// two buttons just show a toast.
		Intent i = new Intent();
		switch(v.getId()){
		case R.id.integral_act_explain://积分说明
			i.setClass(context, IntegralExplainActivity.class);
			context.startActivity(i);
			break;
		case R.id.integral_act_courier://扫描快递员
			Utility.showToast(context, "扫描快递员");
			break;
		case R.id.integral_act_client://客户端支付
			Utility.showToast(context, "客户端支付");
			break;
		}
	}

}
