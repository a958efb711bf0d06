/*
 * Lets the user type or pick a sender address, returns it to the caller as the "address" extra,
 * and keeps a local history that is mirrored to a server address book. The history is one string
 * in SharedHelper, held in all_history, where each entry ends with "end/". An entry is either
 * "address-id-ID", when the server has given it an id, or just "address". setData parses that
 * string into list for the adapter. If the string is empty and a user id exists, load fetches the
 * list from the server and handler rebuilds both the string and the list. search prepends new
 * entries to the string. The delete dialogs edit the string, the list and the server together.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.adapter.SendsExpressAddressAdapter;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.CustomDialog;
import com.allanor.kuaidi.view.MyProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendsExpressAddressActivity extends Activity 
{
	/**
	 * Entries shown in the ListView, each in the same "address" or "address-id-ID" form used in
	 * the history string.
	 */
	private ListView lv;
	private Activity context;
	private TextView tv_sendsexpressaddress;
	private EditText et_sendsexpressaddress;
	private SendsExpressAddressAdapter adapter;
	private List<String> list;
	private SharedHelper sh;
	/**
	 * In-memory copy of the stored history string. search and the delete dialogs edit this copy
	 * and write it back through sh.
	 */
	private String all_history;
	private Button bt_cancel;
	private ImageView bt_close;
	/**
	 * Message code for the server address list. handler handles no other code.
	 */
	private final int REFRESH = 1;
	/**
	 * Runs on the main thread because it is created as a field. For each JSON item it adds
	 * "detail-id-ID" to list and prepends it to str, so the array [A(1), B(2)] gives the list
	 * order A, B and the string "B-id-2end/A-id-1end/". An empty array changes nothing. A parse
	 * error is caught, leaving the old list in place.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try {
				switch(msg.what)
				{
					case REFRESH:
								if(msg.obj != null && !Utility.isBlank(msg.obj.toString()))
								{
									String str ="";
									JSONArray array = new JSONArray(msg.obj.toString());
									if(array.length()>0)
									{
										list.clear();
										for(int i=0;i<array.length();i++)
										{
											String id = array.getJSONObject(i).getString("id");
											String address_detail = array.getJSONObject(i).getString("address_detail");
											str=address_detail+"-id-"+id+"end/"+str;
											list.add(address_detail+"-id-"+id);
										}
										// The clear-history button and its divider appear only
										// when there are more than 3 entries.
										if(list.size()>3)
										{
											bt_cancel.setVisibility(View.VISIBLE);
											findViewById(R.id.sendsexpressaddress_line).setVisibility(View.VISIBLE);
										}
										sh.setSendshistoryAddress(str);
										all_history = str;
										adapter = new SendsExpressAddressAdapter(SendsExpressAddressActivity.this, list);
										lv.setAdapter(adapter);
										findViewById(R.id.sendsexpressaddress_layout).setVisibility(View.VISIBLE);
									}
								}
								break;
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendsexpressaddress);
		context = this;
		sh = SharedHelper.getInstance(context);
		getControl();
		setListener();
		setData();
	}
	
	public void getControl()
	{
		et_sendsexpressaddress = (EditText) findViewById(R.id.et_sendsexpressaddress);
		tv_sendsexpressaddress = (TextView) findViewById(R.id.tv_sendsexpressaddress);
		bt_close = (ImageView) findViewById(R.id.bt_close);
		lv = (ListView) findViewById(R.id.lv_sendsexpressaddress);
		bt_cancel = (Button) findViewById(R.id.tv_sendexpress_cancel_address);
	}
	public void setListener()
	{
		tv_sendsexpressaddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				// With blank text, tapping the action still calls search when the caller passed
				// from = "from_microtasking". That mode also relabels this view in setData.
				if(!et_sendsexpressaddress.getText().toString().trim().equals(""))
				{
					search();
				}else if("from_microtasking".equals(from)){
					search();
				}
			}
		});
		et_sendsexpressaddress.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) 
			{
				//只要输入框的内容一变化  就会调用这个方法
				if(et_sendsexpressaddress.getText().toString().equals(""))
				{
					bt_close.setVisibility(View.GONE);
				}else{
					if(bt_close.getVisibility() == View.GONE)
					{
						bt_close.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		//输入框旁边的删除按钮
		bt_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				et_sendsexpressaddress.setText("");
			}
		});
		//触发点击键盘
		et_sendsexpressaddress.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on ENTER key-down only, so one press saves once. Returning false lets the
				// EditText still process the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)
				{
					//回车键事件
					if(!et_sendsexpressaddress.getText().toString().trim().equals(""))
					{
						search();
					}
				}
				return false;
			}
		});
		//设置列表的点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
			{
				// Tapping an entry copies its displayed text into the input and saves it through
				// search as if it had been typed.
				TextView tv_address = (TextView) arg1.findViewById(R.id.tv_sendexpress_addresslib_address);
				String addresss = tv_address.getText().toString().trim();
				et_sendsexpressaddress.setText(addresss);
				search();
			}
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			private String tag;
			private String address_id;
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int arg2, long id) 
			{
				// The row's tag is expected to hold "address-id-ID". The id is everything after
				// the first "-id-", so "Main St-id-42" gives "42". With no tag, or no "-id-",
				// address_id stays empty and only the local entry is removed.
				TextView tv_address = (TextView) arg1.findViewById(R.id.tv_sendexpress_addresslib_address);
				address_id = "";
				if(tv_address.getTag()!=null)
				{
					tag = (String) tv_address.getTag();
					if(!Utility.isBlank(tag) && tag.contains("-id-"))
					{
						address_id = tag.substring(tag.indexOf("-id-")+4);
					}
				}
				
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("是否删除该条记录?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Local removal happens first and does not wait for the server.
						// list.remove uses the row position captured when the long click happened.
						all_history = removeEntry(all_history, tag);
						sh.setSendshistoryAddress(all_history);
						list.remove(arg2);
						adapter.notifyDataSetChanged();
						
						if(list.size()>3)
						{
							bt_cancel.setVisibility(View.VISIBLE);
							findViewById(R.id.sendsexpressaddress_line).setVisibility(View.VISIBLE);
						}else{
							bt_cancel.setVisibility(View.GONE);
							findViewById(R.id.sendsexpressaddress_line).setVisibility(View.GONE);
						}
						// The server delete is sent only for entries that have a server id.
						if(!Utility.isBlank(address_id))
						{
							deleteAll(address_id);
						}
						if(list.size()==0)
						{
							findViewById(R.id.sendsexpressaddress_layout).setVisibility(View.GONE);
						}
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return true;
			}
		});
		
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("是否清除历史记录?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clears the stored history, the list and the server address book, the
						// last through the "all" form of deleteAll.
						sh.setSendshistoryAddress("");
						list.clear();
						adapter.notifyDataSetChanged();
						deleteAll("all");
						findViewById(R.id.sendsexpressaddress_layout).setVisibility(View.GONE);
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}
	/**
	 * Set by setData from the "from" extra, so it can be null. Callers compare it with
	 * "from_microtasking".equals to handle that case.
	 */
	private String from = "";
	/**
	 * Must run after getControl because it fills views. It creates list, so the handler and
	 * dialogs rely on it having run first.
	 */
	public void setData()
	{
		String hint = "";
		try {
			Intent intent = getIntent();
			if(intent!=null){
				hint = intent.getStringExtra("hint");
				from = intent.getStringExtra("from");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!Utility.isBlank(hint))
		{
			et_sendsexpressaddress.setHint(hint);
		}
		
		if ("from_microtasking".equals(from)) {
			tv_sendsexpressaddress.setText("确定");
		}
		
		list = new ArrayList<String>();
		et_sendsexpressaddress.setText(getIntent().getStringExtra("address"));
		et_sendsexpressaddress.setSelection(et_sendsexpressaddress.length());
		all_history = sh.getSendshistoryAddress();
		String history = sh.getSendshistoryAddress();
		if(Utility.isBlank(history))
		{
			findViewById(R.id.sendsexpressaddress_layout).setVisibility(View.GONE);
		}else{
			//先判断这个字符串里是否包含这个字符串
			if(history.contains("end/"))
			{
				//按"end/"分割，得到记录条数
				int len = history.split("end/").length;
				List<String> mList = new ArrayList<String>();
				for (int i = 0; i < len; i++) 
				{
					String info = history.substring(0, history.indexOf("end/"));
					mList.add(info);
					history = history.substring(history.indexOf("end/")+4);
				}
				
				// Entries are read in stored order and then reversed, so the first entry stored is
				// shown last.
				Collections.reverse(mList);
				this.list.addAll(mList);
				
				if(this.list.size()>3)
				{
					bt_cancel.setVisibility(View.VISIBLE);
					findViewById(R.id.sendsexpressaddress_line).setVisibility(View.VISIBLE);
				}
			}
		}
		adapter = new SendsExpressAddressAdapter(this, list);
		lv.setAdapter(adapter);
		
		// The server list is loaded only for a logged-in user whose local history is empty.
		if(!Utility.isBlank(sh.getUserId()))
		{
			if(list.size() == 0)
			{
				load();
			}
		}
	}
	/**
	 * Sets RESULT_OK with the trimmed text before any network work, so the caller gets the address
	 * whichever path finishes the activity.
	 */
	public void search()
	{
		final String address = et_sendsexpressaddress.getText().toString().trim(); 
		Intent intent = new Intent();
		intent.putExtra("address", address);
		setResult(RESULT_OK, intent);
		final MyProgress progress =  new MyProgress(context);
		progress.show();
		
		// The literal "清除历史记录" is neither saved nor sent.
		if(!address.equals("清除历史记录"))
		{
			// Prefixing "end/" anchors the match at the start of an entry. With history
			// "XABC-id-7end/", the address "ABC" matches, while "BC" does not match, because
			// "end/BC-id-" is not in the string. An address already stored with an id is not sent
			// again.
			if(("end/"+all_history).contains("end/"+address+"-id-"))
			{
				progress.dismiss();
				finish();
			}else{
				try {
					JSONObject data = new JSONObject();
					data.put("sname", "user_address/add");
					data.put("address_detail", address);
					data.put("mobile", sh.getUserName());
					data.put("user_id", sh.getUserId());
					HttpHelper help = new HttpHelper(context, new HttpHelper.OnResultListener() {
						public void onSuccess(String result, String sname) 
						{
							Log.i("iii", "添加地址返回："+result);
							progress.dismiss();
							try 
							{
								if(!Utility.isBlank(result))
								{
									JSONObject jo = new JSONObject(result);
									// On code "0", the new entry carries the server id. Any bare
									// entry with the same text is removed first, so the address
									// appears once, now with its id. Any other outcome falls
									// through to storing the bare address.
									if("0".equals(jo.optString("code")))
									{
										String id = jo.optJSONObject("data").optString("id");
										
										String addr = address+"-id-"+id+"end/";
										if(all_history.indexOf(addr) == -1)
										{
											String oldAddr = address+"end/";
											if(all_history.indexOf(oldAddr) != -1)
											{
												all_history = removeEntry(all_history, address);
											}
											all_history = addr+ all_history;
											sh.setSendshistoryAddress(all_history);
											finish();
											return;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The fallback adds the bare address only if that exact entry is not
							// already present, so repeated saves do not duplicate it.
							if(("end/"+all_history).indexOf("end/"+address+"end/") == -1)
							{
								all_history = address+"end/"+ all_history;
								sh.setSendshistoryAddress(all_history);
							}
							finish();
						}
						
						public void onFail(int errorCode, String sname) 
						{
							progress.dismiss();
							// A failed request still keeps the address locally, without an id, and
							// still closes the screen.
							if(("end/"+all_history).indexOf("end/"+address+"end/") == -1)
							{
								all_history = address+"end/"+ all_history;
								sh.setSendshistoryAddress(all_history);
							}
							finish();
						}
					});
					help.getNewPart(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Requests the first page, up to 50 addresses, and posts the "data" array text to handler only
	 * when code is "0". Failures are ignored, leaving the empty list.
	 */
	public void load()
	{
		HttpHelper help = new HttpHelper(context, new HttpHelper.OnResultListener() {
			public void onSuccess(String result, String sname) 
			{
				if(!Utility.isBlank(result))
				{
					try 
					{
						JSONObject json = new JSONObject(result);
						String code = json.optString("code");
						if("0".equals(code))
						{
							String array = json.optString("data");
							if(!Utility.isBlank(array))
							{
								Message msg = new Message();
								msg.obj = array;
								msg.what = REFRESH;
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			public void onFail(int errorCode, String sname) {
				
			}
		});
		try {
			JSONObject data = new JSONObject();
			data.put("sname", "user_address/getlist");
			data.put("user_id", sh.getUserId());
			data.put("page", "1");
			data.put("page_per", "50");
			help.getNewPart(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Passing "all" also sends user_id, and "all" itself still goes in the id field. Any other
	 * value is sent as a single entry id. The reply is ignored.
	 */
	public void deleteAll(String id)
	{
		HttpHelper help = new HttpHelper(context, new HttpHelper.OnResultListener() {
			public void onSuccess(String result, String sname) {
			}
			public void onFail(int errorCode, String sname) {
			}
		});
		try {
			JSONObject data = new JSONObject();
			data.put("sname", "user_address/delete");
			if("all".equals(id))
			{
				data.put("user_id", sh.getUserId());
			}
			data.put("id", id);
			help.getNewPart(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Removes whole entries equal to entry; an entry starts the string or follows "end/".
	private String removeEntry(String history, String entry)
	{
		// For example, with history "Aend/Bend/" and entry "B", the text "end/Aend/Bend/" becomes
		// "end/Aend/", which returns "Aend/". Every whole-entry match is removed, and a partial
		// match such as "AB" is left alone.
		return ("end/"+history).replace("end/"+entry+"end/", "end/").substring(4);
	}
	
	public void back(View view){
		finish();
	}
}
