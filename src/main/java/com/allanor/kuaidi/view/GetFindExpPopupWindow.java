/*
 * Presents the sendhistory_popupwindow layout as a full-width bottom popup with select, delete,
 * yes and no items that all report to one click listener. Tapping the root view outside an item
 * dismisses it.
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

public class GetFindExpPopupWindow extends PopupWindow {
 private View view;
 View select;
 View delete;
 View yes;
 View no;
public GetFindExpPopupWindow(Activity context,OnClickListener itemsOnClick1) {
	super(context);

	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	// Inflated with a null parent, so the layout root's own size attributes are ignored and the
	// setWidth and setHeight calls below decide the window size.
	view = inflater.inflate(R.layout.sendhistory_popupwindow, null);
	select=view.findViewById(R.id.tv_history_select);
	delete=view.findViewById(R.id.tv_history_del);
	yes=view.findViewById(R.id.tv_history_yes);
	no=view.findViewById(R.id.tv_history_no);
	

	// All four items share itemsOnClick, so the handler must tell them apart by view id and close
	// the popup itself.
	select.setOnClickListener(itemsOnClick1);
	delete.setOnClickListener(itemsOnClick1);
	yes.setOnClickListener(itemsOnClick1);
	no.setOnClickListener(itemsOnClick1);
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
