/*
 * Shows a paged list of complaint posts in four feeds, 全部, 附近, 热门 and 我的, which the user picks
 * from a title popup. getTucao builds a request for the current feed and its page number and sends
 * it through HttpHelper. The result callback turns the reply into a message code posted to
 * handler. Handler parses the records, appends them to that feed's own list, gives the list to the
 * adapter and advances that feed's page. Switching back to a feed that already has records shows
 * them again without a request. The same handler also receives login, session and logout codes,
 * which retry the fetch or reset the 我的 feed.
 */
package com.allanor.kuaidi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.activity.TucaoAddActivity;
import com.allanor.kuaidi.activity.TucaoDetailActivity;
import com.allanor.kuaidi.adapter.TucaoAdapter;
import com.allanor.kuaidi.entity.TucaoInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.LoginDialog;
import com.allanor.kuaidi.view.PullToRefreshView;
import com.allanor.kuaidi.view.TucaoTypePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *   吐槽页面
 */
public class TucaoFragment extends BaseTitleFragment {

	private PullToRefreshView pull;
	private ListView lv;
	private TucaoAdapter adapter;
	/**
	 * Scratch list for the page just parsed. It is cleared and refilled on each successful fetch,
	 * then copied into the current feed's list, and it is also the list the adapter starts with.
	 */
	private ArrayList<TucaoInfo> list;
	private PopupWindow popupWindow;
	/**
	 * Current feed name, which picks the request parameters, page counter and list. getTucao sends
	 * the 附近 parameters for any value other than 全部, 我的 and 热门, while the result paths treat any
	 * such other value as 我的.
	 */
	private String type = "全部";
	private LoginDialog dialog;
	private MyReceiver logoutReceiver;

	/**
	 * Next page to request for each feed, starting at 1. Example: the first 全部 fetch sends page 1,
	 * and on success all_page becomes 2, so the next pull-up asks for page 2. A pull-down resets
	 * the counter to 1 before the request is built.
	 */
	private int all_page = 1;
	private int near_page = 1;
	private int me_page = 1;
	private int hot_page = 1;
	/**
	 * Message codes sent to handler by the fetch callback; handler also switches on constants from
	 * LoginDialog, MyReceiver and DataMgr.
	 */
	private final int GETINFO_SUCCESS = 0;
	private final int NOT_DATA = 1;
	private final int NOT_MORE = 2;
	private final int SESSION = 3;
	private final int DATA_EXCEPTION = 4;

	/**
	 * Records gathered per feed, kept across feed switches; a pull-down empties the matching list
	 * before the new first page is added.
	 */
	private ArrayList<TucaoInfo> all_list = new ArrayList<TucaoInfo>();
	private ArrayList<TucaoInfo> near_list = new ArrayList<TucaoInfo>();
	private ArrayList<TucaoInfo> me_list = new ArrayList<TucaoInfo>();
	private ArrayList<TucaoInfo> hot_list = new ArrayList<TucaoInfo>();

	/**
	 * Set by a pull-down or after returning from the add screen, so the next request starts at
	 * page 1 and the next parsed page replaces the feed's list instead of extending it. Only a
	 * successful parse or a reply for a feed no longer shown clears it.
	 */
	private boolean headerRefresh = false;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tucao, null);

		pull = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
		lv = (ListView) view.findViewById(R.id.lv_tucao);

		return view;
	}

	@Override
	protected void setViewListener() {
		super.setViewListener();
		// The null check keeps the receiver from being registered twice if listeners are set
		// again; onDestroy unregisters it.
		if (logoutReceiver == null) {
			logoutReceiver = new MyReceiver(handler);
			context.registerReceiver(logoutReceiver, new IntentFilter(MyReceiver.LOGOUT_FILTER));
		}

		// Without a session the pull header shows 刷  新; LOGIN_UPDATA clears that text and
		// LOGOUT_CODE sets it back.
		if (Utility.isBlank(sh.getSessionId())) {
			pull.setTitle_text("刷  新");
		}

		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// 下拉刷新
				headerRefresh = true;
				getTucao();
			}
		});

		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// 上拉加载更多
				getTucao();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked record is passed whole to the detail screen, and request code 2005
				// lets onActivityResult merge the returned like and reply counts back into the
				// list.
				TucaoInfo info = (TucaoInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(context, TucaoDetailActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				intent.putExtras(bundle);

				context.startActivityForResult(intent, 2005);
				SlidingMenuActivity.requestCode = 2005;
			}
		});

	}

	@Override
	public void initData() {
		super.initData();

		list = new ArrayList<TucaoInfo>();

		adapter = new TucaoAdapter(context, list);
		lv.setAdapter(adapter);

		dialog = new LoginDialog(context, handler);

		dialog.setLoginDialogTitle("登 录");

		// First load is for 全部, the same feed getTopTitle shows.
		getTucao();
	}

	private void getTucao() {
		// Both indicators are completed here because this path posts no message to handler to do
		// it.
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			pull.onFooterRefreshComplete();
			pull.onHeaderRefreshComplete();
			return;
		}

		// The 我的 feed needs a session, so the login dialog opens instead. A successful login
		// arrives as LOGIN_UPDATA, which calls getTucao again.
		if ("我的".equals(type) && Utility.isBlank(sh.getSessionId())) {
			pull.onFooterRefreshComplete();
			pull.onHeaderRefreshComplete();

			dialog.show();
			return;
		}

		// The feed name is captured now so the callback can tell whether the reply still matches
		// the feed on screen.
		final String feed = type;
		HttpHelper httpHelper = new HttpHelper(context, new HttpHelper.OnResultListener() {

			@Override
			public void onSuccess(String result, String sname) {
				// A page that comes after the user switched types belongs to no shown list.
				if (!feed.equals(type)) {
					headerRefresh = false;
					pull.onFooterRefreshComplete();
					pull.onHeaderRefreshComplete();
					return;
				}
				Log.i("iii", "获取吐槽返回：" + result);
				try {
					JSONObject res = new JSONObject(result);
					String code = res.getString("code");

					if (code.equals("0")) {

						String data = res.getString("data");
						// An empty data field means no records. On page 1 of the current feed this
						// gives NOT_DATA, and on a later page NOT_MORE. Example: after two
						// successful 热门 pages hot_page is 3, so an empty reply gives NOT_MORE. The
						// final else covers 我的.
						if (!data.equals("")) { // 获取到数据了
							Message msg = new Message();
							msg.what = GETINFO_SUCCESS;
							msg.obj = data;
							handler.sendMessage(msg);
						} else { // 没有获取到数据
							if ("全部".equals(type)) {
								if (1 == all_page) {
									Message msg = new Message();
									msg.what = NOT_DATA;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = NOT_MORE;
									handler.sendMessage(msg);
								}
							} else if ("附近".equals(type)) {
								if (1 == near_page) {
									Message msg = new Message();
									msg.what = NOT_DATA;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = NOT_MORE;
									handler.sendMessage(msg);
								}
							} else if ("热门".equals(type)) {
								if (1 == hot_page) {
									Message msg = new Message();
									msg.what = NOT_DATA;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = NOT_MORE;
									handler.sendMessage(msg);
								}
							} else {
								if (1 == me_page) {
									Message msg = new Message();
									msg.what = NOT_DATA;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = NOT_MORE;
									handler.sendMessage(msg);
								}
							}
						}
					} else if ("401".equals(code)) {
						// session失效了
						Message msg = new Message();
						// A 401 code makes handler start a session renewal through DataMgr;
						// SESSION_SECCESS then repeats this fetch.
						msg.what = SESSION;
						handler.sendMessage(msg);
					} else {
						// 返回数据异常
						Message msg = new Message();
						msg.what = DATA_EXCEPTION;
						msg.obj = res.getString("msg");
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not JSON or lacks code, data or msg ends here with no text,
					// so handler shows its generic toast.
					handler.sendEmptyMessage(DATA_EXCEPTION);
				}
			}

			@Override
			public void onFail(int errorCode, String sname) {
				handler.sendEmptyMessage(DATA_EXCEPTION);
			}
		});

		// Every request carries the same pname, sname and channel; deal, page and the feed's extra
		// fields are added below.
		JSONObject data = new JSONObject();
		try {
			data.put("pname", "androidc");
			data.put("sname", "tucao/android_c");
			data.put("channel", "c");

			if (type.equals("全部")) { // 全部吐槽

				data.put("deal", "get");

				// The counter is reset before it is written into the request, so a pull-down
				// always asks for page 1.
				if (headerRefresh) {
					// 下拉刷新
					all_page = 1;
				}

				data.put("page", all_page);

			} else if (type.equals("我的")) { // 我的吐槽

				data.put("deal", "get");
				data.put("get_my", "1");

				if (headerRefresh) {
					// 下拉刷新
					me_page = 1;
				}

				data.put("page", me_page);

			} else if (type.equals("热门")) {
				data.put("deal", "get_hot");

				if (headerRefresh) {
					// 下拉刷新
					hot_page = 1;
				}
				data.put("page", hot_page);

			} else { // 附近的吐槽

				data.put("deal", "get");
				data.put("lng", sh.getLng());
				data.put("lat", sh.getLat());

				if (headerRefresh) {
					// 下拉刷新
					near_page = 1;
				}

				data.put("page", near_page);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		httpHelper.getNewPart(data);
	}

	/**
	 * This handler is also passed to LoginDialog, DataMgr.getSession and the logout receiver, so it
	 * handles their codes as well as the fetch results. Every message first completes both refresh
	 * indicators.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pull.onFooterRefreshComplete();
			pull.onHeaderRefreshComplete();
			switch (msg.what) {

			case GETINFO_SUCCESS:
				try {
					String data = (String) msg.obj;
					TucaoInfo info = null;
					// Records with blank content are skipped, so a page can add fewer items than
					// the reply held. A missing content or update_time throws, shows 数据异常 and adds
					// nothing to the feed.
					list.clear();
					JSONArray jsonArray = new JSONArray(data);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String string = object.getString("content");
						if(!Utility.isBlank(string)){
							info = new TucaoInfo();
							info.setContent(string);
							info.setId(object.optString("id"));
							info.setImgurl(object.optString("pic"));
							info.setTime(object.getString("update_time"));
							info.setIs_like(object.optString("is_good"));

							info.setVote_count(object.optString("huifu"));
							info.setLike_count(object.optString("good"));
							info.setShare_count(object.optString("fenxiang"));
							info.setAddress(object.optString("address"));
							info.setMessage(object.optString("message"));
							list.add(info);
						}
					}
					
					// A page counter only advances after a page parses, so a failed or empty
					// request is retried with the same page number.
					if ("全部".equals(type)) {
						if (headerRefresh) {
							all_list.clear();
							headerRefresh = false;
						}
						all_list.addAll(list);
						adapter.setList(all_list);
						
						all_page = all_page + 1;
					} else if ("附近".equals(type)) {
						if (headerRefresh) {
							near_list.clear();
							headerRefresh = false;
						}
						near_list.addAll(list);
						adapter.setList(near_list);
						near_page = near_page + 1;
						
					} else if ("热门".equals(type)) {
						if (headerRefresh) {
							hot_list.clear();
							headerRefresh = false;
						}
						hot_list.addAll(list);
						adapter.setList(hot_list);
						hot_page = hot_page + 1;
					} else {
						if (headerRefresh) {
							me_list.clear();
							headerRefresh = false;
						}
						me_list.addAll(list);
						adapter.setList(me_list);
						me_page = me_page + 1;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, "数据异常");
				}

				break;

			case NOT_DATA:
				// 没有获取到数据
				Utility.showToast(context, "没有获取到数据");
				break;

			case NOT_MORE:
				// 没有更多数据了
				Utility.showToast(context, "已加载全部数据");
				pull.onFooterRefreshComplete();
				pull.onHeaderRefreshComplete();
				break;

			case SESSION:
				// session失效了，重新获取session
				Log.i("TucaoActivity", "session失效了");
				pull.onHeaderRefreshComplete();
				pull.onFooterRefreshComplete();
				// DataMgr answers through this same handler with SESSION_SECCESS or SESSIONLOSE.
				DataMgr.getInstance(context).getSession(handler);
				break;

			case DATA_EXCEPTION:
				if (msg.obj != null) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "获取数据异常");
				}
				break;
			case LoginDialog.LOGIN_EXCEPTION:
				// 登录验证出错
				Utility.showToast(context, "登录异常，请重新登录。");
				break;
			case LoginDialog.LOGIN_FAIL:
				// 登录失败
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "登录失败");
				}
				break;
			case LoginDialog.LOGIN_UPDATA:
				// 登录成功
				pull.setTitle_text("");
				if (dialog != null) {
					dialog.dimiss();
				}
				Utility.showToast(context, "登录成功，加载数据中，请稍后...");
				// Retries whichever feed is current; for 我的 this is the request that was blocked
				// for lack of a session.
				getTucao();
				break;
			case MyReceiver.LOGOUT_CODE:
				pull.setTitle_text("刷  新");
				// Resets only the 我的 feed and its page counter. The adapter is emptied only when
				// that feed is on screen.
				me_page = 1;
				me_list.clear();

				if ("我的".equals(type)) {
					list.clear();
					adapter.setList(list);
				}
				
				break;
				
			case DataMgr.SESSION_SECCESS:
				//重试
				getTucao();
				break;
				
			case DataMgr.SESSIONLOSE:
				// 登录失效
				Utility.showToast(context, "登录失效，请重新登录");
				// A failed session renewal ends in a logout broadcast sent through Utility.
				Utility.sendLogoutBroadcast(context);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Activity.RESULT_OK == resultCode) {
			
			if (requestCode == 2005) {
				// Matching is by a non-blank id and stops at the first hit. A missing tucao extra
				// changes no record, but the list is still redrawn.
				List<TucaoInfo> list = adapter.getList();
				TucaoInfo info = (TucaoInfo) data.getSerializableExtra("tucao");
				for (TucaoInfo tucaoInfo : list) {
					if (info != null && tucaoInfo != null) {
						if (!Utility.isBlank(tucaoInfo.getId()) && tucaoInfo.getId().equals(info.getId())) {
							tucaoInfo.setIs_like(info.getIs_like());
							tucaoInfo.setLike_count(info.getLike_count());
							tucaoInfo.setVote_count(info.getVote_count());
							break;
						}
					}

				}
				adapter.notifyDataSetChanged();
			} else if (requestCode == 2004) {
				// 下拉刷新
				headerRefresh = true;
				getTucao();

			} else if (requestCode == 20041) {
				// Return from the login that the add button started, so the add screen opens next.
				Intent intent = new Intent(context, TucaoAddActivity.class);
				startActivityForResult(intent, 2004);
				SlidingMenuActivity.requestCode = 2004;
			}
		}
	}

	@Override
	protected String getTopTitle() {
		return "全部";
	}

	@Override
	protected int getRightImgResource1() {
		return R.mipmap.icon_tucao_add;
	}

	@Override
	protected int getTitleImgResource() {
		return R.mipmap.icon_arrow_down;
	}

	@Override
	protected void LeftImgClick() {
		super.LeftImgClick();
		// 打开侧滑菜单
		SlidingMenuActivity.mSlidingMenu.showMenu();

	}

	@Override
	protected void titleClick() {
		super.titleClick();
		// 显示吐槽类型选择弹窗

		popupWindow = new TucaoTypePopupWindow(context, type, mListener);
		// The popup receives the current type and mListener, which handles the chosen item.
		popupWindow.showAsDropDown(top_layout, 0, 0);

	}

	@Override
	protected void rightImgClick1() {
		// An empty user id means no login. The login screen gets a service extra and request code
		// 20041, so onActivityResult can continue to the add screen.
		if (sh.getUserId().equals("")) {
			Intent intent = new Intent();
			intent.putExtra("service", "tuCaoAdd");
			intent.setClass(context, LoginActivity.class);
			startActivityForResult(intent, 20041);
			
			SlidingMenuActivity.requestCode = 20041;
		} else {
			Intent intent = new Intent(context, TucaoAddActivity.class);
			startActivityForResult(intent, 2004);

			SlidingMenuActivity.requestCode = 2004;

		}
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the scratch list is cleared; each feed's list and page counter survive the
			// switch.
			list.clear();
			TextView tView = (TextView) v;
			String tucao_type = tView.getText().toString();
			title.setText(tucao_type);
			type = tucao_type;
			popupWindow.dismiss();

			// A feed with records is simply shown again. An empty feed is handed to the adapter
			// first, so the old feed's rows disappear, and it is then fetched from its current
			// page counter.
			if ("全部".equals(type)) {

				if (all_list == null || all_list.size() == 0) {
					adapter.setList(all_list);
					getTucao();
				} else {
					adapter.setList(all_list);
				}
			} else if ("附近".equals(type)) {
				if (near_list == null || near_list.size() == 0) {
					adapter.setList(near_list);
					getTucao();
				} else {
					adapter.setList(near_list);
				}
			} else if ("热门".equals(type)) {
				if (hot_list == null || hot_list.size() == 0) {
					adapter.setList(hot_list);
					getTucao();
				} else {
					adapter.setList(hot_list);
				}
			} else {
				if (me_list == null || me_list.size() == 0) {
					adapter.setList(me_list);
					getTucao();
				} else {
					adapter.setList(me_list);
				}
			}

		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// 允许侧滑菜单
		SlidingMenuActivity.mSlidingMenu.setSlidingEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setViewListener.
		context.unregisterReceiver(logoutReceiver);
	}

}
