/*
 * Shows the signed-in user's complaint list, fetched ten entries at a time from a SOAP web
 * service, and lets the user open an entry, delete a selection of entries or mark all unread
 * replies as read. getList, delete and clearNotify each build an XML request on the main thread,
 * call WebServiceHelper on a new thread, parse the JSON reply and post one of the LOAD…LOAD_MORE
 * codes to the handler, which updates the list on the main thread. Every complaint is flattened
 * into one string whose id follows the "-photo-" marker, and the code recovers ids by slicing
 * there. Selection mode is entered by a long press or the popup's delete item. It shows title2,
 * switches the list to delListener and keeps three parallel lists of ids, entry strings and
 * positions. The sure button, the del button and onKeyDown return the screen to normal mode.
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.adapter.ComplainListAdapter;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.util.WebServiceHelper;
import com.allanor.kuaidi.view.GetDeletePopupWindow;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTocomplainActivity extends Activity{
	private ListView lv;
	private ComplainListAdapter adapter;
	/**
	 * list holds the flattened entries for all loaded pages. In selection mode del_list holds the
	 * chosen ids, del_index_list the matching whole entry strings (used to remove rows after a
	 * delete) and index_list their positions as decimal strings, which are handed to
	 * adapter.getList.
	 */
	private List<String> list,del_list,del_index_list,index_list;
	private PullToRefreshView pull;
	/**
	 * Shared by whichever worker thread is running; each request resets it to "" before starting
	 * its thread.
	 */
	private String result;
	/**
	 * Last page loaded: set to 1 by setData and raised only when a LOAD_MORE reply arrives, so a
	 * failed load-more retries the same page.
	 */
	private int num;//页数
	private MyProgress progressDialog;
	private View title1,title2,select,pop;
	private View line;
	private Button sure,del;
	private TextView selectnumber,all;
	private PopupWindow mPopupWindow;
	private ImageView title_right;
	private TextView tv_name;
	/**
	 * Taken from the latest successful list reply; the footer listener compares num against it.
	 */
	private int total_page;//一共有多少页
	private PopupWindow popupwindow;
	private Button bt;
	private PopupWindow mPop;
	/**
	 * Ids of complaints whose unReadCount is not "0"; the same list object is passed to every
	 * adapter built here.
	 */
	private List<String> list_notify=new ArrayList<String>();//有新信息
	private final int LOAD=0,NODATA=1,EXCEPTION=2,DELETE_SUCCESS=3,DELETE_FAIL=4,CLEAR_NOTIFY=5,LOAD_MORE=6;
	/**
	 * Created on the activity's thread, so every case below runs on the UI thread even though the
	 * messages come from worker threads.
	 */
	Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD:
				progressDialog.dismiss();
				// Footer pull-up is switched on only when the first page came back full (10 is the
				// page size requested); with 7 entries it stays disabled.
				if(list.size()>=10){
				pull.enableScroolUp();
				}
				// The arguments false and -1 are the ones every path that leaves selection mode
				// uses to rebuild the adapter.
				adapter=new ComplainListAdapter(MessageTocomplainActivity.this,list,false,-1,list_notify);
				lv.setAdapter(adapter);
				break;
			case NODATA:
				progressDialog.dismiss();
				Utility.showToast(MessageTocomplainActivity.this, "没有内容!");
				break;
			case EXCEPTION:
				progressDialog.dismiss();
				Utility.showToast(MessageTocomplainActivity.this, "对不起,数据发生异常!");
				break;
			case DELETE_SUCCESS:
				progressDialog.dismiss();
				Utility.showToast(MessageTocomplainActivity.this, "删除成功!");
				// Rows are removed by whole-string equality, so the entry strings chosen earlier
				// must still be in list unchanged.
				list.removeAll(del_index_list);
				adapter=new ComplainListAdapter(MessageTocomplainActivity.this,list,false,-1,list_notify);
				lv.setAdapter(adapter);
				break;
			case DELETE_FAIL:
				progressDialog.dismiss();
				Utility.showToast(MessageTocomplainActivity.this, "删除失败!");
				adapter=new ComplainListAdapter(MessageTocomplainActivity.this,list,false,-1,list_notify);
				lv.setAdapter(adapter);
				break;
			case CLEAR_NOTIFY://清除通知成功
				progressDialog.dismiss();
				list_notify.clear();
				
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				
				Utility.showToast(MessageTocomplainActivity.this, "标记成功!");
				break;
		
			case LOAD_MORE:
				// The worker thread has already appended the new page to list, so only a redraw
				// and the page counter are needed.
				pull.onFooterRefreshComplete();
				num++;
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				
				break;
			}
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getControl must run first because setListener and setData use the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_list);
		getControl();
		setListener();
		setData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on return from the detail screen, where clickListener has already removed the
		// opened id from list_notify.
		if(adapter!=null){
		adapter.notifyDataSetChanged();
		}
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void getControl(){
		pull=(PullToRefreshView) findViewById(R.id.pull_refresh_view);
		// Both pull directions start disabled; the LOAD case re-enables the footer, and the header
		// is never enabled in this class.
		pull.disableScroolDown();
		pull.disableScroolUp();
		lv=(ListView) findViewById(R.id.lv_message_center_list);
		title_right=(ImageView) findViewById(R.id.title2_right);
		tv_name=(TextView) findViewById(R.id.title2_name);
		title1=findViewById(R.id.message_Tom_title1);
		title2=findViewById(R.id.message_Tom_title2);
	 	sure=(Button) findViewById(R.id.bt_message_sure);
	 	pop=findViewById(R.id.ll_message_pop);
		selectnumber=(TextView) findViewById(R.id.tv_message_select);
		del=(Button) findViewById(R.id.bt_message_del);
		line=findViewById(R.id.v_message_line);
	}
	public void setListener(){
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
					// With num=2 and total_page=3 this requests page 3; with num=3 it only shows
					// the toast and closes the footer.
					if(num<total_page){
						getList(num+1,"load_more");
					}else{
						Utility.showToast(MessageTocomplainActivity.this, "已加载全部数据");
						pull.onFooterRefreshComplete();
					}
				
			}
		});	
		lv.setOnItemClickListener(clickListener);
		lv.setOnItemLongClickListener(longClickListener);
		title_right.setOnClickListener( new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
             	popupwindow = new GetDeletePopupWindow(MessageTocomplainActivity.this, itemsOnClick,"complain");
				
				popupwindow.showAtLocation((View) findViewById(R.id.title2_right), Gravity.NO_GRAVITY, 0, 0);
			}
		});
		selectnumber.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// The select-all popup is built once and reused; its label toggles between select
				// all and cancel select all, which decides the next click's branch.
				if (mPop == null) {
					//界面
					View cView = getLayoutInflater().inflate(R.layout.sendhistory_popu,null);
					all=(TextView) cView.findViewById(R.id.tv_history_all);
					//popuwindow点击监听
					View.OnClickListener mmListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// All three selection lists are replaced on each click. In the
							// select-all branch they are filled with every entry, and otherwise
							// they stay empty, so nothing is selected.
							del_list=new ArrayList<String>();
							del_index_list=new ArrayList<String>();
							index_list=new ArrayList<String>();
							if(all.getText().equals("全选")){
								adapter=new ComplainListAdapter(MessageTocomplainActivity.this, list, true,-2,list_notify);
								 for (int i = 0; i < list.size(); i++) {
									 // The id is everything after the seven-character "-photo-"
									 // marker, so "…-photo-42" yields "42". With three entries,
									 // index_list becomes "0","1","2".
									 del_list.add(list.get(i).substring(list.get(i).indexOf("-photo-")+7));
									 del_index_list.add(list.get(i));
									 index_list.add(i+"");
								 }
								all.setText("取消全选");
							}else{
								adapter=new ComplainListAdapter(MessageTocomplainActivity.this, list, true,-1,list_notify);
								all.setText("全选");
							}
							
							lv.setAdapter(adapter);
							
							selectnumber.setText("已选择"+del_index_list.size()+"个");
							mPop.dismiss();	
							adapter.getList(index_list);
						}

					};
					all.setOnClickListener(mmListener);
					//创建一个弹出式窗口，宽100dp
					mPop = new PopupWindow(cView,(int)(getResources().getDisplayMetrics().density*100.0f+0.5f),ViewGroup.LayoutParams.WRAP_CONTENT);

				}
				mPop.setFocusable(true);
		        mPop.setOutsideTouchable(true);//点击窗口以外区域会，窗口关闭  
		        mPop.setBackgroundDrawable(new BitmapDrawable());
		        
		        	 int[] location = new int[2];  
		             
		             v.getLocationOnScreen(location);  

		        mPop.showAsDropDown(v); 
				
			}
		});
		// Leaves selection mode without deleting and restores both list listeners; the long-press
		// listener has to be restored because entering by long press set it to null.
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				title2.setVisibility(View.GONE);
				title1.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				adapter=new ComplainListAdapter(MessageTocomplainActivity.this, list, false,-1,list_notify);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(clickListener);
				lv.setOnItemLongClickListener(longClickListener);
				
			}
		});
		// Restores normal mode first, then sends whatever ids del_list holds at that moment.
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				title2.setVisibility(View.GONE);
				title1.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				lv.setOnItemClickListener(clickListener);
				lv.setOnItemLongClickListener(longClickListener);
				delete();
			}
		});
	}
	/**
	 * Starts a fresh load from page 1 with an empty list; the progress dialog is dismissed by
	 * whichever message the reply produces.
	 */
	public void setData(){
		tv_name.setText("投诉中心");
		list=new ArrayList<String>();
		num=1;
		if(progressDialog==null){
			progressDialog = new MyProgress(this, "加载中...");
		}
					
		progressDialog.show();
		
		getList(num,"");
		
	}
	public void back(View view){
		finish();
	}
	/**
	 * 获得投诉列表
	 * @param num
	 */
	public void getList(final int num,String load_more){
		// Without an available network, only a toast is shown and no request or handler message
		// follows.
		ConnectivityManager mg = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = mg.getActiveNetworkInfo();
		if(mg==null||active==null||!active.isAvailable()){
			Utility.showToast(this, "网络连接错误,请稍后重试!");
			return;
		}
		String user_id=SharedHelper.getInstance(this).getUserId();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		// The envelope is a header naming the service tousu.list, the current time, version v1,
		// json format and an empty token, followed by a body with the user id, type yonghu, the
		// page number and a page size of 10.
		StringBuffer request_start = new StringBuffer(
				"<?xml version='1.0' encoding='utf-8' ?><request>");
		StringBuffer request_header = new StringBuffer(
				"<header><service_name>tousu.list</service_name>");
		request_header.append("<partner_name>androidc</partner_name>").append(
				"<time_stamp>" + date + "</time_stamp>");
		request_header.append("<version>v1</version>").append(
				"<format>json</format>").append("<token></token>").append("</header>");
		
		StringBuffer request_body=new StringBuffer("<body>");
			
		
		request_body.append("<uid>"+user_id+"</uid>");
		request_body.append("<type>yonghu</type>");
		request_body.append("<page_num>"+num+"</page_num>");
		request_body.append("<page_size>10</page_size>");
		
		
		request_body.append("</body>");
		
		final StringBuffer request = new StringBuffer(
				request_start.append(request_header).append(request_body)
						.append("</request>"));
		// If getPart throws before assigning, result keeps this "", so the worker skips parsing
		// after posting EXCEPTION.
		result = "";

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					result = WebServiceHelper.getInstance().getPart(
							MessageTocomplainActivity.this, "urn:kuaidihelp_dts",
							"exec",
							"http://dts.courier-service.example/webService/dts.php?wsdl",
							"urn:kuaidihelp_dts#dts#exec", request);
					Log.i("iii",result);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = EXCEPTION;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				if(!result.equals("")){
				

					try {
						// The reply is read as response.body; only a status of "success" is
						// treated as data, and anything else posts NODATA.
						JSONObject json=new JSONObject(result);
					    JSONObject response=json.getJSONObject("response");
					    JSONObject body=response.getJSONObject("body");
					    String status=body.get("status").toString();
					    
					    if(status.equals("success")){
					    	total_page=body.getInt("total_page");
					    	JSONArray complainlist=body.getJSONArray("list");
					    	
					    	// Entries are appended to the shared list straight from this worker
					    	// thread, so each page accumulates after the previous ones.
					    	for(int i=0;i<complainlist.length();i++){
					    		JSONObject complain=complainlist.getJSONObject(i);
					    		
					    		String id=complain.get("id").toString();
					    		String deliver_no=complain.get("deliver_no").toString();
					    		complain.get("company").toString();
					    		String content=complain.get("content").toString();
					    		// Drops the first five characters; if the time uses the yyyy-MM-dd
					    		// HH:mm:ss layout of the requests, MM-dd HH:mm:ss is what remains.
					    		String create_time=complain.get("create_time").toString().substring(5);
					    		String status1=complain.get("status").toString();
					    		String shouli_time=complain.get("shouli_time").toString();
					    		String result=complain.get("result").toString();
					    		String photo=complain.get("photo").toString();
					    		String nrcount=complain.get("unReadCount").toString();
					    		// The unread count is compared as text, so any value other than
					    		// the exact string "0" marks the id as having new replies.
					    		if(!nrcount.equals("0")){ 
					    			list_notify.add(id);//有新消息
					    		}
					    		
					    		// The order is deliver_no, create_time, content, status,
					    		// shouli_time, result, photo, each followed by its "-name-"
					    		// marker, with the id last. The id must stay last because other
					    		// code takes everything after "-photo-" as the id.
					    		list.add(new StringBuilder().append(deliver_no).append("-deliver_no-").append(create_time).append("-create_time-")
					    				.append(content).append("-content-").append(status1).append("-status-").append(shouli_time).append("-shouli_time-")
					    				.append(result).append("-result-").append(photo).append("-photo-").append(id).toString());
					    		
					    	}
					    	
					    	
					    	Message msg = new Message();
							msg.what =LOAD;
							// Any non-empty load_more argument turns the reply into LOAD_MORE,
							// which skips the adapter rebuild and the progress dismissal.
							if(!load_more.equals("")){
								msg.what=LOAD_MORE;
							}
							handler.sendMessage(msg);
							
					    }else{
					    	Message msg = new Message();
							msg.what =NODATA;
							handler.sendMessage(msg);
					    }
					    
					} catch (JSONException e) {
						Message msg = new Message();
						msg.what =EXCEPTION;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}
		}).start();
		
	}
	/**
	 * Sends the ids in del_list to the tousu.del service. If nothing is selected, it only rebuilds
	 * the list in normal mode without contacting the server.
	 */
	public void delete(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		
		String user_id=SharedHelper.getInstance(this).getUserId();
		String delids="";
		for(int i=0;i<del_list.size();i++){
			// Ids are joined with a leading comma that is cut off below: ["5","9"] gives ",5,9",
			// which becomes "5,9".
			delids+=","+del_list.get(i);
		}
		
		
		if(!delids.equals("")){
		delids=delids.substring(1);
		if(progressDialog==null){
			progressDialog = new MyProgress(this, "加载中...");
		}
		
		progressDialog.show();
		StringBuffer request_start = new StringBuffer(
				"<?xml version='1.0' encoding='utf-8' ?><request>");
		StringBuffer request_header = new StringBuffer(
				"<header><service_name>tousu.del</service_name>");
		request_header.append("<partner_name>androidc</partner_name>").append(
				"<time_stamp>" + date + "</time_stamp>");
		request_header.append("<version>v1</version>").append(
				"<format>json</format>").append("<token></token>").append("</header>");
		
		StringBuffer request_body=new StringBuffer("<body>");
			
		// The delete body identifies the user by user_role 1 and user_id, with the ids
		// comma-separated in delids.
		request_body.append("<user_role>1</user_role>");
		request_body.append("<user_id>"+user_id+"</user_id>");
		request_body.append("<delids>"+delids+"</delids>");
		
		request_body.append("</body>");
		
		final StringBuffer request = new StringBuffer(
				request_start.append(request_header).append(request_body)
						.append("</request>"));
		result = "";

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					result = WebServiceHelper.getInstance().getPart(
							MessageTocomplainActivity.this, "urn:kuaidihelp_dts",
							"exec",
							"http://dts.courier-service.example/webService/dts.php?wsdl",
							"urn:kuaidihelp_dts#dts#exec", request);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = EXCEPTION;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				if(!result.equals("")){
				

					try {
						JSONObject json=new JSONObject(result);
					    JSONObject response=json.getJSONObject("response");
					    JSONObject body=response.getJSONObject("body");
					    String status=body.getString("status").toString();
					    Message msg = new Message();
					    // Any status other than "success" shows the failure toast and leaves list
					    // unchanged.
					    if(status.equals("success")){
					    	msg.what=DELETE_SUCCESS;
					    	
					    }else{
					    	msg.what=DELETE_FAIL;
					    }
					    handler.sendMessage(msg);
					    
					} catch (JSONException e) {
						Message msg = new Message();
						msg.what =EXCEPTION;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}
		}).start();
		}else{
			adapter=new ComplainListAdapter(MessageTocomplainActivity.this,list,false,-1,list_notify);
			lv.setAdapter(adapter);
		}
	}
	/**
	 * 清除新信息
	 */
	public void clearNotify(){
		if(progressDialog==null){
			progressDialog = new MyProgress(this, "加载中...");
		}
		
		progressDialog.show();
		String user_id=SharedHelper.getInstance(this).getUserId();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		
		StringBuffer request_start = new StringBuffer(
				"<?xml version='1.0' encoding='utf-8' ?><request>");
		StringBuffer request_header = new StringBuffer(
				"<header><service_name>tousu.clear.unread</service_name>");
		request_header.append("<partner_name>androidc</partner_name>").append(
				"<time_stamp>" + date + "</time_stamp>");
		request_header.append("<version>v1</version>").append(
				"<format>json</format>").append("<token></token>").append("</header>");
		
		StringBuffer request_body=new StringBuffer("<body>");
			
		
		request_body.append("<user_id>"+user_id+"</user_id>");
		request_body.append("<user_role>1</user_role>");
		
		request_body.append("</body>");
		
		final StringBuffer request = new StringBuffer(
				request_start.append(request_header).append(request_body)
						.append("</request>"));
		result = "";

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.i("iii",""+request+"");
					result = WebServiceHelper.getInstance().getPart(
							MessageTocomplainActivity.this, "urn:kuaidihelp_dts",
							"exec",
							"http://dts.courier-service.example/webService/dts.php?wsdl",
							"urn:kuaidihelp_dts#dts#exec", request);
					Log.i("iii", result);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = EXCEPTION;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				if(!result.equals("")){
				
					try {
						JSONObject json=new JSONObject(result);
					    JSONObject response=json.getJSONObject("response");
					    JSONObject body=response.getJSONObject("body");
					    String status=body.get("status").toString();
					    
					    if(status.equals("success")){
					    	Message msg = new Message();
							msg.what =CLEAR_NOTIFY;
							handler.sendMessage(msg);
					    }
					    
					} catch (JSONException e) {
						Message msg = new Message();
						msg.what =EXCEPTION;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}
		}).start();
		
	}
	/**
	 * The order TextView's tag is treated as the full entry string. Its id is dropped from
	 * list_notify before the detail screen opens, and the whole string is passed as the "str"
	 * extra.
	 */
	AdapterView.OnItemClickListener clickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			TextView tv=(TextView) arg1.findViewById(R.id.tv_message_center_list_item_order);
			String str=tv.getTag().toString();
			list_notify.remove(str.substring(str.indexOf("-photo-")+7));
			
			Intent intent=new Intent();
			intent.putExtra("str", str);
			
			intent.setClass(MessageTocomplainActivity.this,MessageTocomplaindetailActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * In selection mode, a click toggles the row: an id not yet in del_list is added to all three
	 * lists and marked, otherwise it is removed from all three and its mark is cleared.
	 */
	AdapterView.OnItemClickListener delListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			TextView tv=(TextView) arg1.findViewById(R.id.tv_message_center_list_item_order);
			ImageView iv=(ImageView) arg1.findViewById(R.id.iv_findbranch_item);
			String id=tv.getTag().toString();
			id=id.substring(id.indexOf("-photo-")+7);
			boolean is_del=true;//是否删除
			// The loop keeps scanning after a match; is_del only records whether the id was found.
			for(int i=0;i<del_list.size();i++){
				if(id.equals(del_list.get(i))){
					is_del=false;
				}
			}
			if(is_del){
				iv.setImageResource(R.drawable.icon_deleteselect);
				del_list.add(id);
				del_index_list.add(list.get(arg2));
				index_list.add(arg2+"");
			}else{
				iv.setImageDrawable(null);
				del_list.remove(id);
				del_index_list.remove(list.get(arg2));
				// index_list is a List of String, so this removes the matching string, such as
				// "3", rather than the element at position 3.
				index_list.remove(arg2+"");
			}
			
			selectnumber.setText("已选择"+del_list.size()+"个");
			adapter.getList(index_list);
		}
	};
	/**
	 * Enters selection mode with the pressed row already selected, passes its position to the
	 * adapter and turns off long presses until normal mode is restored.
	 */
	AdapterView.OnItemLongClickListener longClickListener=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			TextView tv=(TextView) arg1.findViewById(R.id.tv_message_center_list_item_order);
			
			
			title1.setVisibility(View.GONE);
			title2.setVisibility(View.VISIBLE);
			
			line.setVisibility(View.VISIBLE);
			selectnumber.setText("已选择1个");
			del_list=new ArrayList<String>();
			del_index_list=new ArrayList<String>();
			index_list=new ArrayList<String>();
			String id=tv.getTag().toString();
			id=id.substring(id.indexOf("-photo-")+7);
			del_list.add(id);
			del_index_list.add(list.get(arg2));
			index_list.add(arg2+"");
			adapter=new ComplainListAdapter(MessageTocomplainActivity.this, list, true,arg2,list_notify);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(delListener);
			
			lv.setOnItemLongClickListener(null);
			adapter.getList(index_list);
			
			// Returning true consumes the long press, so the item click listener is not also fired
			// for it.
			return true;
			
		}
	};
	/**
	 * Handles the items of GetDeletePopupWindow: one clears unread marks, the other enters
	 * selection mode with nothing selected. The popup is dismissed after any click.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
	

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_notify:
				clearNotify();

				break;

			case R.id.tv_delete_select:
				title1.setVisibility(View.GONE);
				title2.setVisibility(View.VISIBLE);
				
				line.setVisibility(View.VISIBLE);
				selectnumber.setText("已选择0个");
				del_list=new ArrayList<String>();
				del_index_list=new ArrayList<String>();
				index_list=new ArrayList<String>();
				adapter=new ComplainListAdapter(MessageTocomplainActivity.this, list, true,-1,list_notify);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(delListener);
			// The delete-select case has no break and falls into default, which only breaks.
			default:
				break;
			}
			// 隐藏弹出窗口
			popupwindow.dismiss();
		}
	};
	/**
	 * While title2 is showing, any key press leaves selection mode the same way the sure button
	 * does and is consumed; otherwise the default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(title2.getVisibility()==View.VISIBLE){
			title2.setVisibility(View.GONE);
			title1.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
			lv.setOnItemClickListener(clickListener);
			lv.setOnItemLongClickListener(longClickListener);
			adapter=new ComplainListAdapter(MessageTocomplainActivity.this, list, false,-1,list_notify);
			lv.setAdapter(adapter);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Rounds to the nearest pixel: 100dp at density 1.5 gives 150.5, which truncates to 150.
	 */
	public static int  dip2px(Context context, float dipValue){  
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dipValue * scale + 0.5f);  
	}
}
