/*
 * Shows the details of one errand task, either from a task object passed in the Intent or, when
 * only a task id arrives, by fetching the task through DataMgr and rendering it once the reply
 * comes back. setViewData fills every view from the info field and depends on the views that
 * findViews looked up. The load request and the cancel request share one progress dialog and one
 * Handler. The isCancel flag records which request is in flight, so the handler's error message
 * and its retry after a session refresh match that request.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.ImgDownLoadAdapter;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.MicrotaskingInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微任务详情
 * 
 */
public class MicrotaskingDetailActivity extends TopBaseActivity {
	/**
	 * Null until it is either read from the Intent or parsed from the server's "get" reply;
	 * setViewData renders nothing from it while it is null.
	 */
	private MicrotaskingInfo info;// 要显示的微任务对象
	/**
	 * Set only when the caller passes a bare id; it selects the fetch path and changes what the
	 * back button does.
	 */
	private String weirenwu_id;
	private MyProgress progress;
	private TextView mt_detail_all, mt_detail_cost, mt_detail_dianbu,
			mt_detail_date, mt_detail_state, mt_detail_content,
			mt_detail_address1, mt_detail_address2, mt_detail_phoneNum;// 开锁费，今日已赚，状态，日期，状态，内容，发件人，收件人，快递员电话
	private ViewGroup mt_detail_layout, mt_detail_phoneLayout, cancel_layout,
			act_layout;// 发件人和快递员电话布局
	private GridView gridView;// 图片展示
	private Button mt_detail_cancel;// 取消任务
	private ImageView mt_detail_phone;// 快递员的电话
	/**
	 * Copied from info when it is rendered; cancelMicrotasking refuses to send a request while it
	 * is blank.
	 */
	private String orderId;// 微任务id
	/**
	 * True while a cancel request is pending and false while a load request is pending; the
	 * handler reads it on failure and on session retry.
	 */
	private boolean isCancel = true;

	@Override
	protected int getLayoutID() {
		return R.layout.mt_detail_act;
	}

	@Override
	protected void getParentParams() {
		super.getParentParams();
		// Any failure while reading the extras is swallowed, leaving info and weirenwu_id null, so
		// setViewData then shows nothing.
		try {
			Intent intent = getIntent();
			info = (MicrotaskingInfo) intent
					.getSerializableExtra("microtaskingInfo");
			weirenwu_id = intent.getStringExtra("weirenwu_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		mt_detail_all = (TextView) findViewById(R.id.mt_detail_all);
		mt_detail_cost = (TextView) findViewById(R.id.mt_detail_cost);
		mt_detail_dianbu = (TextView) findViewById(R.id.mt_detail_dianbu);
		mt_detail_date = (TextView) findViewById(R.id.mt_detail_date);
		mt_detail_state = (TextView) findViewById(R.id.mt_detail_state);
		mt_detail_content = (TextView) findViewById(R.id.mt_detail_content);
		mt_detail_address1 = (TextView) findViewById(R.id.mt_detail_address1);
		mt_detail_address2 = (TextView) findViewById(R.id.mt_detail_address2);
		mt_detail_layout = (ViewGroup) findViewById(R.id.mt_detail_layout);
		mt_detail_phoneLayout = (ViewGroup) findViewById(R.id.mt_detail_phoneLayout);
		gridView = (GridView) findViewById(R.id.mt_detail_gridview);
		mt_detail_phoneNum = (TextView) findViewById(R.id.mt_detail_phoneNum);
		mt_detail_phone = (ImageView) findViewById(R.id.mt_detail_phone);
		mt_detail_cancel = (Button) findViewById(R.id.mt_detail_cancel);
		cancel_layout = (ViewGroup) findViewById(R.id.cancel_layout);
		act_layout = (ViewGroup) findViewById(R.id.act_layout);
	}

	@Override
	protected void setViews() {
		super.setViews();
		try {
			// 取消微任务
			mt_detail_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelMicrotasking();
				}
			});
			setViewData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置从其他页面传过来的对象的相关数据
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setViewData() {
		try {
			// An Intent that carries both an id and an object uses the object; with neither, the
			// screen stays unfilled. After a fetch succeeds, info is no longer null, so the second
			// call from the handler takes the rendering branch.
			if (!Utility.isBlank(weirenwu_id) && info == null) {
				// 只有微任务id时，发送请求获取MicrotaskingInfo对象
				act_layout.setVisibility(View.GONE);
				getMicrotaskingInfo();
			} else if (info != null) { // 使用Intent中传入的对象
				act_layout.setVisibility(View.VISIBLE);
				orderId = info.getId();// 订单id
				int color_blue = context.getResources().getColor(
						R.color.text_blue);
				int color_green = context.getResources().getColor(
						R.color.text_green);

				// 开锁费和今日已赚
				String cost = "0.00";
				String isPay = info.getPay_first();// 是否是点布吗，y表示是点布吗

				String reward_type = info.getReward_type();// 奖励发放类型
				String reward = info.getReward();
				if (Utility.isBlank(reward)) {
					reward = "0.00";
				}
				// The fee depends on the reward type: type 2 is a flat 10.00, type 1 is the reward
				// times a fixed factor plus 5.0, and any other type keeps 0.00.
				if ("2".equals(reward_type)) {
					cost = "10.00";
				} else if ("1".equals(reward_type)) {
					double sell = Utility.doubleMultiply(
							Double.parseDouble(reward), 0.05000000074505806);
					double repoint = Utility.doubleSum(sell, 5.0);
					cost = Utility.doubleRound(repoint, 2) + "";
					// Pads a result with one decimal place. For example, if the rounded value
					// prints as "10.0", the length of 4 minus the dot index of 2 is 2, so it
					// becomes "10.00".
					if (cost.length() - cost.indexOf(".") <= 2) {
						cost += "0";
					}
				}

				mt_detail_cost.setText(cost + "");
				// 今日已赚
				if (Utility.isBlank(info.getReward())) {
					// The badge shows only when a reward exists and pay_first is "y"; every other
					// case hides it.
					mt_detail_dianbu.setVisibility(View.GONE);
				} else {// 判断是否是点布吗
					if (!Utility.isBlank(isPay) && "y".equals(isPay)) {

					} else {// 不是点布吗把点布吗隐藏
						mt_detail_dianbu.setVisibility(View.GONE);
					}
				}
				mt_detail_all.setText(reward);

				// 日期
				mt_detail_date.setText(Utility.formatDate(info
						.getCreate_time()));

				// 联系内容
				mt_detail_content.setText(info.getMission());

				// 收件人
				mt_detail_address2.setText(info.getReceive());

				// 发件人
				if (Utility.isBlank(info.getSend())) {
					// With no sender, the whole sender row is hidden. A shop name, when present,
					// is drawn coloured on its own line above the sender text.
					mt_detail_layout.setVisibility(View.GONE);
				} else {
					String sendInfo = info.getShop_name();
					if (Utility.isBlank(sendInfo)) {
						mt_detail_address1.setText(info.getSend());
					} else {
						// 如果发件人是商家，商家名称显示为蓝色
						int send_color = context.getResources().getColor(
								R.color.top_bg);
						SpannableStringBuilder style = new SpannableStringBuilder(
								sendInfo);
						// The span covers the whole shop name, so the sender text appended
						// afterwards keeps the default colour.
						style.setSpan(new ForegroundColorSpan(send_color), 0,
								sendInfo.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						mt_detail_address1.setText(style);
						mt_detail_address1.append("\n");
						mt_detail_address1.append(info.getSend());

					}
				}

				// 订单状态
				String state = info.getState();
				// Only "wait" shows the cancel button, and the courier phone row is visible only
				// for "pickup" and "done". "close" and "cancel" set no colour, and an unknown
				// state leaves the status view untouched.
				if ("wait".equals(state)) {
					mt_detail_state.setTextColor(color_blue);
					mt_detail_state.setText("等待中");
					mt_detail_phoneLayout.setVisibility(View.GONE); // 没有人接单时隐藏电话
					cancel_layout.setVisibility(View.VISIBLE);
				} else if ("pickup".equals(state)) {
					mt_detail_state.setTextColor(color_green);
					mt_detail_state.setText("已接单");
					mt_detail_phoneLayout.setVisibility(View.VISIBLE);
				} else if ("close".equals(state)) {
					mt_detail_state.setText("已关闭");
					mt_detail_phoneLayout.setVisibility(View.GONE);
				} else if ("done".equals(state)) {
					mt_detail_state.setTextColor(color_green);
					mt_detail_state.setText("已完成");
					mt_detail_phoneLayout.setVisibility(View.VISIBLE);
				} else if ("cancel".equals(state)) {
					mt_detail_state.setText("已取消");
					mt_detail_phoneLayout.setVisibility(View.GONE);
				}

				// 电话
				final String phoneNum = info.getWduser_mobile();
				// With no courier number, the phone icon gets no click listener, so tapping it
				// does nothing.
				if (!Utility.isBlank(phoneNum)) {
					mt_detail_phoneNum.setText(phoneNum);
					mt_detail_phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(context,
									"microtasking_courier");
							Utility.callPhone(context, phoneNum);
						}
					});
				}

				// 上传的图片展示
				ArrayList<String> img_uri_lst = new ArrayList<String>();
				String img_uris = info.getPic();

				// Images are stored as one string joined by "$%#". For example, "$%#a.jpg$%#b.jpg"
				// loses its leading separator and then splits into a.jpg and b.jpg, and each name
				// is prefixed with the upload URL. A string without the separator hides the grid.
				if (!Utility.isBlank(img_uris) && img_uris.contains("$%#")) {
					// 如果字符串是以$%#开头，消去前面的$%#
					if (img_uris.indexOf("$%#") == 0) {
						img_uris = img_uris.substring(3, img_uris.length());
					}
					// The separator is escaped because split takes a regular expression, where "$"
					// would otherwise be an anchor.
					String[] imgUris = img_uris.split("\\$%#");
					if (imgUris != null && imgUris.length != 0) {
						for (String img_uri : imgUris) {
							img_uri_lst
									.add("http://upload.courier-app.example/kuaidiyuan_weirenwu/"
											+ img_uri);
						}
					}
					ImgDownLoadAdapter adapter = new ImgDownLoadAdapter(
							context, img_uri_lst);
					gridView.setAdapter(adapter);
				} else {
					gridView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置标题文字
	 */
	@Override
	protected String getTopTitle() {
		return "跑腿任务详情";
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
	protected int getLeftImgResource() {
		return R.drawable.icon_back;
	}

	@Override
	protected void rightImgClick1() {

	}

	@Override
	protected void rightImgClick2() {

	}

	/**
	 * 取消微任务
	 */
	private void cancelMicrotasking() {
		try {
			if (!Utility.isNetworkConnected(context)) {
				Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			} else if (Utility.isBlank(orderId)) {
				// A task received by id alone has an orderId only after its details have loaded,
				// so cancelling before that does nothing except log.
				Log.i("iii", "微任务取消失败，微任务id为空");
			} else {
				if (progress == null) {
					progress = new MyProgress(context);
				}
				progress.setContent("");
				progress.show();
				// Set before sending, so that a session refresh during the call retries the cancel
				// and not the load.
				isCancel = true;
				JSONObject jObj = new JSONObject();
				jObj.put("sname", "weirenwu_c");
				jObj.put("deal", "cancel");
				jObj.put("id", orderId);
				DataMgr.getInstance(context).getData(jObj, handler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	};

	/**
	 * 获取MicrotaskingInfo对象<br />
	 * info == null
	 */
	void getMicrotaskingInfo() {
		try {
			if (!Utility.isNetworkConnected(context)) {
				Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			} else {
				if (progress == null) {
					progress = new MyProgress(context);
				}
				progress.setContent("加载中...");
				progress.show();
				// Marks the pending request as a load, so a failure shows the load error and a
				// session retry calls this method again.
				isCancel = false;
				JSONObject jObj = new JSONObject();
				jObj.put("sname", "weirenwu_c");
				jObj.put("deal", "get");
				jObj.put("id", weirenwu_id);
				DataMgr.getInstance(context).getData(jObj, handler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 处理消息的handler
	Handler handler = new Handler() {
		// Overriding dispatchMessage handles every message here directly, bypassing handleMessage.
		// The request kind comes from the "deal" string in the message data, and the payload comes
		// from msg.obj.
		public void dispatchMessage(Message msg) {
			try {
				Object obj = msg.obj;
				int id = msg.what;
				String sname = null, deal = null;
				Bundle b = msg.getData();
				if (b != null) {
					sname = (String) b.get("sname");
					deal = b.getString("deal");
				}
				switch (id) {
				case 20000: // 请求接口成功
					if (progress != null) {
						progress.dismiss();
					}
					if ("cancel".equals(deal)) {
						Utility.showToast(context, "任务已取消");
						// Tells the caller that the task changed, and updates this screen in place
						// instead of reloading it.
						setResult(Activity.RESULT_OK);
						cancel_layout.setVisibility(View.GONE);
						mt_detail_state.setText("已取消");
					} else if ("get".equals(deal)) { // 通过微任务id获取微任务详情
						if (obj == null || Utility.isBlank(obj.toString())) {
							Utility.showToast(context, "数据获取失败");
						} else {
							JSONObject jObj = new JSONObject(obj.toString());
							// The reply holds the task list as a string under "retArr"; only the
							// first parsed element is used.
							String retArr = jObj.optString("retArr");
							if (Utility.isBlank(retArr)) {
								Utility.showToast(context, "数据获取失败");
								Log.i("iii", "通过微任务id获取微任务详情:" + retArr);
								return;
							}
							ArrayList<HttpResultInterface> new_list = Utility
									.String2List(retArr, MicrotaskingInfo.class);
							info = (new_list == null || new_list.isEmpty()) ? null
									: (MicrotaskingInfo) new_list.get(0);
							if (info != null) {
								setViewData();
							} else {
								Utility.showToast(context, "数据获取失败");
							}
						}
					}
					break;
				case 20001: // 请求出错
					if (progress != null) {
						progress.dismiss();
					}
					if (obj == null || Utility.isBlank(obj.toString())) {
						if (isCancel) {
							Utility.showToast(context, "任务取消失败！");
						} else {
							Utility.showToast(context, "数据获取失败...");
						}
					} else {
						// When the server sends an error text, that text is shown as it is, in
						// place of the generic failure message.
						Utility.showToast(context, msg.obj.toString());
					}
					break;
				case 20002: // 重新获取session
					// Asks for a new session with the same handler; success comes back as
					// SESSION_SECCESS, which repeats the pending request.
					DataMgr.getInstance(context).getSession(handler);
					break;
				case DataMgr.SESSION_SECCESS: // 获取session后重新执行请求
					if (isCancel) {
						cancelMicrotasking();
					} else {
						getMicrotaskingInfo();
					}
					break;
				case DataMgr.SESSIONLOSE: // 登录失效
					if (progress != null) {
						progress.dismiss();
					}
					Utility.showToast(context, "您的登录已失效，请重新登录");
					// Dismisses the progress dialog first so that it does not stay on screen while
					// the logout broadcast is handled.
					Utility.sendLogoutBroadcast(context);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void LeftImgClick() {
		// When the screen was opened from an id alone, back opens the task list activity before
		// running the base class's normal back handling.
		if (!Utility.isBlank(weirenwu_id)) {
			Intent intent = new Intent(context, MicrotaskingActivity.class);
			startActivity(intent);
		}
		super.LeftImgClick();
	}

}
