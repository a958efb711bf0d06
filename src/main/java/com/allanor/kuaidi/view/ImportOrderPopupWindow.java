/*
 * Offers a full-screen menu of five shopping platforms. Tapping one logs an analytics event, opens
 * the matching order-import web activity and closes the menu. Opening through showAsDropDown
 * slides the content down from above. Every dismiss first slides it back up and removes the window
 * only when that animation ends. The content height measured in the constructor sets both slide
 * distances.
 */
package com.allanor.kuaidi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.LoadjdWebActivity;
import com.allanor.kuaidi.activity.LoadjumeiWebActivity;
import com.allanor.kuaidi.activity.LoadtaobaoWebActivity;
import com.allanor.kuaidi.activity.LoadvipWebActivity;
import com.allanor.kuaidi.activity.LoadyhdWebActivity;
import com.allanor.kuaidi.util.Utility;

public class ImportOrderPopupWindow extends PopupWindow implements
		android.view.View.OnClickListener {

	private Activity context;
	private View view;

	private int width;
	private int height;

	private TranslateAnimation show;
	private TranslateAnimation dismiss;

	private AnimationSet set1;
	private AnimationSet set2;

	private ViewGroup taobao;
	private ViewGroup jd;
	private ViewGroup vip;
	private ViewGroup jumei;
	private ViewGroup yhd;

	public ImportOrderPopupWindow(Activity context) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.importorder_window, null);

		taobao = (ViewGroup) view.findViewById(R.id.taobao);
		jd = (ViewGroup) view.findViewById(R.id.jd);
		vip = (ViewGroup) view.findViewById(R.id.vip);
		jumei = (ViewGroup) view.findViewById(R.id.jumei);
		yhd = (ViewGroup) view.findViewById(R.id.yhd);
		taobao.setOnClickListener(this);
		jd.setOnClickListener(this);
		vip.setOnClickListener(this);
		jumei.setOnClickListener(this);
		yhd.setOnClickListener(this);

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		// Measures with no constraints to get the content's natural size before any layout pass.
		// Without this the measured height stays 0, and both slides would cover no distance.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// 重新测量
		view.measure(w, h);
		width = view.getMeasuredWidth();
		height = view.getMeasuredHeight();

		// Taps on the dimmed area outside the platform rows land on the root and close the menu
		// with the exit animation.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		initExitAnimation();
	}

	private void dismissPopup() {
		super.dismiss();
	}

	/**
	 * 初始化退出动画
	 */
	private void initExitAnimation() {
		// Moves up by height plus 10 pixels so the content fully clears the top edge. For a height
		// of 400 it travels 410 pixels over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				-(height + 10));
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {

			}

			public void onAnimationRepeat(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {
				dismissPopup();
			}
		});
		view.startAnimation(animation);
	}

	private void initEnterAnimation() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, -height, 0);
		animation.setDuration(500);
		view.startAnimation(animation);

	}

	/**
	 * Only this overload plays the enter slide, from -height to 0. PopupWindow's other show
	 * methods show the content without it.
	 */
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		initEnterAnimation();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.taobao:
			Utility.onEvent(context, "order_taobao", "type", "淘宝订单导入");
			intent.setClass(context, LoadtaobaoWebActivity.class);
			break;
		case R.id.jd:
			Utility.onEvent(context, "order_jd", "type", "京东订单导入");
			intent.setClass(context, LoadjdWebActivity.class);
			break;
		case R.id.vip:
			Utility.onEvent(context, "order_vip", "type", "唯品会订单导入");
			intent.setClass(context, LoadvipWebActivity.class);
			break;
		case R.id.jumei:
			Utility.onEvent(context, "order_jumei", "type", "聚美订单导入");
			intent.setClass(context, LoadjumeiWebActivity.class);
			break;
		case R.id.yhd:
			Utility.onEvent(context, "order_yhd", "type", "一号店订单导入");
			intent.setClass(context, LoadyhdWebActivity.class);
			break;
		// Unknown ids fall back to the first platform's import page without logging an event.
		default:
			intent.setClass(context, LoadtaobaoWebActivity.class);
			break;
		}
		context.startActivity(intent);

		dismiss();

	}
}
