/*
 * Fills each row of a send-history list with the order's creation time, a colored status label
 * chosen from the order state code, a courier-company icon found by reflection, and a courier,
 * branch or company name. When the selection flag is on, every row shows a select marker, drawn as
 * selected for records whose order number is in the deletion list. setList replaces the data, the
 * flag and the deletion list together, then redraws.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.SendHistoryInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SendExpressHistoryAdapter extends MyBaseAdapter{
  
	private Resources resources;
	/**
	 * When true, rows show the select marker; set by the constructor and replaced by setList.
	 */
	private boolean flag;
	/**
	 * Records chosen for deletion; rows are matched against them by order number only, not by
	 * object identity.
	 */
	private ArrayList<SendHistoryInfo> del_list;
	
	public SendExpressHistoryAdapter(Activity context, List<HttpResultInterface> objects, ArrayList<SendHistoryInfo> del_list, boolean flag) {
		super(context, objects);
		this.flag = flag;
		this.del_list = del_list;
		resources = context.getResources();
	}
	
	/**
	 * A null list keeps the current data, but the flag and deletion list are still replaced before
	 * the view is told to refresh.
	 */
	public void setList(List<HttpResultInterface> list, ArrayList<SendHistoryInfo> del_list, boolean isShow) {
		this.flag = isShow;
		if(list != null){
			dataList = list;
		}
		this.del_list = del_list;
		notifyDataSetChanged();
	}
	
	/**
	 * The cast is unchecked: it assumes every element of the data list is a SendHistoryInfo, as
	 * getView also does.
	 */
	@SuppressWarnings("unchecked")
	public List<SendHistoryInfo> getList(){
		return (List<SendHistoryInfo>)dataList;
	}
	
	public boolean isFlag() {
		return flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.findbranch_item, parent, false);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_branch_item_express);
		TextView tv_firmname = (TextView) convertView.findViewById(R.id.tv_branch_item_firmname);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_branch_item_time);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_branch_item_status);
		ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_findbranch_item);
		
		SendHistoryInfo info = (SendHistoryInfo) getItem(position);
		if (flag) {
			iv_select.setVisibility(View.VISIBLE);
			if (del_list != null && del_list.size() != 0) {
				for (SendHistoryInfo e : del_list) {
					if (info.getOrder_number().equals(e.getOrder_number())) {
						iv_select.setImageResource(R.drawable.qrcode_icon_selected);
						break;
					}
				}
			}
		}
		
		String time = info.getCreate_time();
		// Codes wait_deal and undistributed share the pending label; a code not matched below gets
		// no status text from this method, so the row keeps whatever the layout defines.
		String status = info.getOrder_state();
		String expressCode = info.getExpress_rand();

		tv_time.setText(time);
		
		//如果没有受理，则显示待受理
		
		if("wait_deal".equals(status) || "undistributed".equals(status)){
			tv_status.setText("待受理");
			tv_status.setTextColor(resources.getColor(R.color.order2));
		}else{
			if("dealed".equals(status)){
				tv_status.setText("已受理");
				tv_status.setTextColor(resources.getColor(R.color.order1));
			}else if("canceled".equals(status)){
				tv_status.setText("已取消");
				tv_status.setTextColor(resources.getColor(R.color.order4));
			}else if("rejected".equals(status)){
				tv_status.setText("已拒绝");
				tv_status.setTextColor(resources.getColor(R.color.order3));
			}else if("closed".equals(status)){
				tv_status.setText("已关闭");
				tv_status.setTextColor(resources.getColor(R.color.order5));
			}else if("pickup".equals(status)){
				tv_status.setText("已完成");
				tv_status.setTextColor(resources.getColor(R.color.order1));
			}			
		}
		
		try {
			// Reads the static field named "icon_" plus the express code from R.drawable, e.g.
			// code "xyz" looks up icon_xyz; a missing field throws and the catch falls back to the
			// generic order icon.
			Field f = R.drawable.class.getDeclaredField("icon_"+expressCode);
			int x = f.getInt(null);
			iv.setImageResource(x);
		} catch (Exception e) {
			e.printStackTrace();
			iv.setImageResource(R.drawable.icon_order);
		}
		
		String counterman_name = info.getCounterman_name();
		// Name precedence is courier name, then branch name, then the company name derived from
		// the express code.
		if (!Utility.isBlank(counterman_name)) {
			tv_firmname.setText("快递员：" + counterman_name);
		} else if (!Utility.isBlank(info.getExpress_shop_name())) {
			tv_firmname.setText("网点：" + info.getExpress_shop_name());
		} else {
			String name = AllInterface.getExpressNoStr(expressCode);
            tv_firmname.setText(name);
		}

		return convertView;
	}
}
