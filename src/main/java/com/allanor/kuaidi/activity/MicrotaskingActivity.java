/*
 * Shows the signed-in user's micro-tasks as a paged list with pull-to-refresh. A header pull
 * reloads page one and a footer pull fetches the next page, both through getHttpData. DataMgr
 * replies asynchronously to the shared handler, which appends results, handles login and session
 * messages, and re-requests data when needed. The page, isHeadRefresh and hasMore fields carry
 * paging state between a request and its reply. Without a session id, a LoginDialog is shown
 * instead, and a successful login triggers the fetch.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.MicrotastkingAdapter;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.MicrotaskingInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.LoginDialog;
import com.allanor.kuaidi.view.MyPopupWindow;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MicrotaskingActivity extends TopBaseActivity {

	private ListView lv;
	private PopupWindow pw = null;
	private PullToRefreshView pull;
	private MicrotastkingAdapter adapter;
	private ArrayList<HttpResultInterface> list;
	private ArrayList<HttpResultInterface> new_list;
	private MicrotaskingInfo info;
	/**
	 * Next page number to request; the reply handler advances it only after a non-empty page
	 * arrives.
	 */
	private int page = 1;
	/**
	 * Set by a header pull so the request asks for page 1 and the reply replaces the list instead
	 * of appending to it.
	 */
	private boolean isHeadRefresh = false;
	private int pagelen = 10;
	private MyProgress progress;

	private LoginDialog dialog;
	private MyReceiver myReciver;
	/**
	 * Cleared when a reply has no items or fewer than pagelen items; footer pulls then stop
	 * requesting.
	 */
	private boolean hasMore=true;
	/**处理各个模块消息**/
	private Handler handler = new Handler() {
		// Every message first closes the login dialog and progress view and ends both refresh
		// animations, so no case below has to do it itself.
		public void dispatchMessage(android.os.Message msg) {
			try {
				// 关闭登录框、进度框并结束刷新状态
				if (dialog != null) {
					dialog.dimiss();
				}
				if (progress != null) {
					progress.dismiss();
				}
				if (pull != null) {
					pull.onHeaderRefreshComplete();
					pull.onFooterRefreshComplete();
				}
				switch (msg.what) {
				// 数据拉取失败
				case LoginDialog.LOGIN_EXCEPTION:
					Utility.showToast(context, "对不起,数据拉取失败，请稍后再试!");
					Log.i("microtaskingActivity", "数据异常");
					pull.onHeaderRefreshComplete();
					break;
				// 重新拉取数据
				case DataMgr.SESSION_SECCESS:
					getHttpData();
					break;
				// 网络请求数据成功
				case 20000:
					// A null, blank or empty reply means "nothing published yet" if nothing is
					// loaded so far, otherwise the end of the data.
					if (msg.obj != null) {
						String rt = (String) msg.obj;
						if (Utility.isBlank(rt)) {
							if (list.size() == 0) {
								Utility.showToast(context, "亲...您还未发布任务呢？");
							} else {
								// 数据全部拉取完毕
								hasMore=false;
								Utility.showToast(context, "没有更多的数据了");
							}
						} else {
							JSONObject jo = new JSONObject(rt);
							new_list = Utility
									.String2List(jo.optString("retArr"),
											MicrotaskingInfo.class);
							if (new_list == null || new_list.size() == 0) {
								if (list.size() == 0) {
									Utility.showToast(context, "亲...您还未发布任务呢？");
								} else {
									// 数据全部拉取完毕
									hasMore=false;
									Utility.showToast(context, "没有更多的数据了");
								}
							} else {
								// A short page is taken as the last one. For example, with pagelen
								// 10, a reply of 4 items sets hasMore to false.
								if (new_list.size()<pagelen) {
									hasMore=false;
								}
								page++;
								// After a header refresh, page is forced to 2 and old items are
								// dropped. So a refresh that returns 10 items leaves 10 items
								// shown, and the next footer pull asks for page 2.
								if (isHeadRefresh) {
									isHeadRefresh = false;
									page = 2;
									list.clear();
								}
								list.addAll(new_list);
								// The adapter is handed the same list instance it was built with
								// in setViews.
								adapter.setList(list);
							}
						}
					} else {
						if (list.size() == 0) {
							Utility.showToast(context, "亲...您还未发布任务呢？");
						} else {
							// 数据全部拉取完毕
							hasMore=false;
							Utility.showToast(context, "没有更多的数据了");
						}
					}
					break;
				// 请求数据失败(数据拉取失败)
				case 20001:
					if (msg.obj != null) {
						if (!Utility.isBlank(msg.obj.toString())) {
							Utility.showToast(context, msg.obj.toString());
						} else {
							Utility.showToast(context, "获取数据失败");
						}
					} else {
						Utility.showToast(context, "获取数据失败");
					}
					break;
				// 登录失败
				case LoginDialog.LOGIN_FAIL:
					if (msg.obj != null) {
						if (!Utility.isBlank(msg.obj.toString())) {
							Utility.showToast(context, msg.obj.toString());
						} else {
							Utility.showToast(context, "登录失败!");
						}
					} else {
						Utility.showToast(context, "登录失败!");
					}
					break;
				// 登录成功
				case LoginDialog.LOGIN_UPDATA:
					Utility.showToast(context, "登录成功");
					getHttpData();
					break;
				// A session refresh is requested here. Its SESSION_SECCESS reply reaches this
				// handler and repeats getHttpData.
				case 20002:
					// 重新获取session
					DataMgr.getInstance(context).getSession(handler);
					if (progress == null) {
						progress = new MyProgress(context, "加载中...");
					}
					progress.show();
					break;
				// 登录失效
				case DataMgr.SESSIONLOSE:
					Utility.showToast(context, "您的登录已失效，请重新登录");
					// The logout broadcast matches the action registered in findViews, so
					// MyReceiver may route it back to this handler.
					Utility.sendLogoutBroadcast(context);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		lv = (ListView) findViewById(R.id.mt_listView);
		pull = (PullToRefreshView) findViewById(R.id.mt_refresh_view);
		pull.setTitle_text("刷新...");
		pull.setBool(true);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android_intent_login_out");
		// The receiver posts to this activity's handler; onDestroy unregisters it.
		myReciver = new MyReceiver(handler);
		registerReceiver(myReciver, filter);

	}

	@Override
	protected void setViews() {
		super.setViews();
		list = new ArrayList<HttpResultInterface>();
		adapter = new MicrotastkingAdapter(context, list);
		lv.setAdapter(adapter);
		pull.flag = true;
		pull.enableScroolDownNoData();
		// Without a session id, a header pull opens the login dialog, reusing one instance, and
		// ends the refresh at once. Otherwise it resets paging so the request asks for page 1.
		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if (Utility.isBlank(sh.getSessionId())) {
					// 登陆
					if (dialog == null) {
						dialog = new LoginDialog(context, handler);
						dialog.setLoginDialogTitle("登 录");
						dialog.show();
					}else{
						dialog.show();
					}
					pull.onHeaderRefreshComplete();
				} else {
					isHeadRefresh = true;
					hasMore=true;
					getHttpData();
				}
			}
		});

		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// This check uses equals(""), whereas the header listener uses isBlank, so only an
				// empty id opens the login dialog here.
				if (sh.getSessionId().equals("")) {
					// 登陆
					if (dialog == null) {
						dialog = new LoginDialog(context, handler);
						dialog.setLoginDialogTitle("登 录");
						dialog.show();
					}else{
						dialog.show();
					}
					pull.onFooterRefreshComplete();
				} else {
					isHeadRefresh = false;
					// When hasMore is false, no request is sent, so the animation must be ended
					// here.
					if (hasMore) {
						getHttpData();
					} else {
						Utility.showToast(context, "没有更多的数据了..");
						pull.onFooterRefreshComplete();
					}
				}
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked item is kept so onActivityResult can update it when the detail
				// screen returns with request code 1.
				info = (MicrotaskingInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context,
						MicrotaskingDetailActivity.class);
				intent.putExtra("microtaskingInfo", info);
				MicrotaskingActivity.this.context.startActivityForResult(intent, 1);
				
			}
		});

		// 第一次加载时拉取数据(未登录则先登录)
		setDate();

	}

	/**
	 * Runs once from setViews. It either shows a new login dialog, whose success message starts
	 * the fetch, or fetches directly.
	 */
	private void setDate() {
		if (sh.getSessionId().equals("")) {

			// 登陆
			dialog = new LoginDialog(context, handler);
			dialog.setLoginDialogTitle("登 录");
			dialog.show();
		} else {
			getHttpData();
		}
	}

	private void getHttpData() {


		// Without a network, both refresh states are ended here because no handler message will
		// follow.
		if (!Utility
				.isNetworkConnected(this)) {
			Utility.showToast(this, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			pull.onFooterRefreshComplete();
			pull.onHeaderRefreshComplete();
			return;
		}


		if (progress == null) {
			progress = new MyProgress(context, "加载中...");
		}
		progress.show();
		try {
			JSONObject data = new JSONObject();
			data.put("pname", "androidc");
			data.put("sname", "weirenwu_c");
			data.put("deal", "get");

			// The stored page is used unless a header refresh is pending. The page field is reset
			// only when the reply arrives.
			int reqPage = page;
			if (isHeadRefresh) {
				reqPage = 1;
			}
			data.put("page", reqPage);
			data.put("pagelen", pagelen);

			// The reply arrives on the handler as 20000 (data), 20001 (error), 20002 (session
			// refresh needed) or one of the DataMgr/LoginDialog codes.
			DataMgr.getInstance(context).getData(data, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.tabhost_microtasking;
	}

	@Override
	protected String getTopTitle() {
		return "我的微任务";
	}

	@Override
	protected int getLeftImgResource() {
		return R.drawable.icon_back;
	}

	@Override
	protected int getRightImgResource1() {
		return 0;
	}

	@Override
	protected int getRightImgResource2() {
		return 0;
	}

	@Override
	protected void rightImgClick1() {
		// Both menu entries dismiss the popup after acting. Position 0 shares an invite link built
		// from the user id, falling back to "0" when the id is blank. Position 1 opens
		// ConversationActivity.
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// 分享 邀请好友
					String userId = SharedHelper.getInstance(MicrotaskingActivity.this).getUserId();
					if (Utility.isBlank(userId)) {
						userId="0";
					}
					String tagetUrl = "http://m.share.example/go?type=cinvite&userid="+userId;
					Utility.UMshare(context,"这个app可以让附近的快递员帮你跑腿倒垃圾、买外卖、送东西、买零食、送花给女朋友…快来下载试用下吧："+tagetUrl,"",tagetUrl);
					break;
				case 1:
					Intent intent=new Intent();
					intent.setClass(context, ConversationActivity.class);
					startActivity(intent);
					break;
				}
				pw.dismiss();
			}
		};

		String[] data = { "分享", "意见反馈" };
		// The popup is recreated on each click and kept in pw so the item listener can dismiss it.
		pw = new MyPopupWindow(context, data, 0.3f, itemClickListener);
		pw.showAsDropDown(top_layout, 0, 0);
	}

	@Override
	protected void rightImgClick2() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the detail screen marks the item remembered in onItemClick as "cancel"
		// and redraws the list without refetching.
		if (requestCode==1 && resultCode==RESULT_OK) {
			info.setState("cancel");
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in findViews.
		this.unregisterReceiver(myReciver);
		super.onDestroy();
	}
}
