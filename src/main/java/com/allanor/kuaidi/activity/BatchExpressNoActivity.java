/*
 * Shows a batch of parcel entries passed in the "data" extra, asks the server for the latest
 * tracking state of each entry not yet signed for or picked up, and writes the results to the
 * local database. getLastWuliu sends one request for the whole batch. Its callback fills the
 * entries' status and tracking fields, updates ExpressWuliu and ExpressInfo rows, then posts 20000
 * (or 20001 on failure) to handler. handler closes the progress dialog and calls saveSqlData,
 * which saves each entry, broadcasts it and hands the list to DataMgr. The same handler applies
 * number and brand changes from broadcasts to infos.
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

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.BatchExpressAdapter;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.entity.ExpressWuliu;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 批量提交单号查询界面
 */
public class BatchExpressNoActivity extends TopBaseActivity {
	private ListView lv;
	private MyProgress myProgress;
	/**
	 * Read by the adapter, the item-click extras, the response parser and the broadcast cases in
	 * handler; entries are always matched by number plus brand code.
	 */
	public List<ExpressInfo> infos;
	private BatchExpressAdapter adapter;
	private MyReceiver receiver;
	private String tag = "BatchExpressNoActivity";

	@Override
	protected String getTopTitle() {
		return "查询结果";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.act_batch_expressno;
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);

		// The receiver is built around handler, so change broadcasts are handled in the same
		// switch as the query results; it is unregistered in onDestroy.
		receiver = new MyReceiver(handler);
		IntentFilter filter = new IntentFilter("android_intent_login");
        // 监听单号修改和单号品牌修改的广播
        filter.addAction("change_express");
        filter.addAction("change_express_brand");
        context.registerReceiver(receiver, filter);

		lv = (ListView) findViewById(R.id.act_batchExpressNo_listView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExpressInfo info = (ExpressInfo) parent.getItemAtPosition(position);
				// Without a connection the detail screen is not opened. Otherwise it gets the
				// brand code as express_no, the number as order_number, plus the whole list and
				// the tapped index.
				if (!Utility.isNetworkConnected(context)) {// 判断网络是否连接
					Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
				} else {
					Intent intent = new Intent();
					intent.putExtra("express_no", info.getExpressCode());
					intent.putExtra("order_number", info.getExpressNo());
					intent.putExtra("list", (Serializable) infos);
					intent.putExtra("index_find", position);
					intent.setClass(context, FindExpressResultActivity.class);
					startActivity(intent);
				}
			}
		});

		// An absent or empty extra closes the screen at once, so no request is sent and no
		// progress dialog appears.
		infos = (List<ExpressInfo>) getIntent().getSerializableExtra("data");
		if (infos != null && infos.size() > 0) {
			adapter = new BatchExpressAdapter(context, infos);
			lv.setAdapter(adapter);

			if (myProgress == null) {
				myProgress = new MyProgress(context, "单号查询中,可能需要一会儿，请耐心等候！");
				// The user cannot dismiss it; handler closes it on the first message it handles,
				// whatever that message is.
				myProgress.setCancelable(false);
			}
			myProgress.show();

			getLastWuliu();
		} else {
			finish();
		}
	}

	/** 保存数据 */
	private void saveSqlData() {
		// Runs once the query has answered or failed. Entries new to the database all get the same
		// timestamp. Existing rows keep their own time and take only the status and the latest
		// tracking text and time from the in-memory entry.
		if (infos != null && infos.size() > 0) {
			String stringDate = Utility.getStringDate("");
			for (ExpressInfo e : infos) {
				// 查询数据库
				ExpressInfo findExpressInfo = DBMgr.getInstance(context).findExpressInfo(e.getExpressNo(), e.getExpressCode());
				if (findExpressInfo == null) {// 如果不存在此条数据,就保存数据
					e.setTime(stringDate);
					app.finalDB.save(e);// 保存数据
				} else {
					findExpressInfo.setStatus(e.getStatus());
					findExpressInfo.setLastWuliu(e.getLastWuliu());
					findExpressInfo.setLastWuliu_time(e.getLastWuliu_time());
					app.finalDB.update(findExpressInfo);
				}
                // 广播通知单号已更新
                Intent intent = new Intent("change_express");
                // Each entry is broadcast, whether it was inserted or updated. This screen's own
                // receiver is registered for the same change_express action.
                intent.putExtra("expressInfo", e);
                sendBroadcast(intent);
			}

			// 添加单号到服务
			DataMgr instance = DataMgr.getInstance(context);
			// handler is passed along, so messages DataMgr sends to it go through the same switch.
			instance.addExpressNoToService(infos, handler);
		}
	}

	/** 获取最新物流信息 */
	private void getLastWuliu() {
		// The body lists each pending entry as brand code, hyphen, number, joined by commas. For
		// codes ab and cd with numbers 123 and 456 the loop builds "ab-123,cd-456,", and the
		// trailing comma is cut to "ab-123,cd-456". Null entries, and those with status signed,
		// 签收, 已签收 or 已取件, are left out; if every entry is left out, an empty string is sent.
		try {
			StringBuffer buff = new StringBuffer();
			if (infos != null && infos.size() != 0) {
				for (int j = 0; j < infos.size(); j++) {
					ExpressInfo e = infos.get(j);
					if (e != null) {
						String status = e.getStatus();
						if (!"signed".equals(status) && !"签收".equals(status) && !"已签收".equals(status) && !"已取件".equals(status)) {
							buff.append(e.getExpressCode()).append("-");// 品牌代号
							buff.append(e.getExpressNo()).append(",");// 单号
						}
					}
				}
			}

			String string = buff.toString();
			if (!Utility.isBlank(string) && string.contains(",")) {
				string = string.substring(0, string.lastIndexOf(","));
			}

			final String query_data = string;
			// Both listener paths end by posting a message to handler, so either outcome closes
			// the progress dialog and leads to saveSqlData.
			HttpHelper helper = new HttpHelper(context, new HttpHelper.OnResultListener() {
				@Override
				public void onSuccess(String result, String sname) {
					String desc = "";
					try {
						String s = "";
						JSONObject json = new JSONObject(result);
						String code = json.optString("code");
						// Only code "0" with a data object is read. getString throws when data
						// lacks "s"; the catch below absorbs it, and 20000 is still posted.
						if ("0".equals(code)) {
							JSONObject data = json.optJSONObject("data");
							if (data != null) {
								desc = data.optString("desc");
								s = data.getString("s");
							}
						}

						if (Utility.isBlank(s) || Utility.isBlank(desc)) {
                            // 保存由下方的 20000 消息完成
						} else {
                            String lastWuliu = "";
                            String lastWuliuTime = "";

                            // s holds records like brand-no#:#status. desc holds records like
                            // brand-no#:# followed by two space-separated time parts and the
                            // tracking text. Records in both are separated by #,#.
                            s += "#,#";// #,#分隔每条记录，#:#分隔单号与状态
                            String[] state = s.split("#,#");

							desc += "#,#";
                            String[] wulius = desc.split("#,#");

                            for (String str : state) {
                                if(!Utility.isBlank(str)){
                                    lastWuliu = "";
                                    lastWuliuTime = "";
                                    // The lookup key is the record's brand-no plus the #:# marker,
                                    // e.g. ab-123#:# taken from ab-123#:#status.
                                    String substring = str.substring(0, str.indexOf("#:#") + "#:#".length());
                                    // There is no break, so when several desc records contain the
                                    // key the last one wins. When none does, the time and text
                                    // stay empty for this entry.
                                    for (String string : wulius) {
                                        if(string.contains(substring)){
                                            String ss = string.substring(substring.length());
                                            String[] split = ss.split(" ");
                                            // For the record ab-123#:#D T arrived, ss is "D T
                                            // arrived", the time becomes "D T", and the rest, with
                                            // leading spaces stripped, becomes "arrived".
                                            lastWuliuTime = split[0] + " " + split[1];//时间
                                            lastWuliu = ss.substring(lastWuliuTime.length());//物流
                                            while (lastWuliu.startsWith(" ")) {
                                                lastWuliu = lastWuliu.substring(1);
                                            }
                                        }
                                    }

                                    // From ab-123#:#status the brand is ab (up to the first
                                    // hyphen), the number is 123, and the status is everything
                                    // after #:#.
                                    String express_brand = str.substring(0, str.indexOf("-"));
                                    String express_no = str.substring(str.indexOf("-") + 1, str.indexOf("#:#"));
                                    String no_status = str.substring(str.indexOf("#:#") + "#:#".length());
                                    // Only the first list entry with this brand and number takes
                                    // the new values; saveSqlData writes them to the database
                                    // afterwards.
                                    for (ExpressInfo info : infos) {
                                        if(express_brand.equals(info.getExpressCode()) && express_no.equals(info.getExpressNo())){
                                            // 设置状态
                                            info.setStatus(no_status);
                                            info.setLastWuliu(lastWuliu);
                                            info.setLastWuliu_time(lastWuliuTime);
                                            break;
                                        }
                                    }
                                    // 保存物流状态
                                    if(!Utility.isBlank(no_status)){
                                        // 本地保存物流状态
                                        DBMgr instance = DBMgr.getInstance(context);
                                        // A blank status skips all database work for the record.
                                        // The stored ExpressWuliu row decides what is written. If
                                        // it is missing, a row is inserted. If its status differs,
                                        // it is updated. If the status is the same, it is updated
                                        // only when isSee is still false or the tracking time
                                        // changed. In each written case isSee becomes false and
                                        // any matching ExpressInfo row gets isUpdate true and the
                                        // new values.
                                        ExpressInfo info = instance.findExpressInfo(express_no, express_brand);
                                        ExpressWuliu findExpressWuliu = instance.findExpressWuliu(express_no, express_brand);
                                        String isupdate;
                                        if (findExpressWuliu == null) {// 不存在就插入一条数据
                                            isupdate = "true";
                                            ExpressWuliu express = new ExpressWuliu(express_no, no_status);
                                            express.setExpressCode(express_brand);
                                            express.setStatus(no_status);
                                            express.setIsSee("false");
                                            express.setLastWuliu(lastWuliu);
                                            express.setLastWuliu_time(lastWuliuTime);
                                            app.finalDB.save(express);

                                            if (info != null) {
                                                info.setLastWuliu(lastWuliu);
                                                info.setLastWuliu_time(lastWuliuTime);
                                                info.setIsUpdate(isupdate);
                                                info.setStatus(no_status);
                                                app.finalDB.update(info);
                                            }
                                        } else {// 存在就更改状态
                                            if (!no_status.equals(findExpressWuliu.getStatus())) {
                                                isupdate = "true";
                                                findExpressWuliu.setStatus(no_status);
                                                findExpressWuliu.setIsSee("false");
                                                findExpressWuliu.setLastWuliu(lastWuliu);
                                                findExpressWuliu.setLastWuliu_time(lastWuliuTime);
                                                // 保存物流状态
                                                app.finalDB.update(findExpressWuliu);

                                                if (info != null) {
                                                    info.setIsUpdate(isupdate);
                                                    info.setStatus(no_status);
                                                    info.setLastWuliu(lastWuliu);
                                                    info.setLastWuliu_time(lastWuliuTime);
                                                    app.finalDB.update(info);
                                                }
                                            } else {
                                                if ("false".equals(findExpressWuliu.getIsSee()) || !lastWuliuTime.equals(findExpressWuliu.getLastWuliu_time())) {
                                                    isupdate = "true";
                                                    findExpressWuliu.setLastWuliu(lastWuliu);
                                                    findExpressWuliu.setLastWuliu_time(lastWuliuTime);
                                                    findExpressWuliu.setIsSee("false");
                                                    // In this branch the ExpressWuliu row is saved only
                                                    // together with an existing ExpressInfo row. Without
                                                    // one, the changed fields stay in memory only.
                                                    if (info != null) {
                                                        app.finalDB.update(findExpressWuliu);

                                                        info.setIsUpdate(isupdate);
                                                        info.setLastWuliu(lastWuliu);
                                                        info.setLastWuliu_time(lastWuliuTime);
                                                        app.finalDB.update(info);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Posted after the try, so a parse that stops partway still refreshes the list
					// and saves whatever fields were set before it stopped.
					handler.sendEmptyMessage(20000);
				}

				@Override
				public void onFail(int errorCode, String sname) {
					// On failure the list is not redrawn, but saveSqlData still stores the entries
					// with the fields they arrived with.
					handler.sendEmptyMessage(20001);
				}
			});

			JSONObject data = new JSONObject();
			data.put("sname", "express/chaxunstat");
			data.put("query_data", query_data);
			helper.getNewPart(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 修改界面 */
	private void editExpressData(ExpressInfo e) {
		// Replaces the item whose number and brand code match e, keeping its position. An entry
		// not in the list is ignored, and e itself is stored in the list.
		if(e == null){
            return;
        }
        String expressNo = e.getExpressNo();
        String expressCode = e.getExpressCode();
        boolean isExist = false;//判断该条数据是否存在
        int position = 0;
        for (int i = 0; i < infos.size(); i++) {
            ExpressInfo info = infos.get(i);
            if(expressNo.equals(info.getExpressNo()) && expressCode.equals(info.getExpressCode())){
                isExist = true;
                position = i;
                break;
            }
        }
        if(isExist){
            infos.remove(position);
            infos.add(position, e);
            adapter.notifyDataSetChanged();
        }
	}

	Handler handler = new Handler() {
		// Every message, broadcasts included, first closes the progress dialog if it is showing.
		// 20000 means the query answered and 20001 that it failed; both persist the list.
		public void dispatchMessage(Message msg) {
			if (myProgress != null && myProgress.isShowing()) {
				myProgress.dismiss();
			}

			switch (msg.what) {
			case 20000:
				adapter.notifyDataSetChanged();
                saveSqlData();
				break;
            case 20001:
                saveSqlData();
                break;
            case MyReceiver.CHANGE_EXPRESS_CODE:// 局部更新：单号修改
                Log.i(tag, "收到修改单号的广播");
                if(msg.obj != null){
                    Intent intent = (Intent) msg.obj;
                    ExpressInfo ee = (ExpressInfo) intent.getSerializableExtra("expressInfo");
                    editExpressData(ee);
                }
                break;

            case MyReceiver.CHANGE_EXPRESS_BRAND_CODE:// 局部更新：单号品牌修改
                Log.i(tag, "收到修改单号品牌的广播");
                // Finds the entry by number and old brand code. It is replaced by a fresh entry at
                // the top of the list, whereas a number change keeps the item's position. The
                // fresh entry carries the name looked up for the new code, the current time, the
                // remark and the user id, but no status or tracking text.
                Intent intent = (Intent) msg.obj;
                String old_expressCode = intent.getStringExtra("old_expressCode");
                String expressCode = intent.getStringExtra("expressCode");
                String expressNo = intent.getStringExtra("expressNo");
                String remark = intent.getStringExtra("remark");
                String expressName = AllInterface.getExpressNoStr(expressCode);
                ExpressInfo ee = new ExpressInfo();
                ee.setExpressCode(expressCode);
                ee.setExpressName(expressName);
                ee.setExpressNo(expressNo);
                ee.setTime(Utility.getStringDate(""));
                ee.setRemak(remark);
                ee.setUserId(sh.getUserId());

                boolean isExist = false;//判断该条数据是否存在
                int position = 0;
                for (int i = 0; i < infos.size(); i++) {
                    ExpressInfo info = infos.get(i);
                    if(expressNo.equals(info.getExpressNo()) && old_expressCode.equals(info.getExpressCode())){
                        isExist = true;
                        position = i;
                        break;
                    }
                }
                if(isExist){
                    infos.remove(position);
                    infos.add(0, ee);
                    adapter.notifyDataSetChanged();
                }
                break;
			}
		};
	};

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
