/*
 * Lists the replies under a post: each row shows the formatted time, the reply text and the
 * poster's address, or a fixed default label when the address is blank. It uses dataList and
 * inflater from MyBaseAdapter; setList swaps in a new list and refreshes.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.TucaoUserInfo;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class TucaoDetailAdapter extends MyBaseAdapter {

	public TucaoDetailAdapter(Activity context, List<TucaoUserInfo> objects) {
		super(context, objects);
	}
	
	/**
	 * A null list is ignored and the current one kept; otherwise the reference is stored without
	 * copying, so later changes to the caller's list show up here.
	 */
	public synchronized void setList(List<TucaoUserInfo> list){
		if(list!=null){
			dataList = list;
			notifyDataSetChanged();
		}
	}
	
	private class ViewHolder{
		private TextView tv_time;
		private TextView tv_user;
		private TextView tv_content;
		View line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次重新创建，避免复用时分割线的隐藏状态残留
		View view = inflater.inflate(R.layout.tucaodetail_item, null);
		ViewHolder holder = new ViewHolder();
		holder.tv_time = (TextView) view
				.findViewById(R.id.tv_tucao_item_time);
		holder.tv_user=(TextView)view.findViewById(R.id.tv_tucao_item_user);
		holder.tv_content=(TextView)view.findViewById(R.id.tv_tucao_item_content);
		holder.line = view.findViewById(R.id.line);
		TucaoUserInfo userInfo=(TucaoUserInfo)getItem(position);
		// A null item leaves the freshly inflated row with its layout defaults.
		if(userInfo!=null){
			holder.tv_time.setText(Utility.formatDate(userInfo.getTime()));
			holder.tv_content.setText(userInfo.getContent());
			if(!Utility.isBlank(userInfo.getAddress())){
				holder.tv_user.setText(userInfo.getAddress());
			}else{
				holder.tv_user.setText("微快递用户");
			}
			// Only the first row hides its divider; every other row keeps the layout's default
			// visibility because it is newly inflated.
			if(position==0){
				holder.line.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

}
