/*
 * Lists batch-scanned ExpressInfo entries with a 1-based index, the number, and the company logo
 * and name. The two text colours are read once in the constructor so getView, which inflates a new
 * row per call, does not look them up again.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class QrcodeBatchAdapter extends MyBaseAdapter {

	private Resources res;
	private int color_text1;
	private int color_text2;

	public QrcodeBatchAdapter(Activity context, List<?> dataList) {
		super(context, dataList);
		res = context.getResources();
		color_text1 = res.getColor(R.color.text1);
		color_text2 = res.getColor(R.color.text2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_qrcodebatch, parent, false);
		TextView tv_position = (TextView) view.findViewById(R.id.item_qrcodeBatch_position);
		TextView tv_expressNo = (TextView) view.findViewById(R.id.item_qrcodeBatch_expressNo);
		TextView tv_expressName = (TextView) view.findViewById(R.id.item_qrcodeBatch_expressName);
		ImageView iv_expressCode = (ImageView) view.findViewById(R.id.item_qrcodeBatch_expressCode);
		
		ExpressInfo info = (ExpressInfo) getItem(position);
		
		tv_position.setText(position+1+"");

		String expressNo = info.getExpressNo();
		String expressCode = info.getExpressCode();
		tv_expressNo.setText(expressNo);
		
		// A blank code means no company is chosen yet. The name shows a prompt in the text2
		// colour, and the logo keeps the layout's default.
		if(!Utility.isBlank(expressCode)){
			// Only the logo lookup uses the lowercased code. The name still comes from
			// info.getExpressName().
			if("fedexInter".equals(expressCode)){
				expressCode = "fedexinter";
			}
			iv_expressCode.setImageResource(Utility.getExpressLogo(expressCode, R.mipmap.icon_order));
			tv_expressName.setTextColor(color_text1);
			tv_expressName.setText(info.getExpressName());
		}else{
			tv_expressName.setTextColor(color_text2);
			tv_expressName.setText("选择快递公司");
		}
		
		return view;
	}

}
