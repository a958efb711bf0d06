/*
 * Builds a bottom popup from the delete_popupwindow layout whose content depends on the type
 * argument. For "message" it reveals and relabels the select item, shows a divider and shows an
 * unread item; for any other type those views keep the visibility set in the layout. Three items
 * share the caller's click listener, and clicks on the root view dismiss the popup.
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

public class GetDeletePopupWindow extends PopupWindow {
 private View view;
 TextView tv_popu;
 View tv_unread;
 View tv_notify;
public GetDeletePopupWindow(Activity context,OnClickListener itemsOnClick,String type) {
	super(context);

	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	view = inflater.inflate(R.layout.delete_popupwindow, null);
	tv_popu=(TextView) view.findViewById(R.id.tv_delete_select);
	View   view_1 = view.findViewById(R.id.view_1);
	tv_unread=view.findViewById(R.id.tv_unread);
	tv_notify=view.findViewById(R.id.tv_notify);
	// type must be non-null because equals is called on it, and the match is case-sensitive, so
	// "Message" takes the default path.
	if (type.equals("message")) {
		tv_popu.setVisibility(View.VISIBLE);
		tv_popu.setText("全 部");
		view_1.setVisibility(View.VISIBLE);
		tv_unread.setVisibility(View.VISIBLE);
	}
	tv_popu.setOnClickListener(itemsOnClick);
	tv_unread.setOnClickListener(itemsOnClick);
	tv_notify.setOnClickListener(itemsOnClick);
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
