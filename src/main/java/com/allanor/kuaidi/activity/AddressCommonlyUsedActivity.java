/*
 * Shows the user's saved addresses in a list and keeps that list in step with AddressEditActivity.
 * setViews creates the list and the item click listener, then setData adds an "add" footer,
 * attaches the adapter and requests the first page from DataMgr. The Handler parses the JSON reply
 * into AddressInfo objects appended to the shared list. Edit-screen results with request code 1
 * put a new address at the top, and results with code 2 replace or remove the item at
 * click_postion. When the screen is opened with type "address", the back button hands the whole
 * list back to the caller.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.AddressCommonlyUsedAdatper;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用地址
 *
 */
public class AddressCommonlyUsedActivity extends TopBaseActivity {
	private String type;//进入该页面的类型，type="address"时返回时带回地址列表

	private ListView lv;
	private View line;
	private ArrayList<AddressInfo> list;
	private AddressCommonlyUsedAdatper adapter;
	/**
	 * Position of the last tapped row, read in onActivityResult for request code 2; it assumes the
	 * list has not changed between the tap and the result.
	 */
	private int click_postion;
	private  MyProgress progress ;	/***进度显示****/

	/**
	 * Overriding dispatchMessage means every message dismisses the progress dialog first, whatever
	 * its what value; only 20000 is acted on.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			switch (msg.what) {
			case 20000://获取常用地址
				// The reply is expected as JSON array text; a null or blank reply leaves the list
				// empty.
				if(msg.obj != null && ! Utility.isBlank(msg.obj.toString())) {
					try {
						JSONArray ja = new JSONArray(msg.obj.toString());
						// j counts only entries without a note, so default tags are numbered among
						// those alone, e.g. notes "家", "", "" give tags 家, 地址1, 地址2.
						int j=0;
						for(int i=0;i<ja.length();i++){
							JSONObject jo = ja.getJSONObject(i);
							String id = jo.optString("id");
							String address_province = jo.optString("address_province");
							String address_city = jo.optString("address_city");
							String address_county = jo.optString("address_county");
							String address_detail = jo.optString("address_detail");
							String note = jo.optString("note");
							StringBuffer buff = new StringBuffer();
							if(!Utility.isBlank(address_province)){
								buff.append(address_province);
							}
							if(!Utility.isBlank(address_city)){
								buff.append(address_city);
							}
							if(!Utility.isBlank(address_county)){
								buff.append(address_county);
							}
							if(!Utility.isBlank(address_detail)){
								buff.append(address_detail);
							}
							AddressInfo address = new AddressInfo();
							address.setId(id);
							address.setProvince(address_province);
							address.setCity(address_city);
							address.setArea(address_county);
							address.setDetail(address_detail);
							if (!Utility.isBlank(note)) {
								address.setTag(note);
							} else {
								j++;
								address.setTag("地址" + j);
							}
							// This is the same list instance the adapter wraps, so notifying the
							// adapter is enough to redraw.
							list.add(address);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	@Override
	protected String getTopTitle() {
		return "常用地址";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.act_address_commonlyused;
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		lv = findViewById(R.id.act_address_used_listView);
		line = findViewById(R.id.act_address_used_line);
		line.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		super.setViews();
		type = getIntent().getStringExtra("type");
		list = new ArrayList<>();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				click_postion = position;
				AddressInfo address = (AddressInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AddressEditActivity.class);
				intent.putExtra("type", "edit");
				intent.putExtra("AddressInfo", address);
				// Request code 2 marks this as an edit or delete of an existing row; code 1 is
				// used for adding.
				startActivityForResult(intent, 2);
			}
		});
		setData();
	}
	
	private void setData(){
		View view = LayoutInflater.from(context).inflate(R.layout.view_add_address, null, false);
		View layout = view.findViewById(R.id.view_add_address);
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, AddressEditActivity.class);
				intent.putExtra("type", "add");
				startActivityForResult(intent, 1);
			}
		});
		// The footer is added before setAdapter, which older ListView versions require.
		lv.addFooterView(view);
		
		adapter = new AddressCommonlyUsedAdatper(context, list);
		lv.setAdapter(adapter);
		//进度显示***************
		progress = new MyProgress(context, "加载中...");
		progress.show();
		getCommonlyUsedAddress();
	}
	/**
	 * 获取常用地址的列表
	 */
	private void getCommonlyUsedAddress(){
		try {
			JSONObject data = new JSONObject();
			data.put("sname", "user_address/getlist");
			data.put("user_id", sh.getUserId());
			// Only the first page of up to 10 addresses is requested.
			data.put("page", 1);
			data.put("page_per", 10);
			
			// The reply comes back through handler and is handled under what 20000.
			DataMgr.getInstance(context).getNewData(data, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit screen changes nothing.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){//添加地址
				AddressInfo info = (AddressInfo) data.getSerializableExtra("AddressInfo");
					// A newly added address is shown at the top.
					list.add(0, info);
					adapter.notifyDataSetChanged();
			}else if(requestCode == 2){//更新或删除地址
				// Guards against a stale position that is no longer inside the list.
				if(click_postion < list.size()){
					String type = data.getStringExtra("type");
									// 如果是删除地址，则把对应position的项从列表中去掉
							if (! "delete".equals(type)) {
								// The edit screen sends no type on save, so anything other than
								// "delete" replaces the entry in place with the returned
								// AddressInfo.
								AddressInfo info = (AddressInfo) data.getSerializableExtra("AddressInfo");
								list.remove(click_postion);
								list.add(click_postion, info);
							} else {
								list.remove(click_postion);
							}
							adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
	
	@Override
	protected void LeftImgClick() {
		// Only callers that passed type "address" receive the list; otherwise the screen just
		// closes.
		if ("address".equals(type)) {//需要返回列表
			Intent data = new Intent();
			data.putExtra("AddressInfoList", list);
			setResult(RESULT_OK, data);
		} 
		finish();
	}
}
