/*
 * Lets the user pick a sending county and street address, plus an optional pickup county and
 * address, then asks the server for matching branches and opens SelectBranchActivity with them.
 * County choices come back from SelectCountyActivity through onActivityResult, or from the
 * location callback as message 101010, and are stored as ids in county_id and county_pickup_id.
 * submit sends a shop_match/get request and its callback flattens each match into one comma-joined
 * string in arraylist and fills map from the aging data. The callback reports only through
 * handler, whose SQL case reads arraylist, map and both ids to build the next Intent, so those
 * fields must be filled before SQL is sent.
 */
package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.entity.MyHandler;
import com.allanor.kuaidi.util.DialogAddressDB;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SendExpressAddAddressActivity extends TopBaseActivity {
	
	private LinearLayout ll;
	private TextView tv_send;
	private EditText et_send;
	private View view_send;
	/**
	 * Empty means no sending county is chosen; the value is sent as area_id and passed on as
	 * county_id.
	 */
	private String county_id = "";
	private DialogAddressDB db;

	private TextView tv_pickup;
	private EditText et_pickup;
	private View view_pickup;
	
	/**
	 * Empty means no pickup county; when set, price fields are appended to each branch record and
	 * map is forwarded as list_map.
	 */
	private String county_pickup_id = "";

	private MyProgress progressDialog;
	/**
	 * Rebuilt on each non-blank response; each entry is one branch record read by the SQL case.
	 */
	private ArrayList<String> arraylist;
	private Activity context;
	/**
	 * Maps each aging key to its days value; replaced on each response with code "0".
	 */
	private Map<String, String> map;
	
	@Override
	protected int getLayoutID() {
			return R.layout.sendexpressaddaddress;
	}
	
	@Override
	protected String getTopTitle() {
		return "添加发件地址";
	}
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			 // Both pickers use request code 0, so the returned "type" extra, not the request
			 // code, decides which label to fill.
			 if(requestCode==0){	
				try {
					Bundle bundle=data.getExtras();
					if(bundle!=null&&bundle.getString("type")!=null){
						if(bundle.getString("type").equals("aging")){
							// The chosen id is read back from sh, not from the result Intent.
							county_id = sh.getAgingCountyId();
							tv_send.setText(db.getName(county_id));
							if(view_send.getVisibility() == View.GONE){
								view_send.setVisibility(View.VISIBLE);
							}
						}else if(bundle.getString("type").equals("pickup")){
							county_pickup_id = sh.getSavepickupcountyid();
							tv_pickup.setText(db.getName(county_pickup_id));
							if(view_pickup.getVisibility() == View.GONE){
								view_pickup.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			}
		}
	}
	
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		context = this;
		ll = (LinearLayout) findViewById(R.id.ll_main_sendexpressaddaddress);
		tv_send = (TextView) findViewById(R.id.tv_sendexpress_send);
		et_send = (EditText) findViewById(R.id.et_sendexpress_send);
		view_send = findViewById(R.id.view_sendexpress_send);
		
		tv_pickup = (TextView) findViewById(R.id.tv_sendexpress_pickup);
		et_pickup = (EditText) findViewById(R.id.et_sendexpress_pickup);
		view_pickup = findViewById(R.id.view_sendexpress_pickup);
		db = new DialogAddressDB(this);
		
	}

	@Override
	protected void setViews() {
		super.setViews();

		// getCurrentFocus can be null when nothing has focus; the empty catch swallows that, and
		// returning false lets the touch continue.
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				return false;
			}
		});
		
		et_send.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Typing before a county is chosen clears the text at once, so an address only
				// exists alongside a county.
				if(tv_send.getText().toString().equals("")){
					s.delete(0, s.length());
					Utility.showToast(SendExpressAddAddressActivity.this, "请先选择行政区域");
				}
			}
		});
		
		et_pickup.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the pickup field with no pickup county opens the picker; returning
				// false still lets the field take focus.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 监听到按下事件
					if(tv_pickup.getText().toString().equals("")){
						selectpickupaddress();
					}
				}
				return false;
			}
		});
		
		tv_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectaddress();
			}
		});
		
		tv_pickup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectpickupaddress();
			}
		});
		
		setData();
	}
	
	public void setData(){
		// Restores the saved sending county at start; an empty id leaves the label and view_send
		// as the layout sets them.
		county_id = sh.getAgingCountyId();
		if(!county_id.equals("")){
			String agingaddress = db.getName(county_id);
			tv_send.setText(agingaddress);
			view_send.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The result comes back on handler as message 101010 (success) or 101011 (failure).
	 */
	public void location(View view) {
		BaseApplication app = (BaseApplication) getApplication();
		Log.i("iii", "添加发件地址调用定位");
		app.location(handler);
	}
	
	public void selectaddress() {
		Intent intent = new Intent();
		// Both pickers open SelectCountyActivity with request code 0 and differ only in the extra
		// they send.
		intent.putExtra("isAgingPrice", "isAgingPrice");
		intent.setClass(this, SelectCountyActivity.class);
		startActivityForResult(intent, 0);
	}
	
	public void selectpickupaddress() {
		Intent intent = new Intent();
		intent.putExtra("IsPickupExpress", false);
		intent.setClass(this, SelectCountyActivity.class);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * NOT_EXPRESS may carry a text in msg.obj that replaces the default toast.
	 */
	private final int EXCEPTION = 0;
	private final int NOT_EXPRESS = 2;
	private final int SQL = 3;

	  Handler handler = new MyHandler(this) {
		@Override
		public void dispatcherMessage(Message msg) {
			// Every message first dismisses the dialog that submit showed before the request.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case EXCEPTION:
				Utility.showToast(SendExpressAddAddressActivity.this, "对不起,数据发生异常!");
				break;
			case NOT_EXPRESS:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "没有找到相关网点!");
				}
				break;
			case SQL:
			{	String city=db.getNames(county_id);
		        	if(city.indexOf(",")!=-1){
		        		city=city.replaceAll(",", "");
		        	}
					Intent intent= new Intent();
					intent.putStringArrayListExtra("list", arraylist);
					intent.putExtra("address", et_send.getText().toString());
					intent.putExtra("city", city);
					intent.putExtra("county_id", county_id);
					// list_map is a one-element list holding map, added only when a pickup county
					// is set.
					if (!county_pickup_id.equals("")) {
						ArrayList<Map<String, String>> list_map = new ArrayList<Map<String, String>>();
						list_map.add(map);
						intent.putExtra("list_map", list_map);
					}
					intent.setClass(getApplicationContext(), SelectBranchActivity.class);
					startActivity(intent);
			}	
				break;
				
			case 101010:
				// tv_send is set before et_send, so the TextWatcher sees a county and keeps the
				// road text instead of clearing it.
				String province = sh.getLocationDistrict();
                tv_send.setText(province);
                county_id = db.getId(province);
                if(view_send.getVisibility()==View.GONE){
                	view_send.setVisibility(View.VISIBLE);
                }
                et_send.setText(sh.getLocationRoad());
				break;
			case 101011:
				Utility.showToast(SendExpressAddAddressActivity.this, "定位失败");
				break;
			default:
				break;
			}
		}
	};

/**
 * A user with an empty id is sent to LoginActivity; otherwise both the county label and the
 * address must be non-empty before a request is made.
 */
public void submit(View view) {
	if(sh.getUserId().equals("")){
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
	}else{
		if(!tv_send.getText().toString().equals("") && !et_send.getText().toString().equals("")){
			if (tv_send.getText().toString().equals("")) {
				Utility.showToast(this, "请选择寄件区域!");
			} else if (et_send.getText().toString().equals("")) {
				Utility.showToast(this, "请填写寄件地址!");
			} 
			else {
				// The dialog is created once and reused on later submits.
				if (progressDialog == null) {
					progressDialog = new MyProgress(this);
					progressDialog.setContent("加载中...");
				}
				progressDialog.show();

				// Results reach the UI only through handler: SQL when branches were found,
				// NOT_EXPRESS otherwise.
				HttpHelper help = new HttpHelper(SendExpressAddAddressActivity.this, new HttpHelper.OnResultListener() {
					@Override
					public void onSuccess(String json, String sname) {
						if (!Utility.isBlank(json)) {
							arraylist = new ArrayList<String>();
							try {
					            JSONObject data;
					            JSONObject jo;
					            JSONObject aging;
							   JSONObject al = new JSONObject(json);
							   
							   String code=al.optString("code");
							   
							   // Any code other than "0" forwards the server's msg text in
							   // NOT_EXPRESS.
							   if("0".equals(code)){//有网点信息显示
								   data=al.optJSONObject("data");
                                   
								   aging=data.optJSONObject("aging");
								   //取网点aging计算
								   map=new HashMap<String, String>();
								   // Only aging values that are objects are kept; a missing days
								   // field throws JSONException, which ends in NOT_EXPRESS.
								   if(aging!=null){
									 
										Iterator<?> agingkeys = aging.keys();
									    while(agingkeys.hasNext()) {
									    	String key=(String) agingkeys.next();
										
									        JSONObject jsonObject = aging.optJSONObject(key);
									       if(jsonObject!=null){
									        String days=jsonObject.getString("days");
									        map.put(key, days);
									       }
									        
									    }
								   }
								   
								    jo= data.getJSONObject("result");
									JSONObject matches = jo.getJSONObject("matches");
									Iterator it = matches.keys();
									while(it.hasNext()) {
										String key= (String) it.next();
						            	JSONObject jsonObject = matches.getJSONObject(key);
						            	// The channel stays "pitside" unless examine_passed is
						            	// "1".
						            	String channel = "pitside"; // "inside","pitside"
						            	String examine_passed=jsonObject.optString("examine_passed");
						            	if(examine_passed!=null){
						            		if("1".equals(examine_passed)){
						            			channel = "inside";
						            		}
						            		
						            	}
						            	
						            	String firm_no = jsonObject.getString("rand");	
										String firm_name = jsonObject.getString("index_shop_name");
										String firm_id = jsonObject.getString("shop_id");
										String firm_call = jsonObject.getString("customer_service_phone");
										String firm_address = jsonObject.getString("address_detail");
										JSONObject price=jsonObject.optJSONObject("price");
										String str_price="";
										// E.g. shouzhong 10 and xuzhong 2 give
										// "-shouzhong-10-xuzhong-2"; with no price object both
										// parts are empty: "-shouzhong--xuzhong-".
										if(!county_pickup_id.equals("")){
											String shouzhong="";
											String xuzhong="";
											if(price!=null){
												shouzhong = price.getString("shouzhong");
												xuzhong = price.getString("xuzhong");
											}
											str_price="-shouzhong-"+shouzhong+"-xuzhong-"+xuzhong;
										}
										
										// Record order is rand, shop name, shop_id, phone,
										// address, channel, then the optional price suffix.
										String str = firm_no + "," + firm_name + "," + firm_id + "," 
												+ firm_call + "," + firm_address + "," + channel 
												+str_price;
										arraylist.add(str);
									}
									// An empty matches object sends NOT_EXPRESS without text, so
									// the default toast is shown.
									if (arraylist.size() > 0) {
										handler.sendEmptyMessage(SQL);
									} else {
										handler.sendEmptyMessage(NOT_EXPRESS);
									}
							   }else{
								   Message msg=new Message();
								   msg.what=NOT_EXPRESS;
								   msg.obj=al.optString("msg");
								   handler.sendMessage(msg);
							   }
							} catch (JSONException e) {
								e.printStackTrace();
								// Any missing required field or bad JSON ends as NOT_EXPRESS.
								handler.sendEmptyMessage(NOT_EXPRESS);
							}
						} else {
							// 该地区没有人跑
							handler.sendEmptyMessage(NOT_EXPRESS);
						}
					}

					@Override
					public void onFail(int result, String sname) {
						handler.sendEmptyMessage(NOT_EXPRESS);
					}
				});
				try {  
					// Besides both areas and addresses, the request asks for channel inside, shops
					// that can take orders, the first page of 50, and aging and price data.
					JSONObject data = new JSONObject();
					data.put("sname", "shop_match/get");
					data.put("area_id", county_id);
					data.put("to_area_id", county_pickup_id);
					data.put("detail", et_send.getText().toString());
					data.put("to_detail", et_pickup.getText().toString());
					data.put("channel", "inside");
					data.put("can_deal_order", "1");
					data.put("page_size", "50");
					data.put("page_number", "1");
					data.put("aging", "1");
					data.put("price", "1");
					help.getNewPart(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			Utility.showToast(this, "请选择寄件区域并填写寄件地址!");
		}
	}
}
}
