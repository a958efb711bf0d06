/*
 * Shows the app's about screen: a version line, a fixed account string, and click handlers that
 * open help and web pages, copy the account, share an invite link, and ask the Umeng update agent
 * for a newer version. TopBaseActivity takes the layout, back icon and title from the three
 * getters and calls findViews. The public methods that take a View are shaped as click handlers.
 * onActivityResult also hands every result to UMShareAPI, which the share started by invite uses.
 */
package com.allanor.kuaidi.activity;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.util.Utility;
import com.umeng.socialize.UMShareAPI;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * AboutUsActivity
 */
public class AboutUsActivity extends TopBaseActivity {

	/**
	 * Shown on screen by findViews and copied by openWX, so both always use the same account.
	 */
	private static final String WX_NUM = "sample-account";

	@Override
	protected int getLayoutID() {
		return R.layout.about_us;
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected String getTopTitle() {
		return "关于微快递";
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);

		TextView tvVersion = (TextView) findViewById(R.id.about_versionName);
		String versionName = Utility.getAppVersionName(this);
		// When no version name can be read, the version line is hidden rather than showing the
		// bare app name.
		if (!Utility.isBlank(versionName))
			tvVersion.setText("微快递 " + versionName);
		else
			tvVersion.setVisibility(View.GONE);
		// 设置微信号
		((TextView) findViewById(R.id.act_about_wx_num)).setText(WX_NUM);
	}

	// 功能介绍
	public void function(View view) {
		Intent intent = new Intent();
		String versionName = Utility.getAppVersionName(context);
		intent.setClass(this, LoadWebActivity2.class);
		// The installed version is sent as the v query parameter, so the help page receives it.
		String url = "http://m.help.example/help/c_android?v="
				+ versionName;

		intent.putExtra("url", url);
		intent.putExtra("title", "功能介绍");
		startActivity(intent);
	}

	// 版本更新
	public void versions(View view) {
		checkUpdateVersion();
	}

	public void loadweb(View view) {
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(Service.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Without an available active network no page opens and a toast is shown instead.
		if (cwjManager == null || info == null || !info.isAvailable()) {
			Utility.showToast(this, "网络连接错误,请稍后重试!");
			return;
		}
		Intent intent = new Intent();
		// The type extra picks which page LoadWebActivity shows; loadsinaweb and downLoad differ
		// from this method only in this value.
		intent.putExtra("type", "allanor");
		intent.setClass(this, LoadWebActivity.class);
		startActivity(intent);
	}

	public void loadsinaweb(View view) {
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(Service.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (cwjManager == null || info == null || !info.isAvailable()) {
			Utility.showToast(this, "网络连接错误,请稍后重试!");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("type", "sina");
		intent.setClass(this, LoadWebActivity.class);
		startActivity(intent);
	}

	public void downLoad(View view) {
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(Service.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (cwjManager == null || info == null || !info.isAvailable()) {
			Utility.showToast(this, "网络连接错误,请稍后重试!");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("type", "ckd");
		intent.setClass(this, LoadWebActivity.class);
		startActivity(intent);
	}

	// 邀请同事
	public void invite(View view) {
		String url = Utility.getShareTagetUrl(context);
		String title = "用“微快递”，实时跟踪快件动态，直接与全国100万快递员联系。已支持淘宝订单快捷导入了哦。马上下载试用：" + url;
		// The share gets an empty target link; the download address reaches it inside the title
		// text and as the last argument.
		String targetUrl = "";
		Utility.UMshare(this, title, targetUrl, url);
	}

	// 复制官方微信号
	public void openWX(View view){
		// The copy and its toast run only on API level 11 and up; on older devices the tap does
		// nothing.
		if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager  clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(WX_NUM);
			Utility.showToast(context, "官方微信号已复制");
		}
	}


	/**
	 * 检查是否有更新版本。有的话提示用户下载。
	 */

	private void checkUpdateVersion() {
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			appInfo.metaData.getString("UMENG_CHANNEL");
			UmengUpdateAgent.forceUpdate(this);
			// With auto popup turned off, results go to the listener below: status 0 opens the
			// update dialog, 1 shows an up-to-date toast, and every other status is ignored.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
											 UpdateResponse updateInfo) {

					switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(AboutUsActivity.this,
									updateInfo);
							break;
						case 1: // has no update
							Utility.showToast(AboutUsActivity.this,
									"您使用的已经是最新版啦");
							break;
						default:
					}
				}
			});
		} catch (Exception e) {
			// Any failure here, such as missing application metadata, is only logged; the user
			// sees no message.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
