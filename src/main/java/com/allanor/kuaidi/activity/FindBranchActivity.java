/*
 * Finds express branches for the chosen area, optional brand and optional street address, and
 * lists them. onResume syncs the three filter labels from values held in sh, then runs findbranch
 * when an area is set. findbranch reads the filters into fields, shopMatch posts them as one
 * request, and the handler turns the reply's matches into comma-joined rows for
 * FindBranchResultAdapter. When nothing matches, a single row with the brand's nationwide phone
 * number is shown instead.
 */
package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.FindBranchResultAdapter;
import com.allanor.kuaidi.entity.MyHandler;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.FindBranchDialog;
import com.allanor.kuaidi.view.MyProgress;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FindBranchActivity extends TopBaseActivity {
	
	private ListView lv;
	private FindBranchResultAdapter adapter;
	
	private final int LISTVIEW_UPDATE = 0;//更新列表
	private final int REMOVE = 1;//清空数据
	private final int LOAD = 2;//重新匹配网点
	
	
	private MyProgress progressDialog;
	private TextView tv_city;
	private TextView tv_firm;
	private TextView tv_address;
	private ImageView iv_notfind;
	private TextView tv_notfind;
	
	/**
	 * Query parameters written by findbranch and read by shopMatch and the handler; express_no
	 * holds the brand code, empty when no brand filter is chosen.
	 */
	private String county_id;
	private String express_no;
	private String city;
	private String address;
	private String channel;
	
	@Override
	protected String getTopTitle() {
		return "找网点";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.tabhost_findbranch;
	}

	@Override
	protected void onResume() {
		super.onResume();
		iv_notfind.setVisibility(View.INVISIBLE);
		tv_notfind.setVisibility(View.INVISIBLE);
		// A placeholder label means no address filter, so any stored branch address is cleared to
		// stay in step.
		if(tv_address.getText().toString().equals("地址筛选")){
			sh.setFindbranchaddress("");
		}
		
		// Removeaddress and Ischooseexpress are string flags compared with "true"; each is reset
		// after use so its change applies only once.
		if(sh.getRemoveaddress().equals("true")){
			tv_address.setText("地址筛选");
			sh.setFindbranchaddress("");
			sh.setRemoveaddress("false");
		}
		tv_city.setText(sh.getSendexpressaddress());
		if(!tv_city.getText().toString().equals("请选择区域")){
			tv_city.setTextColor(getResources().getColor(R.color.text_black));
		}
		
		String expressfirmname=sh.getExpressfirmname();
		if(sh.getIschooseexpress().equals("true")){
			tv_firm.setText(expressfirmname);
			if(expressfirmname.equals("")){
				tv_firm.setText("品牌筛选");
			}
			sh.setIschooseexpress("");
		}
		
		
		// The search runs on every resume once an area is chosen, so returning from any picker
		// refreshes the list.
		if (!tv_city.getText().toString().equals("请选择区域")) {// 如果没有默认区域或者已经设置了默认区域

			findbranch();
		}
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		lv = (ListView) findViewById(R.id.lv_branchresult);
		
		//得到查询条件的控件对象
		tv_city = (TextView) findViewById(R.id.tv_findbranch_city);
		tv_firm = (TextView) findViewById(R.id.tv_findbranch_firm);
		tv_address = (TextView) findViewById(R.id.tv_findbranch_address);
		
		iv_notfind = (ImageView) findViewById(R.id.iv_findbranch_notfind);
		tv_notfind = (TextView) findViewById(R.id.tv_notfind);
	}

	Handler handler = new MyHandler(this) {
		@Override
		public void dispatcherMessage(Message msg) {
			switch (msg.what) {
			case LISTVIEW_UPDATE:
				//更新列表
				lv.setAdapter(adapter);
				break;
			case REMOVE:
				//清空数据
				lv.setAdapter(null);
				iv_notfind.setVisibility(View.VISIBLE);
				tv_notfind.setVisibility(View.VISIBLE);
				break;
			case LOAD:
				// The placeholder label must never reach the server as an address, so it is turned
				// into an empty string first.
				if(address.equals("地址筛选")){
					address="";
				}
				shopMatch();
				break;
			case 20000:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ArrayList<String> list = new ArrayList<String>();
				try {
					// Each entry of matches becomes one row in the field order rand,
					// index_shop_name, shop_id, customer_service_phone, address_detail; an entry
					// with values "3", "A", "9", "400", "B" gives "3,A,9,400,B". A JSON error
					// stops parsing and keeps the rows already built.
					JSONObject json = new JSONObject(msg.obj.toString());
					JSONObject matches = json.getJSONObject("matches");
					Iterator<?> it = matches.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						JSONObject jsonObject = matches.getJSONObject(key);
						String express_no = jsonObject.getString("rand");
						String express_name = jsonObject.getString("index_shop_name");
						String firm_id = jsonObject.getString("shop_id");
						String firm_call = jsonObject.getString("customer_service_phone");
						String firm_address = jsonObject.getString("address_detail");
						String data = express_no + "," + express_name + "," + firm_id + "," + firm_call + "," + firm_address;
						list.add(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//用于显示默认的网点,只显示全国统一电话
				if (list.size() <= 0) {
					sh.setFindbranchaddress("");
					String param1 = express_no;
					String param2 = AllInterface.getExpressNoStr(express_no)+ "全国统一电话";
					// 如果没有找到默认网点,商家编号设置为空串
					String param3 = "";
					String param4 = AllInterface.getExpressCall(express_no);
					//如果没有默认网点，直接设置网点地址为空串
					String param5 = "";
					String data = param1 + "," + param2 + "," + param3 + ","+ param4 + "," + param5;
					
					list.add(data);
				} else {
					// Only a real address is stored, and only when matches were found, so sh keeps
					// the address of the last search that matched.
					if (!"地址筛选".equals(address)) {
						//存网点地址
						sh.setFindbranchaddress(address);
					}
				}
				
				if(list.size()>0){
					adapter = new FindBranchResultAdapter(context,list,true,"");
					handler.sendEmptyMessage(LISTVIEW_UPDATE);
					sh.setIsFindBranchButton("true");
				}else{
					new Thread(
							new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(REMOVE);
								}
							}).start();
				}
				break;
			case 20001:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (msg.obj != null
						&& !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "匹配网点失败");
				}
				break;
			}
		}
	};

	//选择区域
	public void selectcity(View view){
		// No result is requested here; onResume rereads the area label from sh when this screen is
		// shown again.
		Intent intent = new Intent();
		intent.putExtra("IsSendExpress",false);
		intent.setClass(this, SelectCountyActivity.class);
		startActivity(intent);
	}
	
	//选择品牌
	public void selectexpressfirm(View view){
		Intent intent = new Intent();
		intent.putExtra("type", "findbranch");
		intent.setClass(this, ExpressFirmActivity.class);
		startActivity(intent);
	}
	
	//输入地址
	public void editaddress(View view){
		FindBranchDialog.Builder builder = new FindBranchDialog.Builder(this);
		builder.setAddress(tv_address.getText().toString());
		// The dialog is prefilled with the current label; on confirm the address is read back from
		// sh, not from the dialog, shown as the placeholder if empty, and the search reruns.
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String address = sh.getFindbranchaddress();
				tv_address.setText(address);
				if(address.equals("")){
					tv_address.setText("地址筛选");
				}
				dialog.dismiss();
				findbranch();
			}
		});
		
		builder.setCloseButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	//查询网点数据
	public void findbranch(){
		//如果网络有问题，提示用户
		if(Utility.isNetworkConnected(context)){
			express_no = sh.getExpress();
			if(tv_firm.getText().toString().equals("品牌筛选")){
				express_no="";
			}
			county_id = sh.getCountyid();
			city = tv_city.getText().toString();
			// Spaces are removed and written back to the label, so "Main St 5" is searched and
			// shown as "MainSt5"; channel becomes "inside" only when a real address remains.
			address = tv_address.getText().toString().replaceAll(" ", "");
			tv_address.setText(address);
			if(address.equals("") || address.equals("地址筛选")){
				channel="";
			}else{
				channel="inside";
			}
			if (city.equals("请选择区域")) {
				new Utility();
				Utility.showToast(this, "请选择您的所在地区!");
			} else {
				if(address.equals("地址筛选")){
					address="";
				}
				shopMatch();
			}
		}else{
			Utility.showToast(this, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
		}
	}
	//匹配合适的网点
	private void shopMatch() {
		// The dialog is created once and reused; the handler's 20000 and 20001 branches close it.
		if (progressDialog == null) {
			progressDialog = new MyProgress(context, "加载中...");
		}
		progressDialog.show();
		try {
			JSONObject data = new JSONObject();
			data.put("sname", "shop_match/get");
			data.put("area_id", county_id);
			data.put("detail", address);
			data.put("express_company", express_no);
			data.put("channel", channel);
			// Only the first page of up to 100 matches is requested, so further matches are not
			// listed.
			data.put("page_size", "100");
			data.put("page_number", "1");
			DataMgr.getInstance(context).getNewData(data, handler);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
