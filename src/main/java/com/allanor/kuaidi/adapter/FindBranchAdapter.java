/*
 * Renders branch entries given as comma-separated strings. Each string is parsed into number,
 * name, id, phone and address, and the channel is taken from the last field. Each row shows the
 * name, a label for the number, a logo with a fallback image, and address and phone text. The name
 * view's tag carries "phone,number,id". The send icon appears only for channel "inside" and hands
 * the whole row view to the SendCallback. The other icon dials the phone, or shows a toast when
 * there is none.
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
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class FindBranchAdapter extends ArrayAdapter<String> {

	private boolean isSendexpress;
	private Context context;
	private String skip;
	/**
	 * Receives the row's root view rather than the clicked icon, so the handler can read the row's
	 * tags.
	 */
	private SendCallback callback;
	public interface SendCallback{
		void click(View view);
	}
	public FindBranchAdapter(Context context, List<String> list,
			boolean isSendexpress,String skip,SendCallback callback) {
		super(context, 0, list);
		this.isSendexpress = isSendexpress;
		this.skip = skip;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.findexpress_history_item, parent, false);
		final View sendview = view;
		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_findexpresshistory_item_express);
		LinearLayout ll_text = (LinearLayout) view.findViewById(R.id.ll_findexpress_history_text);
		LinearLayout.LayoutParams ll_params = (LinearLayout.LayoutParams) ll_text.getLayoutParams();
		// The text column is fixed at 190dp converted to pixels with rounding, e.g. density 2.0
		// gives 380.5, which truncates to 380.
		ll_params.width = (int) (context.getResources().getDisplayMetrics().density * 190 + 0.5f);
		ll_text.setLayoutParams(ll_params);
		SharedHelper.getInstance().getFindbranchaddress();
		ImageView iv_send = (ImageView) view.findViewById(R.id.iv_findexpresshistory_item_send);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_findexpresshistory_item);
		// 条目格式: 编号,名称,id,电话,地址,...,渠道
		String str = getItem(position);
		// Each entry needs at least five commas, or a substring call throws. For
		// "n,name,id,tel,addr,x,inside" this yields number "n", name "name", id "id", phone "tel",
		// address "addr" and channel "inside".
		final String express_no = str.substring(0, str.indexOf(","));
		str = str.substring(str.indexOf(",") + 1);
		final String express = str.substring(0, str.indexOf(","));
		str = str.substring(str.indexOf(",") + 1);
		final String express_id = str.substring(0, str.indexOf(","));
		str = str.substring(str.indexOf(",") + 1);
		final String express_call = str.substring(0, str.indexOf(","));
		str = str.substring(str.indexOf(",") + 1);
		final String express_address = str.substring(0, str.indexOf(","));
		// The channel comes from after the last comma, so any fields between the address and the
		// channel are skipped.
		final String channel = str.substring(str.lastIndexOf(",")+1);
		
		// Only "inside" shows the send icon; otherwise it keeps the layout's visibility.
		if(channel.equals("inside")){
			iv_send.setVisibility(View.VISIBLE);
		}
		
		TextView tv_date = (TextView) view
				.findViewById(R.id.tv_findexpresshistory_item_firmname);
		tv_date.setText(express);
		// Other code can read phone, number and id back from this tag.
		tv_date.setTag(express_call+","+express_no+","+express_id);
		TextView tv_detail = (TextView) view
				.findViewById(R.id.tv_findexpresshistory_item_order);

		TextView tv_express_name = (TextView) view
				.findViewById(R.id.tv_findexpress_history_express_name);
		tv_express_name.setText(AllInterface.getExpressNoStr(express_no));
		// An empty string or the literal "null" both mean no phone. The detail shows address only,
		// phone only, or the address with the phone on a second line.
		if (express_call.equals("") || express_call.equals("null")) {
			tv_detail.setText(express_address);
		} else {
			if (express_address.equals("") || express_address.equals("null")) {
				tv_detail.setText("电话:"+express_call);
			} else {
				tv_detail.setText(express_address + "\n" + "电话:"+express_call);
			}
		}
		// The second argument is the image used when the number has no logo.
		int logoId = Utility.getExpressLogo(express_no,
				R.mipmap.icon_expressoutbg);
		iv_icon.setImageResource(logoId);
		iv_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.click(sendview);
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials straight away, which on Android needs the CALL_PHONE
				// permission.
				if(!express_call.equals("") && !express_call.equals("null")){
					String call = AllInterface.formatCall(express_call);
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + call));
					context.startActivity(intent);
				}else{
					Utility.showToast(context, "对不起,未找到该网点电话!");
				}
			}
		});
		return view;
	}

}
