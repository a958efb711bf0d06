/*
 * Imports a user's store orders into the local parcel-tracking database by letting them log in
 * inside a WebView and then reusing its session cookie. Once a login cookie appears, a chain of
 * worker threads fetches store pages with that cookie and sends each page body through HttpHelper
 * to a backend. The backend returns order ids, package ids, carrier data and product details, and
 * one OrderInfoOther per package is collected in list. When shared counters show every package is
 * done, the list goes out with the deal request and the returned tracking numbers are saved or
 * updated locally. Workers report only through handler messages, which update the status text on
 * the main thread.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.entity.OrderInfoOther;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.util.ZipString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadyhdWebActivity extends TopBaseActivity {
	
	private HttpHelper httpHelper;
	private String user_id;
	private LinearLayout ll;
	private TextView tv_status;
	/**
	 * True while no import run is active. visitOrderUrl clears it before starting, CHANGE_STATUS
	 * sets it back so a later page load can retry, and OK keeps it false before the activity
	 * closes.
	 */
	private boolean connecting = true;
	/**
	 * Message codes for handler: status text with retry allowed, login detected, and the final
	 * result that closes the screen.
	 */
	private final int  CHANGE_STATUS = 1;
	private final int  LOGIN_OK = 2;
	private final int  OK = 3;
	/**
	 * express_number counts packages reported so far across all orders, and visitexpress_number
	 * counts packages whose details are collected. order_number is the order-id count, and
	 * visitorder_number counts orders whose package list came back. All four are reset per run and
	 * updated under the activity's lock.
	 */
	private int express_number;
	private int visitexpress_number;
	private int order_number;
	private int visitorder_number;
	/**
	 * Package entries appended by getOrderDetailUrl under the activity's lock and read by
	 * submitList.
	 */
	private List<OrderInfoOther> list;
	@Override
	protected String getTopTitle() {
		return "一号店订单导入";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.loadputorderwebview;
	}
	
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		
		ll = (LinearLayout) findViewById(R.id.ll_loadtaobaowebview);
		tv_status = (TextView) findViewById(R.id.tv_loadtaobaowebview);
		app = (BaseApplication) getApplication();
		user_id = sh.getUserId();
		WebView webView = (WebView) findViewById(R.id.wv_loadtaobao);
		// The login page loads first. Later navigation stays inside this WebView because
		// shouldOverrideUrlLoading loads the URL itself and returns true.
		webView.loadUrl("http://passport.yhd.com/m/login_input.do");
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
		        return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				  // onPageFinished runs after every page, so this cookie check repeats on each
				  // navigation. The connecting flag in visitOrderUrl keeps repeated matches from
				  // starting a second import.
				  CookieManager cookieManager = CookieManager.getInstance();  
				  String cookieStr = cookieManager.getCookie(url); 
				  // the uname cookie is present once the user has logged in
	              if (cookieStr != null && cookieStr.indexOf("uname=") != -1) {
	            	  Message msg = new Message();
	            	  msg.what = LOGIN_OK;
	            	  handler.sendMessage(msg);
	            	  // The whole cookie string for this URL is passed down the chain and sent as
	            	  // a raw cookie header on every later store request.
	            	  visitOrderUrl("http://m.yhd.com/my/grporderlist/1//20/0/0/1", cookieStr);
	              }
	              
				super.onPageFinished(view, url);
			}
		});
	}
	
	/**
	 * Fetches the first order-list page on a worker thread and hands its body to getOrderUrl. A
	 * non-200 status or any exception shows the re-login prompt, and through CHANGE_STATUS it also
	 * re-arms connecting.
	 */
	public void visitOrderUrl(String url, final String cookieStr){
		  final HttpClient client = new DefaultHttpClient();
		  final HttpGet get = new HttpGet(url);
		  get.setHeader("cookie", cookieStr);
		  if(connecting){
			  connecting = false;
			  new Thread(new Runnable() {
				public void run() {
			  try {
				  HttpResponse response = client.execute(get);
				  if (response.getStatusLine().getStatusCode() == 200) {
					  String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					  getOrderUrl(cookieStr, result);
				  }
				  else{
					  Message msg = new Message();
					  msg.what = CHANGE_STATUS;
					  msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
					  handler.sendMessage(msg);
				  }
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = CHANGE_STATUS;
				msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
				handler.sendMessage(msg);
			}finally{
				client.getConnectionManager().shutdown(); //关闭连接
			}     	
				}
			  }).start();
		  }

	}
	
	/**
	 * Posts the order-list page to the backend with request type get.order.ids. On code 0 it
	 * starts one package lookup per returned order id. Codes 403 and 404 show the re-login prompt,
	 * and any other code or exception shows the busy message.
	 */
	public void getOrderUrl(final String cookieStr, String content){
    	JSONObject data = new JSONObject();
    	try {
			data.put("pname", "androidc");
			data.put("sname", "yhd_express");
			data.put("u", user_id);
			data.put("zr", ZipString.enZipString(content));
			data.put("t", "get.order.ids");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	new Thread(new Runnable() {
			public void run() { 
				try{ 
					httpHelper = new HttpHelper(LoadyhdWebActivity.this);
					String result = httpHelper.getHttp(data);
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if(code.equals("0")){
						JSONArray idJsonArray = json.getJSONArray("data");
						if (idJsonArray.length() > 0) {
							// Counters and list are reset here, before any package thread starts,
							// so the completion checks compare against this run's totals.
							// order_number is fixed now, while express_number grows as package
							// lists arrive.
							express_number = 0;
							visitexpress_number = 0;
							order_number = idJsonArray.length();
							visitorder_number = 0;
							list = new ArrayList<OrderInfoOther>();
							// visitExpressUrl blocks on its HTTP request, so order pages are
							// fetched one after another on this thread, while each backend call
							// they trigger runs on its own thread.
							for(int i = 0; i < idJsonArray.length(); i++){
								final String order = idJsonArray.getString(i);
								visitExpressUrl("http://m.yhd.com/my/orderdetail/"+order, cookieStr, order);
							}
						}
						else{
							// An empty id list ends the run through OK, which closes the screen.
							Message msg = new Message();
							msg.what = OK;
							msg.obj = "没有需要导入的订单";
							handler.sendMessage(msg);
						}
					}
					else if(code.equals("403") || code.equals("404")){
						Message msg = new Message();
						msg.what = CHANGE_STATUS;
						msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
						handler.sendMessage(msg);
					}
					else{
						Message msg = new Message();
						msg.what = CHANGE_STATUS;
						msg.obj = "服务器繁忙,请稍后再试";
						handler.sendMessage(msg);
					}
				}
				catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = CHANGE_STATUS;
					msg.obj = "服务器繁忙,请稍后再试";
					handler.sendMessage(msg);
				}
			}
    	}).start();
	}
	
	/**
	 * Synchronously fetches one order's detail page with the session cookie and passes it, tagged
	 * with the order id, to getExpressUrl. Failures show the re-login prompt.
	 */
	public void visitExpressUrl(String url, final String cookieStr, final String order){
		  HttpClient client = new DefaultHttpClient();
		  HttpGet get = new HttpGet(url);
		  get.setHeader("cookie", cookieStr);
		  try {
			  HttpResponse response = client.execute(get);
			  if (response.getStatusLine().getStatusCode() == 200) {
				  String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				  getExpressUrl(cookieStr, result, order);
			  }
			  else{
				  Message msg = new Message();
				  msg.what = CHANGE_STATUS;
				  msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
				  handler.sendMessage(msg);
			  }
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = CHANGE_STATUS;
			msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
			handler.sendMessage(msg);
		}finally{
			client.getConnectionManager().shutdown(); //关闭连接
		}     		  
	}
	
	/**
	 * Sends an order detail page with type get.bag.ids. The backend returns objects whose bag_ids
	 * value names each package of the order.
	 */
	public void getExpressUrl(final String cookieStr, String content, final String order){
    	JSONObject data = new JSONObject();
    	try {
			data.put("pname", "androidc");
			data.put("sname", "yhd_express");
			data.put("u", user_id);
			data.put("zr", ZipString.enZipString(content));
			data.put("t", "get.bag.ids");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	new Thread(new Runnable() {
			public void run() { 
				try{ 
					httpHelper = new HttpHelper(LoadyhdWebActivity.this);
					String result = httpHelper.getHttp(data);
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if(code.equals("0")){
						JSONArray idJsonArray = json.getJSONArray("data");
						boolean done;
						// The package count is added and the order is marked answered in one
						// locked step, so no other thread can see the order counted without its
						// packages. Example: with 2 orders holding 2 and 1 packages,
						// express_number ends at 3, and the run completes only when
						// visitorder_number is 2 and visitexpress_number is 3.
						synchronized (LoadyhdWebActivity.this) {
							express_number += idJsonArray.length();
							visitorder_number++;
							done = visitorder_number == order_number && visitexpress_number == express_number;
						}
						// This check covers orders with no packages: if the last order to answer
						// adds zero and every earlier package is finished, nothing else would
						// submit. If every order has zero packages, the last answer gives 0 == 0
						// and an empty list is submitted.
						if (done) {
							submitList();
						}
						for(int i = 0; i < idJsonArray.length(); i++){
							JSONObject jsonObject = idJsonArray.getJSONObject(i);
							String bag_ids = jsonObject.getString("bag_ids");
							// The index i is appended to the bag id after a slash to form the
							// product-list path used later, while the tracking URL uses the bag id
							// alone.
							visitExpressDetailUrl("http://m.yhd.com/my/ordertrack/"+bag_ids + "_1?trackindex%20=1", cookieStr, order, bag_ids+"/"+i);
						}
					}
					else if(code.equals("403") || code.equals("404")){
						Message msg = new Message();
						msg.what = CHANGE_STATUS;
						msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
						handler.sendMessage(msg);
					}
					else{
						Message msg = new Message();
						msg.what = CHANGE_STATUS;
						msg.obj = "服务器繁忙,请稍后再试";
						handler.sendMessage(msg);
					}
				}
				catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = CHANGE_STATUS;
					msg.obj = "服务器繁忙,请稍后再试";
					handler.sendMessage(msg);
				}
			}
    	}).start();
	}
	
	/**
	 * Fetches the tracking page for one package and forwards it, with the order id and the
	 * bag-id/index path, to getExpressDetailUrl.
	 */
	public void visitExpressDetailUrl(String url, final String cookieStr, final String order, final String bag_ids_index){
		  HttpClient client = new DefaultHttpClient();
		  HttpGet get = new HttpGet(url);
		  get.setHeader("cookie", cookieStr);
		  try {
			  HttpResponse response = client.execute(get);
			  if (response.getStatusLine().getStatusCode() == 200) {
				  String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				  getExpressDetailUrl(cookieStr, result, order, bag_ids_index);
			  }
			  else{
				  Message msg = new Message();
				  msg.what = CHANGE_STATUS;
				  msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
				  handler.sendMessage(msg);
			  }
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = CHANGE_STATUS;
			msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
			handler.sendMessage(msg);
		}finally{
			client.getConnectionManager().shutdown(); //关闭连接
		}     		  
	}
	
	/**
	 * Sends a tracking page with type get.express. It then builds an OrderInfoOther holding the
	 * order id and the returned carrier brand and tracking number, with the other fields empty
	 * until product details arrive.
	 */
	public void getExpressDetailUrl(final String cookieStr, String content, final String order,final String bag_ids_index){
    	JSONObject data = new JSONObject();
    	try {
			data.put("pname", "androidc");
			data.put("sname", "yhd_express");
			data.put("u", user_id);
			data.put("zr", ZipString.enZipString(content));
			data.put("t", "get.express");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	new Thread(new Runnable() {
			public void run() { 
				try{ 
					httpHelper = new HttpHelper(LoadyhdWebActivity.this);
					String result = httpHelper.getHttp(data);
					Log.i("iii", result);
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if(code.equals("0")){
						JSONObject jsonObject = json.getJSONObject("data");
						String brand = jsonObject.getString("brand");
						// This local variable shadows the counter field of the same name and holds
						// only this package's tracking number.
						String express_number = jsonObject.getString("express_number");
						final OrderInfoOther info = new OrderInfoOther(order, "", "", brand, "", express_number, "");
						visitOrderDetailUrl("http://m.yhd.com/my/orderproductlist/"+bag_ids_index, cookieStr, info);
					}
					else if(code.equals("403") || code.equals("404")){
						Message msg = new Message();
						msg.what = CHANGE_STATUS;
						msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
						handler.sendMessage(msg);
					}
					else{
						Message msg = new Message();
						msg.what = CHANGE_STATUS;
						msg.obj = "服务器繁忙,请稍后再试";
						handler.sendMessage(msg);
					}
				}
				catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = CHANGE_STATUS;
					msg.obj = "服务器繁忙,请稍后再试";
					handler.sendMessage(msg);
				}
			}
    	}).start();
	}
	
	/**
	 * Fetches the product-list page for one package and passes it to getOrderDetailUrl along with
	 * the partly filled entry.
	 */
	public void visitOrderDetailUrl(String url, final String cookieStr, final OrderInfoOther info){
		  HttpClient client = new DefaultHttpClient();
		  HttpGet get = new HttpGet(url);
		  get.setHeader("cookie", cookieStr);
		  try {
			  HttpResponse response = client.execute(get);
			  if (response.getStatusLine().getStatusCode() == 200) {
				  String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				  getOrderDetailUrl(cookieStr, result, info);
			  }
			  else{
				  Message msg = new Message();
				  msg.what = CHANGE_STATUS;
				  msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
				  handler.sendMessage(msg);
			  }
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = CHANGE_STATUS;
			msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
			handler.sendMessage(msg);
		}finally{
			client.getConnectionManager().shutdown(); //关闭连接
		}     		  
	}
	
	/**
	 * Sends the product page with type get.detail, fills in image URL, title and price, then
	 * counts the package as finished. A package whose request fails never increments
	 * visitexpress_number, so the run never reaches the submit step and ends on the error message
	 * instead.
	 */
	public void getOrderDetailUrl(final String cookieStr, String content, final OrderInfoOther info){
    	JSONObject data = new JSONObject();
    	try {
			data.put("pname", "androidc");
			data.put("sname", "yhd_express");
			data.put("u", user_id);
			data.put("zr", ZipString.enZipString(content));
			data.put("t", "get.detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	new Thread(new Runnable() {
			public void run() { 
				try{ 
					httpHelper = new HttpHelper(LoadyhdWebActivity.this);
					String result = httpHelper.getHttp(data);
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if(code.equals("0")){
						JSONObject jsonObject = json.getJSONObject("data");
						info.setImg_url(jsonObject.getString("img_url"));
						info.setTitle(jsonObject.getString("title"));
						info.setPrice(jsonObject.getString("price"));
						boolean done;
						// Appending and counting share the lock used in getExpressUrl, since these
						// threads run at the same time and ArrayList is not synchronized.
						synchronized (LoadyhdWebActivity.this) {
							visitexpress_number++;
							list.add(info);
							done = visitorder_number == order_number && visitexpress_number == express_number;
						}
						// all packages of all orders have been fetched: submit the collected list
						if (done) {
							submitList();
						}
					}
					else if(code.equals("403") || code.equals("404")){
						Message msg = new Message();
						msg.what = CHANGE_STATUS;
						msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
						handler.sendMessage(msg);
					}
					else{
						Message msg = new Message();
						msg.what = CHANGE_STATUS;
						msg.obj = "服务器繁忙,请稍后再试";
						handler.sendMessage(msg);
					}
				}
				catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = CHANGE_STATUS;
					msg.obj = "服务器繁忙,请稍后再试";
					handler.sendMessage(msg);
				}
			}
    	}).start();
	}
	
	/**
	 * Turns each collected entry into a JSON object with seven fields and passes the array text to
	 * setDeal. It runs on whichever worker thread finished last, and a JSONException propagates to
	 * that thread's catch block, which shows the busy message.
	 */
	private void submitList() throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			OrderInfoOther info = list.get(i);
			JSONObject object = new JSONObject();
			object.put("order_id", info.getOrder_id());
			object.put("title", info.getTitle());
			object.put("price", info.getPrice());
			object.put("brand", info.getBrand());
			object.put("img_url", info.getImg_url());
			object.put("express_number", info.getExpress_number());
			object.put("buy_at", info.getBuy_at());
			array.put(object);
		}
		setDeal(array.toString());
	}
	
	/**
	 * Sends the collected array with type deal. Each returned item carries deliverNo, deliverCode,
	 * status and note.
	 */
	public void setDeal(String content){
    	JSONObject data = new JSONObject();
    	try {
			data.put("pname", "androidc");
			data.put("sname", "yhd_express");
			data.put("u", user_id);
			data.put("zr", ZipString.enZipString(content));
			data.put("t", "deal");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	new Thread(new Runnable() {
			public void run() { 
				try{ 
					httpHelper = new HttpHelper(LoadyhdWebActivity.this);
					String result = httpHelper.getHttp(data);
					Log.i("iii", result);
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if(code.equals("0")){
						final JSONArray jsonArray = json.getJSONArray("data");
						int addsize = 0;
						for (int i = 0; i < jsonArray.length(); i++) {
			        		JSONObject deal = jsonArray.getJSONObject(i);
			        		String no = deal.getString("deliverNo");
			        		String brand = deal.getString("deliverCode");
			        		String expressfirmname = AllInterface.getExpressNoStr(brand);
			        		String no_status = deal.getString("status");
			        		String note = deal.getString("note");
			        		// Items with an empty carrier code or empty number are skipped. Lookup
			        		// is by number plus code: a new pair is saved with the carrier name
			        		// from AllInterface and counted, while a known pair only has its
			        		// status updated and is not counted.
			        		if(!brand.equals("")){
			        			if(!no.equals("")){
			        				ExpressInfo expressInfo = DBMgr.getInstance(LoadyhdWebActivity.this).findExpressInfo(no, brand);
			        				if(expressInfo == null){
			        					addsize ++;
			        					expressInfo = new ExpressInfo();
			        					expressInfo.setExpressNo(no);
			        					expressInfo.setExpressName(expressfirmname);
			        					expressInfo.setExpressCode(brand);
			        					expressInfo.setStatus(no_status);
			        					expressInfo.setRemak(note);
			        					expressInfo.setTime(Utility.getStringDate(""));
			        					app.finalDB.save(expressInfo);
			        				}
			        				else{
			        					expressInfo.setStatus(no_status);
			        					app.finalDB.update(expressInfo);
			        				}
			        			}
							}
						}
						Message msg = new Message();
						msg.what = OK;
						// The count covers only newly saved numbers, so a run that only refreshes
						// existing ones reports that nothing needed importing.
						if (addsize == 0) {
							msg.obj = "没有需要导入的订单";
						}
						else{
							msg.obj = "恭喜，共导入"+addsize+"个一号店订单！";
						}
						handler.sendMessage(msg);
					}
					else if(code.equals("403") || code.equals("404")){
						Message msg = new Message();
						msg.what = CHANGE_STATUS;
						msg.obj = "请点击下方一号店页面中的任意链接，或退出本页重新进入；你也可重新登录一号店";
						handler.sendMessage(msg);
					}
					else{
						Message msg = new Message();
						msg.what = CHANGE_STATUS;
						msg.obj = "服务器繁忙,请稍后再试";
						handler.sendMessage(msg);
					}
				}
				catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = CHANGE_STATUS;
					msg.obj = "服务器繁忙,请稍后再试";
					handler.sendMessage(msg);
				}
			}
    	}).start();
	}
	
	/**
	 * Created during activity construction with the default constructor, so it handles messages on
	 * the main thread's looper. Every worker reports here rather than touching views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_STATUS:
				// Re-arming connecting lets the next onPageFinished with a login cookie start the
				// import again.
				connecting = true;
				tv_status.setText(msg.obj.toString());
				break;
			case LOGIN_OK:
				// Hides the web container and shows the status line once login is detected.
				ll.setVisibility(View.INVISIBLE);
				tv_status.setVisibility(View.VISIBLE);
				break;
			case OK:
				// Keeping connecting false stops further page loads from starting a new run during
				// the two-second wait before finish().
				connecting = false;
				String result = msg.obj.toString();
				tv_status.setText(result);
				Utility.showToast(LoadyhdWebActivity.this, result);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2*1000);
				break;
			}
		}

	};
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back; 
	}
}
