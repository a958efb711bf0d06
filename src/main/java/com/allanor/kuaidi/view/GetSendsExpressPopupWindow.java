/*
 * Builds a full-width bottom popup from the sendsexpress_popupwindow layout with five items, tv_1
 * to tv_5, all routed to one caller listener. The popup closes itself when its root view is
 * clicked.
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

public class GetSendsExpressPopupWindow extends PopupWindow {
	View view;
	TextView tv_1;
	TextView tv_2;
	TextView tv_3;
	TextView tv_4;
	TextView tv_5;
	TextView tv_6;
	public GetSendsExpressPopupWindow(Activity context , OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root size attributes in the XML are ignored and the
		// setWidth and setHeight calls below size the window.
		view = inflater.inflate(R.layout.sendsexpress_popupwindow, null);
		tv_1 = (TextView) view.findViewById(R.id.tv_1);
		tv_2 = (TextView) view.findViewById(R.id.tv_2);
		tv_3 = (TextView) view.findViewById(R.id.tv_3);
		tv_4 = (TextView) view.findViewById(R.id.tv_4);
		tv_5 = (TextView) view.findViewById(R.id.tv_5);
		// The listener is shared, so the caller tells the items apart by the clicked view's id and
		// must dismiss the popup itself.
		tv_1.setOnClickListener(itemsOnClick);
		tv_2.setOnClickListener(itemsOnClick);
		tv_3.setOnClickListener(itemsOnClick);
		tv_4.setOnClickListener(itemsOnClick);
		tv_5.setOnClickListener(itemsOnClick);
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
