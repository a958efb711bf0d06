/*
 * Shows server posts in four feeds, 全部, 附近, 热门 and 我的, through one adapter, with a separate page
 * counter and row cache for each feed. getTucao builds a JSON request for the current feed and
 * page and sends it with the stored session id. Its listener turns each reply into a Message for
 * the main-thread handler, which parses the rows, appends them to that feed's cache and advances
 * its page. Pulling down sets headerRefresh, so the request restarts at page 1 and the cache is
 * cleared first, while pulling up asks for the next page. A 401 reply starts a session renewal
 * through DataMgr, and a logout broadcast received by MyReceiver resets the 我的 feed.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.adapter.TucaoAdapter;
import com.allanor.kuaidi.entity.TucaoInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.LoginDialog;
import com.allanor.kuaidi.view.PullToRefreshView;
import com.allanor.kuaidi.view.TucaoTypePopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TucaoActivity extends Activity{
	
	private TextView tv_type;
	private PullToRefreshView pull;
	private ListView lv;
	private TucaoAdapter adapter;
	private LoginDialog dialog;
	private SharedHelper sh;
	private ImageView iv;
	private MyReceiver myReciver;
	/**
	 * Scratch list that the handler refills with the rows of each reply before they are appended
	 * to a feed cache; it is also the adapter's first list.
	 */
	private ArrayList<TucaoInfo> list;
	/**
	 * Selected feed label, compared against literals: the handler treats any label other than 全部,
	 * 附近 and 热门 as 我的, while the request builder treats such a label as 附近.
	 */
	private String type = "全部";
	private long mExitTime;
	/**
	 * Next page to request for each feed, starting at 1. A counter still at 1 when an empty reply
	 * arrives means the feed has no data at all, rather than no more data.
	 */
	private int all_page = 1;
	private int near_page = 1;
	private int me_page = 1;
	private int hot_page = 1;
	/**
	 * Rows collected for each feed. They stay across feed switches, so switching back shows the
	 * cached rows without a request.
	 */
	private ArrayList<TucaoInfo> all_list = new ArrayList<TucaoInfo>();
	private ArrayList<TucaoInfo> near_list = new ArrayList<TucaoInfo>();
	private ArrayList<TucaoInfo> me_list = new ArrayList<TucaoInfo>();
	private ArrayList<TucaoInfo> hot_list = new ArrayList<TucaoInfo>();
	private TucaoTypePopupWindow popupWindow;
	/**
	 * The handler switch mixes these codes with codes from MyReceiver, LoginDialog and DataMgr, so
	 * their values must stay distinct from those.
	 */
	private final int GETINFO_SUCCESS = 0;
	private final int NOT_DATA = 1;
	private final int NOT_MORE = 2;
	private final int SESSION = 3;
	private final int DATA_EXCEPTION = 4;	
	/**
	 * Set by pull-down and after a new post. getTucao reads it to reset the page to 1, and the
	 * handler reads it to clear the cache before appending, then clears the flag.
	 */
	private boolean headerRefresh = false;
	/**
	 * Runs on the main thread; every message first ends both refresh animations, so no outcome
	 * leaves a spinner running.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			pull.onFooterRefreshComplete();
			pull.onHeaderRefreshComplete();
			switch (msg.what) {
			case MyReceiver.LOGOUT_CODE:
				pull.setTitle_text("刷  新");
				// Sets the 我的 counter back to 1, forgets its rows and empties the shown list while
				// that feed is open.
				me_page = 1;
				me_list.clear();
				if("我的".equals(type)){
					list.clear();
					adapter.setList(list);
				}
				break;			
			case LoginDialog.LOGIN_UPDATA:
				pull.setTitle_text("");
				if(dialog!=null){
					dialog.dimiss();
				}
				Utility.showToast(TucaoActivity.this, "登录成功，加载数据中，请稍后...");
				getTucao();
				break;	
			case LoginDialog.LOGIN_FAIL:
				Utility.showToast(TucaoActivity.this, msg.obj.toString());
				break;	
			case DataMgr.SESSION_SECCESS:
				getTucao();
				break;			
			case LoginDialog.LOGIN_EXCEPTION:
				Utility.showToast(TucaoActivity.this, "登录异常，请重新登录。");
				break;
			// Worked case: on 全部 with all_page 3, a reply of 10 rows grows all_list from 20 to 30
			// and makes all_page 4. After a pull-down, all_page was set to 1 when the request was
			// sent, so all_list is cleared, refilled and all_page becomes 2.
			case GETINFO_SUCCESS:
				try {
					String data = (String) msg.obj;
					list.clear();
					JSONArray jsonArray = new JSONArray(data);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						TucaoInfo info = new TucaoInfo();
						info.setId(object.optString("id"));
						// content and update_time use getString, so a row missing either throws;
						// the rest of the reply is then dropped and the feed cache is left
						// unchanged. The other fields fall back to an empty string through
						// optString.
						info.setContent(object.getString("content"));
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
					if("全部".equals(type)){
						if(headerRefresh){
							all_list.clear();
							headerRefresh = false;
						}
						all_list.addAll(list);
						adapter.setList(all_list);
						all_page++;
					}else if("附近".equals(type)){
						if(headerRefresh){
							near_list.clear();
							headerRefresh = false;
						}
						near_list.addAll(list);
						adapter.setList(near_list);
						near_page++;
					}else if("热门".equals(type)){
						if(headerRefresh){
							hot_list.clear();
							headerRefresh = false;
						}
						hot_list.addAll(list);
						adapter.setList(hot_list);
						hot_page++;
					}else{
						if(headerRefresh){
							me_list.clear();
							headerRefresh = false;
						}
						me_list.addAll(list);
						adapter.setList(me_list);
						me_page++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(TucaoActivity.this, "数据异常");
				}
				break;
			case NOT_DATA:
				Utility.showToast(TucaoActivity.this, "没有获取到数据");
				break;
			case NOT_MORE:
				Utility.showToast(TucaoActivity.this, "已加载全部数据");
				pull.onFooterRefreshComplete();
				pull.onHeaderRefreshComplete();
				break;
			case DATA_EXCEPTION:
				if(msg.obj!=null){
					Utility.showToast(TucaoActivity.this, msg.obj.toString());
				}else{
					Utility.showToast(TucaoActivity.this, "获取数据异常");
				}
				break;
			// Asks DataMgr for a new session using this handler; SESSION_SECCESS then repeats
			// getTucao, and SESSIONLOSE logs the user out.
			case SESSION:
				Log.i("TucaoActivity", "session失效了");
				pull.onHeaderRefreshComplete();
				pull.onFooterRefreshComplete();
				DataMgr.getInstance(TucaoActivity.this).getSession(handler);
				break;
			case DataMgr.SESSIONLOSE:
				Utility.showToast(TucaoActivity.this, "登录失效，请重新登录");
				Utility.sendLogoutBroadcast(TucaoActivity.this);
				break;
			default:
				break;
			}
		}
	};	
	
	/**
	 * getControl must run first because setData and setListener use its views; setData then issues
	 * the first request, for page 1 of 全部.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tucao);
		sh = SharedHelper.getInstance(TucaoActivity.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android_intent_login_out");
		myReciver=new MyReceiver(handler);
		// Logout broadcasts reach the handler as LOGOUT_CODE; the receiver is unregistered in
		// onDestroy.
		registerReceiver(myReciver, filter);
		getControl();
		setData();
		setListener();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// Clears the shown rows if the user id became empty while away from the 我的 feed, for
		// example after logging out elsewhere.
		if(SharedHelper.getInstance(this).getUserId().equals("")&&"我的".equals(type)){
			list.clear();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(dialog!=null){
			dialog.dimiss();
		}
	}
	
	public void getControl(){
		tv_type = (TextView)findViewById(R.id.tv_tucao_type);
		pull = (PullToRefreshView)findViewById(R.id.pull_refresh_view);
		lv = (ListView)findViewById(R.id.lv_tucao);	
		iv = (ImageView)findViewById(R.id.iv_findexpress_more);
	}
	
	public void setData(){
		list = new ArrayList<TucaoInfo>();
		adapter = new TucaoAdapter(this, list);
		lv.setAdapter(adapter);
		dialog = new LoginDialog(this,handler);
		dialog.setLoginDialogTitle("登 录");
		getTucao();
	}
	
	public void setListener(){
		// Without a session, the pull view shows the 刷  新 title; a successful login clears it
		// again in the handler.
		if(Utility.isBlank(sh.getSessionId())){
			pull.setTitle_text("刷  新");
		}
		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {           
			public void onHeaderRefresh(PullToRefreshView view) {   
				headerRefresh = true;
				getTucao();
            }  
        });
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {         
			public void onFooterRefresh(PullToRefreshView view) {   
				getTucao();
            }  
        });
	}
	
	/**
	 * Without a network connection it only ends the refresh animations and shows a toast. Asking
	 * for 我的 without a session opens the login dialog instead, and a successful login calls this
	 * method again.
	 */
	public void getTucao(){
		if(!Utility.isNetworkConnected(this)){
			//网络异常
			Utility.showToast(TucaoActivity.this, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			pull.onFooterRefreshComplete();
			pull.onHeaderRefreshComplete();
		} else {
			// 未登录时查看"我的"需要先登录
			if("我的".equals(type) && Utility.isBlank(sh.getSessionId())){
				pull.onFooterRefreshComplete();
				pull.onHeaderRefreshComplete();
				dialog.show();
				return;
			}else{
				// Captures the feed at send time so the listener can tell whether the user has
				// switched feeds in the meantime.
				final String feed = type;
				HttpHelper httpHelper = new HttpHelper(TucaoActivity.this, new HttpHelper.OnResultListener() {
					
					@Override
					public void onSuccess(String result, String sname) {
						// A page that comes after the user switched feeds belongs to no shown list.
						if(!feed.equals(type)){
							headerRefresh = false;
							pull.onFooterRefreshComplete();
							pull.onHeaderRefreshComplete();
							return;
						}
						try {
							JSONObject res = new JSONObject(result);
							String code = res.getString("code");
							if(code.equals("0")){
								String data = res.getString("data");
								// An empty data string means no rows on this page. Example: 热门
								// with hot_page 1 shows "no data", while hot_page 4 after three
								// loaded pages shows "all loaded".
								if(!data.equals("")){
									Message msg = new Message();
									msg.what = GETINFO_SUCCESS;
									msg.obj = data;
									handler.sendMessage(msg);
								}else{
									if("全部".equals(type)){
										if(all_page==1){
											Message msg = new Message();
											msg.what = NOT_DATA;
											handler.sendMessage(msg);
										}else{
											Message msg = new Message();
											msg.what = NOT_MORE;
											handler.sendMessage(msg);
										}
									}else if("附近".equals(type)){
										if(near_page==1){
											Message msg = new Message();
											msg.what = NOT_DATA;
											handler.sendMessage(msg);
										}else{
											Message msg = new Message();
											msg.what = NOT_MORE;
											handler.sendMessage(msg);
										}
									}else if("热门".equals(type)){
										if(hot_page==1){
											Message msg = new Message();
											msg.what = NOT_DATA;
											handler.sendMessage(msg);
										}else{
											Message msg = new Message();
											msg.what = NOT_MORE;
											handler.sendMessage(msg);
										}
									}else{
										if(me_page==1){
											Message msg = new Message();
											msg.what = NOT_DATA;
											handler.sendMessage(msg);
										}else{
											Message msg = new Message();
											msg.what = NOT_MORE;
											handler.sendMessage(msg);
										}
									}
								}
							}else if("401".equals(code)){
								Message msg = new Message();
								msg.what = SESSION;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = DATA_EXCEPTION;
								msg.obj = res.getString("msg");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(DATA_EXCEPTION);
						}
					}
					
					@Override
					public void onFail(int errorCode, String sname) {
						handler.sendEmptyMessage(DATA_EXCEPTION);
					}
				});
				// Page counters are reset to 1 here on a header refresh, before the value is sent,
				// so the handler's increment afterwards yields page 2.
				JSONObject data = new JSONObject();
				try {
					data.put("pname", "androidc");
					data.put("sname", "tucao_android_c");
					data.put("channel", "c");
					if(type.equals("全部")){
						data.put("deal", "get");
						if(headerRefresh){
							all_page = 1;
						}
						data.put("page",all_page);
					}else if(type.equals("我的")){
						data.put("deal", "get");
						data.put("get_my", "1");
						if(headerRefresh){
							me_page = 1;
						}
						data.put("page",me_page);
					}else if(type.equals("热门")){
						data.put("deal", "get_hot");
						if(headerRefresh){
							hot_page = 1;
						}
						data.put("page",hot_page);
					}else{
						data.put("deal", "get");
						data.put("lng", SharedHelper.getInstance(this).getLng());
						data.put("lat", SharedHelper.getInstance(this).getLat());
						if(headerRefresh){
							near_page = 1;
						}
						data.put("page",near_page);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map<String, String> header = new HashMap<String, String>();
				// The session id travels as a header on every feed; for feeds other than 我的 it may
				// be blank.
				header.put("session_id", SharedHelper.getInstance(this).getSessionId());
				httpHelper.setHeader(header);
				httpHelper.getPart(data);
			}
		}
	}
	
	/**
	 * Opens the feed chooser below the top bar, passing the current feed so the popup knows which
	 * one is selected; the choice arrives in mListener.
	 */
	public void type(View view){
		popupWindow = new TucaoTypePopupWindow(this, type, mListener);
		popupWindow.showAsDropDown(findViewById(R.id.top_layout),0,0);
	}


	/**
	 * The clicked view's text becomes the new feed. An empty cache is shown and then fetched using
	 * that feed's current page counter; a non-empty cache is shown as it is, with no request.
	 */
	private View.OnClickListener mListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			list.clear();
			String tucao_type = ((TextView)v).getText().toString();
			tv_type.setText(tucao_type);
			type = tucao_type;	
			popupWindow.dismiss();
			if("全部".equals(type)){
				if(all_list==null || all_list.size()==0){
					adapter.setList(all_list);
					getTucao();
				}else{			
					adapter.setList(all_list);
				}
			}else if("附近".equals(type)){
				if(near_list==null || near_list.size()==0){
					adapter.setList(near_list);
					getTucao();
				}else{
					adapter.setList(near_list);
				}
			}else if("热门".equals(type)){
				if(hot_list==null || hot_list.size()==0){
					adapter.setList(hot_list);
					getTucao();
				}else{
					adapter.setList(hot_list);
				}
			}else{
				if(me_list==null || me_list.size()==0){
					adapter.setList(me_list);
					getTucao();
				}else{
					adapter.setList(me_list);
				}
			}	
		}
	};
	
	/**
	 * Without a user id it opens LoginActivity with a tuCaoAdd extra. Otherwise it opens the post
	 * editor under request code 2, and onActivityResult reloads page 1 when the editor returns
	 * RESULT_OK.
	 */
	public void add(View view){		
		if(SharedHelper.getInstance(this).getUserId().equals("")){
			// 判断登录
			Intent intent = new Intent();
			intent.putExtra("tuCaoAdd", "");
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}else{
			// 已经登陆
			startActivityForResult(new Intent(this,TucaoAddActivity.class), 2);
		}
	}
	
    /**
     * Back must be pressed twice within 2000 ms to finish. Example: a press at t shows a toast, a
     * press at t+1500 finishes, but a press at t+2500 shows the toast again and restarts the
     * window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean flag = false;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    if (System.currentTimeMillis() - mExitTime > 2000) {
		Utility.showToast(TucaoActivity.this, "再按一次退出程序");
		mExitTime = System.currentTimeMillis();
	    } else {
		finish();
	    }
	    flag = true;
	} else {
	    flag = super.onKeyDown(keyCode, event);
	}
	return flag;
    }
    
    /**
     * The result is first offered to the social SDK's single sign-on handler for that request
     * code, then handled for this screen's own codes.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// SSO 授权回调
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}

		// Copies like state and counts from the returned post onto the first row with the same id
		// in the adapter's current list; if no row matches, the list is only redrawn.
		if (requestCode == 1) {// 如果是查看吐槽  点赞返回
			if (resultCode == RESULT_OK) {
				List<TucaoInfo> list = adapter.getList();
				TucaoInfo tc = (TucaoInfo) intent
						.getSerializableExtra("tucao");
				for (TucaoInfo tucao : list) {
					if (tucao.getId().equals(tc.getId())) {
						tucao.setIs_like(tc.getIs_like());
						tucao.setLike_count(tc.getLike_count());
						tucao.setVote_count(tc.getVote_count());
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == 2) {// 如果是发吐槽返回

			if (resultCode == RESULT_OK) {
				headerRefresh = true;
				getTucao();
			}
		}
	}
    
    /**
     * Creates the dialog only if it is missing, so repeated calls reuse the one made in setData.
     */
    public void login(){
    	if(dialog == null){
			dialog = new LoginDialog(TucaoActivity.this, handler);
		}			
		dialog.show();
    }
    
    @Override
    protected void onDestroy() {
    	// Pairs with the registration in onCreate, which keeps logout broadcasts from reaching a
    	// destroyed activity.
    	unregisterReceiver(myReciver);
    	super.onDestroy();
    }
}
