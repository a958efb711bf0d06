package com.allanor.kuaidi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;

/**
 * The drop-down of the tucao feed kinds 全部, 附近, 热门 and 我的, the current one highlighted.
 * A tap hands the tapped TextView to the caller's listener, which reads the kind from its text.
 */
public class TucaoTypePopupWindow extends PopupWindow {

	public TucaoTypePopupWindow(Context context, String type, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_tucao_type, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		View view = getContentView();
		int[] ids = { R.id.popup_tucao_all, R.id.popup_tucao_near, R.id.popup_tucao_hot,
				R.id.popup_tucao_mine };
		for (int id : ids) {
			TextView tv = (TextView) view.findViewById(id);
			tv.setTextColor(tv.getText().toString().equals(type) ? 0xFF1E88E5 : 0xFF333333);
			tv.setOnClickListener(listener);
		}
	}
}
