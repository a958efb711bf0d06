/*
 * Lists scanned express numbers with a 1-based index and a delete button. Deleting removes the
 * string from the adapter's list, refreshes, and tells a CaptureActivity host which number was
 * removed.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.qrcode.CaptureActivity;

import java.util.List;

public class QrcodeAdapter extends MyBaseAdapter {

	public QrcodeAdapter(Activity context, List<?> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_qrcode, parent, false);
		TextView tv_positon = (TextView) view.findViewById(R.id.item_qrcode_position);
		TextView tv_expressNo = (TextView) view.findViewById(R.id.item_qrcode_expressNo);
		ImageView iv_delete = (ImageView) view.findViewById(R.id.item_qrcode_delete);
		// The shown index is position + 1, so the first row reads "1". Every item must be a
		// String.
		tv_positon.setText(position+1+"");
		tv_expressNo.setText((String) getItem(position));
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured at bind time. notifyDataSetChanged rebinds every row, so
				// the remaining rows are renumbered and get fresh handlers.
				String str = (String) dataList.get(position);
				dataList.remove(position);
				notifyDataSetChanged();
				if(context instanceof CaptureActivity){
					CaptureActivity act = (CaptureActivity)context;
					act.deleteExpressInfo(str);
				}
			}
		});
		return view;
	}

}
