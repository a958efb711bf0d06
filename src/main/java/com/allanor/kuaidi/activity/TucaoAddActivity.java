/*
 * Runs the "post a complaint" screen: the user types text and attaches images, and the text and
 * encoded images go to the server as one request. The images live in the shared static Bimp lists.
 * The grid adapter, the album and preview screens and onActivityResult all read or refresh that
 * shared state, so the grid shows whatever Bimp holds now. send() builds the JSON payload and
 * hands it to HttpHelper. Its callback posts codes to handler, which closes the screen on success,
 * shows errors, or fetches a new session and calls send() again.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.ImgGridViewAdapter;
import com.allanor.kuaidi.photo.AlbumActivity;
import com.allanor.kuaidi.photo.Bimp;
import com.allanor.kuaidi.photo.FileUtils;
import com.allanor.kuaidi.photo.PhotoActivity;
import com.allanor.kuaidi.photo.PhotoUtil;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyCenterDialog;
import com.allanor.kuaidi.view.MyProgress;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要吐槽
 */
public class TucaoAddActivity extends TopBaseActivity {
	private EditText et;
	private TextView tv;
	private GridView gv;
	private ImgGridViewAdapter adapter;
	/**
	 * SUCCESS and FAIL are the what codes that the HTTP callback in send() posts to handler. The
	 * DataMgr session codes arrive on the same handler.
	 */
	private final int SUCCESS = 0;
	private final int FAIL = 1;

	@Override
	protected String getTopTitle() {
		return "我要吐槽";
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.tucaoadd;
	}

	
	@Override
	protected String getRightText() {
		return "发送";
	}
	/**
	 * Read once in findViews from sh's stored location and sent as the "address" field. It stays
	 * an empty string until then.
	 */
	private String address = "";
	@Override
	protected void rightImgClick2() {
		send();
	}
	/**
	 * Built lazily on the first tap of the add cell and reused for every later tap.
	 */
	private MyCenterDialog centerDialog;
	private boolean isImg = false;
	
	@Override
	protected void onDestroy() {
		FileUtils.deleteDir();
		super.onDestroy();
	}
	
	private MyProgress progressDialog;

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		address = sh.getLocationAddress();
		et = (EditText) findViewById(R.id.et_tucaoadd);
		tv = (TextView) findViewById(R.id.tv_tucaoadd);
		gv = (GridView) findViewById(R.id.gv_tucaoadd);
	}

	@Override
	protected void setViews() {
		super.setViews();

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the newly inserted part is checked. On emoji the inserted part is removed
				// and the text around it is kept, and the counter is not updated on that
				// path.
				String data = et.getText().toString();
				// de is the text before the insertion and now is exactly the count characters just
				// inserted. For example, typing "x" at the end of "abc" gives start 3 and count 1,
				// so de is "abc" and now is "x".
				String de = data.substring(0, start);
				String now = data.substring(start, start + count);
				
				if(Utility.containsEmoji(now)) {
					Utility.showToast(context, "不支持表情输入");
					// setText fires this watcher again with start 0 and count equal to the whole
					// new length. The remaining text is therefore checked once more, and that pass
					// updates the counter.
					et.setText(de + data.substring(start + count));
					if(!Utility.isBlank(de)) {
						// start equals the prefix length, so the cursor lands where the insertion
						// began; an empty prefix needs no selection.
						et.setSelection(start);
					}
				} else {
					// The counter shows the total length against 250; for example, 12 characters
					// display "12/250".
					tv.setText(data.length() + "/" + "250");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		
		// 选择图片
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Positions 0 to size-1 are the picked bitmaps in Bimp.bmp, and position size is
				// the cell after the last image. With 2 images, tapping position 2 opens the
				// source chooser.
				if (position == Bimp.bmp.size()) {
					if(centerDialog == null) {
						String[] data = new String[]{"从手机相册选择", "拍  照"};
						
						centerDialog = new MyCenterDialog(context, "", -1, data, new MyCenterDialog.MyCenterDialogItemClick() {
							@Override
							public void ontItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Both the album and the camera need external storage, so without
								// it only a toast appears.
								if(Utility.isInstanceSD()) {
									if(position == 0) {
										Intent intent = new Intent(context, AlbumActivity.class);
										// Request 2006 comes back in onActivityResult, which
										// refreshes the grid from the shared Bimp state.
										startActivityForResult(intent, 2006);
										isImg = true;
									} else {
										PhotoUtil.photo(context);
									}
								} else {
									Utility.showToast(context, "您未安装sd卡或sd已损坏！");
								}
								
							}
						});
					}
					
					centerDialog.show();
				} else {
					isImg = true;
					// Tapping an existing image opens PhotoActivity with its index as "ID".
					// Request 1213 refreshes the grid on return, so removals made there show up.
					Intent intent = new Intent(context, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivityForResult(intent, 1213);
				}
			}
		});
		setData();
	}

	public void setData() {

		// A transparent selector removes the default press highlight on grid cells.
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImgGridViewAdapter(context);
		// update() runs before setAdapter, so the grid starts with the images already held in
		// Bimp.
		adapter.update();
		gv.setAdapter(adapter);
		Utility.showSoftInputMethod(context, et);
	}

	public void send() {
		String data = et.getText().toString();
		// Blank text or fewer than 6 characters is refused: "abcde" (5) is rejected and "abcdef"
		// passes.
		if(Utility.isBlank(data) || data.length() < 6) {
			Utility.showToast(this, "请输入吐槽内容,且内容必须大于5个字符");
			return;
		}
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			return;
		}
		
		// The send button is made unclickable so a second upload can't start. Every handler
		// message and the image-encoding failure path make it clickable again.
		right_text.setClickable(false);
		
		if(progressDialog == null) {
			progressDialog = new MyProgress(this, "加载中...");
		} else {
			// An existing dialog is shown again only if it is hidden.
			if(!progressDialog.isShowing()) { progressDialog.show(); }
		}
		// content carries the text, then each non-null bitmap encoded by Utility.bitmapToString,
		// each one prefixed by "$%#". For example, "hello world" with two images becomes "hello
		// world$%#<first>$%#<second>".
		String fix = "$%#"; // 分隔符
		data = et.getText().toString();
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			if (Bimp.bmp.get(i) != null) {
				try {
					data += fix + Utility.bitmapToString(Bimp.bmp.get(i));
				} catch (OutOfMemoryError e) {
					right_text.setClickable(true);
					progressDialog.dismiss();
					Utility.showToast(context, "图片过大，上传失败！");
					return;
				}
			}
		}
		
		// 访问服务器
		HttpHelper helper = new HttpHelper(this, new HttpHelper.OnResultListener(){

			@Override
			public void onSuccess(String data, String sname) {
				Log.i("iii", "吐槽返回：" + data);
				try {
					JSONObject js = new JSONObject(data);
					String code = js.getString("code");
					// "0" means success and "401" means the session expired. Any other code is a
					// failure, and the server's "msg" is passed along as the text.
					if(code.equals("0")) {
						Message msg = new Message();
						msg.what = SUCCESS;
						handler.sendMessage(msg);
						
					} else if("401".equals(code)) {
						// 重新获取session
						DataMgr.getInstance(context).getSession(handler);
						
					} else {
						Message msg = new Message();
						msg.what = FAIL;
						msg.obj = js.get("msg");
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
			public void onFail(int code, String sname) {
				Message msg = new Message();
				msg.what = FAIL;
				handler.sendMessage(msg);
			}
			
		});
		
		// The fields are fixed routing values plus the location from sh and the content. A
		// JSONException here is only logged, and the request is still sent.
		JSONObject js = new JSONObject();
		try {
			js.put("pname", "androidc");
			js.put("chennel", "c");
			js.put("sname", "tucao/android_c");
			js.put("deal", "add");
			js.put("address", address);
			js.put("lng", sh.getLng());
			js.put("lat", sh.getLat());
			js.put("content", data); // 吐槽内容
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getNewPart sends the request, and its result arrives through the listener built above.
		helper.getNewPart(js);
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// The try wraps the whole switch, so an exception while updating views is only logged.
			// The button is re-enabled first for every message code.
			try {
				right_text.setClickable(true);
				switch (msg.what) {
				case SUCCESS:
					progressDialog.dismiss();
					Utility.showToast(context, "吐槽成功");
					// RESULT_OK tells the calling screen that a post was added.
					setResult(Activity.RESULT_OK);
					finish();
					break;
				case FAIL:
					progressDialog.dismiss();
					if (msg.obj != null) {
						String data = msg.obj.toString();
						if (Utility.isBlank(data))
							Utility.showToast(context, "吐槽失败");
						else
							Utility.showToast(context, data);
					} else {
						Utility.showToast(context, "吐槽失败");
					}
					break;
				case DataMgr.SESSIONLOSE:
					progressDialog.dismiss();
					Utility.showToast(context, "登录失效，请重新登录");
					Utility.sendLogoutBroadcast(context);
					
					break;
				case DataMgr.SESSION_SECCESS:
					/**
					 * 获取到session后再次发送
					 */
					send();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			// For request code 0, and only while Bimp.drr holds fewer than 9 paths, the path list
			// stored in sh replaces Bimp.drr when it is non-null, and the grid refreshes.
			if (requestCode == 0) {
				if (Bimp.drr.size() < 9) {
					List<String> list = sh.getPhotoImagePath();
					if(list != null) {
						Bimp.drr = list;
					}
					Log.i("iii", "图片所有的路径：" + Bimp.drr.toString());
					if(adapter != null) adapter.update();
				}
			} else if (requestCode == 1213) {
				if(adapter != null) adapter.update();
			} else if(requestCode == 2006) {
				if(adapter != null) adapter.update();
			}
		}
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
}
