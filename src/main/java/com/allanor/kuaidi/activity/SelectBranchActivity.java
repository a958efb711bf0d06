/*
 * Shows a list of express branches passed in through the launching Intent and lets the user open
 * one of them. setData copies the incoming rows into list_old and binds one of two adapters; both
 * adapters' click callbacks go to sendcallback. sendcallback unpacks the clicked row's tag and
 * opens FindBranchExpressInfoActivity with request code 1. onResume can narrow the shown rows by a
 * stored express name, and onActivityResult closes this screen with RESULT_OK once the detail
 * screen reports success.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.FindBranchAdapter;
import com.allanor.kuaidi.adapter.SendexpressBranchAdapter;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下单 选择网点页面
 *
 */
public class SelectBranchActivity extends TopBaseActivity{
	private ListView lv;
	private PopupWindow popupwindow;
	/**
	 * Rows currently shown; the same list object is handed to the adapter, so it is changed in
	 * place rather than replaced.
	 */
	private List<String> list;
	private ArrayAdapter<String> adapter;
	/**
	 * First map of the "list_map" extra; whether it is null decides which adapter setData creates.
	 */
	private Map<String,String> map;
    private Intent intent;
    /**
     * Unfiltered copy of the incoming rows, so onResume can refilter from the full set each time.
     */
    private List<String> list_old;
	@Override
	protected String getTopTitle() {
		return "网点信息";
	}
	@Override
	protected int getLayoutID() {
		return R.layout.selectbranch;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reattaching the adapter makes the ListView rebuild its rows after returning from another
		// screen.
		lv.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		String isChooseExpress = sh.getSelectbranchischooseexpress();
		String express = sh.getSelectbranchexpress();
		// Both stored values are cleared right after reading, so a filter is applied only once per
		// return to this screen.
		sh.setSelectbranchischooseexpress("");
		sh.setSelectbranchexpress("");
		if("true".equalsIgnoreCase(isChooseExpress)) {
			List<String> newList = new ArrayList<String>();
			// With no original rows there is nothing to filter, and the shown list is left
			// untouched.
			if(list_old == null || list_old.size() == 0) {
				return;
			}
			for(int cou = 0; cou < list_old.size(); cou++) {
				if(express.equals("")){
					newList.add(list_old.get(cou));
				} else {
					// Keeps a row only if its text before the first comma equals the express name,
					// ignoring case; for example, with express "ems", the row "EMS,..." is kept.
					if(express.equalsIgnoreCase("" + list_old.get(cou).subSequence(0, list_old.get(cou).indexOf(",")))) {
						newList.add(list_old.get(cou));
					}
				}
			}
			if(newList.size() == 0) {
				Toast.makeText(this, "没有找到相关网点!", Toast.LENGTH_SHORT).show();
			}
			// The shown list is cleared and refilled, not reassigned, because the adapter holds
			// this same list.
			list.clear();
			list.addAll(newList);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from sendcallback; a successful detail screen also ends this one
		// with RESULT_OK.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		lv = (ListView)findViewById(R.id.lv_findbranch_result);
		setData();
	}
	@Override
	protected void setViews() {
		super.setViews();
	}
	@SuppressWarnings("unchecked")
	public void setData(){
		list = getIntent().getStringArrayListExtra("list");
        list_old = new ArrayList<String>();
        list_old.addAll(list);
		if(getIntent().getSerializableExtra("list_map")!=null){
			map = ((List<Map<String,String>>)getIntent().getSerializableExtra("list_map")).get(0);
		}
		if(list.size() == 0) {
			Utility.showToast(this, "没有找到相关网点!");
		}
		FindBranchAdapter.SendCallback callback = new FindBranchAdapter.SendCallback() {
			@Override
			public void click(View v) {
				sendcallback(v);
			}};
		SendexpressBranchAdapter.SendCallback callback2 = new SendexpressBranchAdapter.SendCallback() {
			@Override
			public void click(View v) {
				sendcallback(v);
			}};
			// No "list_map" extra means the nearby-branch adapter is used; otherwise the
			// send-express adapter also receives the map.
			if(map==null){
				//调用附近网点适配器
				adapter = new FindBranchAdapter(this,list,true,"send",callback);
			}else{
				//调用寄件选网点的适配器
				adapter = new SendexpressBranchAdapter(this,list,map,callback2);
			}
		
		lv.setAdapter(adapter);
	}
	public void sendcallback(View v){
		TextView tv = (TextView) v.findViewById(R.id.tv_findexpresshistory_item_firmname);
		String client_address = getIntent().getStringExtra("address");
		String city = getIntent().getStringExtra("city");
		String county_id = getIntent().getStringExtra("county_id");
		String firm_name = tv.getText().toString();
		// The tag holds "call,no,id"; for example, "123；456,A01,88" gives the call "123；456", the
		// number "A01" and the id "88".
		String firm_str = tv.getTag().toString();
		String express_call = firm_str.substring(0,firm_str.indexOf(","));
		String firm_no = firm_str.substring(firm_str.indexOf(",")+1,firm_str.lastIndexOf(","));
		String firm_id = firm_str.substring(firm_str.lastIndexOf(",")+1);
		Intent intent = new Intent();
		// The literal text "null" becomes an empty call; otherwise only the first number before a
		// full-width semicolon or "、" is passed on.
		if(express_call.equals("null")){
			intent.putExtra("firm_call", "");
		}else{
			if(express_call.indexOf("；")!=-1){
				intent.putExtra("firm_call",express_call.substring(0, express_call.indexOf("；")) );
			}else if(express_call.indexOf("、")!=-1){
				intent.putExtra("firm_call",express_call.substring(0, express_call.indexOf("、")) );
			}else{
				intent.putExtra("firm_call", express_call);
			}
		}
		intent.putExtra("firm_name",  firm_name);
		intent.putExtra("firm_id", firm_id);
		intent.putExtra("firm_no", firm_no);
		intent.putExtra("address", client_address);
		intent.putExtra("city", city);
		intent.putExtra("county_id", county_id);
		intent.setClass(SelectBranchActivity.this, FindBranchExpressInfoActivity.class);
		startActivityForResult(intent,1);
	}
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

}
