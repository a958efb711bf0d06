/*
 * Shows the feature introduction page; the base class handles layout, title and back icon, and
 * findViews adds the running app version to the heading.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.util.Utility;

public class FunctionActivity extends TopBaseActivity {
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		TextView version_name = (TextView) this.findViewById(R.id.version_name);
		// A non-breaking space keeps the app name and "Android" together when the heading wraps.
		version_name.setText("微快递\u00a0Android " + Utility.getAppVersionName(context) + " 版功能介绍");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.more_function;
	}

	@Override
	protected String getTopTitle() {
		return "功能介绍";
	}

	@Override
	protected int getLeftImgResource() {
		return R.drawable.icon_back;
	}

}
