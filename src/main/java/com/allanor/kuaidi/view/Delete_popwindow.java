/*
 * Builds a bottom popup from the delete_bottom layout whose two text items both report clicks to
 * one listener supplied by the caller, which must tell them apart by view. The window spans the
 * screen width, wraps its content height, slides in with the AnimBottom style and dismisses itself
 * when its root view is clicked.
 */
package com.allanor.kuaidi.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;

public class Delete_popwindow extends PopupWindow {
	View view;
	TextView tv_delete;
	TextView tv_return;
	public Delete_popwindow(Activity context ,OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.delete_bottom, null);
		tv_delete = (TextView) view.findViewById(R.id.tv_recent);
		tv_return = (TextView) view.findViewById(R.id.tv_no);
		// Item clicks go only to the caller's listener, so the popup stays open until that
		// listener calls dismiss().
		tv_delete.setOnClickListener(itemsOnClick);
		tv_return.setOnClickListener(itemsOnClick);
		setContentView(view);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
