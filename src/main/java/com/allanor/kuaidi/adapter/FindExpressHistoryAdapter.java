/*
 * Shows saved express lookups as rows built from the ExpressInfo items in dataList: firm name,
 * number, optional remark, sign status and a firm icon. setList replaces the data and setFlag
 * switches selection mode, and each redraws the list. In selection mode a row is marked when
 * selectedList holds an entry with the same express number. The icon is found at run time from the
 * express code.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.util.Utility;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 
 * 查件历史适配器
 * 
 */
public class FindExpressHistoryAdapter extends MyBaseAdapter {
	private boolean flag;
	private List<ExpressInfo> selectedList;
	private boolean show_flag;
	/**
	 * Leaves flag false and selectedList null, so no row ever shows a selection mark.
	 */
	public FindExpressHistoryAdapter(Activity context, List<?> dataList) {
		super(context, dataList);
	}
	public FindExpressHistoryAdapter(Activity context, List<?> dataList,boolean flag,List<ExpressInfo> selectedList) {
		super(context, dataList);
		this.flag=flag;
		this.selectedList=selectedList;
	}

	/**
	 * Replaces the rows and redraws at once.
	 */
	public void setList(List<ExpressInfo> tolist){
		this.dataList=tolist;
		notifyDataSetChanged();
	}

	public List<?> getList(){
		return dataList;
	}

	public void setFlag(boolean flag){
		this.flag=flag;
		notifyDataSetChanged();
	}

	class  ViewHolder{
		ImageView iv_icon;
		TextView tv_firmname;
		TextView tv_remarks;
		TextView tv_order;
		TextView tv_status;
		LinearLayout ll_remark;
		ImageView iv_select;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder=null;
		if( null == convertView ){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.findexpress_history_remark_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_findexpresshistory_item_express);
			holder.tv_firmname = (TextView) convertView.findViewById(R.id.tv_findexpresshistory_item_firmname);
			holder.tv_remarks = (TextView) convertView.findViewById(R.id.tv_findexpresshistory_item_remarks);
			holder.tv_order = (TextView) convertView.findViewById(R.id.tv_findexpresshistory_item_order);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_findexpresshistory_item_status);
			holder.ll_remark = (LinearLayout) convertView.findViewById(R.id.ll_findexpress_history_remark);
			holder.iv_select=(ImageView) convertView.findViewById(R.id.iv_findbranch_item);
			convertView.setTag( holder );
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ExpressInfo dataBean = (ExpressInfo) getItem(position);

		// Reset for every row, since this field is shared by all calls.
		show_flag=false;
		// 选择模式下标记已选中的条目
		if(flag){
			holder.iv_select.setVisibility(View.VISIBLE);
			if (null!=selectedList && selectedList.size()!=0) {
				for (ExpressInfo expressInfo : selectedList) {
					// Matched by express number, not by object, so any entry with an equal number
					// marks the row; selected items must not return a null number.
					if (expressInfo.getExpressNo().equals(dataBean.getExpressNo())) {
						show_flag=true;
						break;
					}
				}
				
			}
			if(show_flag){
				holder.iv_select.setImageResource(R.drawable.icon_deleteselect);
			}else{
				holder.iv_select.setImageDrawable(null);
			}
		}else{
			holder.iv_select.setVisibility(View.GONE);
		}

		holder.tv_firmname.setText( dataBean.getExpressName());
		String express_rand = dataBean.getExpressCode();
		// The code is kept as a tag on the name view and used below to pick the icon.
		holder.tv_firmname.setTag(express_rand);
		String order_number = dataBean.getExpressNo();
		holder.tv_order.setText(order_number);
		String remarks=dataBean.getRemak();
		// The remark text is set even when blank, but its layout is hidden in that case.
		if( !Utility.isBlank(remarks) ){
			holder.ll_remark.setVisibility(View.VISIBLE);
		}else{
			holder.ll_remark.setVisibility(View.GONE);
		}
		holder.tv_remarks.setText("备注："+remarks);
		String status = dataBean.getStatus();
		// status must not be null, since equals is called on it.
		holder.tv_order.setTag(status);
		// "signed", "签收" and "已签收" all show as signed, in green.
		if(status.equals("signed")||status.equals("签收")||"已签收".equals(status)){
			holder.tv_status.setText("已签收");
			holder.tv_status.setTextColor( context.getResources().getColor( R.color.green) );
		}else if(status.equals("signed")||status.equals("签收")||status.equals("null")||status.equals("")){
			if (status.equals("")||status.equals("null")) {
				holder.tv_status.setText("");
			}
		}
		else{
			// Any other value shows as unsigned, in yellow.
			holder.tv_status.setText("未签收");
			holder.tv_status.setTextColor( context.getResources().getColor( R.color.yellow) );
		}
		try {
			// The icon is found by name, e.g. code "abc" gives R.drawable.icon_abc. If no such
			// field exists, the exception is logged and the icon is cleared.
			Field field = R.drawable.class.getDeclaredField("icon_" + express_rand);
			int resouceId = field.getInt(null);
			holder.iv_icon.setImageResource(resouceId);
		} catch (Exception e) {
			e.printStackTrace();
			holder.iv_icon.setImageDrawable(null);
		}
		return convertView;
	}

}
