/*
 * Wraps the findexpress_popuwindow layout in a bottom popup offering five items, tv_1 to tv_5,
 * each wired to the same caller listener. It fills the screen width, wraps its height, takes focus
 * and closes when its root view is clicked.
 */
package com.allanor.kuaidi.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.allanor.kuaidi.R;

public class GetFindExpressPopupWindow extends PopupWindow {
 private View view;
 View tv_1;
 View tv_2;
 View tv_3;
 View tv_4;
 View tv_5;
public GetFindExpressPopupWindow(Activity context,OnClickListener itemsOnClick1) {
	super(context);

	
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	view = inflater.inflate(R.layout.findexpress_popuwindow, null);
	
	tv_1=view.findViewById(R.id.tv_1);
	tv_2=view.findViewById(R.id.tv_2);
	tv_3=view.findViewById(R.id.tv_3);
	tv_4=view.findViewById(R.id.tv_4);
	tv_5=view.findViewById(R.id.tv_5);
	// Each of the five items forwards its click to itemsOnClick unchanged; the popup itself takes
	// no action and stays shown.
	tv_1.setOnClickListener(itemsOnClick1);
	tv_2.setOnClickListener(itemsOnClick1);
	tv_3.setOnClickListener(itemsOnClick1);
	tv_4.setOnClickListener(itemsOnClick1);
	tv_5.setOnClickListener(itemsOnClick1);
	setContentView(view);
	setWidth(LayoutParams.MATCH_PARENT);
	setHeight(LayoutParams.WRAP_CONTENT);
	setFocusable(true);
	setAnimationStyle(R.style.AnimBottom);
	// A translucent black ARGB background is drawn behind the layout.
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
