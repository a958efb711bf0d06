/*
 * Builds a themed dialog that shows a courier's title and offers two actions: calling the
 * courier's phone and adding the courier to favorites. The builder's setters store the title,
 * brand, firm and phone. create() must run after them because it fills in the title at that point
 * and wires both click handlers, which read the other fields only when tapped. The favorites
 * action asks a web service on a background thread whether the phone is already saved, then passes
 * the answer to a Handler as a message code. That Handler either opens the add screen with the
 * stored fields or shows a toast, and both paths use the dialog kept by create().
 */
package com.allanor.kuaidi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.CollectCourierAddActivity;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.util.WebServiceHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CourierInfoDialog extends Dialog{

	public CourierInfoDialog(Context context) {
		super(context);
	}

	public CourierInfoDialog(Context context, int theme) {
        super(context, theme);
    }

	public static class Builder {
        /**
         * Message codes sent from the request thread to the handler; FAIL means the courier is
         * already a favorite, not that the network failed.
         */
        private final int SUCCESS = 1;
        private final int FAIL = 2;
        Activity context;
        CourierInfoDialog dialog;
        /**
         * call is the phone number, used both as account_phone in the lookup request and as the
         * number dialed.
         */
        String title,brand,call,firm;

        public Builder(Activity context) {
            this.context = context;
        }
        public void setTitle(String title){
        	this.title = title;
        }
        
        public void setBrand(String brand) {
        	this.brand = brand;
        }
		public void setFirm(String firm) {
			this.firm = firm;
		}
		public void setCall(String call) {
        	this.call = call;
        }
        
        
        public CourierInfoDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Kept in the field so the handler and the call listener can dismiss this same
            // instance, which means both depend on create() having run.
            dialog = new CourierInfoDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_courier_info,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tv_title = (TextView) layout.findViewById(R.id.ll_dialog_courier_info_title);
            LinearLayout ll_call = (LinearLayout) layout.findViewById(R.id.ll_dialog_courier_info_call);
            tv_title.setText(title);
            LinearLayout ll_status = (LinearLayout) layout.findViewById(R.id.ll_dialog_courier_info_status);
            ll_status.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final MyProgress progressDialog_courier = new MyProgress(context, "加载中...");
					
					
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
					String date_courier  = sDateFormat.format(new Date());
					// The request names the favorites lookup action and carries the user id from
					// shared settings and the courier phone; the timestamp is the local time of
					// the tap.
					final StringBuffer request_courier = new StringBuffer("<?xml version='1.0' encoding='utf-8' ?><request><header>")
					.append("<service_name>user.favorites.account</service_name>")
					.append("<partner_name>androidc</partner_name>")
					.append("<time_stamp>"+date_courier+"</time_stamp>")
					.append("<version>v1</version>")
					.append("<format>json</format>")
					.append("<token></token></header><body>")
					.append("<user_id>"+SharedHelper.getInstance(context).getUserId()+"</user_id>")
					.append("<account_phone>"+call+"</account_phone>")
					.append("<action>is_favorites</action></body></request>");
					Log.i("iii", ""+request_courier);
					// Each request thread keeps its own result, starting empty, so a failed request
					// sends no message.
					new Thread(new Runnable() {  
		                public void run() {  
		                	String result = "";
		                	try {
		                		result = WebServiceHelper.getInstance().getPart(context,
			    					"urn:kuaidihelp_dts","exec" ,"http://dts.service.example/webService/dts.php?wsdl",
			    					"urn:kuaidihelp_dts#dts#exec",request_courier);
		                		Log.i("iii", result);
							} catch (Exception e) {
								progressDialog_courier.dismiss();
								e.printStackTrace();
							}
			    			// Reached whether or not the call threw, so the progress dialog is
			    			// closed before the result is checked.
			    			progressDialog_courier.dismiss();
		                	if(!result.equals("")){
		                		try {
									// Reads response.body.status; a reply missing any of these
									// keys throws JSONException, which is only logged, so no
									// message is sent.
									String status = new JSONObject(result).getJSONObject("response").getJSONObject("body").getString("status");
									Message msg = new Message();
									// "true" means the courier is already in the favorites
									if(status.equals("true")){
										msg.what = FAIL;
									}else{
										msg.what = SUCCESS;
									}
									// Sending to the handler moves the dialog and activity work
									// off this worker thread onto the handler's looper thread.
									handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
		        			}  
		                }  
		            }).start(); 
				}
			});
            ll_call.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HashMap<String, String> map_value = new HashMap<String, String>();
					map_value.put("type", "快递员");
					// The analytics event is recorded before the number check, so it counts taps
					// even when no call is placed.
					MobclickAgent.onEvent(context, "call_findresult", map_value);
					
					try {
						if(!Utility.isBlank(call)){
							// The call count is raised before dialing; if either step throws, the
							// exception is printed and the dialog still closes below.
							DataMgr.getInstance(context).addOrGetPhoneCallCount(call, "add");
							Utility.callPhone(context, call);
						}else{
							Utility.showToast(context, "对不起，没有获取到电话号码");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					dialog.dismiss();
				}
			});
            return dialog;
        }
        
        /**
         * Created with the no-argument constructor, so it runs on the looper of the thread that
         * constructs the Builder.
         */
        Handler handler = new Handler(){  
            public void handleMessage(Message msg) {  
            	String name = "";
                switch(msg.what){  
                case SUCCESS: 
                    // The name is the text before the first colon, so a title of "abc:123" gives
                    // "abc"; a title without a colon passes an empty name.
                    if(title.indexOf(":")!=-1){
                		name = title.substring(0, title.indexOf(":"));
                	}
                	Intent intent = new Intent();
        	    	intent.putExtra("info_name", name);
        	    	intent.putExtra("call", call);
        	    	intent.putExtra("info_brand",brand);
        	    	intent.putExtra("info_firm",firm);
        	    	intent.setClass(context, CollectCourierAddActivity.class);
        	    	context.startActivity(intent);
        	    	// Only the SUCCESS path closes the dialog; on FAIL it stays open under the
        	    	// toast.
        	    	dialog.dismiss();
                    break;
                case FAIL:
                	Utility.showToast(context, "你已收藏该快递员");
                	break;
                }
            }
        };
    }

}
