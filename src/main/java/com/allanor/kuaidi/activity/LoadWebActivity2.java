/*
 * Shows a web page inside the app. The launching intent supplies the title, URL and type;
 * findViews configures the WebView, sets a session cookie and loads the URL. The JavaScript
 * interface and both clients share one WebViewCallBack, which updates the top bar when titles
 * arrive, pages finish and the user steps back. On API levels above 19 a titles list mirrors the
 * page stack, growing with each received title and shrinking with each back step. Photo results
 * are encoded off the main thread and passed to page JavaScript, and setCookies runs before each
 * load of main_url so the request carries the session.
 */
package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.photo.Bimp;
import com.allanor.kuaidi.photo.FileUtils;
import com.allanor.kuaidi.util.EncryptUtil;
import com.allanor.kuaidi.util.LogUtil;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.webView.MyJavascriptInterface;
import com.allanor.kuaidi.webView.MyWebChromeClient;
import com.allanor.kuaidi.webView.MyWebViewClient;
import com.allanor.kuaidi.webView.WebViewCallBack;
import com.socks.library.KLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressLint("SetJavaScriptEnabled")
public class LoadWebActivity2 extends TopBaseActivity {
	private String title;
	private String main_url;
	private String type;
	private WebView webview;
	MyJavascriptInterface myJavascriptInterface;// JS提供接口
	WebViewCallBack callBack;// 回调方法
	private TextView tv_close;
	MyWebViewClient myWebViewClient;
	/**
	 * Filled only on API levels above 19; the last entry is the current page's title, and each
	 * back step drops it and shows the new last entry.
	 */
	private List<String> titles = new ArrayList<>();
	@Override
	protected void getParentParams() {
		super.getParentParams();
		try {
			Intent intent = getIntent();
			title = intent.getStringExtra("title");
			main_url = intent.getStringExtra("url");
			type = intent.getStringExtra("type");
			// A blank title gets a fixed label only for the courierMain and shopMain types; any
			// other type keeps it blank, so getTopTitle falls back to its default.
			if (Utility.isBlank(title)) {
				if ("courierMain".equals(type)) {
					title = "快递员主页";
				} else if ("shopMain".equals(type)) {
					title = "网点主页";
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("JavascriptInterface")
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
		webview = (WebView) findViewById(R.id.web_view);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		// Together with LOAD_NO_CACHE below, this makes each load come from the network rather
		// than a stored copy.
		webview.clearCache(true); 

		WebSettings settings = webview.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(getFilesDir().getPath());
		settings.setAllowFileAccess(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);
		// html5数据存储设置
		settings.setDatabaseEnabled(true);
		// The geolocation path set just below replaces the files-dir path set earlier, so the
		// app-private "database" directory is the one in effect.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(dir);
		settings.setDomStorageEnabled(true);
		
		// This single instance goes to the JavaScript interface, the chrome client and the view
		// client, so all three drive the same title bar and titles list.
		callBack = new WebViewCallBack() {
			@Override
			public void onReceivedTitle(String title) {
				win_title.setText(title);
				if(Build.VERSION.SDK_INT > 19){
					titles.add(title);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The flag is reset first so history is cleared once per request; clearHistory is
				// posted to the view's queue and runs after this callback returns.
				if (myJavascriptInterface.isClearHistory()) {
					myJavascriptInterface.setClearHistory(false);
					view.post(new Runnable() {
						public void run() {
							view.clearHistory();
						}
					});
				}

				// The close text is hidden on pages under one fixed site prefix and shown
				// everywhere else.
				if(url.contains("http://m.kuaidihelp.com")){
					tv_close.setVisibility(View.GONE);
				}else{
					tv_close.setVisibility(View.VISIBLE);
				}
				
				try {
					if ("shopMain".equals(type) || "courierMain".equals(type)) {
						// The share icon shows only while the decoded page URL equals main_url
						// exactly, so navigating to any other page hides it and returning to the
						// start page shows it again.
						String url_decode = URLDecoder.decode(url, "utf-8");
						if(main_url.equals(url_decode)){
							right_img1.setVisibility(View.VISIBLE);
						}else{
							right_img1.setVisibility(View.GONE);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		
			@SuppressLint("NewApi")
			@Override
			public void goBackCallBack() {
				try {
					if(Build.VERSION.SDK_INT > 19){
						titles.remove(titles.size()-1);
						String older_title = titles.get(titles.size()-1);
						win_title.setText(older_title);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		myJavascriptInterface = new MyJavascriptInterface(context, type, webview, callBack);
		MyWebChromeClient myWebChromeClient = new MyWebChromeClient(context, callBack);
		myWebViewClient = new MyWebViewClient(context, type, callBack);
		webview.setWebChromeClient(myWebChromeClient);
		webview.setWebViewClient(myWebViewClient);
		webview.addJavascriptInterface(myJavascriptInterface, "object");
		// A blank URL falls back to a fixed home site, and that value is also used when sharing.
		if(Utility.isBlank(main_url))
			main_url = "http://www.kuaidihelp.com";
		setCookies(main_url);
		webview.loadUrl(main_url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled: 0 sends a camera image to the page, 10 reloads
		// main_url with fresh cookies, and 2006 sends an album image.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				try {
					// The camera result is handled only while fewer than 9 paths are held; when sh
					// returns a stored list, it replaces Bimp.drr before the image is sent.
					if (Bimp.drr.size() < 9) {
						List<String> list = sh.getPhotoImagePath();
						if (list != null) {
							Bimp.drr = list;
						}
						showBitmap(requestCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10:
				try {
					setCookies(main_url);
					webview.loadUrl(main_url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2006:
				try {
					showBitmap(requestCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	}
	
	private void showBitmap(final int requestCode) {
		// On an io thread, takes the path at index Bimp.max, resizes it, encodes it to a string
		// and deletes the temporary directory. On the main thread it then calls cameraCallback for
		// request 0 or albumCallback for any other code. An empty list or an IOException produces
		// a null result.
		Observable.just(Bimp.drr)
				.map(new Func1<List<String>, String>() {
					@Override public String call(List<String> strings) {
						if (strings == null || strings.size() == 0) return null;
						try {
							String path = Bimp.drr.get(Bimp.max);
							KLog.i(TAG, "图片存放地址：" + Bimp.drr.toString());
							Bitmap bitmap = Bimp.revitionImageSize(context, path);
							String s = Utility.bitmapToString(bitmap);
							FileUtils.deleteDir();
							return s;
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override public void call(String s) {
						if(requestCode == 0){
							webview.loadUrl("javascript:cameraCallback('"+s+"')");
						}else{
							webview.loadUrl("javascript:albumCallback('"+s+"')");
						}
						// Tells the view client that an image was chosen after the JavaScript call
						// is issued.
						myWebViewClient.setSeletedImg(true);
					}
				});
	}


	/**
	 * 回退到首页
	 */
	private void goBackToFirst() {
		// Steps back one page per call and recurses until canGoBack is false, popping one title
		// per step exactly as LeftImgClick does.
		if (webview.canGoBack()) {
			webview.goBack();
			
			//回调
			try {
				if(Build.VERSION.SDK_INT > 19){
					titles.remove(titles.size()-1);
					String older_title = titles.get(titles.size()-1);
					win_title.setText(older_title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 回退到前一页
			goBackToFirst();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.webview_act;
	}

	@Override
	protected String getTopTitle() {
		// Default used whenever the intent title is still blank after getParentParams.
		String title = "微快递";
		if (!Utility.isBlank(this.title)) {
			title = this.title;
		}
		return title;
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected int getRightImgResource1() {
		// Only the two main-page types get the share icon; all other types return 0.
		if ("shopMain".equals(type) || "courierMain".equals(type)) {
			return R.mipmap.icon_courier_share;
		}
		return 0;
	}

	@Override
	protected void rightImgClick1() {
		// 分享
		StringBuilder content = new StringBuilder();
		// Share text is a type-specific sentence followed by main_url; for other types only the
		// URL is shared.
		if ("courierMain".equals(type)) {
			content.append("这个app上有这个快递员详细的服务范围、派件历史和用户评论，戳这里可以查看：");
		} else if ("shopMain".equals(type)) {
			content.append("这个app上有这个快递网点的电话、地址以及详细的服务范围、价格、评论，戳这里可以查看：");
		}
		content.append(main_url);
		Utility.UMshare(context, content.toString(), "", main_url);
	}

	@Override
	protected void LeftImgClick() {
		// The back arrow walks the web history and pops titles like goBackCallBack does; with no
		// history left it closes the activity.
		if (webview.canGoBack()) {
			// 回退到前一页
			webview.goBack();

			//回调
			try {
				if(Build.VERSION.SDK_INT > 19){
					titles.remove(titles.size()-1);
					String older_title = titles.get(titles.size()-1);
					win_title.setText(older_title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}
	}

	/**
	 * 设置cookie
	 */
	private void setCookies(String url) {
		// The cookie is "session_id=" followed by the encrypted session id; when the id is blank,
		// the cookie is set with an empty value.
		StringBuilder cookie_builder = new StringBuilder("session_id=");
		String session_id = sh.getSessionId();
		if (!Utility.isBlank(session_id)) {
			session_id = EncryptUtil.encrypt(sh.getSessionId());
			cookie_builder.append(session_id);
		}

		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager manager = CookieManager.getInstance();
		manager.setAcceptCookie(true);
		// Every existing cookie is removed before the single session cookie is set; the 300 ms
		// sleep blocks the calling thread, which is the main thread for both callers.
		manager.removeSessionCookie();
		manager.removeAllCookie();
		SystemClock.sleep(300);
		manager.setCookie(url, cookie_builder.toString());
		KLog.i(TAG, "webView设置的cookie：url:" + url);
		// Flushes the new cookie to storage before the caller's loadUrl runs.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 下载链接交给系统打开
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
			LogUtil.i(TAG, "url=" + url);
			LogUtil.i(TAG, "userAgent=" + userAgent);
			LogUtil.i(TAG, "contentDisposition=" + contentDisposition);
			LogUtil.i(TAG, "mimetype=" + mimetype);
			LogUtil.i(TAG, "contentLength=" + contentLength);
			// Hands the download URL to whatever app handles ACTION_VIEW for it, instead of
			// downloading inside the WebView.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

}
