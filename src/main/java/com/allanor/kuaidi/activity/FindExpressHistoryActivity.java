/*
 * Shows the locally stored parcel-query records in a list and lets the user filter them by signed
 * status, open one in a result screen, or select several and delete them. Records come from
 * app.finalDB into list, and a FindExpressHistoryAdapter draws them, marking rows that are in
 * del_list when it is in select mode. Two title bars swap: title1 for browsing and title2 for
 * multi-select, and the list's item listeners are swapped with them. Deletion sends an XML request
 * on a worker thread, and the outcome returns to the main thread through handler, which updates
 * the lists, the database and the title bars.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.adapter.FindExpressHistoryAdapter;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.util.WebServiceHelper;
import com.allanor.kuaidi.view.GetFindExpPopupWindow;
import com.allanor.kuaidi.view.MyProgress;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查件历史纪录
 * 
 */
public class FindExpressHistoryActivity extends Activity {

	private ListView lv;// 查询记录表
	private TextView name; // 标题的名字
	private ImageView right; // 标题更多
	private FindExpressHistoryAdapter adapter; // 数据适配器
	private BaseApplication app; // 全局variable
	/**
	 * Full set of records loaded from the database; the filters hand sign_list or no_sign_list to
	 * the adapter, but this list stays complete and is what clickListener publishes as app.infos.
	 */
	private ArrayList<ExpressInfo> list = new ArrayList<ExpressInfo>(); // 查询记录表的对象
	/**
	 * Shared with every adapter built with it, so changing it and calling notifyDataSetChanged
	 * redraws the marks; it is the selection the delete request and the DELETE_SUCCESS branch act
	 * on.
	 */
	private List<ExpressInfo> del_list = new ArrayList<ExpressInfo>(); // 删除的表
	private List<ExpressInfo> sign_list = new ArrayList<ExpressInfo>(); // 已签收的表
	private List<ExpressInfo> no_sign_list = new ArrayList<ExpressInfo>(); // 未签收的表
	private MyProgress progressDialog; // 加载框
	private ExpressInfo info; // 快件对象
	private View title1; // 查询记录的标题
	private View title2; // 查询记录的标题
	private Button sure; // 完成
	private TextView selectnumber; // 选择几个按键
	private Button del; // 删除
	/**
	 * Written and then read by the worker thread in delete(); it is reset to "" before each
	 * request.
	 */
	private String result; // Response-->xml先转为json的字符串
	/**
	 * These what-values pick the branch in handler.handleMessage.
	 */
	private final int UPDATE = 0; // 联网，更新
	private final int EXCEPTION = 1; // 联网，异常
	private final int DELETE_SUCCESS = 2; // 删除成功
	private final int DELETE_FAIL = 3; // 删除失败
	/**
	 * Built lazily on the first getmPop call and reused afterwards.
	 */
	private PopupWindow mPop; // 全选按键的对象
	private TextView all; // 全选
	private LinearLayout nofind; // 无查询记录
	private View line; // 标题2的线
	private PopupWindow popupwindow; // 未签收/已签收/批量删除 的弹出框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findexpress_history);
		app = (BaseApplication) getApplication();
		// getControl must run first, because setListener and setData use the views it finds.
		getControl();
		setListener();
		setData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	/**
	 * 找控件
	 */
	public void getControl() {
		title1 = findViewById(R.id.sendhistory_title1);
		title2 = findViewById(R.id.sendhistory_title2);
		sure = (Button) findViewById(R.id.bt_send_sure);
		selectnumber = (TextView) findViewById(R.id.tv_sendhistory_select);
		del = (Button) findViewById(R.id.bt_sendhistory_del);
		nofind = (LinearLayout) findViewById(R.id.ll_findhis_nofind);
		line = (View) findViewById(R.id.v_sendhistory_line);
		lv = (ListView) findViewById(R.id.lv_findexpress_history);
		right = (ImageView) findViewById(R.id.title2_right);
		name = (TextView) findViewById(R.id.title2_name);
		name.setText("查件记录");
	}

	/**
	 * 添加监听器
	 */
	public void setListener() {
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// 实例化GetFindExpPopupWindow
				
				popupwindow = new GetFindExpPopupWindow(FindExpressHistoryActivity.this, itemsOnClick1);
				// 显示窗口
				popupwindow.showAtLocation((View) findViewById(R.id.title2_right), Gravity.NO_GRAVITY, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
		
		//title1中长按监听
		lv.setOnItemLongClickListener(longClickListener);
		// title1中短按监听
		lv.setOnItemClickListener(clickListener);

		selectnumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				getmPop(v);

			}
		});

		// title2中完成按键
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				title2.setVisibility(View.GONE);
				title1.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				// Leaves select mode by rebuilding a non-select adapter over the full list and
				// restoring the browsing listeners that delListener and null replaced.
				adapter = new FindExpressHistoryAdapter(FindExpressHistoryActivity.this, list, false, del_list);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(clickListener);
				lv.setOnItemLongClickListener(longClickListener);

			}
		});

		// title2中删除按键
		del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Browsing listeners go back before delete() so the list is in browse mode
				// whatever the outcome of the request.
				lv.setOnItemClickListener(clickListener);
				lv.setOnItemLongClickListener(longClickListener);
				delete();
			}
		});
	}

	/**
	 * 全选弹窗
	 */
	public void getmPop(View v) {
		if (mPop == null) {
			View view = getLayoutInflater().inflate(R.layout.sendhistory_popu, null);
			all = (TextView) view.findViewById(R.id.tv_history_all);
			OnClickListener mmListener = new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Cleared before both branches, so select-all replaces the selection instead
					// of appending, and cancel leaves it empty.
					del_list.clear();

					// The label text is the only toggle state: "全选" selects every record shown, anything
					// else clears the selection.
					if (all.getText().equals("全选")) {
						// getList() is whatever set is shown now, so after the signed filter only
						// signed records are selected; with three of them shown the label reads
						// 已选择3个.
						del_list.addAll((List<ExpressInfo>) adapter.getList());
						adapter.notifyDataSetChanged();
						all.setText("取消全选");
					} else {
						adapter.notifyDataSetChanged();
						all.setText("全选");
					}

					selectnumber.setText("已选择" + del_list.size() + "个");
					mPop.dismiss();
				}
			};
			all.setOnClickListener(mmListener);
			mPop = new PopupWindow(view, dip2px(this, 100), LayoutParams.WRAP_CONTENT);
		}
		// Focusable, outside-touchable and a background drawable together let a touch outside the
		// popup dismiss it; they are reapplied on every show.
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		mPop.showAsDropDown(v);

	}

	/**
	 * 设置数据
	 */
	public void setData() {
		// findAll returns every stored ExpressInfo row, and the result is cast to ArrayList to fit
		// the field.
		list = (ArrayList<ExpressInfo>) app.finalDB.findAll(ExpressInfo.class);
		adapter = new FindExpressHistoryAdapter(this, list, false, del_list);
		lv.setAdapter(adapter);

	}

	/**
	 * 查询记录返回按键
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 联网删除选中的内容
	 */
	public void delete() {

		// The formatted current time goes into the request header's time_stamp.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		String user = SharedHelper.getInstance(this).getUserId();
		StringBuffer request;

		StringBuffer buff = new StringBuffer();

		// Joins the selection as code-no pairs separated by commas: records with codes c1, c2 and
		// numbers n1, n2 give c1-n1,c2-n2, with no comma after the last pair.
		for (int i = 0; i < del_list.size(); i++) {

			ExpressInfo e = del_list.get(i);
			buff.append(e.getExpressCode()).append("-").append(e.getExpressNo());
			if (i != del_list.size() - 1) {
				buff.append(",");
			}
		}
		
		String delids = buff.toString();

		// An empty selection sends nothing and just returns the screen to browse mode.
		if (!Utility.isBlank(delids)) {
			if (progressDialog == null) {
				progressDialog = new MyProgress(FindExpressHistoryActivity.this, "加载中...");
			}
			progressDialog.show();

			// With an empty user id no server call is made; DELETE_SUCCESS is posted directly, so
			// the records are removed locally only.
			if (user.equals("")) {
				Message msg = new Message();
				msg.what = DELETE_SUCCESS;
				handler.sendMessage(msg);
			} else {

				// 请求数据
				 request = new StringBuffer(
						"<?xml version='1.0' encoding='utf-8' ?><request><header>").append("<service_name>cjrecord.del</service_name>")
						.append("<partner_name>androidc</partner_name>").append("<time_stamp>" + date + "</time_stamp>")
						.append("<version>v1</version>").append("<format>json</format>")
						.append("<token></token></header><body>").append("<user>" + user + "</user>").append("<delinfo>" + delids + "</delinfo>")
						.append("</body></request>");

				// 全局变量
				result = "";

				// 加载网络数据
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// getPart blocks on the network, which is why it runs on this thread;
							// any exception posts EXCEPTION to the handler.
							result = WebServiceHelper.getInstance().getPart(FindExpressHistoryActivity.this, "urn:kuaidihelp_dts", "exec",
									"http://api.example/webService/dts.php?wsdl", "urn:kuaidihelp_dts#dts#exec", request);
						} catch (Exception e) {
							Message msg = new Message();
							msg.what = EXCEPTION;
							handler.sendMessage(msg);
							e.printStackTrace();
						}

						// The reply is read as response.body.status: "success" posts
						// DELETE_SUCCESS, while any other status or JSON that lacks these keys
						// posts DELETE_FAIL.
						if (!result.equals("")) {

							try {
								JSONObject json_add = new JSONObject(result);
								JSONObject json_resp = json_add.getJSONObject("response");
								JSONObject json_boy = json_resp.getJSONObject("body");
								String status = json_boy.getString("status");

								if (status.equals("success")) {
									Message msg = new Message();
									msg.what = DELETE_SUCCESS;
									handler.sendMessage(msg);

								} else {
									Message msg = new Message();
									msg.what = DELETE_FAIL;
									handler.sendMessage(msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = DELETE_FAIL;
								handler.sendMessage(msg);
							}

						}
					};
				}).start();

			}

		} else {
			adapter = new FindExpressHistoryAdapter(this, list, false, del_list);
			lv.setAdapter(adapter);
			title2.setVisibility(View.GONE);
			title1.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
		}

	}

	// 联网捕捉网络,更新数据
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where touching views is allowed. Each delete outcome
			// dismisses the progress dialog, clears del_list, turns off select mode and shows
			// title1 again; UPDATE only shows a toast.
			switch (msg.what) {
			case UPDATE:

				Utility.showToast(FindExpressHistoryActivity.this, "更新成功!");

				break;
			case EXCEPTION:
				progressDialog.dismiss();
				Utility.showToast(FindExpressHistoryActivity.this, "对不起,数据发生异常!");
				del_list.clear();
				adapter.setFlag(false);
				title2.setVisibility(View.GONE);
				title1.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				break;
			case DELETE_SUCCESS:
				progressDialog.dismiss();

				Utility.showToast(FindExpressHistoryActivity.this, "删除成功!");
				// This local list is the adapter's current list, which may be a filtered one; the
				// selection is removed from it and from the full field list so both stay
				// consistent, then each record is deleted from the database.
				List<ExpressInfo> list = (List<ExpressInfo>) adapter.getList();

				list.removeAll(del_list);
				FindExpressHistoryActivity.this.list.removeAll(del_list);

				for (ExpressInfo e : del_list) {
					app.finalDB.delete(e);

				}

				del_list.clear();
				adapter.setFlag(false);
				title2.setVisibility(View.GONE);
				title1.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);

				break;

			case DELETE_FAIL:
				progressDialog.dismiss();
				Utility.showToast(FindExpressHistoryActivity.this, "删除失败!");
				del_list.clear();
				adapter.setFlag(false);
				title2.setVisibility(View.GONE);
				title1.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);

				break;

			default:
				break;
			}
		};
	};

	// title1的点击事件
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// Opening a record needs a network; when offline, the list is redrawn in non-select
			// mode over the full list with no selection set.
			ConnectivityManager manager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (manager == null || networkInfo == null || !networkInfo.isAvailable()) {

				Utility.showToast(FindExpressHistoryActivity.this, "网络连接错误,请稍后重试!");
				adapter = new FindExpressHistoryAdapter(FindExpressHistoryActivity.this, list, false, null);
				lv.setAdapter(adapter);

			} else {

				// The values passed on are read from the row's views: the firm name text, the tag
				// stored on that same TextView (sent as express_no), and the order number text.
				TextView tv_firmname = (TextView) arg1.findViewById(R.id.tv_findexpresshistory_item_firmname);
				TextView tv_order = (TextView) arg1.findViewById(R.id.tv_findexpresshistory_item_order);
				String expressfirmname = tv_firmname.getText().toString();
				String express = tv_firmname.getTag().toString();
				String no = tv_order.getText().toString();

				Intent intent = new Intent();
				intent.putExtra("expressfirmName", expressfirmname);
				intent.putExtra("express_no", express);
				intent.putExtra("order_number", no);
				// The clicked position is sent as index_find next to app.infos, which holds the
				// full list.
				intent.putExtra("index_find", arg2);
				app.infos = list;
				intent.setClass(getApplicationContext(), FindExpressResultActivity.class);
				startActivity(intent);

			}

		}
	};

	// title2的点击事件 即多选删除事件
	AdapterView.OnItemClickListener delListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// Toggles the tapped record. A record counts as selected if any entry in del_list has
			// the same express number; in that case it is removed, otherwise it is added.
			ExpressInfo info = (ExpressInfo) arg0.getItemAtPosition(arg2);
			boolean is_del = true;
			String code = info.getExpressCode();
			String no = info.getExpressNo();

			if (del_list != null && del_list.size() != 0) {
				for (ExpressInfo expressInfo : del_list) {

					if (info.getExpressNo().equals(expressInfo.getExpressNo())) {
						is_del = false;
					}
				}

			}

			if (is_del) {
				del_list.add(info);

			} else {

				del_list.remove(info);
			}

			// The count label and the row marks are refreshed after every toggle.
			selectnumber.setText("已选择" + del_list.size() + "个");

			adapter.notifyDataSetChanged();
		}
	};

	// title1的长按事件
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// A long press enters multi-select with the pressed record as the only selection and
			// resets the select-all label. A new select-mode adapter over the full list is set,
			// taps switch to toggling, and long presses are disabled until browse mode returns.
			info = (ExpressInfo) arg0.getItemAtPosition(arg2);
			String code = info.getExpressCode();
			String no = info.getExpressNo();
			title1.setVisibility(View.GONE);
			title2.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);

			selectnumber.setText("已选择1个");

			del_list.clear();
			del_list.add(info);
			if (all != null) {
				all.setText("全选");
			}

			adapter = new FindExpressHistoryAdapter(FindExpressHistoryActivity.this, list, true, del_list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(delListener);
			lv.setOnItemLongClickListener(null);

			return true;
		}
	};

	/**
	 *  按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b;
		// In select mode any key press returns to browse mode with the full list and the browsing
		// listeners, and the key is consumed; otherwise the default handling runs.
		if (title2.getVisibility() == View.VISIBLE) {
			title2.setVisibility(View.GONE);
			title1.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
			adapter = new FindExpressHistoryAdapter(FindExpressHistoryActivity.this, list, false, null);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(clickListener);
			lv.setOnItemLongClickListener(longClickListener);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * 单位转换
	 */
	public static int dip2px(Context context, float dipValue) {
		// Rounds to the nearest pixel: 100 dp at density 1.5 gives 150 + 0.5, which truncates to
		// 150.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	
	
	/**
	 * Handles the choices in the title menu popup: show signed records, show unsigned records,
	 * show all records, or enter batch delete. The popup is dismissed after any choice.
	 */
	private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tv_history_yes:
				sign_list.clear();
				for (ExpressInfo e : list) {
					String status = e.getStatus();
					// A record counts as signed when its status is one of these three strings.
					if("signed".equals(status)||"签收".equals(status)||"已签收".equals(status)){
						sign_list.add(e);
					}
				}
				if (sign_list.size() == 0) {
					nofind.setVisibility(View.VISIBLE);
				}else {
					nofind.setVisibility(View.GONE);
				}
				adapter.setList(sign_list);
				
				
				break;
			case R.id.tv_history_no:
				no_sign_list.clear();
				for (ExpressInfo e : list) {
					String status = e.getStatus();
					// Records with a blank status are skipped here, so they appear in neither
					// filter and only in the full list.
					if(!Utility.isBlank(status)){
						if( !status.equals("signed")&&!status.equals("签收")&&!"已签收".equals(status)){
							no_sign_list.add(e);
						}
					}
				}
				// The empty-result layout is shown when the filter matches nothing.
				if (no_sign_list.size() == 0) {
					nofind.setVisibility(View.VISIBLE);
				}else {
					nofind.setVisibility(View.GONE);
				}
				adapter.setList(no_sign_list);
				break;

			case R.id.tv_history_select:
				adapter.setList(list);				
				break;
			// Batch delete enters select mode on the existing adapter with an empty selection, so
			// the label starts at 已选择0个.
			case R.id.tv_history_del:
				
				title1.setVisibility(View.GONE);
				title2.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);

				selectnumber.setText("已选择0个");

				del_list.clear();
				if (all != null) {
					all.setText("全选");
				}

				adapter.setFlag(true);
				lv.setOnItemClickListener(delListener);
				lv.setOnItemLongClickListener(null);
				break;
			default:
				break;
			}
			// 销毁弹出框

			popupwindow.dismiss();

		}

	};

}
