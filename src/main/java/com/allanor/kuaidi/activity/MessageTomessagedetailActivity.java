/*
 * Shows the message thread for one waybill and lets the user add text replies or hold-to-record
 * voice replies. When the intent's type is 0 it is a courier notification; any other type is a
 * reply thread. findViews registers the supported content types, wires views and listeners, then
 * getData reads the intent and starts either getNotifaction or getDetail. Their HTTP callbacks
 * fill the shared list and post codes to handler, which builds the adapter or shows an error on
 * the UI thread. Sending follows the same route: a code posted to handler calls sendNotifaction or
 * sendMsg, and on success a MessageInfo is appended and the list refreshed.
 */
package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.MessageTomessagedetailAdapter;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.LiuyanInfo;
import com.allanor.kuaidi.entity.MessageInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.GetSharePopupWindow;
import com.allanor.kuaidi.view.MyProgress;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 通知
 * 留言详情（商家或快递员通知）
 */
public class MessageTomessagedetailActivity extends TopBaseActivity {
	/**
	 * Public handler codes: refresh_message reveals the waybill bar and refresh_notifaction fills
	 * the courier and shop header. Their values must stay distinct from the private codes below,
	 * because handleMessage switches on all of them together.
	 */
	public static final int refresh_message = 10;
	public static final int refresh_notifaction = 11;
	/**
	 * Whitelist of content_type strings that getDetail and getNotifaction keep. An entry with any
	 * other type is skipped before a MessageInfo is built. It is filled in findViews before any
	 * fetch starts.
	 */
	private ArrayList<String> content_types = new ArrayList<String>();
	private TextView detail_search,detail_expressNo;
	private ViewGroup message_detail_express;
	private RelativeLayout rl_exception_sameorder, rl_bottom_txt, rl_bottom_yuyin;
	private ListView lv;
	private EditText tv_content_txt;
	private ImageView pop_rec_iv;
	private Button imb_send, btn_record_voice;
	private ImageButton imb_input_text, imb_input_voice;
	private InputMethodManager inputMethodManager;
	/**
	 * Written by the fetch callbacks and the send callbacks, and handed to the adapter.
	 * getNotifaction replaces it with a new list on success, and the adapter then receives that
	 * new reference through LIUYANCONTENT_GET_OK or setDataList.
	 */
	private ArrayList<HttpResultInterface> list = new ArrayList<HttpResultInterface>();
	private MessageTomessagedetailAdapter adapter;
	private PopupWindow popupWindow;
	private PopupWindow popupwindow_more;	//分享弹出窗口
	/**
	 * target_id is sent as m_id or topic_id and liuyan_type as m_type. When with_topic is present,
	 * getDetail also reads the topic header from the response.
	 */
	private String target_id, liuyan_type,with_topic;//留言列表进入时判断，从通知进入时没有此条数据
	private String shop_id, express_brand, express_no, file_name, backString,shopName,courierName;
	private MediaRecorder mediaRecorder;
	File audioFile;
	/**
	 * Millisecond stamps of the current recording. recorder_time is their difference and is sent
	 * as whole seconds through recorder_time/1000, so 2750 ms goes out as 2. A text send resets it
	 * to 0.
	 */
	private long start_time = 0,stop_time = 0, recorder_time = 0;
	Timer timer;MyTimer timeTask;
	private MyProgress myProgress;
	/**
	 * send_type is "1" for text and "3" for voice. It selects both the payload a send builds and
	 * how its success callback fills the local item.
	 */
	private String send_type,copy_str,content,speak_time;
	MessageTomessagedetailAdapter.MessageTomessagedetailAdapterCallback mAdapterCallback;
	private String title;
	private int type;
	/**
	 * Read from the intent. When true, LeftImgClick also broadcasts the updated reply summary.
	 */
	private boolean isFromPush;
	/**
	 * Private handler codes. They are only compared inside handleMessage, so each value just has
	 * to be unique among all the codes that handler receives.
	 */
	private final int MSG_UPDATE_RECORDER = 1;
	private final int LIUYANCONTENT_GET_OK = 2;
	private final int LIUYANCONTENT_GET_FAID = 3;
	private final int LIUYANCONTENT_PAISE_OK = 4;
	private final int SEND_LIUYAN_GET_OK = 6;
	private final int SEND_LIUYAN_PAISE_FAID = 9;
	/**
	 * Phone number of the first speaker in the notification thread that has a non-blank phone. It
	 * is used when the header opens the courier page. Starting as "" lets the isBlank check accept
	 * the first phone found.
	 */
	private String courierPhone="";

	@Override
	protected int getLayoutID() {
		return R.layout.message_center_detail;
	}
	@Override
	protected String getTopTitle() {
		return title;
	}
	@Override
	protected void findViews(Bundle savedInstanceState) {
		// The order of the steps below matters. content_types must be filled before getData starts
		// a fetch, and getControl must run before setListener, which uses the views it looks up.
		super.findViews(savedInstanceState);
		// 支持显示的消息类型
		content_types.add("1");
		content_types.add("3");
		content_types.add("4");
		content_types.add("6");
		content_types.add("7");
		getControl();
		setListener();
		getData();
	}
	
	//获取控件:
	@SuppressLint("DefaultLocale")
	public void getControl() {
		// Only looks up views. The waybill bar and the notification header are made visible later
		// by the handler.
		rl_exception_sameorder = (RelativeLayout) findViewById(R.id.rl_exception_sameorder);
		lv = (ListView) findViewById(R.id.lv_message_detail);
		btn_record_voice = (Button) findViewById(R.id.btn_record_voice);
		rl_bottom_txt = (RelativeLayout) findViewById(R.id.rl_bottom_txt);
		imb_input_text = (ImageButton) findViewById(R.id.imb_input_text);
		tv_content_txt = (EditText) findViewById(R.id.tv_content_txt);
		imb_send = (Button)findViewById(R.id.imb_send);
		rl_bottom_yuyin = (RelativeLayout) findViewById(R.id.rl_bottom_yuyin);
		imb_input_voice = (ImageButton) findViewById(R.id.imb_input_voice);
		
		message_detail_express=(ViewGroup)findViewById(R.id.message_detail_express);
		detail_expressNo=(TextView)findViewById(R.id.message_detail_expressNo);
		detail_search = (TextView)findViewById(R.id.message_detail_search);
	}

	// 按钮监听事件:(给一些动态添加的控件添加事件)
	public void setListener() {
		// Two TextWatchers are attached to this field. This one rejects emoji; the later one
		// recolours the send button.
		tv_content_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The inserted text is checked. If it contains an emoji, it is removed and the text
				// around it is kept. The caret is only repositioned when something non-blank
				// precedes it.
				String str=tv_content_txt.getText().toString();
				// Splits the current text around the inserted range [start, start+count). For
				// example, typing "c" after "ab" gives start 2 and count 1, so text is "ab" and
				// text1 is "c".
				String text=str.substring(0, start);
				String text1 = str.substring(start, start + count);
				if(Utility.containsEmoji(text1)){
					Utility.showToast(context, "不支持表情输入");
					// setText runs this watcher again with start 0 and the whole text as the
					// inserted part. That pass finds no emoji when the remaining text was already
					// filtered on earlier input, so the check does not repeat.
					tv_content_txt.setText(text + str.substring(start + count));
					if(!Utility.isBlank(text)){
						tv_content_txt.setSelection(start);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Opens the tracking screen. The "express_no" extra carries express_brand and the
		// "order_number" extra carries the waybill number.
		detail_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("express_no",express_brand);
				intent.putExtra("order_number", express_no);
				intent.setClass(MessageTomessagedetailActivity.this,FindExpressResultActivity.class);
				startActivity(intent);
			}
		});
		// Tapping the background area closes the soft keyboard.
		rl_exception_sameorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utility.closeSoftInputMethod(context);
			}
		});
		imb_input_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the bottom bar from the text row to rl_bottom_yuyin and closes the
				// keyboard.
				rl_bottom_txt.setVisibility(View.GONE);
				rl_bottom_yuyin.setVisibility(View.VISIBLE);
				Utility.closeSoftInputMethod(context);
			}
		});
		//发送文本消息
		imb_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// send_type is set before the blank check, so a rejected blank attempt still
				// leaves it at "1".
				send_type = "1";
				if (Utility.isBlank(tv_content_txt.getText().toString())) {
					Utility.showToast(context, "发送内容不能为空！");
				}else {
					// The worker thread only posts SEND_LIUYAN_GET_OK. sendMsg or sendNotifaction
					// therefore runs on the main thread inside handleMessage, where it reads the
					// EditText.
					new Thread(new Runnable() {  
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = SEND_LIUYAN_GET_OK;
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		});
		//切换到文字输入
		imb_input_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_bottom_txt.setVisibility(View.VISIBLE);
				rl_bottom_yuyin.setVisibility(View.GONE);
				// toggleSoftInput flips the current keyboard state rather than forcing the
				// keyboard open.
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				tv_content_txt.setFocusable(true);
				tv_content_txt.setFocusableInTouchMode(true);
				tv_content_txt.requestFocus();
			}
		});
		
		tv_content_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				// arg0+"" converts the Editable to its text. Blank text gets the white button
				// style; anything else gets the active selector and white text.
				if(Utility.isBlank(arg0+"")){
					imb_send.setBackgroundResource(R.drawable.shape_white_1);// 设置按钮背景为白色
					imb_send.setTextColor(getResources().getColor(R.color.text3));// 设置按钮文字颜色
				}else{
					imb_send.setBackgroundResource(R.drawable.selector_liuyan_submit);// 设置按钮背景
					imb_send.setTextColor(getResources().getColor(R.color.white));// 设置按钮文字颜色
				}
			}
		});
		
		//语音录制
		btn_record_voice.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press marks the gesture, shows the recording popup centred over
				// rl_exception_sameorder and starts recording. Returning false keeps the gesture's
				// later touch events flowing to the touch listener.
				islongclick = true;
				if (popupWindow != null) {
					popupWindow.showAtLocation((View) findViewById(R.id.rl_exception_sameorder),Gravity.CENTER, 0, 0);// 让他居中显示
				}
				startRecorder();//开始录音
				return false;
			}
		});
		//语音录制
		btn_record_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	//录音按钮的点击监听
				int color1=getResources().getColor(R.color.text1);
				int color2=getResources().getColor(R.color.text2);
            	if(islongclick){
            		btn_record_voice.setText("松开结束");
            		btn_record_voice.setTextColor(color2);
            		if (event.getAction() == MotionEvent.ACTION_UP) {
            			if (popupWindow != null) {
            			    popupWindow.dismiss();
            			}
            			stopRecorder();//录制结束
            			islongclick = false;
            			btn_record_voice.setTextColor(color1);
            			btn_record_voice.setText("按住说话");
            		}
            	}else{
            		btn_record_voice.setTextColor(color1);
            		btn_record_voice.setText("按住说话");
            	}
                return false;
            }
        });
	}
	
	public Handler getHandler(){
		// Exposes the activity's handler so other code can post the same message codes.
		return handler;
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with a "type" extra is handled. "copy" puts copy_str on the clipboard and
		// "share" shares copy_str followed by the target URL. copy_str is set by the adapter
		// callback just before ChooseCopyActivity is opened.
		if(resultCode == Activity.RESULT_OK){
			Bundle bundle = data.getExtras();
			if(bundle!=null&&bundle.getString("type")!=null){

				if(bundle.getString("type").equals("copy")) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(copy_str);
					Utility.showToast(this, "复制成功");
				}
				if(bundle.getString("type").equals("share")){ 
					String tagetUrl = Utility.getShareTagetUrl(context);//获取分享文件目标页面
					String shareText = copy_str+ "---留言回复早知道~最快最贴心的快件留言跟踪服务就在微快递！"+tagetUrl;
					Utility.UMshare(MessageTomessagedetailActivity.this,shareText,"",tagetUrl);
				} 
			}
		}
	}

	public void getData() {
		// Creates the keyboard manager and the recording popup and Timer here, so the listeners
		// set up earlier find them in place. The progress dialog shown here is dismissed by the
		// first message handler receives, whatever its code.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initPopupWindow();
		myProgress = new MyProgress(MessageTomessagedetailActivity.this,"加载中...");  
		myProgress.show();
		user_id = sh.getUserId();
		//点击跳转
		isFromPush = getIntent().getBooleanExtra("isFromPush", false);
		Intent data = getIntent();
		target_id = data.getStringExtra("target_id");
		liuyan_type = data.getStringExtra("liuyan_type");
		type = getIntent().getIntExtra("type", 0);
		//留言详情和通知的标识:
		if (type == 0) {
			title = "快递员通知";
			getNotifaction(target_id);
		}else {
			title = "留言详情";
			imb_input_text.setVisibility(View.GONE);// 隐藏键盘按钮
			with_topic = getIntent().getStringExtra("with_topic");
			//判断是否是界面初始化加入第一个item
			if(Utility.isBlank(with_topic)){
				express_no = getIntent().getStringExtra("no");
				express_brand = getIntent().getStringExtra("brand");
				if(!Utility.isBlank(express_no)&&!Utility.isBlank(express_brand)){
					// Posting refresh_message also dismisses the progress dialog before the fetch
					// completes, because handleMessage dismisses it for every code.
					handler.sendEmptyMessage(refresh_message);
				}
					MessageInfo info = (MessageInfo)getIntent().getSerializableExtra("MessageInfo");
					if(info!=null){
						list.add(info);
					}
			}
			getDetail(target_id);
		}
		
	}

	public void getDetail(final String target_id) {
		// Sends a liuyan/reply_query request. On success it parses data.list into MessageInfo
		// items appended after any item preloaded from the intent, then posts
		// LIUYANCONTENT_GET_OK. A blank result, a non-"0" code, a parse exception or onFail each
		// post LIUYANCONTENT_GET_FAID.
		try {
			JSONObject data = new JSONObject();
			data.put("sname", "liuyan/reply_query");
			data.put("m_type",liuyan_type);
			data.put("m_id",target_id);
			if(!Utility.isBlank(with_topic)){
				data.put("with_topic",with_topic);
			}
			HttpHelper helper= new HttpHelper(context, new HttpHelper.OnResultListener() {
				@Override
				public void onSuccess(String result, String sname) {
					if (!Utility.isBlank(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String status = json.optString("code");
							if ("0".equals(status)) {
								JSONObject data = json.optJSONObject("data");
								
								//上个界面初始化时没有传到这些数据，在这次网络请求中获取
								if (!Utility.isBlank(with_topic)) {
									// Only when with_topic is set: the waybill and brand come from
									// data.topic. getString throws when waybill_no is absent,
									// which ends in the catch and the failure code. A non-blank
									// mix_content becomes the first item, as user text with role
									// "1" and type "1".
									JSONObject topic=data.optJSONObject("topic");
									express_no = topic.getString("waybill_no");
									express_brand = topic.optString("brand");
									String mix_content = topic.optString("mix_content");// 文本消息
									if(!Utility.isBlank(express_no)&&!Utility.isBlank(express_brand)){
										handler.sendEmptyMessage(refresh_message);
									}
									
									if (!Utility.isBlank(mix_content)) {// 如果消息不为空:
										String post_timestramp = topic.optString("post_timestramp");
										MessageInfo info = new MessageInfo();
										info.setContent(mix_content); //消息内容
										info.setContent_type("1");
										info.setSpeaker_role("1");
										info.setSpeak_time(post_timestramp);
										list.add(info);
									}
								}
								
								JSONArray ja = data.optJSONArray("list");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									String t = jo.optString("t");
									String content = jo.optString("content");
									String content_type = jo.optString("content_type");
									if(!content_types.contains(content_type)){//不支持的消息类型
										continue;//不往下执行了
									}
									String post_username = jo.optString("post_username");
									String post_mobile = jo.optString("post_mobile");
									String post_timestramp = jo.optString("post_timestramp");
									MessageInfo info = new MessageInfo();
									// Maps the speaker: t "from" with post_role "counterman" gives
									// role "3" and with "shop" gives "2", while any other
									// post_role leaves the role unset. Any t other than "from"
									// gives "1", the user.
									if("from".equals(t)){
										String post_role = jo.optString("post_role");
										if("counterman".equals(post_role)){
											info.setSpeaker_role("3");//快递员
										}else if("shop".equals(post_role)){
											info.setSpeaker_role("2");//商家
										}
									}else{
										info.setSpeaker_role("1");//用户
									}
									
									// For voice (type "3"), content is replaced by attach.url, and
									// attach.length is stored as the voice length.
									if ("3".equals(content_type)) {//语音
										JSONObject attach = jo.optJSONObject("attach");
										String length = attach.optString("length");
										content = attach.optString("url");
										info.setVoice_length(length);
									}
									JSONObject shopJO=jo.optJSONObject("shop_meta");
									if(shopJO!=null){
										String shopid=shopJO.optString("shop_id");
										String shop_Name=shopJO.optString("shop_name");
										info.setShop_id(shopid);
										info.setShop_name(shop_Name);
									}
									
									// Uses express_brand as it stands at parse time, taken from
									// either the intent or the topic block above.
									info.setBrand(express_brand);// 运单所属品牌
									info.setSpeak_time(post_timestramp);//时间戳
									info.setContent(content); //消息内容
									info.setContent_type(content_type);
									info.setYwy_real_name(post_username);//用户名
									info.setYwy_mobile(post_mobile);//电话号码
									list.add(info);
								}
								// An empty list counts as failure. For example, if every entry had
								// an unsupported type and nothing was preloaded, the user sees the
								// failure toast instead of an empty list.
								if (list == null || list.size() == 0) {
									handler.sendEmptyMessage(LIUYANCONTENT_GET_FAID);
								} else {
									handler.sendEmptyMessage(LIUYANCONTENT_GET_OK);
								}
							} else {
								handler.sendEmptyMessage(LIUYANCONTENT_GET_FAID);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = LIUYANCONTENT_GET_FAID;
							handler.sendMessage(msg);
						}
					} else {
						handler.sendEmptyMessage(LIUYANCONTENT_GET_FAID);
					}
				}

				@Override
				public void onFail(int errorCode, String sname) {
					Message msg = new Message();
					msg.what = LIUYANCONTENT_GET_FAID;
					handler.sendMessage(msg);
				}
			});
			helper.getNewPart(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	//获取运单的状态信息及通知信息
	public void getNotifaction(final String target_id) {
		// Sends an inform_user/get_topic_detail request with role "user". The result is not
		// checked for blank first; a blank or malformed body makes the JSONObject constructor
		// throw, which the catch turns into LIUYANCONTENT_GET_FAID.
		try {
			JSONObject data = new JSONObject();
			data.put("sname", "inform_user/get_topic_detail");
			data.put("role","user");
			data.put("topic_id",target_id);
			HttpHelper helper= new HttpHelper(context, new HttpHelper.OnResultListener() {
				@Override
				public void onSuccess(String result, String sname) {
					try {
						JSONObject json = new JSONObject(result);	
			        	String status=json.optString("code");
		        		if("0".equals(status)){
		        			JSONObject data = json.optJSONObject("data");
		        			
		                	String state=data.optString("state");
	                		// Only state "success" replaces the list and fills the waybill, brand,
	                		// shop and courier fields. Any other state leaves list as it was and
	                		// falls through to the empty-list check.
	                		if("success".equals(state)){
	                			// Starts a new list, dropping any earlier items. handler later
	                			// gives the adapter this new object.
	                			list = new ArrayList<HttpResultInterface>();
		                		express_no = data.optString("dh");
		                		express_brand = data.optString("brand");
		                		shopName = data.optString("shop_name");
		                		courierName=data.optString("cm_name");
		                		shop_id = data.optString("shop_id");
		                		
	                			JSONArray ja = data.optJSONArray("desc");
								if(ja==null||ja.length()==0){
									
								}else{
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = ja.getJSONObject(i);
										String ldid = jo.optString("message_id");
										String speaker_id = jo.optString("speaker_id");
										String speaker_role=jo.optString("speaker_role");
										String speaker_phone = jo.optString("speaker_phone");
										String content = jo.optString("content");
										String content_type = jo.optString("content_type");
										if(!content_types.contains(content_type)){//不支持的消息类型
											continue;//不往下执行了
										}
										String speak_time = jo.optString("speak_time");
										String voice_length = jo.optString("voice_length");
										MessageInfo info = new MessageInfo();
										info.setLdid(ldid);
										info.setBrand(express_brand);
										info.setSpeaker_id(speaker_id);// 用户或者快递员的id
										info.setSpeaker_role(speaker_role);
										info.setSpeak_time(speak_time);
										info.setVoice_length(voice_length);
										info.setContent(content);
										info.setContent_type(content_type);
										info.setShop_name(shopName);
										info.setYwy_real_name(courierName);
										info.setYwy_mobile(speaker_phone);
										list.add(info);
										// Keeps the first non-blank phone across all entries;
										// later speakers do not overwrite it.
										if(Utility.isBlank(courierPhone)){
											courierPhone = speaker_phone;
										}
									}
								}
	                		}
	                		// The header code is posted before the list result, so the header is
	                		// filled even when the list turns out empty.
	                		if(type==0){
	                			handler.sendEmptyMessage(refresh_notifaction);
	                		}
	                	
	                		if (list == null||list.size() == 0) {
	                			handler.sendEmptyMessage(LIUYANCONTENT_GET_FAID);
	                		}else {
	                			handler.sendEmptyMessage(LIUYANCONTENT_GET_OK);
	                		}
		        		}else{
		        			handler.sendEmptyMessage(LIUYANCONTENT_GET_FAID);
		        		}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = LIUYANCONTENT_GET_FAID;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFail(int errorCode, String sname) {
					Message msg = new Message();
					msg.what = LIUYANCONTENT_GET_FAID;
					handler.sendMessage(msg);
				}
			});
			helper.getNewPart(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendMsg() {
		// Runs on the main thread from handleMessage. For text, content comes from the field and
		// recorder_time is reset so voice_length goes out as 0. For voice, content is the Base64
		// of the recorded file. The field is cleared before the liuyan/reply_add request is sent.
		content = "";
		if ("1".equals(send_type)) {
			content = tv_content_txt.getText().toString();
			recorder_time = 0;
		} else {
			content = recorderToString();
		}
		tv_content_txt.setText("");
		try {
				HttpHelper h = new HttpHelper(MessageTomessagedetailActivity.this, new HttpHelper.OnResultListener() {
				@Override
				public void onSuccess(String result, String sname) {
					if (!Utility.isBlank(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String code =json.optString("code");
							
							if("0".equals(code)){
								JSONObject data = json.getJSONObject("data");
								String post_timestramp =  data.optString("post_timestramp");
								
								// For voice, the local item stores the file name rec_<millis>.amr
								// instead of the Base64 payload sent to the server.
								if(send_type.equals("3")){//语音内容做特殊处理
									content = file_name+".amr";
								}
								
								MessageInfo m = new MessageInfo();
								m.setSpeaker_role("1");
								m.setContent(content);
								m.setContent_type(send_type);
								// Uses the server's post_timestramp, unlike sendNotifaction, which
								// uses a local clock value.
								m.setSpeak_time(post_timestramp);
								m.setShop_name(shopName);
								// Voice length is in whole seconds; 3400 ms becomes "3", and text
								// items get "0".
								m.setVoice_length(recorder_time/1000 + "");
								list.add(m);
								Message msg=new Message();
								msg.what =LIUYANCONTENT_PAISE_OK;
								handler.sendMessage(msg);
							}else{
								handler.sendEmptyMessage(SEND_LIUYAN_PAISE_FAID);
							}
						} catch (JSONException e) {
							Message msg = new Message();
							msg.what = SEND_LIUYAN_PAISE_FAID;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFail(int errorCode, String sname) {
					Message msg = new Message();
					msg.what = SEND_LIUYAN_PAISE_FAID;
					handler.sendMessage(msg);
				}});
			
			// The listener is only attached here. The request starts at getNewPart, after every
			// field has been added.
			JSONObject data = new JSONObject();
			data.put("sname", "liuyan/reply_add");
			data.put("m_id", target_id);
			data.put("content_type", send_type);
			data.put("content", content);
			data.put("m_type", liuyan_type);
			data.put("voice_length", recorder_time/1000);//录音时长
			h.getNewPart(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendNotifaction() {
		// Same flow as sendMsg, but it posts inform_user/create_topic with topic_id and role
		// "user". Success also needs data.state to be "success", and the returned message_id is
		// stored as the item's ldid.
		content = "";
		if ("1".equals(send_type)) {
			content = tv_content_txt.getText().toString();
			recorder_time = 0;
		} else {
			content = recorderToString();
		}
		tv_content_txt.setText("");
		// Local time in milliseconds as a string. substring(0,10) keeps the leading ten digits of
		// a 13-digit value, which is the time in seconds, matching the second-based speak_time
		// used elsewhere.
		final String date_time=new Date().getTime()+"";
		
		try {
				HttpHelper h = new HttpHelper(MessageTomessagedetailActivity.this, new HttpHelper.OnResultListener() {
				@Override
				public void onSuccess(String result, String sname) {
					if (!Utility.isBlank(result)) {
						try {
		        			JSONObject json = new JSONObject(result);	
		        			String code =json.optString("code");
		        			if("0".equals(code)){
		        				JSONObject data = json.getJSONObject("data");
		                		String status = data.optString("state");
		                		if("success".equals(status)){
		                			String ldid=data.optString("message_id");
		                			
			        				if("3".equals(send_type)){//语音内容做特殊处理
			        					content = file_name+".amr";
			        				}
			        				
			        				MessageInfo m = new MessageInfo();
			        				m.setSpeaker_role("1");
			        				m.setContent(content);
			        				m.setContent_type(send_type);
			        				m.setSpeak_time(date_time.substring(0,10));
			        				m.setShop_name(shopName);
			        				m.setVoice_length(recorder_time/1000 + "");
			        				m.setLdid(ldid);
			        				list.add(m);
			        				Message msg=new Message();
			        				msg.what =LIUYANCONTENT_PAISE_OK;
			        				handler.sendMessage(msg);
		                		}else{
		                			handler.sendEmptyMessage(SEND_LIUYAN_PAISE_FAID);
		                		}
		        			}else{
		        				handler.sendEmptyMessage(SEND_LIUYAN_PAISE_FAID);
		        			}
        				} catch (JSONException e) {
        					Message msg = new Message();
        					msg.what = SEND_LIUYAN_PAISE_FAID;
        					handler.sendMessage(msg);
        					e.printStackTrace();
        				}
        			}
        		}
				@Override
				public void onFail(int errorCode, String sname) {
					Message msg = new Message();
					msg.what = SEND_LIUYAN_PAISE_FAID;
					handler.sendMessage(msg);
				}
			});
			
			JSONObject data = new JSONObject();
			data.put("sname", "inform_user/create_topic");
			data.put("topic_id", target_id);
			data.put("content_type", send_type);
			data.put("content", content);
			data.put("role","user");
			data.put("voice_length", recorder_time/1000);//录音时长
			h.getNewPart(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String user_id;
	//初始化pop窗口的:
	public void initPopupWindow() {
		//加载弹窗视图
		View view = this.getLayoutInflater().inflate(R.layout.pop_recorder_layout, null);
		// The popup sizes itself to its content. pop_rec_iv is updated with the volume image on
		// each MSG_UPDATE_RECORDER.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		pop_rec_iv = (ImageView) view.findViewById(R.id.pop_rec_iv);
		// One Timer serves the whole activity; every recording schedules a new MyTimer task on it.
		timer= new Timer();
	}

	/**
	 * Set by a long press and cleared on ACTION_UP. It decides whether the touch listener treats a
	 * release as the end of a recording.
	 */
	boolean islongclick = false;
	//录音开始:
	public void startRecorder() {
		// Without external storage only a toast is shown. No recorder is prepared, no tick task is
		// scheduled, and audioFile keeps any earlier value.
		if (!Utility.isInstanceSD()) {
			Utility.showToast(this, "没有SD卡或SD卡已损坏");
		}else{
			// file_name is "rec_" plus the current milliseconds. The send callbacks reuse it to
			// label the local voice item, and the file is written as .amr under /allanor/voice on
			// external storage.
			file_name = "rec_"+System.currentTimeMillis();
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/allanor/voice");
			if(!file.exists()){
				file.mkdirs();
			}
			audioFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/allanor/voice/", file_name+".amr");
			// stopRecorder releases the recorder and sets the field to null, so each recording
			// normally gets a new MediaRecorder here.
			if(mediaRecorder == null){
				mediaRecorder = new MediaRecorder();
			}
			// The setters run in the order MediaRecorder requires: source, format, encoder, output
			// file, then prepare and start. Errors from prepare or start are only logged;
			// start_time and the tick task are set anyway.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
			try {
				audioFile.createNewFile();
				mediaRecorder.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			start_time = System.currentTimeMillis();
			timeTask = new MyTimer(); 
			// MyTimer posts MSG_UPDATE_RECORDER right away and then every 500 ms until it is
			// cancelled in stopRecorder.
			timer.schedule(timeTask, 0, 500);
		}
	}
	
	//结束录音
	private void stopRecorder() {
		// Runs when the finger lifts after a long press. It frees the recorder, measures the
		// length, and either discards the clip or starts sending it.
		try {
			if (mediaRecorder != null) {
				// MediaRecorder.stop can throw a RuntimeException when no valid audio was
				// captured. The catch below still releases the recorder and ends the ticks.
				mediaRecorder.stop();
				mediaRecorder.reset();//清空录制
				mediaRecorder.release();
				mediaRecorder = null;

				stop_time = System.currentTimeMillis();
				recorder_time = stop_time - start_time;
				// Clips under 1000 ms are discarded with a toast and their file is deleted; 800
				// ms, for example, is dropped. At 1000 ms or more the clip is sent, and the
				// handler reads the file through recorderToString.
				if(recorder_time<1000) {
					Utility.showToast(this, "录音时间太短");
					if(audioFile.exists()) {
						audioFile.delete();
					}
				} else {
					new Thread(new Runnable() {  
						@Override
						public void run() {
						    // send_type is set on the worker thread before the message is posted,
						    // so handleMessage sees "3" when it picks the payload.
						    send_type = "3";//语音输入
							Message msg = new Message();
							msg.what = SEND_LIUYAN_GET_OK;
							handler.sendMessage(msg);
						}
					}).start();
				}
				// Cancelling the task stops the volume images. The Timer itself stays alive for
				// the next recording.
				if(timeTask!=null) {
					timeTask.cancel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mediaRecorder != null) {
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
				timeTask.cancel();
			}
		}
	}
	
	// 消息处理:
	Handler handler = new Handler() {
		// 处理消息:
		public void handleMessage(Message msg) {
			if (myProgress != null && myProgress.isShowing()) {
				myProgress.dismiss();
			}
			try {
				switch (msg.what) {
				case MSG_UPDATE_RECORDER:
					// Turns the current amplitude level (0–13) into a frame id. An id of 0 means
					// no match, and the image is left as it was.
					int rec_img_id = getRECImageByamp(getAmplitude());
					if (rec_img_id != 0) {
						pop_rec_iv.setImageResource(rec_img_id);
					}
					break;
				case LIUYANCONTENT_GET_OK:
					// Each LIUYANCONTENT_GET_OK builds a new adapter over the current list. The
					// callback takes the tapped view's tag as the text to copy and opens
					// ChooseCopyActivity with request code 1, whose result reaches
					// onActivityResult.
					mAdapterCallback = new MessageTomessagedetailAdapter.MessageTomessagedetailAdapterCallback(){
						@Override
						public void onClick(View v) {
							copy_str = v.getTag().toString();
							Intent intent = new Intent();
							intent.setClass(MessageTomessagedetailActivity.this, ChooseCopyActivity.class);
			                startActivityForResult(intent,1);
						}
			        };
					adapter = new MessageTomessagedetailAdapter(MessageTomessagedetailActivity.this,list,mAdapterCallback);
					// With more than four items the list stacks from the bottom so the newest
					// show; four or fewer stay aligned to the top.
					if (list.size() > 4) {
						lv.setStackFromBottom(true);
					}
					lv.setAdapter(adapter);
					break;
				case LIUYANCONTENT_GET_FAID:
					Utility.showToast(MessageTomessagedetailActivity.this,"获取消息失败");
					break;
				case LIUYANCONTENT_PAISE_OK:
					//发送消息成功后
					// With nothing shown before, the first fetch made no adapter; it is made now.
					if (adapter == null) {
						// handleMessage is called directly, so the LIUYANCONTENT_GET_OK case runs
						// right away, before the selection below.
						handleMessage(obtainMessage(LIUYANCONTENT_GET_OK));
					} else {
						adapter.setDataList(list);
					}
					lv.setSelection(lv.getBottom());
					if("1".equals(send_type)){
						// backString summarises the last sent reply: the text itself, or "[语音]"
						// for voice. speak_time is the current time in seconds. LeftImgClick
						// returns both to the caller.
						backString = content;
					}else{
						backString = "[语音]";
					}
					long time=new Date().getTime()/1000;
					speak_time = time+"";
					break;
				case SEND_LIUYAN_GET_OK://发送
					//发送完关闭键盘
					Utility.closeSoftInputMethod(context);
					// Type 0 sends into the notification topic and anything else into the reply
					// thread. Both read send_type, which was set before this code was posted.
					if(type==0){
						sendNotifaction();
					}else{
						sendMsg();
					}
					break;
				case SEND_LIUYAN_PAISE_FAID:
					Utility.showToast(MessageTomessagedetailActivity.this,"消息发送失败!");
					break;
				case refresh_message:
					message_detail_express.setVisibility(View.VISIBLE);
					// Shows the brand label from getExpressNoStr, a full-width colon, then the
					// waybill number.
					detail_expressNo.setText(AllInterface.getExpressNoStr(express_brand)+"："+express_no);
					break;
				case refresh_notifaction:
					// The header views are looked up for each message. The courier line reads
					// "brand • name", or only the brand when courierName is blank. A blank
					// shopName hides both the shop text and message_detail_view.
					ViewGroup layout = (ViewGroup) findViewById(R.id.message_detail_notifaction);
					TextView tv_courierName =(TextView)findViewById(R.id.message_detail_courierName);
					TextView tv_shopName =(TextView)findViewById(R.id.message_detail_shopName);
					View view =findViewById(R.id.message_detail_view);
					
					//展示notifaction
					layout.setVisibility(View.VISIBLE);
					if(!Utility.isBlank(courierName)){
						tv_courierName.setText(AllInterface.getExpressNoStr(express_brand)+ " • "+ courierName);
					}else{
						tv_courierName.setText(AllInterface.getExpressNoStr(express_brand));
					}
					
					if(Utility.isBlank(shopName)){
						view.setVisibility(View.GONE);
						tv_shopName.setVisibility(View.GONE);
					}else{
						tv_shopName.setText(shopName);
					}
					//对于Notifaction的点击事件:
					layout.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							if(!Utility.isBlank(courierName)){
								intent.setClass(context,LoadWebActivity2.class);
								intent.putExtra("type", "courierMain");
								intent.putExtra("url", Utility.appendCourierUrl(courierName,courierPhone,express_brand));
							}else{
								intent.setClass(context,LoadWebActivity2.class);
								intent.putExtra("type", "shopMain");
								intent.putExtra("url", Utility.appendShopUrl(shop_id,express_brand));
							}
							context.startActivity(intent);
						}
					});
					//如果有快递单号：
					if(!Utility.isBlank(express_no)){
						message_detail_express.setVisibility(View.VISIBLE);
						detail_expressNo.setText(AllInterface.getExpressNoStr(express_brand)+"："+express_no);
					}
					
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	

     /**
	 * 获取音量等级对应的图片
	 * 
	 * @param soundsLevel
	 *            :音量等级 0~13
	 */
  public int getRECImageByamp(int soundsLevel) {
    	// Maps levels 0–13 in order to the fourteen frames. Any other level returns 0, which the
    	// handler treats as no change.
    	int id = 0;
    	switch (soundsLevel) {
		case 0:
			id=R.mipmap.record_animate_01s;
			break;
		case 1:
			id=R.mipmap.record_animate_02s;
			break;
		case 2:
			id=R.mipmap.record_animate_03s;
			break;
		case 3:
			id=R.mipmap.record_animate_04s;
			break;

		case 4:
			id=R.mipmap.record_animate_05s;
			break;
		case 5:
			id=R.mipmap.record_animate_06s;
			break;

		case 6:
			id=R.mipmap.record_animate_07s;
			break;
		case 7:
			id=R.mipmap.record_animate_08s;
			break;
		case 8:
			id=R.mipmap.record_animate_09s;
			break;

		case 9:
			id=R.mipmap.record_animate_10s;
			break;
		case 10:
			id=R.mipmap.record_animate_11s;
			break;
		case 11:
			id=R.mipmap.record_animate_12s;
			break;
		case 12:
			id=R.mipmap.record_animate_13s;
			break;

		case 13:
			id=R.mipmap.record_animate_14s;
			break;
    	}
    	return id;
    }
    
    /**
	 * 获取录音的瞬时最大音量（0~32767），换算为0~13的等级
	 * 
	 * @return
	 */
	public int getAmplitude() {
		// getMaxAmplitude returns the peak since the previous call, from 0 to 32767. Multiplying
		// by 14 before dividing by 32768 gives 0–13; for example, 16384 becomes 7 and 32767
		// becomes 13. 14*32767 still fits in an int.
		if (mediaRecorder != null)
			return (14 * mediaRecorder.getMaxAmplitude() / 32768);
		else
			return 0;
	}
	//将刚才录制的音频文件转换成字符串信息
	@SuppressLint("NewApi")
	public  String  recorderToString(){
		// Reads all of audioFile in 1024-byte chunks into memory and returns it as one Base64
		// string, which becomes the JSON content field of a voice send. Read errors are only
		// logged.
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		BufferedInputStream in;
		byte[] b = null;
		try {
			in = new BufferedInputStream(new FileInputStream(audioFile.getAbsolutePath()));
			int size;  
	        byte[] temp=new byte[1024];  
	        while ((size = in.read(temp)) != -1) {  
	            baos.write(temp, 0, size);  
	        } 
	        in.close();  
			b=baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}  
       
		// NO_WRAP leaves out line breaks, so the encoded audio is a single unbroken JSON string
		// value.
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	// 获取左边图标资源Id
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
	
	// 获取右边的图标资源ID
	@Override
	protected int getRightImgResource1() {
		// This icon opens the share popup through rightImgClick1.
		return R.mipmap.icon_more;
	}

	// 左上角图片的单击事件
	protected void LeftImgClick() {
		// If the main screen is not running, it opens SlidingMenuActivity instead of returning a
		// result. Otherwise, when a reply was sent, RESULT_OK carries content and speak_time back.
		// If the screen was opened from a push, it also broadcasts "EDIT_MESSAGE_ACTIVITY" with a
		// LiuyanInfo holding target_id and type. Every path then stops playback and finishes.
		boolean flag = AllInterface.isRunningMainActivity(this);	//判断主界面是否在运行
		if (!flag) {//主界面未运行时打开主界面
			Intent intent = new Intent();
			intent.setClass(this, SlidingMenuActivity.class);
			startActivity(intent);
		} else {
			LiuyanInfo info = new LiuyanInfo();
			if(!Utility.isBlank(backString)){//返回到留言列表时更新留言内容
				Intent data = new Intent();
				data.putExtra("content", backString);
				data.putExtra("speak_time", speak_time);
				setResult(RESULT_OK ,data);
				
				info.setContent(backString);
				info.setSpeak_time(speak_time);
			}
			if (isFromPush) {
				Intent intent = new Intent("EDIT_MESSAGE_ACTIVITY");
				info.setTarget_id(target_id);
				intent.putExtra("LiuyanInfo", info);
				intent.putExtra("type",type);
				sendBroadcast(intent);
			}
		}
		
		try {
			if(adapter != null){
				// The adapter's player is stopped and released only while it is playing.
				MediaPlayer mediaPlayer = adapter.getMediaPlayer();
				if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					mediaPlayer.release();
				}
				System.gc();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		finish();
	}
	
	// 右上角图片的单击事件
	protected void rightImgClick1() {
		super.rightImgClick1();
		// Closes the keyboard, then builds the share popup the first time only and reuses it,
		// anchored under the title view.
		Utility.closeSoftInputMethod(context);
		if(popupwindow_more == null) {
			popupwindow_more = new GetSharePopupWindow(this,itemsOnClick);
		}
		popupwindow_more.showAsDropDown(findViewById(R.id.title), 0, 0);
	}
	
	//右上角弹窗点击事件----分享
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch (v.getId()){
			case R.id.tv_share_select: //分享
				// The image shared is the decor view's drawing cache, a screenshot of the current
				// window, sent with the fixed text and the target URL.
				WindowManager windowManager = getWindowManager();
		        Display display = windowManager.getDefaultDisplay();
		        int w = display.getWidth();
		        int h = display.getHeight();
		 
		        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);  
		        View view = getWindow().getDecorView();
		        view.setDrawingCacheEnabled(true);  
		        bmp = view.getDrawingCache();  
		        
				String tagetUrl = Utility.getShareTagetUrl(context);//获取分享文件目标页面
				Utility.UMshare(context,"留言回复早知道~最快最贴心的快件留言跟踪服务就在微快递！"+tagetUrl ,bmp,tagetUrl);
			    break;
			default:
				break;
			}
			// A click on any item, shared or not, dismisses the popup.
			popupwindow_more.dismiss();
		}
	};
	
		/**
		 * 定时刷新录音音量图片
		 */
		class MyTimer extends TimerTask {
			@Override
			public void run() {
				 // Runs on the Timer thread and only posts a message, so the volume image is
				 // changed on the main thread through handler.
				 Message message = new Message();  
		         message.what = MSG_UPDATE_RECORDER;  
		         handler.sendMessage(message);
			}
		}
}
