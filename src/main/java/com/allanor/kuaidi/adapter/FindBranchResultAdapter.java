/*
 * Renders branch search results parsed from comma-separated strings, as number, name, id, phone
 * and a final address field. What the right-hand icon looks like and does depends on four inputs:
 * the find-branch button flag and stored address in SharedHelper, plus skip and isSendexpress. In
 * call mode (flag "true" with an empty stored address, or skip "send") the icon shows a phone and
 * dials the branch. Otherwise, when isSendexpress is set, the icon opens login if no user is
 * stored, else FindBranchExpressInfoActivity with the firm's details. In every other case the icon
 * has no click listener.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.FindBranchExpressInfoActivity;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class FindBranchResultAdapter extends ArrayAdapter<String> {
	
	private boolean isSendexpress;
	private Context context;
	/**
	 * Compared with "send" to force call mode, so it must not be null.
	 */
	private String skip;
	
	public FindBranchResultAdapter(Context context, List<String> list,boolean isSendexpress,String skip) {
		super(context, 0, list);
		this.isSendexpress = isSendexpress;
		this.skip = skip;
		this.context = context;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.findexpress_history_item, null);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_findexpresshistory_item_express);
		view.findViewById(R.id.view_findexpress_history_item);
		TextView express_name = (TextView) view.findViewById(R.id.tv_findexpress_history_express_name);
		LinearLayout ll_text = (LinearLayout) view.findViewById(R.id.ll_findexpress_history_text);
		LinearLayout.LayoutParams ll_params = (LinearLayout.LayoutParams) ll_text.getLayoutParams();
		// 190dp converted to pixels with rounding, e.g. density 3.0 gives 570.
		ll_params.width = (int) (context.getResources().getDisplayMetrics().density * 190 + 0.5f);
		ll_text.setLayoutParams(ll_params);
		SharedHelper sh = SharedHelper.getInstance();
		// Read once per row and captured for the send click below; an empty value favours call
		// mode.
		final String address = sh.getFindbranchaddress();
		ImageView iv = (ImageView) view.findViewById(R.id.iv_findexpresshistory_item);
		// The flag is a string, so it must equal "true" exactly.
		if (sh.getIsFindBranchButton().equals("true")) {
			iv.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.icon_sendexpress_send));
		}
		// Runs after the send icon is set, so call mode overrides it.
		if ((sh.getIsFindBranchButton().equals("true") && address.equals(""))|| skip.equals("send")) {
			iv.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.icon_sendexpress_call));
		}
		// 条目格式: 编号,名称,id,电话,...,地址
		String str = getItem(position);
		// Each entry needs at least four commas. The address is taken from after the last comma,
		// so "n,name,id,tel,x,addr" gives phone "tel" and address "addr", and any fields in
		// between are skipped.
		final String express_no = str.substring(0, str.indexOf(","));
		str = str.substring(str.indexOf(",") + 1);
		final String express = str.substring(0, str.indexOf(","));
		str = str.substring(str.indexOf(",") + 1);
		final String express_id = str.substring(0, str.indexOf(","));
		str = str.substring(str.indexOf(",") + 1);
		final String express_call = str.substring(0, str.indexOf(","));
		final String express_address = str.substring(str.lastIndexOf(",") + 1);
		TextView tv_date = (TextView) view.findViewById(R.id.tv_findexpresshistory_item_firmname);
		// Tag holds "phone,number,id" for other code to read.
		tv_date.setTag(express_call + "," +express_no + "," + express_id);
		TextView tv_detail = (TextView) view.findViewById(R.id.tv_findexpresshistory_item_order);
		tv_date.setText(express);
		express_name.setText(AllInterface.getExpressNoStr(express_no));
		// An empty string or the literal "null" both mean missing. The text shows address only,
		// phone only, or address then phone on a new line.
		if (express_call.equals("")|| express_call.equals("null")) {
			tv_detail.setText(express_address);
		} else {
			if (express_address.equals("")|| express_address.equals("null")) {
				tv_detail.setText("电话:" + express_call);
			} else {
				tv_detail.setText(express_address + "\n" + "电话:" + express_call);
			}
		}
		int logoId =  Utility.getExpressLogo(express_no,
				R.mipmap.icon_expressoutbg);
		iv_icon.setImageResource(logoId);
		// && binds before ||, so this is the same call-mode test as above: (flag "true" and empty
		// address) or skip "send".
		if (sh.getIsFindBranchButton().equals("true") && address.equals("")|| skip.equals("send")) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!express_call.equals("") && !express_call.equals("null")){
						String call = AllInterface.formatCall(express_call);
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + call));
						context.startActivity(intent);
					}else{
						Utility.showToast(context, "对不起,未找到该网点电话!");
					}
			}});
		} else if (isSendexpress) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedHelper sh = SharedHelper.getInstance();
					// An empty user id sends the user to LoginActivity with an empty "service"
					// extra instead of opening the detail screen.
					if (sh.getUserId().equals("")) {
						Intent intent = new Intent();
						intent.putExtra("service", "");
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent();
						// Only the first number is passed on. "null" becomes empty; otherwise the
						// phone is cut at the first full-width semicolon, or else at the first
						// "、", e.g. "123；456" gives "123".
						if (express_call.equals("null")) {
							intent.putExtra("firm_call", "");
						} else if (express_call.indexOf("；") != -1) {
							intent.putExtra("firm_call",
									express_call.substring(0,
											express_call.indexOf("；")));
						} else if (express_call.indexOf("、") != -1) {
							intent.putExtra("firm_call",
									express_call.substring(0,
											express_call.indexOf("、")));
						} else {
							intent.putExtra("firm_call", express_call);
						}
						intent.putExtra("firm_name", express);
						intent.putExtra("firm_id", express_id);
						intent.putExtra("firm_no", express_no);
						// The stored search address, as read when this row was built.
						intent.putExtra("address", address);
						intent.putExtra("find_branch", "true");
						// The class is resolved against the application context, while the
						// activity is started from the adapter's context.
						intent.setClass(context.getApplicationContext(),
								FindBranchExpressInfoActivity.class);
						context.startActivity(intent);
					}
			}});
		}
		return view;
	}
}
