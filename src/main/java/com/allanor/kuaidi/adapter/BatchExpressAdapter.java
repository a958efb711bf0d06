/*
 * Renders one row per tracked ExpressInfo in a batch list. Each row has a channel logo, a title, a
 * signed badge and, when present, the latest tracking message with its formatted time. Every call
 * inflates a new row, so views start from their layout defaults.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class BatchExpressAdapter extends MyBaseAdapter {
	
	public BatchExpressAdapter(Activity context, List<?> dataList) {
		super(context, dataList);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = inflater.inflate(R.layout.item_batch_express, parent,false);
		
		TextView tv_express = (TextView) view.findViewById(R.id.item_batchExpress_express);
		TextView tv_time = (TextView) view.findViewById(R.id.item_batchExpress_time);
		ImageView iv_logo = (ImageView) view.findViewById(R.id.item_batchExpress_logo);
		ImageView iv_sign = (ImageView) view.findViewById(R.id.item_batchExpress_sign);
		TextView tv_wuliu = (TextView) view.findViewById(R.id.item_batchExpress_wuliu);
		ViewGroup vg_wuliu =(ViewGroup) view.findViewById(R.id.item_batchExpress_wuliuLayout);
		
		ExpressInfo item = (ExpressInfo) getItem(position);
		// A null item leaves the row exactly as inflated.
		if (item!=null) {
			String code = item.getExpressCode();
			String order_number = item.getExpressNo();
			String expressName;
			
			// A stored express name wins. Otherwise a name is looked up from the express code.
			if (!Utility.isBlank(item.getExpressName())) {
				expressName = item.getExpressName();
			}else{
				expressName = AllInterface.getExpressNoStr(code);
			}
			
			String from_str = item.getFromChannel();
			
			
			// The logo depends on both the source channel and the express code.
			int value = Utility.getChannelLogo(from_str, code);
			iv_logo.setImageResource(value);
			
			String remark = item.getRemak();
			// A user remark replaces the name-and-number title; with no remark, name X and number
			// 123 give "X  123", with two spaces.
			if (!Utility.isBlank(remark)) {
				tv_express.setText(remark);
			}else{
				tv_express.setText(expressName+"  "+order_number);
			}
			
			String status = item.getStatus();
			// Any of three status spellings counts as signed and shows the badge.
			if (status.equals("signed")||status.equals("签收")||"已签收".equals(status)) {
				iv_sign.setVisibility(View.VISIBLE);
			}else{
				iv_sign.setVisibility(View.GONE);
			}
			
			
			String lastWuliu = item.getLastWuliu();
			if (!Utility.isBlank(lastWuliu)) {
				tv_wuliu.setText(lastWuliu);
				vg_wuliu.setVisibility(View.VISIBLE);
				
				String time = item.getLastWuliu_time();
				// The raw time goes through Utility.FormatTime; a blank result hides only the time
				// view, while the message stays shown.
				time = Utility.FormatTime(time);
				if(!Utility.isBlank(time)){
					tv_time.setText(time);
				}else{
					tv_time.setVisibility(View.GONE);
				}
			}else{
				vg_wuliu.setVisibility(View.GONE);
			}
		}
		return view;
	}

	

}
