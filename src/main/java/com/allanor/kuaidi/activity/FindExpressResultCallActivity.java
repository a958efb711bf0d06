/*
 * Lists the contacts passed in the intent plus a national hotline row for the carrier, and acts on
 * the tapped row before closing. Courier rows open a courier page in a web view, outlet rows open
 * an outlet page unless the id is blank or "0", and any other row dials its phone number. Back, or
 * a down touch for which Utility.isOutOfBounds returns false, closes the screen.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;
import com.allanor.kuaidi.adapter.ResultCallAdatper;
import com.allanor.kuaidi.entity.CourierShopInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public 	class FindExpressResultCallActivity extends BaseStutasActivity {
	private Activity context;
	private List<CourierShopInfo> array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ListView lv = (ListView) findViewById(R.id.act_resultCall_listView);
		try {
			// A missing or wrongly typed extra leaves array null, and it is then replaced by an
			// empty list.
			array = (List<CourierShopInfo>) getIntent().getSerializableExtra("shop_courier_list");
		}catch (Exception e){
			e.printStackTrace();
		}

		if (array==null)
			array = new ArrayList<>();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Only courier and hotline taps are logged; each tap finishes the screen except an
				// outlet without a usable id, which shows a toast and stays.
				HashMap<String, String> map_value = new HashMap<String, String>();
				CourierShopInfo info = (CourierShopInfo) parent.getItemAtPosition(position);
				String type = info.getType();
				String phone = info.getPhone();
				if("cm".equals(type)){
					map_value.put("type", "快递员");//call-查询结果-快递员
					MobclickAgent.onEvent(FindExpressResultCallActivity.this, "call_findresult_popup", map_value);

					Intent intent = new Intent(context, LoadWebActivity2.class);
					String name = info.getName();
					String brand =info.getBrandCode();
					intent.putExtra("type","courierMain");
					intent.putExtra("url", Utility.appendCourierUrl(name,phone,brand));
					startActivity(intent);
				}else if("shop".equals(type)){
					String index_shop_id =info.getId();

					if (Utility.isBlank(index_shop_id) || "0".equals(index_shop_id)) {
						Utility.showToast(context, "该网点暂未提供其他信息");
						return;
					}

					//加载网点主页
					{
						Intent intent = new Intent(context, LoadWebActivity2.class);
						intent.putExtra("type","shopMain");
						intent.putExtra("url", Utility.appendShopUrl(index_shop_id,info.getBrandCode()));
						startActivity(intent);

					}
				}else{
					map_value.put("type", "官方");//call-查询结果-官方
					MobclickAgent.onEvent(FindExpressResultCallActivity.this, "call_findresult_popup", map_value);
					Utility.callPhone(FindExpressResultCallActivity.this, phone);
				}
				finish();
			}
		});
		String brand = getIntent().getStringExtra("expressCode");
		// The hotline row goes last with empty id and type, so tapping it falls to the else branch
		// and dials the carrier's number.
		CourierShopInfo info = new CourierShopInfo("", "全国客服热线", "", "");
		String expressCall = AllInterface.getExpressCall(brand);
		info.setPhone(expressCall);
		array.add(info);
		ResultCallAdatper adapter = new ResultCallAdatper(context, array);
		lv.setAdapter(adapter);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.act_findexpressresultcall;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK==keyCode){
			finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down touch closes the screen when isOutOfBounds is false; all other touches go to the
		// default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (Utility.isOutOfBounds(this, event)) {
			} else {
				finish();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

}
