/*
 * Presents the recentupdate__popwindow layout as a full-width bottom popup with five items, all
 * sending their clicks to the caller's listener. The popup takes focus, slides in with AnimBottom
 * and dismisses when its root view is clicked.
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

public class RecentUpdate_Popwindow extends PopupWindow {
	View view;
	TextView tv_1;
	TextView tv_2;
	TextView tv_3;
	TextView tv_4;
	TextView tv_5;
	TextView tv_6;
	public RecentUpdate_Popwindow(Activity context , OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.recentupdate__popwindow, null);
		// The fields tv_1 to tv_5 map in order to the ids recent, no, yes, all and delete, so a
		// handler that compares fields must follow this mapping.
		tv_1 = (TextView) view.findViewById(R.id.tv_recent);
		tv_2 = (TextView) view.findViewById(R.id.tv_no);
		tv_3 = (TextView) view.findViewById(R.id.tv_yes);
		tv_4 = (TextView) view.findViewById(R.id.tv_all);
		tv_5 = (TextView) view.findViewById(R.id.tv_delete);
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
		// Child items consume their own clicks, so only taps on the root view outside them reach
		// this dismiss handler.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
	}
}
