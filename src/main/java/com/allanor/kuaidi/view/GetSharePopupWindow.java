/*
 * Covers the screen with a dimmed, focusable popup that holds a share view. Clicks on that view go
 * to the caller's listener, and a tap anywhere else on the popup's root view dismisses it.
 */
package com.allanor.kuaidi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.allanor.kuaidi.R;

public class GetSharePopupWindow extends PopupWindow {
	private View view;
	View tv_popu;

	public GetSharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.share_popupwindow, null);
		// This child has its own click listener, so it consumes taps on itself. Those taps reach
		// itemsOnClick and not the root's dismiss handler.
		tv_popu = (View) view.findViewById(R.id.tv_share_select);
		// 设置按钮监听
		tv_popu.setOnClickListener(itemsOnClick);
		this.setContentView(view);
		// 设置弹出窗体的View
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的宽
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置弹出窗体动画效果
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 实例化一个ColorDrawable颜色为半透明
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体的背景
		// 点击弹出窗体的视图则关闭弹出框
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
