/*
 * Shows one complaint post with its comments and lets the user comment on it, like it and share
 * it. The post comes in as a serialized intent extra; if there is none, it is fetched by topic id,
 * and setData then fills the header views and starts paged comment loading. Network callbacks only
 * post a message code to the shared handler, which updates the views, the comment list, the page
 * counter and the post's counts. Comments and likes need a session; without one a login dialog
 * opens, and after login the handler resumes the action that isComment records. On back, the
 * possibly updated post is returned as the activity result.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.TucaoDetailAdapter;
import com.allanor.kuaidi.adapter.UrlAdapter;
import com.allanor.kuaidi.entity.TucaoInfo;
import com.allanor.kuaidi.entity.TucaoUserInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.LoginDialog;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.PullToRefreshView;
import com.allanor.kuaidi.view.clickListener.NoDoubleClickListener;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TucaoDetailActivity extends TopBaseActivity {
	/**
	 * Next comment page to request. It starts at 1 and only a successful load raises it, so a
	 * footer pull asks for the page after the last one that loaded.
	 */
	private int page = 1;
	private PullToRefreshView pull;
	private TextView tv_nobody;
	private ListView lv;
	private EditText et;
	private TextView tv_time, tv_location, tv_content, tv_vote, tv_share, tv_like;
	private ImageView iv_like;
	private GridView gv;
	private TucaoDetailAdapter adapter;
	private List<TucaoUserInfo> list = new ArrayList<TucaoUserInfo>();
	private View btn_send;
	/**
	 * Comment added locally after a successful send and shown at the top of the list. The next
	 * SUCCESS removes it from list and clears this field.
	 */
	private TucaoUserInfo info2;
	private TucaoInfo info;
	private LoginDialog loginDialog;
	/**
	 * Message codes that the network callbacks post and handleMessage switches on. They share one
	 * switch with the LoginDialog and DataMgr codes, so all case values must differ.
	 */
	private final int SUCCESS = 0;
	private final int NOT_DATA = 1;
	private final int NOT_MORE_DATA = -1;
	private final int FAIL = 2;
	private final int ADD_SUCCESS = 3;
	private final int ADD_FAIL = 4;
	private final int SESSION = 10;
	private final int GET_INFO_SUCCESS = 5;
	private final int GET_INFO_FAIL = 6;
	private String id;
	private String topic_id;
	private LinearLayout ll_share, ll_like;
	private boolean isHeaderRefresh = false;// 下拉刷新
	private boolean isComment = false;// 是评论还是点赞
	private MyProgress progressDialog;
	/**
	 * Every network result reaches the views only through this handler, as one of the message
	 * codes above.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			// Every message, even one that falls to default, first ends both the header and the
			// footer refresh indicators, so no pull stays spinning whatever the outcome.
			if (pull != null) {
				pull.onHeaderRefreshComplete();
				pull.onFooterRefreshComplete();
			}
			switch (msg.what) {
				case SUCCESS:
					tv_nobody.setVisibility(View.GONE);
					// page advances only here, so a failed or empty load repeats the same page on
					// the next footer pull. For example, after page 1 loads, page becomes 2.
					page++;
					// Drops the locally inserted comment from list and clears info2, so it is not
					// kept alongside the rows just loaded.
					if (info2 != null) {
						list.remove(info2);
						info2 = null;
					}
					try {
						// Raises the shown comment count when more rows are loaded than the post
						// claims: a vote count of "3" with 5 loaded rows shows and stores "5". A
						// count that does not parse is left as it was.
						if (!Utility.isBlank(info.getVote_count())) {
							int count = Integer.parseInt(info.getVote_count());
							if (list.size() > count) {
								tv_vote.setText(""+list.size());
								info.setVote_count(""+list.size());
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					pull.onFooterRefreshComplete();
					break;
				case NOT_DATA:
					tv_nobody.setVisibility(View.VISIBLE);
					tv_nobody.setText("还没有人评论~");
					pull.onFooterRefreshComplete();
					break;
				case NOT_MORE_DATA:
					Utility.showToast(TucaoDetailActivity.this, "已加载全部数据");
					pull.onFooterRefreshComplete();
					break;
				case FAIL:
					if (msg.obj != null) {
						if (!Utility.isBlank(msg.obj.toString())) {
							Utility.showToast(TucaoDetailActivity.this, msg.obj.toString());
						} else {
							Utility.showToast(TucaoDetailActivity.this, "获取数据失败");
						}
					} else {
						Utility.showToast(TucaoDetailActivity.this, "获取数据失败");
					}
					break;
				case ADD_SUCCESS:
					tv_nobody.setVisibility(View.GONE);
					Utility.closeSoftInputMethod(TucaoDetailActivity.this);// 关闭软键盘
					// Starts at 1, so a vote count that fails to parse becomes 1 after the send;
					// "7" becomes 8. Integer.parseInt also throws NumberFormatException on null.
					int count = 1;
					try {
						count = (Integer.parseInt(info.getVote_count())) + 1;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					tv_vote.setText("" + count);
					info.setVote_count("" + count);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Utility.showToast(TucaoDetailActivity.this, "发送成功");
					// Builds a new list with the sent comment first and the adapter's current rows
					// after it, then hands it to the adapter; this local list hides the list field
					// inside this case.
					List<TucaoUserInfo> list = new ArrayList<TucaoUserInfo>();
					info2 = new TucaoUserInfo();
					// The content is read from the input before the input is cleared below; in the
					// other order the stored comment would be empty.
					info2.setContent(et.getText().toString());
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					info2.setTime(date);
					list.add(info2);
					list.addAll(adapter.getDataList());
					adapter.setList(list);
					et.setText("");
					break;
				case ADD_FAIL:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (msg.obj != null) {
						if (!Utility.isBlank(msg.obj.toString())) {
							Utility.showToast(TucaoDetailActivity.this, msg.obj.toString());
						} else {
							Utility.showToast(TucaoDetailActivity.this, "发送失败");
						}
					} else {
						Utility.showToast(TucaoDetailActivity.this, "发送失败");
					}
					break;
				case SESSION:
					// A 401 reply from send lands here. DataMgr is asked for a session with this
					// handler, and the SESSION_SECCESS case below resends the comment only when
					// isComment is set.
					DataMgr.getInstance(TucaoDetailActivity.this).getSession(handler);
					break;
				case GET_INFO_SUCCESS:
					// getInfo sets info before posting GET_INFO_SUCCESS, so setData now takes its
					// display path. If info is still null, the list and input are hidden, as on a
					// failure.
					if (info != null) {
						setData();
					} else {
						Utility.showToast(TucaoDetailActivity.this, "获取数据失败");
						if (pull != null) {
							pull.setVisibility(View.GONE);
						}
						findViewById(R.id.act_tucaoDetail_input).setVisibility(View.GONE);
					}
					break;
				case GET_INFO_FAIL:
					if (pull != null) {
						pull.setVisibility(View.GONE);
					}
					findViewById(R.id.act_tucaoDetail_input).setVisibility(View.GONE);
					if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
						Utility.showToast(context, msg.obj.toString());
					} else {
						Utility.showToast(TucaoDetailActivity.this, "获取数据失败");
					}
					break;
				case LoginDialog.LOGIN_FAIL:
					if (msg.obj != null) {
						if (!Utility.isBlank(msg.obj.toString())) {
							Utility.showToast(TucaoDetailActivity.this, msg.obj.toString());
						} else {
							Utility.showToast(TucaoDetailActivity.this, "登录失败");
						}
					} else {
						Utility.showToast(TucaoDetailActivity.this, "登录失败");
					}
					break;
				case LoginDialog.LOGIN_UPDATA:
					// Login succeeded, so the action that opened the dialog runs again: isComment
					// true means a comment send, false means a like toggle.
					loginDialog.dimiss();
					Utility.showToast(TucaoDetailActivity.this, "登录成功");
					if (isComment) {
						send();
					} else {
						favour();
					}
					break;
				case DataMgr.SESSIONLOSE:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Utility.showToast(TucaoDetailActivity.this, "登录失效，请重新登录");
					Utility.sendLogoutBroadcast(TucaoDetailActivity.this);
					break;
				case DataMgr.SESSION_SECCESS:
					if (isComment) {
						send();
					}
					break;
				default:
					break;
			}
		};
	};

	@Override
	protected String getTopTitle() {
		return "吐槽";
	}
	@Override
	protected int getLayoutID() {
		return R.layout.tucaodetail;
	}
	
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		tv_nobody = (TextView) findViewById(R.id.nobody);
		lv = (ListView) findViewById(R.id.lv_tucaodetail);
		et = (EditText) findViewById(R.id.et_tucaodetail);
		tv_time = (TextView) findViewById(R.id.tv_tucao_item_time);
		tv_location = (TextView) findViewById(R.id.tucao_item_location);
		tv_content = (TextView) findViewById(R.id.tv_tucao_item_content);
		tv_vote = (TextView) findViewById(R.id.tv_tucao_item_vote);
		tv_share = (TextView) findViewById(R.id.tv_tucao_item_share);
		tv_like = (TextView) findViewById(R.id.tv_tucao_item_like);
		iv_like = (ImageView) findViewById(R.id.iv_tucao_item_like);
		gv = (GridView) findViewById(R.id.gv_tucao_item);
		ll_share = (LinearLayout) findViewById(R.id.ll_tucao_item_share);
		ll_like = (LinearLayout) findViewById(R.id.ll_tucao_item_like);
		btn_send = findViewById(R.id.act_tucaoDetail_send);
	}
	
	@Override
	protected void setViews() {
		super.setViews();
		ll_share.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (info == null) {
					return;
				}
				String content = info.getContent();
				// The share text uses at most the first 25 characters of the post, then the link;
				// a 40-character post is cut to 25.
				if (content.length() > 25) {
					content = content.substring(0, 25);
				}
				// A blank user id is replaced by "0" in the shared link.
				String userId = sh.getUserId();
				if(Utility.isBlank(userId)){
					userId = "0";
				}
				String targetUrl = "http://m.parcelhub.example/tucao/detail?topic_id=" + info.getId() + "&user_id=" + userId;
				Utility.UMshare(TucaoDetailActivity.this, content + "..详情请戳：" + targetUrl, info.getImgurl(), targetUrl);
				// After the share opens, a separate request reports the share for this post id. No
				// result listener is passed, so nothing here reads its reply.
				JSONObject data = new JSONObject();
				try {
					data.put("sname", "tucao/android_c");
					data.put("id", id);
					data.put("deal", "fenxiang");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpHelper httpHelper = new HttpHelper(context, null);
				httpHelper.getNewPart(data);
			}
		});
		ll_like.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (info == null) {
					return;
				}
				// Liking needs a network; without one only a toast is shown and isComment stays as
				// it was.
				if (!Utility.isNetworkConnected(TucaoDetailActivity.this)) {
					Utility.showToast(TucaoDetailActivity.this, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
				} else {
					// Marks the pending action as a like, so a successful login from the dialog
					// below calls favour rather than send.
					isComment = false;
					if (Utility.isBlank(sh.getSessionId())) {
						// The like path creates the dialog once and reuses it, while send creates
						// a new one on each call.
						if (loginDialog == null) {
							loginDialog = new LoginDialog(TucaoDetailActivity.this, handler);
						}
						loginDialog.show();
					} else {
						favour();
					}
				}
			}
		});
		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				isHeaderRefresh = true;
				// Page 1 plus isHeaderRefresh makes the next successful load clear the list and
				// reset page before it appends, so a failed refresh leaves the paging as it was.
				getCommentary(1);
			}
		});
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// A footer pull appends the next page, so the header flag is cleared first;
				// otherwise a successful result would wipe the list.
				isHeaderRefresh = false;
				getCommentary(page);
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = et.getText().toString();
				// The inserted text is checked for emoji. If any is found, it is removed and the
				// text around it is kept.
				String text = str.substring(0, start);
				// Example: with "ab" in the field and one character typed at the end, start is 2
				// and count is 1, so text is "ab" and text1 is the typed character.
				String text1 = str.substring(start, start + count);
				if (Utility.containsEmoji(text1)) {
					Utility.showToast(context, "不支持表情输入");
					et.setText(text + str.substring(start + count));
					// start equals the length of the text before the insertion, so the cursor lands there.
					if (!Utility.isBlank(text)) {
						et.setSelection(start);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		btn_send.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				send();
			}
		});
		// info is null when the activity was opened with only a topic_id extra; setData then
		// fetches the post.
		info = (TucaoInfo) getIntent().getSerializableExtra("info");
		setData();
	}
	
	/**
	 * 数据设置
	 */
	public void setData() {
		try {
			if (info == null) {// 没有传入吐槽信息时按 topic_id 获取
				topic_id = getIntent().getStringExtra("topic_id");
				getInfo(topic_id);
			} else {
				tv_time.setText(Utility.formatDate(info.getTime()));
				String address = info.getAddress();
				if (!Utility.isBlank(address)) {
					tv_location.setText(address);
				} else {
					tv_location.setText("微快递用户");
				}
				tv_content.setText(info.getContent());
				int vote_count = 0;
				int share_count = 0;
				int like_count = 0;
				// Counts are parsed in the order vote, share, like, and the first failure skips
				// the rest. A bad share count therefore leaves share and like at 0 but keeps the
				// vote count.
				try {
					vote_count = Integer.parseInt(info.getVote_count());
					share_count = Integer.parseInt(info.getShare_count());
					like_count = Integer.parseInt(info.getLike_count());
				} catch (Exception e) {
					e.printStackTrace();
				}
				id = info.getId();
				// Zero shows the label instead of a number. Share checks only for 0, so a negative
				// share count is printed as it is, while like uses <= 0.
				if (share_count == 0) {
					tv_share.setText("分享");
				} else {
					tv_share.setText("" + share_count);
				}
				if (like_count <= 0) {
					tv_like.setText("赞");
				} else {
					tv_like.setText("" + like_count);
				}
				// Any is_like value other than "false" shows the liked icon; favour switches
				// between "false" and "true".
				if (info.getIs_like().equals("false")) {
					iv_like.setImageResource(R.mipmap.icon_tucao_like);
				} else {
					iv_like.setImageResource(R.mipmap.icon_tucao_like_hover);
				}
				// An empty imgurl hides the image grid.
				if (info.getImgurl().equals("")) {
					gv.setVisibility(View.GONE);
				} else {
					// Image names follow a three-character prefix and are joined by "$%#". For
					// example, "$%#a.jpg$%#b.jpg" loses its first three characters and splits into
					// a.jpg and b.jpg, and each gets the thumbnail base address in front.
					String[] array_url = info.getImgurl().substring(3).split("\\$%#");
					final ArrayList<String> list_url = new ArrayList<String>();
					for (int i = 0; i < array_url.length; i++) {
						list_url.add("http://upload.parcelhub.example/kuaidiyuan_tucao/thumb." + array_url[i]);
						System.out.println(array_url[i]);
					}
					UrlAdapter adapter = new UrlAdapter(this, list_url);
					gv.setAdapter(adapter);
					gv.setVisibility(View.VISIBLE);
					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
							Utility.imageBrower(TucaoDetailActivity.this, position, list_url);
						}
					});
				}
				// The comment adapter is rebuilt on each display pass around the shared list
				// field, which getCommentary fills and the handler reads.
				adapter = new TucaoDetailAdapter(this, list);
				lv.setAdapter(adapter);
				// With no recorded comments, no comment request is made and the placeholder shows;
				// otherwise the current page, 1 on first display, is loaded.
				if (vote_count == 0) {
					tv_vote.setText("评论");
					tv_nobody.setVisibility(View.VISIBLE);
					tv_nobody.setText("还没有人评论~");
				} else {
					tv_vote.setText("" + vote_count);
					if (progressDialog == null) {
						progressDialog = new MyProgress(this, "加载中...");
					}
					progressDialog.dismiss();
					getCommentary(page);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取信息数据
	 */
	private void getInfo(String topic_id) {
		// Without a network only a toast is shown and no message is posted, so the views stay as
		// laid out.
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
		} else {
			if (progressDialog == null) {
				progressDialog = new MyProgress(this, "加载中...");
			}
			progressDialog.dismiss();
			HttpHelper httpHelper = new HttpHelper(this, new HttpHelper.OnResultListener() {
				@Override
				public void onSuccess(String result, String sname) {
					try {
						JSONObject res = new JSONObject(result);
						// Only code "0" with a non-empty data field leads to GET_INFO_SUCCESS. A
						// different code passes the server's msg on to the failure toast.
						if ("0".equals(res.getString("code"))) {
							if (!res.optString("data").equals("")) {
								JSONArray data = res.getJSONArray("data");
								// Each element overwrites info, so with several elements the post
								// shown is the last one. An empty array leaves info null, and
								// GET_INFO_SUCCESS then hides the views.
								for (int i = 0; i < data.length(); i++) {
									JSONObject object = data.getJSONObject(i);
									info = new TucaoInfo();
									info.setShare_count(object.optString("fenxiang"));
									info.setAddress(object.optString("address"));
									info.setContent(object.optString("content"));
									info.setId(object.optString("id"));
									info.setImgurl(object.optString("pic"));
									info.setIs_like(object.optString("is_good"));
									info.setTime(object.optString("update_time"));
									info.setVote_count(object.optString("huifu"));
									info.setLike_count(object.optString("good"));
								}
								Message msg = new Message();
								msg.what = GET_INFO_SUCCESS;
								handler.sendMessage(msg);
							} else {
								// Failures while fetching the post post GET_INFO_FAIL,
								// so the list and input are hidden.
								handler.sendEmptyMessage(GET_INFO_FAIL);
							}
						} else {
							Message msg = new Message();
							msg.what = GET_INFO_FAIL;
							msg.obj = res.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = GET_INFO_FAIL;
						handler.sendMessage(msg);
					}
				}
				@Override
				public void onFail(int errorCode, String sname) {
					handler.sendEmptyMessage(GET_INFO_FAIL);
				}
			});
			JSONObject data = new JSONObject();
			try {
				data.put("pname", "androidc");
				data.put("chennel", "c");
				data.put("sname", "tucao/android_c");
				data.put("topic_id", topic_id);
				data.put("deal", "get");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			httpHelper.getNewPart(data);
		}
	}
	
	/**
	 * 获取评论数据
	 */
	public void getCommentary(int pageIndex) {
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			// Posts a code that no case matches, so the only effect in the handler is the end of
			// the pull indicators at the top of handleMessage.
			handler.sendEmptyMessage(1234);
		} else {
			HttpHelper httpHelper = new HttpHelper(this, new HttpHelper.OnResultListener() {
				@Override
				public void onSuccess(String result, String sname) {
					try {
						JSONObject res = new JSONObject(result);
						// If the code or data key is missing, a JSONException is thrown and the
						// result is FAIL; code "0" with an empty data string means no rows.
						if (res.getString("code").equals("0")) {
							if (!res.getString("data").equals("")) {
								JSONArray data = res.getJSONArray("data");
								// The list is cleared only after rows arrive, so a header refresh
								// that fails or comes back empty keeps the rows already shown.
								if (isHeaderRefresh) {
									isHeaderRefresh = false;
									page = 1;
									list.clear();
								}
								for (int i = 0; i < data.length(); i++) {
									JSONObject object = data.getJSONObject(i);
									TucaoUserInfo userinfo = new TucaoUserInfo();
									userinfo.setContent(object.optString("content"));
									userinfo.setUser(object.optString("message"));
									userinfo.setAddress(object.optString("address"));
									userinfo.setTime(object.optString("update_time"));
									list.add(userinfo);
								}
								Message msg = new Message();
								msg.what = SUCCESS;
								handler.sendMessage(msg);
							} else {
								// An empty result means "no comments" on the first page or during
								// a header refresh, and "all loaded" otherwise; an empty page 3,
								// for example, shows the all-loaded toast.
								if (page == 1 || isHeaderRefresh) {
									Message msg = new Message();
									msg.what = NOT_DATA;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(NOT_MORE_DATA);
								}
							}
						} else {
							Message msg = new Message();
							msg.what = FAIL;
							msg.obj = res.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = FAIL;
						handler.sendMessage(msg);
					}
				}
				@Override
				public void onFail(int errorCode, String sname) {
					handler.sendEmptyMessage(FAIL);
				}
			});
			JSONObject data = new JSONObject();
			try {
				data.put("pname", "androidc");
				data.put("sname", "tucao/android_c");
				data.put("chennel", "c");
				data.put("id", id);
				data.put("deal", "get");
				// The request uses the caller's pageIndex, not the field: a header refresh sends 1
				// while page itself stays unchanged until a result arrives.
				data.put("page", pageIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			httpHelper.getNewPart(data);
		}
	}
	
	/**
	 * 评论
	 */
	private void send() {
		// Set before the session check, so a login from the dialog opened here resumes with send.
		isComment = true;
		if (Utility.isBlank(sh.getSessionId())) {
			loginDialog = new LoginDialog(this, handler);
			loginDialog.show();
		} else {
			// Only an exactly empty field is rejected; the same text is read again for the request
			// body.
			if (et.getText().toString().equals("")) {
				Utility.showToast(this, "评论内容不能为空");
			} else {
				// The progress dialog shows only if setData or getInfo already created it;
				// ADD_SUCCESS and ADD_FAIL close it.
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
				HttpHelper httpHelper = new HttpHelper(this, new HttpHelper.OnResultListener() {
					@Override
					public void onSuccess(String result, String sname) {
						try {
							JSONObject res = new JSONObject(result);
							Log.i("iii", "添加评论返回：" + res.toString());
							// "0" adds the comment locally, "401" starts session renewal, and any
							// other code shows the server's msg.
							if (res.getString("code").equals("0")) {
								Message msg = new Message();
								msg.what = ADD_SUCCESS;
								handler.sendMessage(msg);
							} else if ("401".equals(res.getString("code"))) {
								handler.sendEmptyMessage(SESSION);
							} else {
								Message msg = new Message();
								msg.what = ADD_FAIL;
								msg.obj = res.getString("msg");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = ADD_FAIL;
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onFail(int errorCode, String sname) {
						Message msg = new Message();
						msg.what = ADD_FAIL;
						handler.sendMessage(msg);
					}
				});
				JSONObject data = new JSONObject();
				try {
					data.put("pname", "androidc");
					data.put("sname", "tucao/android_c");
					data.put("chennel", "c");
					data.put("id", id);
					data.put("deal", "add");
					data.put("content", et.getText().toString());
					data.put("lat", sh.getLat());
					data.put("lng", sh.getLng());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				httpHelper.getNewPart(data);
			}
		}
	}
	
	@Override
	protected void LeftImgClick() {
		// Returns info, with any like state and counts changed on this screen, under the "tucao"
		// extra with RESULT_OK.
		Intent data = new Intent();
		data.putExtra("tucao", info);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * 点赞
	 */
	private void favour() {
		// The like toggles at once: icon, text and info change before the request below is sent.
		// For example, is_like "false" with count "4" shows 5 and stores "true", and a second tap
		// shows 4 and stores "false". A count that fails to parse is treated as 0.
		int count = 0;
		try {
			count = Integer.parseInt(info.getLike_count());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String id = info.getId();
		if (info.getIs_like().equals("false")) {
			iv_like.setImageResource(R.mipmap.icon_tucao_like_hover);
			// A result at or below zero shows the label, so un-liking from 1 stores 0 and shows
			// the label.
			if ((count + 1) <= 0) {
				tv_like.setText("赞");
			} else {
				tv_like.setText("" + (count + 1));
			}
			info.setIs_like("true");
			info.setLike_count("" + (count + 1));
			Utility.animation(iv_like);
		} else {
			iv_like.setImageResource(R.mipmap.icon_tucao_like);
			if ((count - 1) <= 0) {
				tv_like.setText("赞");
			} else {
				tv_like.setText("" + (count - 1));
			}
			info.setIs_like("false");
			info.setLike_count("" + (count - 1));
		}
		JSONObject data = new JSONObject();
		try {
			data.put("pname", "androidc");
			data.put("sname", "tucao/android_c");
			data.put("chennel", "c");
			data.put("id", id);
			data.put("deal", "good");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No result listener is passed, so the toggle above stays as set whatever the server
		// replies.
		HttpHelper httpHelper = new HttpHelper(this, null);
		httpHelper.getNewPart(data);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on to UMShareAPI, which the share SDK uses to finish share flows started
		// from ll_share.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
}
