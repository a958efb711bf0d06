/*
 * The points explanation page. Everything comes from the base class: the layout id, the title and
 * the back icon. The right-hand header slots return 0 and do nothing on click.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;

/**
 * 积分说明界面
 */
public class IntegralExplainActivity extends TopBaseActivity{

	@Override
	protected int getLayoutID() {
		return R.layout.integral_explain_act;
	}

	@Override
	protected String getTopTitle() {
		return "积分说明";
	}

	@Override
	protected int getLeftImgResource() {
		return R.drawable.icon_back;
	}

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
	
	/**
	 * Only calls the base class, since the page binds no views of its own.
	 */
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
	}	

}
