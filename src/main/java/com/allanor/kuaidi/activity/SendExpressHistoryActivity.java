/*
 * Shows the user's sent-order history as a list fetched from the server, filtered by order state
 * through a drop-down under the title, with a multi-select mode for deleting records. gethistory
 * posts an order/getlist request. Its callback refills list_all, which holds every loaded order,
 * and list, which holds the rows on screen, then messages handler, which updates the views. The
 * right-hand title text starts delete mode. Selections then build up in del_list from row clicks
 * or select-all, and delete() sends their order numbers to order/del. Outside delete mode, tapping
 * a row opens OrderDetailsActivity, and an OK result marks that order canceled.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.SendExpressHistoryAdapter;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.SendHistoryInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.LoginDialog;
import com.allanor.kuaidi.view.MyPopupWindow;
import com.allanor.kuaidi.view.MyProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendExpressHistoryActivity extends TopBaseActivity {

	private TextView selectnumber;// 选择数量
	private TextView del;// 全选取消全选
	private ImageView sure;// 确认

	private ListView lv;
	private LinearLayout nofind;// 没有数据显示
	private SendExpressHistoryAdapter adapter;// 适配器
	private View title1;// 头部1
	private View title2;// 头部2
	private View line;
	private ViewGroup delete;
	private ViewGroup delete_cancel_layout;
	private Button cancel;
	/**
	 * Rows the adapter shows, which may be a state-filtered subset of list_all; the adapter is
	 * built over this same list object.
	 */
	private List<HttpResultInterface> list = new ArrayList<HttpResultInterface>();
	/**
	 * Every order from the last successful load; each state filter rebuilds list from here, so
	 * filters never narrow an already filtered list.
	 */
	private List<HttpResultInterface> list_all = new ArrayList<HttpResultInterface>();

	/**
	 * Orders picked in delete mode; shared with the adapter, and removed from list and list_all
	 * after a successful delete.
	 */
	private ArrayList<SendHistoryInfo> del_list = new ArrayList<SendHistoryInfo>();
	private MyProgress progressDialog;// 等待提示

	private MyPopupWindow popupwindow;

	/**
	 * What values for handler; they share one switch with LoginDialog and DataMgr codes and the
	 * literal 20001, so they must not collide with those.
	 */
	private final int NOT_DATA = 1;// 无数据
	private final int LOAD = 2;// 加载数据
	private final int DELETE_SUCCESS = 3;// 删除成功
	private final int DELETE_FAIL = 4;

	@Override
	protected int getLayoutID() {
		return R.layout.sendexpress_history;
	}

	@Override
	protected String getTopTitle() {
		return "发件记录";
	}

	/**
	 * Order matters: listeners attach to the views that getControl finds, and setListener creates
	 * the adapter that gethistory's callbacks and handler use.
	 */
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		getControl();
		setListener();
		gethistory();
	}

	public void getControl() {
		lv = (ListView) findViewById(R.id.lv_sendexpress_history);
		nofind = (LinearLayout) findViewById(R.id.ll_sendhis_nofind);
		title1 = findViewById(R.id.sendhistory_title1);
		title2 = findViewById(R.id.top_layout2);
		sure = (ImageView) findViewById(R.id.top_layout2_leftImg);
		selectnumber = (TextView) findViewById(R.id.top_layout2_text);
		del = (TextView) findViewById(R.id.top_layout2_noSelected);
		line = findViewById(R.id.v_sendhistory_line);
		delete_cancel_layout = (ViewGroup) findViewById(R.id.sendexpress_delete_cancel_layout);
		delete = (ViewGroup) findViewById(R.id.sendexpress_delete);
		cancel = (Button) findViewById(R.id.sendexpress_cancel);
	}

	public void setListener() {
		sure.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				deleteLayoutDismiss();
			}
		});
		del.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The toggle's current label decides the action, and each branch sets the label to
				// the opposite one.
				String text = ((TextView) v).getText() + "";
				if ("全选".equals(text)) {// 全选
					del_list.clear();
					del_list.addAll(adapter.getList());
					// Selection-only refreshes in this class pass a null list with the delete-mode
					// flag set to true.
					adapter.setList(null, del_list, true);
					selectnumber.setText("已选" + del_list.size() + "项");
					del.setText("全不选");
					// Selecting all from an empty list leaves the delete button gray.
					if (del_list.size() != 0)
						delete.setBackgroundResource(R.drawable.selector_red);
				} else if ("全不选".equals(text)) {// 全不选
					del_list.clear();
					adapter.setList(null, del_list, true);
					selectnumber.setText("已选0项");
					del.setText("全选");
					delete.setBackgroundResource(R.drawable.shape_gray);
				}
			}
		});
		delete.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				// An empty selection does nothing here; delete() also checks for it itself.
				if (del_list != null && del_list.size() > 0)
					delete();
			}
		});
		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				deleteLayoutDismiss();
			}
		});
		// The adapter starts in normal mode (flag false), so row clicks open details until delete
		// mode is entered.
		adapter = new SendExpressHistoryAdapter(context, list, del_list, false);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(clickListener);
		title_down.setVisibility(View.VISIBLE);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before every message, so the right-hand delete text is shown only while the
			// adapter has rows.
			if ((adapter == null || adapter.getDataList().size() <= 0))
				right_text.setVisibility(View.GONE);
			else
				right_text.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case NOT_DATA:
				progressDialog.dismiss();
				nofind.setVisibility(View.VISIBLE);
				right_text.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				break;
			case LOAD:
				progressDialog.dismiss();
				adapter.setList(list, del_list, false);
				break;
			case DELETE_SUCCESS:
				progressDialog.dismiss();
				Utility.showToast(SendExpressHistoryActivity.this, "删除成功!");
				// Both lists lose the deleted orders before del_list is cleared; clearing it first
				// would make these removals do nothing.
				list.removeAll(del_list);
				adapter.setList(list, del_list, true);
				list_all.removeAll(del_list);
				del_list.clear();
				selectnumber.setText("已选0项");
				// With no rows left, the select-all toggle is hidden rather than relabelled.
				if (list.size() == 0)
					del.setVisibility(View.GONE);
				else
					del.setText("全选");
				delete.setBackgroundResource(R.drawable.shape_gray);
				break;
			case DELETE_FAIL:
				progressDialog.dismiss();
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "删除失败!");
				}
				break;
			// LoginDialog reports through this handler; a login failure shows the server message
			// if there is one.
			case LoginDialog.LOGIN_FAIL:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "登录失败");
				}
				break;
			case LoginDialog.LOGIN_EXCEPTION:
				Utility.showToast(context, "登录失败");
				break;
			// A successful login re-runs the load that was stopped for lack of a session.
			case LoginDialog.LOGIN_UPDATA:
				gethistory();
				break;
			// Failure code for gethistory: it carries the server's msg for non-zero codes and no
			// obj for network failure, which gives the generic toast.
			case 20001:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "获取数据失败");
				}
				break;
			// The session could not be restored, so a logout broadcast goes out and the user is
			// asked to log in again.
			case DataMgr.SESSIONLOSE: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Utility.sendLogoutBroadcast(context);
				Utility.showToast(context, "登录失效,请重新登录");
				break;
			}
			// Session renewed after a 1010/1011 reply, so the list is fetched again.
			case DataMgr.SESSION_SECCESS:
				gethistory();
				break;
			}
		}
	};

	/**
	 * Row last opened in details; onActivityResult reads it to update that row.
	 */
	private int positon = 0;// item的位置

	// 加载订单列表
	public void gethistory() {
		// With no network only a toast appears; no progress dialog is shown and nothing is sent.
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
		} else {
			// Without a session id, a login dialog is shown that reports to handler, and its
			// LOGIN_UPDATA message calls this method again.
			if (Utility.isBlank(sh.getSessionId())) {
				LoginDialog loginDialog = new LoginDialog(context, handler);
				loginDialog.show();
				return;
			}
			if (progressDialog == null) {
				progressDialog = new MyProgress(context, "加载中");
			}
			// Avoids showing the dialog twice when a reload starts while it is still up.
			if (!progressDialog.isShowing())
				progressDialog.show();
			HttpHelper help = new HttpHelper(context, new HttpHelper.OnResultListener() {

				@Override
				public void onSuccess(String result, String sname) {
					if (!Utility.isBlank(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							String code = jo.optString("code");
							// Code "0" means success; "data" is parsed into SendHistoryInfo items.
							if ("0".equals(code)) {// 正常
								ArrayList<HttpResultInterface> l = Utility
										.String2List(jo.optString("data"),
												SendHistoryInfo.class);
								// Both lists are cleared before refilling, so a reload replaces
								// the data and also drops any active state filter.
								list_all.clear();
								list.clear();
								if (l != null && l.size() != 0) {
									list.addAll(l);
									list_all.addAll(l);
								}
								// The outcome depends only on list_all: an empty or missing data
								// array gives NOT_DATA, which shows the empty view.
								if (list_all.size() > 0) {
									Message msg = new Message();
									msg.what = LOAD;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = NOT_DATA;
									handler.sendMessage(msg);
								}
							} else if ("1010".equals(code)
									|| "1011".equals(code)) {// 未登录，重新登录
								DataMgr.getInstance(context)
										.getSession(handler);
							} else {
								Message msg = new Message();
								msg.what = 20001;
								msg.obj = jo.optString("msg");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(NOT_DATA);
						}
					} else {
						handler.sendEmptyMessage(NOT_DATA);
					}
				}

				@Override
				public void onFail(int errorCode, String sname) {
					handler.sendEmptyMessage(20001);
				}
			});
			// Only the first page of up to 100 orders is requested, and no later pages are
			// fetched.
			try {
				JSONObject data = new JSONObject();
				data.put("sname", "order/getlist");
				data.put("fields", "express_rand");
				data.put("page_size", "100");
				data.put("page_number", "1");
				help.getNewPart(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 删除订单
	 */
	public void delete() {
		SimpleDateFormat mDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		mDateFormat.format(new Date());
		SharedHelper.getInstance(this).getUserId();
		String id = "";
		// Joins the order numbers with a leading comma, then drops the first character; for
		// example A1 and B2 give ",A1,B2" and then "A1,B2".
		for (int i = 0; i < del_list.size(); i++)
			id = id + "," + del_list.get(i).getOrder_number();
		// An empty id means nothing was selected, so only a toast is shown.
		if (!id.equals("")) {
			id = id.substring(1);
			if (progressDialog == null) {
				progressDialog = new MyProgress(this, "加载中...");
			}
			progressDialog.show();
			HttpHelper help = new HttpHelper(context, new HttpHelper.OnResultListener() {

				@Override
				public void onSuccess(String result, String sname) {
					if (!Utility.isBlank(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							String code = jo.optString("code");
							if ("0".equals(code)) {// 正常
								handler.sendEmptyMessage(DELETE_SUCCESS);
							} else {
								Message msg = new Message();
								msg.what = DELETE_FAIL;
								msg.obj = jo.optString("msg");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(DELETE_FAIL);
						}
					} else {
						handler.sendEmptyMessage(DELETE_FAIL);
					}
				}

				@Override
				public void onFail(int errorCode, String sname) {
					handler.sendEmptyMessage(DELETE_FAIL);
				}
			});
			try {
				JSONObject data = new JSONObject();
				data.put("sname", "order/del");
				data.put("user_role", "1");
				data.put("delids", id);
				help.getNewPart(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Utility.showToast(context, "请选择需要删除的查件记录");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the delete header is showing, Back leaves delete mode instead of closing the
		// screen.
		if (title2.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
			deleteLayoutDismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 点击事件
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SendHistoryInfo info = (SendHistoryInfo) parent
					.getItemAtPosition(position);
			// A true flag means delete mode, set through the third argument of setList; rows are
			// then selected instead of opened.
			if (adapter.isFlag()) {
				boolean bool = false;
				// Membership is checked by order number, not object identity, to decide whether
				// this row is already selected.
				for (SendHistoryInfo s : del_list) {
					if (info.getOrder_number().equals(s.getOrder_number())) {
						bool = true;
						break;
					}
				}
				if (bool) {
					del_list.remove(info);
				} else {
					del_list.add(info);
				}
				adapter.setList(null, del_list, true);
				selectnumber.setText("已选" + del_list.size() + "项");
				// The toggle label follows whether every row is selected; for example 3 of 3
				// selected shows the select-none label, and 2 of 3 shows select-all.
				if (del_list.size() == parent.getCount())
					del.setText("全不选");
				else
					del.setText("全选");
				if (del_list.size() > 0)
					delete.setBackgroundResource(R.drawable.selector_red);
				else
					delete.setBackgroundResource(R.drawable.shape_gray);
			} else {
				// Normal mode: the position is saved so the result of the details screen can be
				// applied to this row.
				positon = position;
				String order = info.getOrder_number();
				Intent intent = new Intent();
				intent.putExtra("order", order);
				intent.setClass(getApplicationContext(),
						OrderDetailsActivity.class);
				startActivityForResult(intent, 1);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call for order details.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			List<SendHistoryInfo> list_n = adapter.getList();
			// Checks the bounds first, since the list shown may have changed since the row was
			// opened.
			if (adapter.getCount() > positon) {
				SendHistoryInfo info = list_n.get(positon);
				// The entry is replaced at the same index m, so the order of list_all stays the
				// same and later filters see it as canceled.
				if (list_all.contains(info)) {
					int m = list_all.indexOf(info);
					list_all.remove(m);
					info.setOrder_state("canceled");
					list_all.add(m, info);
				}
				info.setOrder_state("canceled");
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 删除布局消失
	 */
	private void deleteLayoutDismiss() {
		// Leaves delete mode: restores the normal header, hides the delete bar, clears the
		// selection and puts the adapter back in normal mode over list.
		title2.setVisibility(View.GONE);
		title1.setVisibility(View.VISIBLE);
		delete_cancel_layout.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		del_list.clear();
		adapter.setList(list, del_list, false);
	}

	@Override
	protected int getLeftImgResource() {
		return R.drawable.icon_back;
	}

	@Override
	protected void titleClick() {
		super.titleClick();
		if (popupwindow == null) {
			// Popup positions 0 to 2 map to getTypeData types 1, 4 and 3, and position 3 shows all
			// of list_all.
			String[] data = new String[] { "已受理", "已取消", "已拒绝", "全部" };
			popupwindow = new MyPopupWindow(context, data, 0.4f,
					1, 3,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch (position) {
							// Each case rebuilds list from list_all, switches between the empty
							// view and the list, and resets the adapter to normal mode.
							case 0:
								list.clear();
								list.addAll(getTypeData(list_all, 1));
								if (list.size() == 0) {
									nofind.setVisibility(View.VISIBLE);
									right_text.setVisibility(View.GONE);
								} else {
									nofind.setVisibility(View.GONE);
									right_text.setVisibility(View.VISIBLE);
								}
								adapter.setList(list, del_list, false);
								break;
							case 1:
								list.clear();
								list.addAll(getTypeData(list_all, 4));
								if (list.size() == 0) {
									nofind.setVisibility(View.VISIBLE);
									right_text.setVisibility(View.GONE);
								} else {
									nofind.setVisibility(View.GONE);
									right_text.setVisibility(View.VISIBLE);
								}
								adapter.setList(list, del_list, false);
								break;
							case 2:
								list.clear();
								list.addAll(getTypeData(list_all, 3));
								if (list.size() == 0) {
									nofind.setVisibility(View.VISIBLE);
									right_text.setVisibility(View.GONE);
								} else {
									nofind.setVisibility(View.GONE);
									right_text.setVisibility(View.VISIBLE);
								}
								adapter.setList(list, del_list, false);
								break;
							case 3:
								list.clear();
								list.addAll(list_all);
								if (list.size() == 0) {
									nofind.setVisibility(View.VISIBLE);
									right_text.setVisibility(View.GONE);
								} else {
									nofind.setVisibility(View.GONE);
									right_text.setVisibility(View.VISIBLE);
								}
								adapter.setList(list, del_list, false);
								break;
							}
							// The title shows the chosen filter, and the popup marks that entry as
							// checked.
							win_title.setText(data[position]);
							popupwindow.setChenkedID(position);
							popupwindow.dismiss();
						}
					});
			popupwindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							title_down
									.setImageResource(R.drawable.icon_arrow_down);

						}
					});
		}
		// Drops down under title1 with the arrow pointing up; the dismiss listener set when the
		// popup was created turns it back down.
		popupwindow.showAsDropDown(title1, 0, 0);
		title_down.setImageResource(R.drawable.icon_arrow_up);
	}

	@Override
	protected String getRightText() {
		return "删除";
	}

	@Override
	protected void rightImgClick2() {
		super.rightImgClick2();
		// Enters delete mode: swaps in the selection header and delete bar, resets the counter and
		// toggle, and switches the adapter to selection mode.
		title2.setVisibility(View.VISIBLE);
		delete_cancel_layout.setVisibility(View.VISIBLE);
		title1.setVisibility(View.GONE);
		selectnumber.setText("已选0项");
		del.setText("全选");
		del.setVisibility(View.VISIBLE);
		adapter.setList(null, del_list, true);
	}

	/**
	 * 获取不同状态下的数据
	 * 
	 * @param array
	 *            总数据
	 * @param type
	 *            类型 1 已受理 4 已取消 3 已拒绝
	 */
	private ArrayList<SendHistoryInfo> getTypeData(
			List<HttpResultInterface> array, int type) {
		ArrayList<SendHistoryInfo> arrayList = new ArrayList<SendHistoryInfo>();
		// A null or empty source gives an empty list.
		if (array == null || array.size() == 0)
			return arrayList;
		// Type 1 keeps pickup and dealed orders, 3 keeps rejected and 4 keeps canceled; any other
		// type returns an empty list.
		switch (type) {
		case 1:
			for (HttpResultInterface result : array) {
				SendHistoryInfo info = (SendHistoryInfo) result;
				if ("pickup".equals(info.getOrder_state())
						|| "dealed".equals(info.getOrder_state()))
					arrayList.add(info);
			}
			break;
		case 3:
			for (HttpResultInterface result : array) {
				SendHistoryInfo info = (SendHistoryInfo) result;
				if ("rejected".equals(info.getOrder_state()))
					arrayList.add(info);
			}
			break;
		case 4:
			for (HttpResultInterface result : array) {
				SendHistoryInfo info = (SendHistoryInfo) result;
				if ("canceled".equals(info.getOrder_state()))
					arrayList.add(info);
			}
			break;
		}
		return arrayList;
	}
}
