/*
 * Hosts a web page in a WebView and connects it to native screens. getParentParams picks the start
 * URL: either the "url" extra, or a profile URL built from the phone, name and brand extras.
 * findViews sets up the WebView with a chrome client for script dialogs, titles and location
 * prompts, a view client that routes call, SMS, payment, image and tracked links, and a script
 * object named "object". It then sets a session cookie and loads the URL. onActivityResult sends
 * login, camera and album results back into the page, while the titles list and the bool flag tie
 * the web callbacks to back-button handling.
 */
package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.photo.AlbumActivity;
import com.allanor.kuaidi.photo.Bimp;
import com.allanor.kuaidi.photo.FileUtils;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.EncryptUtil;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyDialog;
import com.allanor.kuaidi.view.MyProgress;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
@SuppressLint("JavascriptInterface")
public class CourierDetailActivity extends TopBaseActivity{

	private TextView tv_close;
	private WebView webView;
	private MyProgress myProgress;
	private String TAG = CourierDetailActivity.class.getSimpleName();
	/**
	 * Base profile URL. getParentParams appends the phone, an optional name and brand, and a
	 * source marker, and onPageFinished compares the loaded URL against the finished string to
	 * decide whether the share icon shows.
	 */
	private StringBuffer detailurl = new StringBuffer("http://m.kuaidihelp.com/wduser/info?method=app&showtoolbar=0&cp=");
	/**
	 * Start page, replaced in getParentParams by the "url" extra or the built profile URL; it is
	 * reused when reloading after login and as the shared link.
	 */
	private String mainUrl = "http://ckd.so/1";
	private String other_url;
	/**
	 * Stack of page titles pushed by onReceivedTitle on API levels above 19; LeftImgClick pops it
	 * when stepping back.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * Set by jsLogin; the next onPageFinished resets it and clears the WebView history.
	 */
	private boolean bool = false;
	/**
	 * When true, the back button closes the screen instead of walking back through web history.
	 */
	private boolean isExit = false;
	private boolean isSeletedImg = false;
	/**
	 * File path the camera is told to write to in photo().
	 */
	private String path = "";
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_courierdetail;
	}

	@Override
	protected String getTopTitle() {
		return " ";
	}

	@Override
	protected void getParentParams() {
		super.getParentParams();
		Intent intent = getIntent();
		if (intent != null) {
		other_url = intent.getStringExtra("url");
		if(intent.getBooleanExtra("isExit", false)){
			this.isExit = true;
		}
		
		// A non-blank "url" extra wins. Otherwise the profile URL is built, e.g. phone 123, blank
		// name and brand b give the base plus "123&brand=b&source=androidc". A null phone is
		// appended by StringBuffer as the text "null".
		if(!Utility.isBlank(other_url)){
			mainUrl = other_url;
		}else{
			String pc = intent.getStringExtra("phone");
			String name = intent.getStringExtra("name");
			String brand = intent.getStringExtra("brand");
			
			detailurl.append(pc);	
			
			if (!Utility.isBlank(name)) {
				detailurl.append("&name=").append(name);
			}
			if (!Utility.isBlank(brand)) {
				detailurl.append("&brand=").append(brand);
			}
			
			detailurl.append("&source=").append("androidc");
			mainUrl = detailurl.toString();
		}
		}
	}
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		
		tv_close = (TextView) findViewById(R.id.left_text);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webView = (WebView) findViewById(R.id.webView);
		// 显示进度条
		myProgress = new MyProgress(context);
		myProgress.setContent("加载中...");

		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);//设置是否保存密码
		webSettings.setSaveFormData(false);//设置是否保存表格数据      
		webSettings.setSupportZoom(false);//是否支持缩放
		webSettings.setJavaScriptEnabled(true);
		// 启用地理定位
		webSettings.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
		
		webSettings.setAllowFileAccess(true);//设置允许访问文件数据
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(true);//开启Application Caches功能
		webSettings.setDatabaseEnabled(true);//开启数据库存储功能
		// The geolocation database path set below points to the app's private "database" directory
		// and replaces the path set above from getFilesDir.
		String databasePath = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);// 开启定位功能
				webSettings.setGeolocationDatabasePath(databasePath);
		webSettings.setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Together with LOAD_NO_CACHE, clearing the cache makes each page load come from the
		// network.
		webView.clearCache(true);
		//处理脚本弹窗
		webView.setWebChromeClient(new WebChromeClient() {
			// Shows each received title. On API levels above 19 it also pushes the title with
			// commas swapped for the ideographic comma, so LeftImgClick can restore the previous
			// title after goBack.
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				win_title.setText(title);
				if (Build.VERSION.SDK_INT > 19) {
					String temp = title;
					if (temp.contains(",")) {
						temp = temp.replace(",", "、");
					}
					titles.add(temp);
				}

			}

			// Returning true takes over the alert; the script stays blocked until the single
			// button confirms it, and the dialog cannot be cancelled, so the result is always
			// resolved.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 final JsResult result) {
				final MyDialog alertDialog = new MyDialog(context);
				alertDialog.setTitleText("提示");
				alertDialog.setText(message);
				alertDialog.setButtomButton("确认",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.confirm();
						alertDialog.dismiss();
					}
				});
				alertDialog.setCancelable(false);
				alertDialog.show();
				return true;
			}

			// The left button cancels and the right button confirms; because the dialog is not
			// cancellable, one of the two always resolves the result.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
									   final JsResult result) {
				final MyDialog dialog = new MyDialog(context);
				dialog.setTitleText("提示");
				dialog.setText(message);
				dialog.setLeftButton("取消",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.cancel();
						dialog.dismiss();
					}
				});
				dialog.setRightButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.confirm();
						dialog.dismiss();
					}
				});
				dialog.setCancelable(false);
				dialog.show();
				return true;
			}

			// Prompts fall through to the default WebView handling.
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
									  String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
				Log.i("iii", "js定位方法：onGeolocationPermissionsHidePrompt（）");
			}

			/**
			 * 第一个参数：源访问点，如："https://www.baidu.com"
			 * 第二个参数：回调：传true为同意，false为拒绝
			 */
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// The base method is called here and again after show(), and the dialog buttons
				// invoke the callback themselves.
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				KLog.i(TAG,"js定位方法：onGeolocationPermissionsShowPrompt（）");
				final MyDialog dialog = new MyDialog(context);
				dialog.setTitleText("提示");
				dialog.setText("允许获取你的位置信息吗?");
				// Deny first changes the dialog text and sets a single button; only pressing that
				// button reports the denial, without retaining it.
				dialog.setLeftButton("拒绝",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.setText("GPS被禁用");
						dialog.setButtomButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								callback.invoke(origin, false, false);
							}
						});
					}
				});
				dialog.setRightButton("允许", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If Utility reports GPS off it is asked to open it, then the origin is
						// granted and the grant retained (third argument true).
						if (!Utility.isOpenGPS(context)) {
							//判断手机gps
							Utility.openGPS(context);
						}
						callback.invoke(origin, true, true);
						KLog.i(TAG, "webView定位：" +testGeolocationOK());
						dialog.dismiss();
					}
				});
				dialog.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		//让网页在webview中打开，而不是打开手机自带的浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			// The last call dialog and its number are cached, so repeated taps on the same tel:
			// link reuse the dialog and a different number builds a new one.
			private MyDialog dialog;
			private String dialogPhone;

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading:"+url);
				//解决重定向问题
				final Map<String, String> extraHeaders = new HashMap<String, String>();
				// Blank URLs, and any load once isDestroy is set, are swallowed by returning true.
				if (Utility.isBlank(url) || isDestroy) {
					return true;
				}
				// Only URLs that start with the scheme match. substring(4) drops the
				// four-character prefix, e.g. "tel:123456" gives "123456".
				if (url.contains("tel:") && url.indexOf("tel:") == 0) {
					//url结构为tel:电话号码（去除其他字符，只取电话号码）
					final String phone = url.substring(4);
					if (dialog == null || !phone.equals(dialogPhone)) {
						dialogPhone = phone;
						dialog = new MyDialog(context);
						dialog.setTitleText("提示");
						dialog.setText("拨打电话"+phone+"？");
						dialog.setLeftButton("取消",new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setRightButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming dials the number, logs an analytics event and records
								// the call for that number through DataMgr with "add".
								dialog.dismiss();
								Utility.callPhone(context, phone);
								Utility.onEvent(CourierDetailActivity.this,
										"call_courier_detail","type","快递员");
								DataMgr.getInstance(context)
										.addOrGetPhoneCallCount(phone, "add");
							}
						});
					}
					dialog.show();

				} else if (url.contains("sms:") && url.indexOf("sms:") == 0) {
					//url结构为sms:电话号码（去除其他字符，只取电话号码）
					String phone = url.substring(4);
					// The "sms:" prefix is stripped the same way, and the message body passed is
					// empty.
					Utility.sendSms(context, phone, "");

					Utility.onEvent(CourierDetailActivity.this,
							"message_courier","type","快递员");

				}
				//自定义页面调用百度支付
				else if (url.contains("https://www.baifubao.com/api/0/pay/0/wapdirect/0?")) {
					// Payment URLs open in LoadWebActivity2 instead of this WebView; the method
					// still returns true at its end.
					Intent inten = new Intent(context,LoadWebActivity2.class);
					inten.putExtra("url", url);
					startActivity(inten);
				} else {

					//自己跳转标示
					if (url.contains("http://m.kuaidihelp.com/liuyan/home?")) {
						Utility.onEvent(context,
								"courier_liuyan");
					} else if (url.contains("http://m.kuaidihelp.com/order/show?cm_id=")) {
						Utility.onEvent(context,
								"courier_pay");
					} else if (url.contains("http://m.kuaidihelp.com/wduser/sendexpress?")) {
						Utility.onEvent(context,
								"courier_sendExpress");

						Intent intent = new Intent(context, CourierDetailActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("isExit",false);
						intent.putExtra("Referer",view.getUrl());
						startActivity(intent);
						return true;
					} else if (url.contains("http://m.kuaidihelp.com/wduser/serviceRange?cp=")) {
						Utility.onEvent(context,
								"courier_service_map");
					} else if (url.contains("http://m.kuaidihelp.com/wduser/servicePrice?cp=")) {
						Utility.onEvent(context,
								"courier_price");
					} else if (url.contains("http://m.kuaidihelp.com/wduser/comment?cp=")) {
						Utility.onEvent(context,
								"courier_search_vote");
					} else if (url.contains("http://m.kuaidihelp.com/wduser/courierFeedback?")) {
						Utility.onEvent(context,
								"courier_Feed_back");
					} else {
						// Page requests on the js-call scheme start the album picker limited to
						// one image (request 2006) or the camera through photo(); results come
						// back through onActivityResult.
						if(url.contains("js-call://album/albumCallback")){
							Intent intent = new Intent(context, AlbumActivity.class);
							intent.putExtra("size", 1);
				            startActivityForResult(intent, 2006);
				            return true;
						}
						
						if(url.contains("js-call://camera/cameraCallback")){
							photo();
							return true;
						}

						// Any other scheme returns false, leaving it to the WebView's default
						// handling.
						if (!url.startsWith("http:") && !url.startsWith("https:")) {
							return false;
						}
					}

					// http and https URLs are reloaded by hand so each request carries a Referer
					// header set to the current page.
					extraHeaders.put("Referer",webView.getUrl());
					view.loadUrl(url, extraHeaders);
					return true;
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				myProgress.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				myProgress.dismiss();
				// Runs after a jsLogin. The history clear is posted so it happens after this
				// callback returns, which drops the pages before login from the back stack.
				if (bool) {
					bool = false;
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.clearHistory();
						}
					});

				}
				// The close text is hidden on pages from the site's own prefix and shown on any
				// other host.
				if (url.contains("http://m.kuaidihelp.com")) {
					tv_close.setVisibility(View.GONE);
				} else {
					tv_close.setVisibility(View.VISIBLE);
				}

				// 解码
				try {
					// The loaded URL is decoded before an exact match against the built profile
					// URL. Only a match shows the share icon, so an explicit "url" start page
					// never shows it.
					String decode_url = URLDecoder.decode(url, "utf-8");
					if (detailurl.toString().equals(decode_url)){
						right_img1.setVisibility(View.VISIBLE);
					}else {
						right_img1.setVisibility(View.GONE);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// On a load error the progress dialog is dismissed, so it does not stay up.
			public void onReceivedError(WebView view, int errorCode, String description,
										String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				myProgress.dismiss();
			}
		});
		// 提供给网页js调用的对象
		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void jsCollectCourier(String type,String phone){
				Intent i =new Intent();
				if("open".equals(type)){
					KLog.i(TAG, " js调用android方法,收藏快递员");
					i.setAction("android_ADD_collect_action");
					i.putExtra("phone", phone);
					context.sendBroadcast(i);
				}else if("close".equals(type)){
					KLog.i(TAG, " js调用android方法,取消收藏快递员");
					i.setAction("android_cancel_collect_action");
					i.putExtra("phone", phone);
					context.sendBroadcast(i);
				}
			}
			
			@JavascriptInterface
			public void goBack() {
				KLog.i(TAG, "js调用android方法:返回");
				// Bridge calls arrive off the UI thread, so back handling is posted to the
				// WebView.
				webView.post(new Runnable() {
					@Override
					public void run() {
						LeftImgClick();
					}
				});
			}

			@JavascriptInterface
			public void goBack(String param){
				KLog.i("js调用android方法返回:"+param);
				webView.post(new Runnable() {
					@Override
					public void run() {
						LeftImgClick();
					}
				});
			}

			@JavascriptInterface
			public void finish(){
				KLog.i("js调用android方法:退出当前页面");
				webView.post(new Runnable() {
					@Override
					public void run() {
						CourierDetailActivity.this.finish();
						CourierDetailActivity.this.overridePendingTransition(R.anim.menu_in, R.anim.menu_out);
					}
				});
				
			}
			
			@JavascriptInterface
			public void jsLogin(String url){
				KLog.i(TAG, " js调用android方法,登录");
				// Setting bool makes the page loaded after login clear the history; LoginActivity
				// returns through request code 10.
				bool = true;
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("service", "jsLogin");
				intent.putExtra("url", url);
				context.startActivityForResult(intent,10);
			}
			
			@JavascriptInterface
			public void jsPay(String courierId){
				KLog.i(TAG, " js调用android支付,收款快递员电话为："+courierId);
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra("courierId", courierId);
				context.startActivity(intent);
			}
			
			@JavascriptInterface
			public void jsCourierWhere(String mobile){
				KLog.i(TAG, " js调用android方法,快递员电话为："+mobile);
				Intent intent = new Intent(context, CourierWhereActivtiy.class);
				intent.putExtra("mobile", mobile);
				context.startActivity(intent);
			}
			
		}, "object");
		setCookies(mainUrl);
		webView.loadUrl(mainUrl);

		KLog.i(TAG, "快递员主页url："+mainUrl);
	}

	//判断webView是否是定位
	private boolean testGeolocationOK(){
		// True only when both the GPS and network providers are enabled; the result is only logged
		// after a location grant.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsProviderOK = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

		boolean networkProviderOK = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

		if (gpsProviderOK && networkProviderOK) {
			return true;
		}
		return false;
	}
	
	 /**
     * 拍照
     */
    public void photo()
    {   
    	// Creates "myimage" on external storage and names the file by the current time in
    	// milliseconds. It stores a copy of Bimp.drr plus this path through sh, so
    	// onActivityResult can restore the list, then starts the camera with EXTRA_OUTPUT under
    	// request code 0.
    	Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String dirPath = Environment.getExternalStorageDirectory().getPath()+"/myimage/";
		File fileDir = new File(dirPath);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		File file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		List<String> drr = new ArrayList<String>();
		drr.addAll(Bimp.drr);
		drr.add(path);
		sh.setPhotoImagePath(drr);
		Log.i("iii", "图片路径："+drr.toString());
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 0);
    
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; cancelled results leave the page unchanged.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 10:  //登录返回
				try {
					if (Utility.isBlank(other_url)) {
						right_img1.setVisibility(View.VISIBLE);
					}
					// After login the cookie is rebuilt from the new session and the page
					// reloaded. History is cleared after a 1000 ms delay so the reload can start
					// first.
					setCookies(mainUrl);
					webView.loadUrl(mainUrl);
					webView.postDelayed(new Runnable() {
						@Override
						public void run() {
							webView.clearHistory();
						}
					}, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0:  //拍照返回
				try {
					// Runs only while Bimp.drr holds fewer than 9 paths. The list saved in photo()
					// is restored, the image at Bimp.max is resized, turned into a string and
					// passed to the page's cameraCallback, and then FileUtils.deleteDir runs. Any
					// exception is only printed.
					if(Bimp.drr.size()<9){
						List<String> drr = sh.getPhotoImagePath();
						if (drr != null) {
							Bimp.drr = drr;
						}
						String path = Bimp.drr.get(Bimp.max);
						Log.i("iii", "图片存放地址："+Bimp.drr.toString());
						Bitmap bm = Bimp.revitionImageSize(context, path);
						String bitmapToString = Utility.bitmapToString(bm);
						webView.loadUrl("javascript:cameraCallback('"+bitmapToString+"')");
						FileUtils.deleteDir();
						isSeletedImg = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2006 :  //去图库选取返回
				try {
					// Album picks follow the camera steps: the path at Bimp.max is resized and
					// encoded, and the string is handed to albumCallback.
					String path = Bimp.drr.get(Bimp.max);
					Log.i("iii", "图片存放地址："+Bimp.drr.toString());
					Bitmap bm = Bimp.revitionImageSize(context, path);
					String bitmapToString = Utility.bitmapToString(bm);
					webView.loadUrl("javascript:albumCallback('"+bitmapToString+"')");
					FileUtils.deleteDir();
					 isSeletedImg = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected int getRightImgResource1() {
		// The share icon appears only on the built profile page; with an explicit "url" extra this
		// returns 0 instead of an icon.
		if(!Utility.isBlank(other_url)){
			return 0;
		}else{
			return R.mipmap.icon_courier_share;
		}
	}

	@Override
	protected void LeftImgClick() {
		// Steps back through web history unless isExit is set, then pops the current title and
		// shows the one before it. If titles has too few entries, the exception is only printed.
		if (webView.canGoBack() && !isExit) {
			webView.goBack();
			try {
				if (Build.VERSION.SDK_INT > 19) {
					titles.remove(titles.size() - 1);
					String remove = titles.get(titles.size() - 1);
					win_title.setText(remove);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			finish();
		}
	}

	@Override
	protected void rightImgClick1() {
		// Shares a fixed description followed by mainUrl, with mainUrl also passed as the link.
		String desc="这个app上有这个快递员详细的服务范围、派件历史和用户评论，戳这里可以查看："+mainUrl;
		Utility.UMshare(context,desc,"",mainUrl);
	}
	
	
	//给webview设置cookie
		private void setCookies(String url) {
			// The cookie is "session_id=" followed by the encrypted session id, or an empty value
			// when no session exists. Every existing cookie is removed before it is set.
			StringBuilder cookies = new StringBuilder();
			cookies.append("session_id=");

			if (!Utility.isBlank(sh.getSessionId())) {
				final String sessionId = EncryptUtil.encrypt(sh.getSessionId());
				cookies.append(sessionId);
			}
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			// On API levels below 11, waits 300 ms after removing cookies before setting the new
			// one.
			if (Build.VERSION.SDK_INT < 11) {
				SystemClock.sleep(300);
			}
			cookieManager.setCookie(url, cookies.toString());
			KLog.i(TAG, "快递员主页设置的cookie：url:"+url);
			CookieSyncManager.getInstance().sync();
		}

}
