/*
 * Renders one branch row per encoded string, decoding company code, name, id, phone, address, type
 * and weight prices, and looks up delivery days in a map keyed by company code. Rows are recycled
 * through a ViewHolder kept in the view tag. A send button, shown only for "inside" rows, hands
 * the whole row view to SendCallback, and the phone icon places a call directly.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;

import java.util.List;
import java.util.Map;

public class SendexpressBranchAdapter extends ArrayAdapter<String>{
	private SendCallback callback;
	/**
	 * Company code to day count; a code with no entry hides the days block.
	 */
	private Map<String,String> map;
	private Context c;
	public SendexpressBranchAdapter(Context context,List<String> objects,Map<String,String> map,SendCallback callback) {
		super(context, 0,objects);
		c=context;
		this.map=map;
		this.callback=callback;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		final View sendview;
		if (v==null) {
			holder=new ViewHolder();
			v=LayoutInflater.from(getContext()).inflate(R.layout.sendexpress_branch_item, null);
			holder.icon=(ImageView) v.findViewById(R.id.iv_time_icon);
			holder.expressname=(TextView) v.findViewById(R.id.tv_time_expressname);
			holder.firmname=(TextView) v.findViewById(R.id.tv_findexpresshistory_item_firmname);
			holder.bt_send=(Button) v.findViewById(R.id.bt_sendexpress_branch_item);
			holder.one_day=(TextView) v.findViewById(R.id.one_day);
			holder.zhong=(TextView) v.findViewById(R.id.tv_time_wupin);
			holder.address=(TextView) v.findViewById(R.id.tv_time_kefu);
			holder.phone=(TextView) v.findViewById(R.id.tv_time_phone);
			holder.iv_call=(ImageView) v.findViewById(R.id.iv_sendexpress_branch_call);
			holder.ll=(LinearLayout) v.findViewById(R.id.ll_time_sendtime);
			v.setTag(holder);
		}else{
			holder=(ViewHolder) v.getTag();
		}
		// Captured as final so the send button's listener reports the row, whose firmname tag
		// carries phone, code and id.
		sendview=v;
		// Expected form "code,name,id,phone,address,type-shouzhong-first-xuzhong-extra". Each step
		// takes the text before the next comma and drops it, so
		// "c1,Name,7,555,Road,inside-shouzhong-12-xuzhong-5" yields code "c1", phone "555",
		// address "Road", type "inside", first price "12" and extra price "5". A missing comma or
		// marker throws.
		String company_info=getItem(position);
		String express_no=company_info.substring(0,company_info.indexOf(","));
		company_info=company_info.substring(company_info.indexOf(",")+1);
		String express=company_info.substring(0,company_info.indexOf(","));
		company_info=company_info.substring(company_info.indexOf(",")+1);
		String express_id=company_info.substring(0,company_info.indexOf(","));
		company_info=company_info.substring(company_info.indexOf(",")+1);
		final String express_call=company_info.substring(0,company_info.indexOf(","));
		company_info=company_info.substring(company_info.indexOf(",")+1);
		holder.expressname.setText(AllInterface.getExpressNoStr(express_no));
		holder.firmname.setText(express);
		// Packs phone, code and id so SendCallback can recover them from the row view it receives.
		holder.firmname.setTag(express_call+","+express_no+","+express_id);
		String address=company_info.substring(0,company_info.indexOf(","));
		if(!address.equals("")){
			holder.address.setText("地址:"+address);
		}else{
			holder.address.setText("");
		}
		// The type is the text between the comma that ends the address and the -shouzhong- marker.
		String type=company_info.substring(company_info.indexOf(",")+1,company_info.indexOf("-shouzhong-"));
		if(type.equals("inside")){
			holder.bt_send.setVisibility(View.VISIBLE);
			// A new listener replaces any listener on a recycled row, so the callback always gets
			// the row currently shown.
			holder.bt_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callback.click(sendview);
				}
			});
		}else{
			holder.bt_send.setVisibility(View.GONE);
		}
		if(map.get(express_no)==null){
			holder.ll.setVisibility(View.INVISIBLE);
			holder.one_day.setText("");
		}else{
			holder.ll.setVisibility(View.VISIBLE);
			holder.one_day.setText(map.get(express_no)+"天");
		}
		//首重续重文本
		String shouzhong=company_info.substring(company_info.indexOf("-shouzhong-")+11, company_info.indexOf("-xuzhong-"));
		String xuzhong=company_info.substring(company_info.indexOf("-xuzhong-")+9);
		// A blank or "0" first-weight price hides the price line; the extra price is shown without
		// any check.
		if(!shouzhong.equals("")&&!shouzhong.equals("0")){
			holder.zhong.setVisibility(View.VISIBLE);
			holder.zhong.setText("物品首重￥"+shouzhong+"/kg     续重￥"+xuzhong+"/kg");
		}else{
			holder.zhong.setVisibility(View.INVISIBLE);
		}
		//电话号码文本
		if(!express_call.equals("null")&&!express_call.equals("")){
			holder.iv_call.setVisibility(View.VISIBLE);
			holder.phone.setText("  "+"电话:"+express_call);
		}else{
			holder.iv_call.setVisibility(View.GONE);
			holder.phone.setText("");
		}
		//icon
		holder.iv_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String call = AllInterface.formatCall(express_call);
				// ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
				// permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+call));
				getContext().startActivity(intent);
			}
		});
		// Passes icon_expressoutbg as the default logo for this company code.
		int resId=Utility.getExpressLogo(express_no, R.mipmap.icon_expressoutbg);
		holder.icon.setImageResource(resId);
		return v;
	}
	private class ViewHolder{
		private TextView expressname;
		private TextView firmname;
		private Button bt_send;
		private TextView one_day;
		private LinearLayout ll;
		private TextView zhong;
		private TextView address;
		private TextView phone;
		private ImageView iv_call;
		private ImageView icon;
	}
	public interface SendCallback{
		public void click(View v);
	}
}
