/*
 * Adds a new address or edits or deletes an existing one, with the mode taken from the "type"
 * extra in getParentParams. Address text is geocoded with the AMap GeocodeSearch, and the first
 * match's coordinates are reverse-geocoded so a formatted place name appears under the field. Save
 * posts an add or update request and delete posts a delete request through DataMgr. The shared
 * Handler turns the replies either into toasts or into a RESULT_OK intent. That intent carries the
 * AddressInfo, or type "delete", which AddressCommonlyUsedActivity reads.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyDialog;
import com.allanor.kuaidi.view.MyProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或若编辑地址
 *
 */
public class AddressEditActivity extends TopBaseActivity {
	/**
	 * Stays as the default when type is neither "add" nor "edit".
	 */
	private String title = "编辑地址";
	private String type;//add为添加地址，edit为编辑地址
	private EditText et_tag;
	private EditText et_address;
	private TextView tv_address;
	private ImageView iv_delete;
	private MyDialog dialog;
	private MyProgress progress ;	/***进度显示****/
	/**
	 * The address being edited; in add mode it stays null until a success reply creates a fresh
	 * one.
	 */
	private AddressInfo info;
	private GeocodeSearch geocoderSearch;	/****通过输入地址，获取其经纬度坐标*****/
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (progress != null ) {
				progress.dismiss();
			}
			switch (msg.what) {
			case 20000:
				Intent intent = new Intent();
				if ("add".equals(type)) {//添加
					Utility.showToast(context, "添加常用地址成功！");
					// A fresh object in add mode, so only id, tag and detail are filled; province,
					// city and area stay unset.
					info = new AddressInfo();
				} else {
					Utility.showToast(context, "编辑地址成功！");
				}
				if(msg.obj != null && ! Utility.isBlank(msg.obj.toString())){
					// In edit mode the existing id is kept and any id in the reply is ignored.
					if(Utility.isBlank(info.getId())){//id为空，说明是添加地址成功，把服务器返回的id存入AdrressInfo对象中
						info.setId(msg.obj.toString());
					}
				}
				// Tag and detail are read from the fields when the reply arrives, not when the
				// request was sent.
				info.setTag(et_tag.getText().toString());
				info.setDetail(et_address.getText().toString());
				intent.putExtra("AddressInfo", info);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 20001:
				// Server text, if any, is shown as is; otherwise a mode-specific message is used.
				if(msg.obj != null && ! Utility.isBlank(msg.obj.toString())){
					String str = msg.obj.toString();
					Utility.showToast(context,  str);
				}else{
					if ("add".equals(type)) {//添加
						Utility.showToast(context, "添加常用地址失败，请稍后再试！");
					} else {
						Utility.showToast(context, "编辑地址失败，请稍后再试！");
					}
				}
				
				break;
			// 100 and 101 are the success and failure codes passed to getNewData for the delete
			// request.
			case 100://删除地址成功
				Intent i = new Intent();
				// "delete" tells the list screen to remove the row rather than replace it.
				i.putExtra("type", "delete");
				setResult(RESULT_OK, i);
				finish();
				break;
			case 101://删除地址失败
				if(msg.obj != null && ! Utility.isBlank(msg.obj.toString())){
					String str = msg.obj.toString();
					Utility.showToast(context, str);
				}else{
					Utility.showToast(context, "删除地址失败！");
				}
				
				break;
			}
		}
	};
	
	@Override
	protected String getTopTitle() {
		return title;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.act_address_edit;
	}
	
	@Override
	protected void getParentParams() {
		super.getParentParams();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		if ("add".equals(type)) {
			title = "新增地址";
		} else if ("edit".equals(type)) {
			title = "编辑地址";
			info = (AddressInfo) intent.getSerializableExtra("AddressInfo");
		}
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		et_tag = (EditText) findViewById(R.id.act_AddressEdit_tag);
		et_address = (EditText) findViewById(R.id.act_AddressEdit_address);
		iv_delete = (ImageView) findViewById(R.id.act_AddressEdit_delete);
		tv_address=(TextView) findViewById(R.id.act_address_location);
	}

	@Override
	protected void setViews() {
		super.setViews();
		//删除地址，是编辑状态下才可使用，弹出对话框提醒用户是否确定删除地址
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built once on first tap and reused afterwards.
				if (dialog == null) {
					dialog = new MyDialog(context);
					dialog.setTitleText("提示");
					dialog.setText("确定要删除地址吗？");
					dialog.setLeftButton("取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.setRightButton("确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									try {
										if (progress == null) {
											progress = new MyProgress(context);
										}
										progress.show();
										JSONObject data = new JSONObject();
										data.put("sname", "user_address/delete");
										data.put("id", info.getId());
										
										DataMgr.getInstance(context).getNewData(data, handler, 100, 101);
									
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
				dialog.show();
			}
		});
		et_address.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Each text change starts a new asynchronous geocode; search skips blank text.
				search(et_address.getText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		init();
	}
	
	private void init() {
		// Must exist before et_address.setText below, because setText fires the text watcher,
		// which calls search.
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// Success, a network problem and a wrong key are told apart; everything else is
				// only logged.
				if (rCode == AMapException.CODE_AMAP_SUCCESS) {
					if (result != null && result.getRegeocodeAddress() != null
							&& result.getRegeocodeAddress().getFormatAddress() != null) {
						// The formatted address gets the "附近" suffix, since the point comes from a
						// 200 m radius query.
						String addressName = result.getRegeocodeAddress().getFormatAddress()
								+ "附近";

						tv_address.setText(addressName);
					} else {
						Log.i("iii", "逆地理编码查询:没有查询到结果");
					}
				} else if (rCode == AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION) {
					Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
				} else if (rCode == AMapException.CODE_AMAP_INVALID_USER_KEY) {
					Log.i("iii", "逆地理编码查询:key错误");
				} else {
					Log.i("iii", "逆地理编码查询:其他错误，错误码为" + rCode);
				}
			}

			/**
			 * 地理编码查询回调
			 */
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				if (rCode == AMapException.CODE_AMAP_SUCCESS) {
					if (result != null && result.getGeocodeAddressList() != null
							&& result.getGeocodeAddressList().size() > 0) {
						// Only the first geocode match is used.
						GeocodeAddress address = result.getGeocodeAddressList().get(0);
						// 用查到的坐标再做逆地理编码，显示位置描述
						RegeocodeQuery query = new RegeocodeQuery(
								address.getLatLonPoint(), 200.0F, "autonavi");
						// 200 is the search radius in metres and "autonavi" selects AMap's own
						// coordinate system.
						geocoderSearch.getFromLocationAsyn(query);
					} else {
						Log.i("iii", "地理编码查询:没有查询到结果");
					}
				} else if (rCode == AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION) {
					Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
				} else if (rCode == AMapException.CODE_AMAP_INVALID_USER_KEY) {
					Log.i("iii", "地理编码查询:key错误");
				} else {
					Log.i("iii", "地理编码查询:其他错误，错误码为" + rCode);
				}
			}
		});
		if ("add".equals(type)) {
			iv_delete.setVisibility(View.GONE);
		} else if ("edit".equals(type)) {
			// Editing without an AddressInfo extra falls back to an empty one, so the field
			// setters below do not fail.
			if (info == null) {
				info = new AddressInfo();
			}
			et_tag.setText(info.getTag());
			et_address.setText(info.getDetail());
			search(info.getDetail());
		}
	}
	
	/** 根据地址，获取其经纬度
	 */
	private void search(String address) {
		if (!Utility.isBlank(address)) {
			 // The empty city string means the query is not limited to one city.
			 GeocodeQuery query = new GeocodeQuery(address, "");
			 geocoderSearch.getFromLocationNameAsyn(query);
		}
		
	}
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
	
	@Override
	protected String getRightText() {
		return "保存";
	}
	
	@Override
	protected void rightImgClick2() {
		saveAddress();
	}
	
	private void saveAddress(){
		try {
			String tag = et_tag.getText().toString();
			String address_detail = et_address.getText().toString();
			// Both fields are required; nothing is sent and no progress is shown if either is
			// blank.
			if (Utility.isBlank(tag)
					|| Utility.isBlank(address_detail)) {
				Utility.showToast(context, "标签或详细地址不能为空！");
				return;
			}
			// The progress dialog is created once and reused for save and delete.
			if (progress == null) {
				progress = new MyProgress(context);
			}
			progress.show();
			
			JSONObject data = new JSONObject();
			if ("add".equals(type)) {//添加
				data.put("sname", "user_address/add");
			} else {
				data.put("sname", "user_address/update");
				// Update needs the id of the address being edited, taken from the passed
				// AddressInfo.
				data.put("id", info.getId());
			}
			data.put("user_id",sh.getUserId());
			// The user name is sent as the mobile field.
			data.put("mobile", sh.getUserName());
			data.put("note", tag);
			data.put("address_detail", address_detail);
			
			// The handler treats a 20000 reply as success and 20001 as failure.
			DataMgr.getInstance(context).getNewData(data, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
