/*
 * Fills a bottom popup with up to three call rows, for courier, shop and national hotline, taken
 * from the str array. A row is shown only when its phone number is non-empty. The courier and shop
 * rows take their names from later array slots or fall back to fixed labels. All rows report
 * clicks to the caller's listener, and clicking the root view dismisses the popup.
 */
package com.allanor.kuaidi.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;

@Deprecated
public class GetFindExpressresultcallPopupWindow extends PopupWindow {
 private View view;
public GetFindExpressresultcallPopupWindow(Activity context,OnClickListener itemsOnClick,String[]str) {
	super(context);
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	view = inflater.inflate(R.layout.findexpressresultcall_popupwindow, null);
	LinearLayout ll_call_counterman=(LinearLayout)view.findViewById(R.id.ll_call_counterman);
	LinearLayout ll_call_shop=(LinearLayout)view.findViewById(R.id.ll_call_shop);
	LinearLayout ll_call_guanfang=(LinearLayout)view.findViewById(R.id.ll_call_guanfang);
	TextView tv_call_counterman_name=(TextView)view.findViewById(R.id.tv_call_counterman_name);
	TextView tv_call_counterman_call=(TextView)view.findViewById(R.id.tv_call_counterman_call);
	TextView tv_call_shop_name=(TextView)view.findViewById(R.id.tv_call_shop_name);
	TextView tv_call_shop_call=(TextView)view.findViewById(R.id.tv_call_shop_call);
	TextView tv_call_guanfang_name=(TextView)view.findViewById(R.id.tv_call_guanfang_name);
	TextView tv_call_guanfang_call=(TextView)view.findViewById(R.id.tv_call_guanfang_call);
	// str[0] to str[2] hold the phone numbers and str[3] and str[4] hold the courier and shop
	// names. With str = {"123", "", "", "", ""} only the courier row appears, with its default
	// label. Every element that is read must be non-null.
	if (!str[0].equals("")) {
		ll_call_counterman.setVisibility(View.VISIBLE);
		tv_call_counterman_call.setText(str[0]);
		if(str[3].equals("")){
			tv_call_counterman_name.setText("派件快递员");
		}
		else{tv_call_counterman_name.setText(str[3]);}
	}
	if (!str[1].equals("")) {
		ll_call_shop.setVisibility(View.VISIBLE);
		tv_call_shop_call.setText(str[1]);
		if(str[4].equals("")){
			tv_call_shop_name.setText("派件网点");
		}
		else{tv_call_shop_name.setText(str[4]);}
	}
	// The hotline row has no name slot and always uses a fixed label.
	if (!str[2].equals("")) {
		ll_call_guanfang.setVisibility(View.VISIBLE);
		tv_call_guanfang_call.setText(str[2]);
		tv_call_guanfang_name.setText("全国客服热线");
	}
	
	// Listeners sit on the row layouts rather than the text views, so the clicked view's id tells
	// the caller which number to use.
	ll_call_counterman.setOnClickListener(itemsOnClick);
	ll_call_shop.setOnClickListener(itemsOnClick);
	ll_call_guanfang.setOnClickListener(itemsOnClick);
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
