/*
 * Lets the user pick or type a sender address and returns it to the caller as an AddressInfo extra
 * with RESULT_OK. A list shows local history read from FinalDb, ending in a clear-all row once
 * three or more records load. Above it, a header holds, for logged-in users, a grid of up to nine
 * saved addresses fetched through DataMgr and parsed in handler. Typing an address and confirming
 * saves it to history when it is new or changed. The city picker and the screens for adding and
 * managing saved addresses report back through onActivityResult under request codes 3, 1 and 2.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;
import com.allanor.kuaidi.adapter.AddressCommonlyUsedGridAdapter;
import com.allanor.kuaidi.adapter.AddressHistoryAdapter;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.CustomDialog;
import com.allanor.kuaidi.view.MyProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寄件人、寄件人地址
 */

public class AddressActivity extends BaseStutasActivity {
	private TextView tv_sendsexpressaddress;
	private TextView tv_city;
	private ListView lv;
	private AddressHistoryAdapter adapter;
	private AddressCommonlyUsedGridAdapter gvAdapter;
	/**
	 * History rows shown by adapter; replaced by the loaded result in onPostExecute and may end
	 * with cleanInfo.
	 */
	private List<AddressInfo> list;
	private Activity context;
	private FinalDb db;
	/**
	 * Address passed in by the caller, then edited, saved and returned by search; a history click
	 * overwrites it with the chosen row.
	 */
	private AddressInfo addressInfo;
	private EditText et_sendsexpressaddress;
	private MyProgress progress;
	private GridView gv;
	/**
	 * Grid rows: at most nine addresses, plus a trailing empty AddressInfo while fewer, whose
	 * blank tag marks the add button.
	 */
	private List<AddressInfo> gv_list;
	private ImageView bt_close;
	/**
	 * Sentinel history row whose detail is CLEAN_STR; created once and reused so contains and
	 * remove can find it.
	 */
	private AddressInfo cleanInfo;
	/**
	 * Detail text that marks the clear-history row; search refuses it as input.
	 */
	public final static String CLEAN_STR = "清空历史记录";
	private ViewGroup used;

	/**
	 * Receives the reply to getCommonlyUsedAddress; the progress dialog is closed for every
	 * message, but only what 20000 with non-blank text is parsed into the grid.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			switch (msg.what) {
				case 20000:
					if (msg.obj != null
							&& !Utility.isBlank(msg.obj.toString())) {
						try {
							JSONArray ja = new JSONArray(msg.obj.toString());
							if (ja != null && ja.length() != 0) {
								gv_list.clear();
								int count = 0;
								for (int i = 0; i < ja.length(); i++) {
									// Only the first nine entries are kept, matching the grid's
									// size.
									if (i == 9) {
										break;
									}
									JSONObject jo = ja.getJSONObject(i);
									String id = jo.optString("id");
									String address_province = jo
											.optString("address_province");
									String address_city = jo
											.optString("address_city");
									String address_county = jo
											.optString("address_county");
									String address_detail = jo
											.optString("address_detail");
									String note = jo.optString("note");
									AddressInfo address = new AddressInfo();
									address.setId(id);
									address.setProvince(address_province);
									address.setCity(address_city);
									address.setArea(address_county);
									address.setDetail(address_detail);
									if (!Utility.isBlank(note)) {
										address.setTag(note);
									} else {
										// Untagged entries are numbered only among themselves:
										// notes home, blank, blank give tags home, 地址1, 地址2.
										count++;
										address.setTag("地址" + count);
									}
									gv_list.add(address);
								}
								// While a cell is free, an empty entry fills it as the add button.
								if (gv_list.size() < 9) {
									gv_list.add(new AddressInfo());
								}
								gvAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected int getLayoutID() {
		return R.layout.sendsexpressaddress;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context and db are set before the views, listeners and data that use them; views are
		// found before listeners attach and data is filled.
		context = this;
		db = ((BaseApplication) getApplication()).finalDB;
		getControl();
		setListener();
		setData();
	}

	public void getControl() {
		et_sendsexpressaddress = (EditText) findViewById(R.id.et_sendsexpressaddress);
		tv_sendsexpressaddress = (TextView) findViewById(R.id.tv_sendsexpressaddress);
		tv_city = (TextView) findViewById(R.id.act_address_city);
		bt_close = (ImageView) findViewById(R.id.bt_close);
		lv = (ListView) findViewById(R.id.lv_sendsexpressaddress);
	}

	public void setListener() {
		tv_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CityActivity.class);
				// Request code 3 returns a city name that onActivityResult writes into tv_city.
				startActivityForResult(intent, 3);
			}
		});
		findViewById(R.id.act_address_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CityActivity.class);
				startActivityForResult(intent, 3);
			}
		});
		tv_sendsexpressaddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!et_sendsexpressaddress.getText().toString().trim()
						.equals("")) {
					// The button needs non-blank text; search checks again and also refuses
					// CLEAN_STR.
					search();
				} else {
					Utility.showToast(context, "请输入详细地址！");
				}
			}
		});
		// 输入内容变化时显示或隐藏清除按钮
		et_sendsexpressaddress.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				if (et_sendsexpressaddress.getText().toString().equals("")) {
					bt_close.setVisibility(View.GONE);
				} else {
					if (bt_close.getVisibility() == View.GONE) {
						bt_close.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_sendsexpressaddress.setText("");
			}
		});
		et_sendsexpressaddress.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Search runs only on key down, so one Enter press does not search twice;
				// returning false lets the field still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					if (!et_sendsexpressaddress.getText().toString().trim()
							.equals("")) {
						search();
					}
				}
				return false;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				addressInfo = (AddressInfo) parent.getItemAtPosition(position);
				// The clear row starts the confirm-and-delete flow instead of being returned as an
				// address.
				if(addressInfo != null && CLEAN_STR.equals(addressInfo.getDetail())){
					DeleteAll();
				}else{
					Intent intent = new Intent();
					intent.putExtra("AddressInfo", addressInfo);
					setResult(Activity.RESULT_OK, intent);
					// A chosen history record is returned as it is; nothing is saved.
					finish();
				}

			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			private AddressInfo info;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				info = (AddressInfo) parent.getItemAtPosition(position);
				if(info != null && !CLEAN_STR.equals(info.getDetail())){
					CustomDialog.Builder builder = new CustomDialog.Builder(
							context);
					builder.setTitle("提示");
					builder.setMessage("是否删除该条记录?");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									list.remove(info);
									// The size counts the clear row itself: three addresses plus
									// the row is 4, a delete leaves 3 and the row stays; the next
									// delete leaves 2 and the row is removed.
									if(list.size() < 3 && list.contains(cleanInfo)){
										list.remove(cleanInfo);
									}
									adapter.notifyDataSetChanged();
									// The record is deleted from FinalDb after the list and
									// adapter are updated.
									db.delete(info);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
	}

	public void setData() {
		progress = new MyProgress(context);
		// A blank user id hides the grid and its header link and sends no server request.
		String userid = sh.getUserId();
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_address_layout, null, false);
		gv = (GridView) view.findViewById(R.id.view_address_gridView);
		used = (ViewGroup) view.findViewById(R.id.view_address_used);
		if (!Utility.isBlank(userid)) {
			used.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AddressCommonlyUsedActivity.class);
					intent.putExtra("type", "address");
					startActivityForResult(intent, 2);
				}
			});
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AddressInfo address = (AddressInfo) parent
							.getItemAtPosition(position);
					// A blank tag marks the placeholder cell, which opens the add screen under
					// request code 1; any other cell is returned as the chosen address.
					if (Utility.isBlank(address.getTag())) {
						// 地址增加
						Intent intent = new Intent(context,
								AddressEditActivity.class);
						intent.putExtra("type", "add");
						startActivityForResult(intent, 1);
					} else {
						// 选择快捷地址
						Intent intent = new Intent();
						intent.putExtra("AddressInfo", address);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			});

			gv_list = new ArrayList<AddressInfo>();
			// Starts with just the add cell so the grid works before the server replies.
			gv_list.add(new AddressInfo());
			gvAdapter = new AddressCommonlyUsedGridAdapter(context, gv_list);
			gv.setAdapter(gvAdapter);
			progress.show();
			getCommonlyUsedAddress();
		} else {
			gv.setVisibility(View.GONE);
			used.setVisibility(View.GONE);
		}
		// The caller may pass the current address; its city fills tv_city, falling back to the
		// located city when blank.
		addressInfo = (AddressInfo) getIntent().getSerializableExtra(
				"AddressInfo");
		if (addressInfo != null) {
			String city = addressInfo.getCity();
			String detail_address = addressInfo.getDetail();
			if (Utility.isBlank(city)) {
				city = sh.getLocationCity();
			}
			tv_city.setText(city);
			if (!Utility.isBlank(detail_address)) {
				// Drops everything up to and including the city so only the street part is edited:
				// city 杭州, detail 浙江杭州西湖路 gives 西湖路; search puts the city back in front.
				if (detail_address.contains(city)) {
					int index = detail_address.indexOf(city);
					detail_address = detail_address.substring(index
							+ city.length());
				}
			}
			et_sendsexpressaddress.setText(detail_address);
			et_sendsexpressaddress.setSelection(et_sendsexpressaddress
					.length());
		}
		list = new ArrayList<>();
		adapter = new AddressHistoryAdapter(this, list);
		// The inflated block becomes a non-selectable header, added before setAdapter as older
		// ListView versions require.
		lv.addHeaderView(view, null, false);
		lv.setAdapter(adapter);
		searchAddressInfo();
	}

	/**
	 * 异步读取本地历史地址，最新的排在前面
	 */
	private void searchAddressInfo() {
		AsyncTask<String, Integer, List<AddressInfo>> at = new AsyncTask<String, Integer, List<AddressInfo>>() {

			@Override
			protected List<AddressInfo> doInBackground(String... params) {
				List<AddressInfo> list;
				try {
					System.setProperty("java.util.Arrays.useLegacyMergeSort",
							"true");

					list = db.findAll(AddressInfo.class);

					if (list != null) {
						// Reverses findAll's order; a null result or any exception yields an empty
						// list, so onPostExecute never gets null.
						Collections.reverse(list);
					} else {
						list = new ArrayList<AddressInfo>();
					}
				} catch (Exception e) {
					e.printStackTrace();
					list = new ArrayList<>();
				}
				return list;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(List<AddressInfo> result) {
				super.onPostExecute(result);
				list = result;
				// The clear row is appended only when three or more records were loaded.
				if(list.size() >= 3){
					if(cleanInfo == null){
						cleanInfo = new AddressInfo();
						cleanInfo.setDetail(CLEAN_STR);
					}
					list.add(cleanInfo);
				}
				// Runs on the UI thread after loading; the field now refers to the loaded list,
				// which the adapter receives.
				adapter.setData(list);
			}
		};
		at.execute("");
	}

	/*
	 * 接受地址增加成功后的返回值；
	 */

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				AddressInfo info = (AddressInfo) data
						.getSerializableExtra("AddressInfo");
				// A newly added address goes first; if that makes ten cells, the last is dropped,
				// which is the add placeholder when the grid had one.
				gv_list.add(0, info);
				if (gv_list.size() > 9) {
					gv_list.remove(gv_list.size() - 1);// 移除最后一个元素
				}
				gvAdapter.notifyDataSetChanged();
			} else if (requestCode == 2) {
				@SuppressWarnings("unchecked")
				List<AddressInfo> list = (List<AddressInfo>) data
						.getSerializableExtra("AddressInfoList");
				if (list != null) {
					gv_list.clear();
					if (list.size() < 9) {
						gv_list.addAll(list);
						gv_list.add(new AddressInfo());
					} else {
						for (int i = 0; i < list.size(); i++) {
							if (i == 9) {
								break;
							}
							gv_list.add(list.get(i));
						}
					}
					gvAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 3) {
				String city = data.getStringExtra("city");
				tv_city.setText(city);
			}
		}
	}

	/**
	 * DeleteAll 清楚历史记录
	 */
	private void DeleteAll() {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否清除历史记录?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Each shown history entry is deleted from FinalDb one by one before the
						// list is emptied.
						for (AddressInfo info : list) {
							db.delete(info);
						}
						list.clear();
						adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * search 返回输入的地址，必要时保存到历史记录
	 */
	public void search() {
		String address = et_sendsexpressaddress.getText().toString().trim();
		// Blank input or the clear row's text is refused, so neither can be saved as history.
		if (Utility.isBlank(address) || CLEAN_STR.equals(address)) {
			Utility.showToast(context, "请输入具体详细地址！");
			return;
		}
		if (addressInfo == null) {
			addressInfo = new AddressInfo();
		}
		String oldCity = addressInfo.getCity();
		String oldDetail = addressInfo.getDetail();
		String city = tv_city.getText().toString();
		addressInfo.setCity(city);
		// The stored detail is the city followed by the typed text: 杭州 and 西湖路1号 give 杭州西湖路1号.
		addressInfo.setDetail(city + address);
		Intent intent = new Intent();
		intent.putExtra("AddressInfo", addressInfo);
		// The result is set before any save, and finish runs whether or not a record is written.
		setResult(Activity.RESULT_OK, intent);
		// A t_id of 0 is saved only if DBMgr finds no record with this city and detail and city or
		// detail differ from the values before editing; otherwise it is saved again only when one
		// of them changed.
		if (addressInfo.getT_id() == 0) {
			List<AddressInfo> findAddressInfo = DBMgr.getInstance(context)
					.findAddressInfo(city, city + address);
			if ((findAddressInfo == null || findAddressInfo.size() == 0)
					&& (!city.equals(oldCity) || !addressInfo.getDetail()
					.equals(oldDetail))) {
				db.save(addressInfo);
			}
		} else if (!city.equals(oldCity) || !addressInfo.getDetail().equals(oldDetail)) {
			db.save(addressInfo);
		}
		finish();
	}

	private void getCommonlyUsedAddress() {
		try {
			JSONObject data = new JSONObject();
			data.put("sname", "user_address/getlist");
			data.put("user_id", sh.getUserId());
			data.put("page", 1);
			// Asks for the first page of ten; handler keeps at most nine.
			data.put("page_per", 10);
			// The reply goes to handler, which also closes the progress dialog shown in setData.
			DataMgr.getInstance(context).getNewData(data, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void back(View view) {
		finish();
	}
}
