/*
 * Binds a list of ResultRedPacket.RedPacketInfo entries to RecyclerView rows. Each money string is
 * split into whole and fractional parts, and the entry's state picks a background and a colour
 * set. The constructor resolves nine colours once, so binding only assigns cached ints. If
 * setClick(true) has been called before rows are bound, tapping a row's background returns that
 * entry to the hosting Activity through setResult and finishes it, so the Activity works as a
 * picker.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.okhttp.entity.ResultRedPacket;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class RedPacketAdapter extends RecyclerView.Adapter<RedPacketAdapter.ViewHolder> {

	/**
	 * Held as an Activity rather than a plain Context because the row click handler calls
	 * setResult and finish on it.
	 */
	private Activity context;
	private List<ResultRedPacket.RedPacketInfo> dataList;
	private int keyong_color_money;
	private int keyong_color_name;
	private int keyong_color_description;
	private int yiyong_color_money;
	private int yiyong_color_name;
	private int yiyong_color_description;
	private int guoqi_color_money;
	private int guoqi_color_name;
	private int guoqi_color_description;
	/**
	 * Off by default and read only inside onBindViewHolder, so it must be set before rows bind;
	 * rows already bound keep whatever listener they got.
	 */
	private boolean isClick = false;
	
	public RedPacketAdapter(Activity context,List<ResultRedPacket.RedPacketInfo> dataList){
		this.context = context;
		this.dataList = dataList;
		//颜色
		Resources res = context.getResources();
		keyong_color_money = res.getColor(R.color.price_red);
		keyong_color_name = res.getColor(R.color.text1);
		keyong_color_description = res.getColor(R.color.text2);
		yiyong_color_money = res.getColor(R.color.yiyong_color_money);
		yiyong_color_name = res.getColor(R.color.yiyong_color_name);
		yiyong_color_description = res.getColor(R.color.yiyong_color_description);
		guoqi_color_money = res.getColor(R.color.guoqi_color_money);
		guoqi_color_name = res.getColor(R.color.guoqi_color_name);
		guoqi_color_description = res.getColor(R.color.guoqi_color_description);
	}
	@Override
	public int getItemCount() {
		return dataList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_red_packet, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder,int position) {
		// Declared final so the click listener below can capture the entry after binding returns.
		final ResultRedPacket.RedPacketInfo info = dataList.get(position);
		String str = info.getMoney();
		String money1,money2;
		// Splits at the first dot: "12.50" gives "12" and "50", shown as "12." and "50"; "8" has
		// no dot and gives "8." and "0". A null money string throws here.
		int index = str.indexOf(".");
		if(index != -1){
			money1 = str.substring(0, index);
			money2 = str.substring(index+1);
		}else{
			money1 = str;
			money2 = "0";
		}
		holder.tv_money1.setText(money1+".");
		holder.tv_money2.setText(money2);
		holder.tv_name.setText(info.getRp_name());
		holder.tv_closeTime.setText("有效期至"+info.getClose_time());
		// A blank description hides its view; VISIBLE is set back explicitly because holders are
		// recycled and may have been hidden for an earlier row.
		if(Utility.isBlank(info.getDesc())){
			holder.tv_discription.setVisibility(View.GONE);
		}else{
			holder.tv_discription.setVisibility(View.VISIBLE);
			holder.tv_discription.setText(info.getDesc());
		}
		// State strings other than "0", "1" or "2" match no branch, so no background or colour is
		// assigned for them.
		if("0".equals(info.getState())){
			holder.vg_bg.setBackgroundResource(R.mipmap.ticket_keyong);
			holder.tv_money.setTextColor(keyong_color_money);
			holder.tv_money1.setTextColor(keyong_color_money);
			holder.tv_money2.setTextColor(keyong_color_money);
			holder.tv_name.setTextColor(keyong_color_name);
			holder.tv_closeTime.setTextColor(keyong_color_description);
			holder.tv_discription.setTextColor(keyong_color_description);
		}else if("1".equals(info.getState())){
			holder.vg_bg.setBackgroundResource(R.mipmap.ticket_yiyong);
			holder.tv_money.setTextColor(yiyong_color_money);
			holder.tv_money1.setTextColor(yiyong_color_money);
			holder.tv_money2.setTextColor(yiyong_color_money);
			holder.tv_name.setTextColor(yiyong_color_name);
			holder.tv_closeTime.setTextColor(yiyong_color_description);
			holder.tv_discription.setTextColor(yiyong_color_description);
		}else if("2".equals(info.getState())){
			holder.vg_bg.setBackgroundResource(R.mipmap.ticket_guoqi);
			holder.tv_money.setTextColor(guoqi_color_money);
			holder.tv_money1.setTextColor(guoqi_color_money);
			holder.tv_money2.setTextColor(guoqi_color_money);
			holder.tv_name.setTextColor(guoqi_color_name);
			holder.tv_closeTime.setTextColor(guoqi_color_description);
			holder.tv_discription.setTextColor(guoqi_color_description);
		}
		if(isClick){
			holder.vg_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// putExtra only compiles if RedPacketInfo matches one of its overloads, such
					// as Serializable or Parcelable; the receiver reads it back under the key
					// "RedPacketInfo".
					Intent data=new Intent();
					data.putExtra("RedPacketInfo",info);
					context.setResult(Activity.RESULT_OK, data);
					context.finish();
				}
			});
		}
	}
	/**
	 * Looks up every row view once per inflated item_red_packet layout, so rebinding a recycled
	 * holder skips findViewById.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public ViewGroup vg_bg;
		public TextView tv_money;
		public TextView tv_money1;
		public TextView tv_money2;
		public TextView tv_name;
		public TextView tv_closeTime;
		public TextView tv_discription;
		public ViewHolder(View itemView) {
			super(itemView);
			vg_bg = (ViewGroup) itemView.findViewById(R.id.item_redPacket_bg);
			tv_money = (TextView)itemView.findViewById(R.id.item_redPacket_money);
			tv_money1 = (TextView)itemView.findViewById(R.id.item_redPacket_money1);
			tv_money2 = (TextView)itemView.findViewById(R.id.item_redPacket_money2);
			tv_name = (TextView) itemView.findViewById(R.id.item_redPacket_title);
			tv_closeTime = (TextView)itemView.findViewById(R.id.item_redPacket_time);
			tv_discription = (TextView)itemView.findViewById(R.id.item_redPacket_description);
		}
	}
	/**
	 * Turns picking mode on or off; takes effect only for rows bound after the call.
	 */
	public void setClick(boolean isClick){
		this.isClick = isClick;
	}
}
