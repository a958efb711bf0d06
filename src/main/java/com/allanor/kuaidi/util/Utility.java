/*
 * Static helpers for the whole app with no state of their own: text and number checks, date and
 * distance formatting, BigDecimal arithmetic, fastjson conversion, Base64 bitmaps, drawable lookup
 * by reflection, intents for calling, texting, sharing and settings, login broadcasts, keyboard
 * control and a tap animation. The user id, session and notification counts are read from or
 * written to SharedHelper. callPhone, sendSms, share and openGPS add FLAG_ACTIVITY_NEW_TASK when
 * the context is not an Activity, since Android needs a new task to start an activity from any
 * other context.
 */
package com.allanor.kuaidi.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.BaseApplication;
import com.allanor.kuaidi.activity.ConversationActivity;
import com.allanor.kuaidi.activity.ImagePagerActivity;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.service.MyReceiver;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 常用工具方法
 */
public class Utility {

	/**
	 * Default pattern of getStringDate only.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Whitespace-only text counts as blank here, unlike isEmpty, where " " is not empty.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** null、空字符串或空集合 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		// Maps, arrays and every other non-null object count as non-empty.
		return false;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 无 Context 的提示，用应用的 Context */
	public static void showToast(String text) {
		// Uses the application context, so it works where no Activity is at hand.
		Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	/** 友盟统计事件 */
	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	/** 友盟统计事件，带一个属性 */
	public static void onEvent(Context context, String eventId, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, eventId, map);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, which yields false.
		return info != null && info.isConnected();
	}

	/** 手机号：1开头的11位数字，第二位3-9 */
	public static boolean isMobileNo(String mobile) {
		// "13812345678" passes; "12812345678" fails on the second digit, and ten digits fail on
		// length.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email != null
				&& email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	}

	/**
	 * 是否含有表情：基本平面以外的字符（服务器存不下的四字节字符）、杂项符号与装饰符号
	 * (U+2600–U+27BF) 以及表情变体选择符 U+FE0F。
	 */
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		// Steps by code point, so a surrogate pair is read as one cp above 0xFFFF, which always
		// counts as emoji.
		for (int i = 0; i < source.length();) {
			int cp = source.codePointAt(i);
			if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	/** 当前时间，format为空时用 yyyy-MM-dd HH:mm:ss */
	public static String getStringDate(String format) {
		if (isBlank(format)) {
			format = DATE_FORMAT;
		}
		// Each call builds a new formatter with Locale.CHINA; an invalid pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	/**
	 * 把 yyyy-MM-dd HH:mm(:ss) 的时间显示为 "今天 HH:mm"、"昨天 HH:mm"、今年内 "MM-dd HH:mm"，
	 * 更早的为 "yyyy-MM-dd HH:mm"；解析不了时原样返回。
	 */
	public static String formatDate(String time) {
		if (isBlank(time)) {
			return "";
		}
		Date date;
		try {
			// DateFormat.parse ignores text after the match, so a trailing ":ss" is accepted and
			// the seconds are dropped.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time.trim());
		} catch (ParseException e) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		// Compares calendar days, not 24-hour spans: a time of 23:59 read at 00:01 shows as "昨天
		// 23:59".
		if (sameDay(now, then)) {
			return "今天 " + hm;
		}
		// Calendar.add normalizes across the year boundary, so on a year's first day, yesterday
		// falls in the previous year.
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(now, then)) {
			return "昨天 " + hm;
		}
		// A fresh Calendar is needed because now was moved back a day and could hold the previous
		// year.
		if (Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** 最新物流时间的显示文字，空时返回空串 */
	public static String FormatTime(String time) {
		if (isBlank(time)) {
			return "";
		}
		// Gives the same result as formatDate, which also returns "" for blank input.
		return formatDate(time);
	}

	/** 距离（米）显示为 "500m" 或 "1.2km" */
	public static String formatDistance(String distance) {
		if (isBlank(distance)) {
			return "";
		}
		double meters;
		try {
			meters = Double.parseDouble(distance.trim());
		} catch (NumberFormatException e) {
			return distance;
		}
		// The check runs before rounding: "850.4" gives "850m", "999.6" gives "1000m", and "1234"
		// gives "1.2km".
		if (meters < 1000) {
			return (int) Math.round(meters) + "m";
		}
		// The double prints with its decimal point, so 2000 metres shows as "2.0km".
		return doubleRound(meters / 1000, 1) + "km";
	}

	/** 只保留号码中的数字 */
	public static String formatNumber(String number) {
		if (number == null) {
			return "";
		}
		return number.replaceAll("[^0-9]", "");
	}

	public static double doubleSum(double v1, double v2) {
		// Going through Double.toString avoids binary error: 0.1 + 0.2 gives 0.3, not
		// 0.30000000000000004.
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2)))
				.doubleValue();
	}

	public static double doubleMultiply(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(
				new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 四舍五入保留 scale 位小数 */
	public static double doubleRound(double v, int scale) {
		// doubleRound(2.675, 2) gives 2.68 because the decimal text "2.675" is rounded half up;
		// new BigDecimal(2.675) would hold a value just below it and give 2.67.
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

	/** 金额：四舍五入到分 */
	public static double roundToTwoDecimals(double v) {
		return doubleRound(v, 2);
	}

	public static String Object2String(Object obj) {
		return JSON.toJSONString(obj);
	}

	/** JSON 数组转实体列表，内容为空时返回空列表，不是 JSON 数组时返回 null */
	public static ArrayList<HttpResultInterface> String2List(String json,
			Class<? extends HttpResultInterface> clazz) {
		// Blank input gives an empty list, while a fastjson parse error, which is a
		// RuntimeException, gives null, so callers can tell empty input from invalid input.
		ArrayList<HttpResultInterface> list = new ArrayList<HttpResultInterface>();
		if (isBlank(json)) {
			return list;
		}
		try {
			list.addAll(JSON.parseArray(json, clazz));
		} catch (RuntimeException e) {
			return null;
		}
		return list;
	}

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, giving 5 rather than
		// 4.
		return (int) (dp * scale + 0.5f);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isInstanceSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Bitmap 转 JPEG 的 Base64 字符串（不换行） */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality is 100, and JPEG keeps no transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Base64 字符串转 Bitmap，失败返回 null */
	public static Bitmap stringToBitmap(String str) {
		try {
			// Base64.decode throws IllegalArgumentException on malformed input, and
			// decodeByteArray returns null when the bytes are not an image.
			byte[] bytes = Base64.decode(str, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** 本地缓存的用户头像（登录时下载到 SD 卡 allanor/touxiang/user_用户id.jpg），没有时返回 null */
	public static Bitmap getUserBitmap(Context context) {
		String userId = SharedHelper.getInstance(context).getUserId();
		if (isBlank(userId)) {
			return null;
		}
		// The path is rebuilt from the stored user id, so a different id finds a different file.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/allanor/touxiang/user_" + userId + ".jpg");
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** 快递品牌图标 R.drawable.icon_品牌代码，没有时用 defaultId */
	public static int getExpressLogo(String brand, int defaultId) {
		if (isBlank(brand)) {
			return defaultId;
		}
		try {
			// Field names are case-sensitive: brand "xyz" resolves R.drawable.icon_xyz, and a
			// missing field or any reflection error returns defaultId.
			Field field = R.drawable.class.getField("icon_" + brand);
			return field.getInt(null);
		} catch (Exception e) {
			return defaultId;
		}
	}

	public static int getExpressLogo(String brand) {
		return getExpressLogo(brand, R.mipmap.icon_expressoutbg);
	}

	/** 导入渠道（如 taobao）有图标 R.drawable.icon_渠道 时用渠道图标，否则用快递品牌图标 */
	public static int getChannelLogo(String channel, String expressCode) {
		// Fallback chain: channel icon, then brand icon, then icon_expressoutbg.
		int brandLogo = getExpressLogo(expressCode);
		if (isBlank(channel)) {
			return brandLogo;
		}
		return getExpressLogo(channel, brandLogo);
	}

	/** 网点主页地址 */
	public static String appendShopUrl(String shopId, String brand) {
		// shopId and brand are appended without URL encoding.
		return "http://m.parcel-portal.example/express/shopinfo?showtoolbar=0&source=androidc"
				+ "&brand=" + brand + "&id=" + shopId;
	}

	/** 快递员主页地址（参数不编码：LoadWebActivity2 用解码后的地址与它比较） */
	public static String appendCourierUrl(String name, String phone, String brand) {
		return "http://m.courier-site.example/wduser/index?showtoolbar=0&source=androidc"
				+ "&cp=" + phone + "&brand=" + brand + "&name=" + name;
	}

	/** 邀请下载页地址，未登录时 userid 为 0 */
	public static String getShareTagetUrl(Context context) {
		String userId = SharedHelper.getInstance(context).getUserId();
		if (isBlank(userId)) {
			userId = "0";
		}
		return "http://m.sharelink.example/go?type=cinvite&userid=" + userId;
	}

	/** 拨打电话：有拨号权限时直接拨出，否则打开拨号盘。号码为空或没有可用应用时返回 false */
	public static boolean callPhone(Context context, String phone) {
		if (isBlank(phone)) {
			showToast(context, "对不起,未找到该电话号码!");
			return false;
		}
		// ACTION_CALL needs the CALL_PHONE permission; without it, ACTION_DIAL only fills in the
		// dialer for the user to confirm.
		String action = ContextCompat.checkSelfPermission(context,
				android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
				? Intent.ACTION_CALL : Intent.ACTION_DIAL;
		Intent intent = new Intent(action, Uri.parse("tel:" + phone.trim()));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public static void sendSms(Context context, String phone, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", body);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(context, "没有可以发送短信的应用");
		}
	}

	/** 分享：系统分享面板，文字后附目标地址（已含时不重复） */
	public static void UMshare(Context context, String content, String imageUrl, String targetUrl) {
		share(context, content, null, targetUrl);
	}

	/** 分享截图与文字 */
	public static void UMshare(Context context, String content, Bitmap bitmap, String targetUrl) {
		share(context, content, bitmap, targetUrl);
	}

	public static void UMshare1(Context context, String content, Bitmap bitmap, String targetUrl) {
		share(context, content, bitmap, targetUrl);
	}

	private static void share(Context context, String content, Bitmap bitmap, String targetUrl) {
		String text = content == null ? "" : content;
		// The URL is appended after a space unless the text already contains it.
		if (!isBlank(targetUrl) && !text.contains(targetUrl)) {
			text = text + " " + targetUrl;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (bitmap != null) {
			// insertImage saves the bitmap to the public image store and returns null on failure,
			// in which case a text-only share is sent.
			String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
					"share", null);
			if (uri != null) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
			}
		}
		Intent chooser = Intent.createChooser(intent, "分享到");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	public static void sendLoginBroadcast(Context context) {
		context.sendBroadcast(new Intent(MyReceiver.LOGIN_FILTER));
	}

	public static void sendLoginBroadcast(Context context, boolean bool) {
		Intent intent = new Intent(MyReceiver.LOGIN_FILTER);
		intent.putExtra("bool", bool);
		context.sendBroadcast(intent);
	}

	/** 登录失效：清除会话与用户id并通知各界面 */
	public static void sendLogoutBroadcast(Context context) {
		SharedHelper sh = SharedHelper.getInstance(context);
		// Cleared before the broadcast so receivers already see a logged-out state when they
		// react.
		sh.setSessionId("");
		sh.setUserId("");
		context.sendBroadcast(new Intent(MyReceiver.LOGOUT_FILTER));
	}

	/** 有未读留言或未读快递通知时显示消息提示 */
	public static boolean isShowNotify() {
		SharedHelper sh = SharedHelper.getInstance();
		// Both counts are stored as strings, and missing or non-numeric values count as 0 through
		// toInt.
		return toInt(sh.getPtliuyan_notify()) > 0 || toInt(sh.getString("notify_notifaction")) > 0;
	}

	/**
	 * Catches Exception so that a null string, whose trim throws NullPointerException, also gives
	 * 0.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isOpenGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// True if either the GPS or the network provider is on.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** 打开系统定位设置 */
	public static void openGPS(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(context, "请在系统设置中打开定位服务");
		}
	}

	/** 触摸点是否在窗口之外（对话框样式的界面点外部关闭） */
	public static boolean isOutOfBounds(Activity activity, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		View decorView = activity.getWindow().getDecorView();
		// Touches up to slop pixels past an edge still count as inside: with slop 8 and width 720,
		// x = 725 is inside and x = 729 is outside.
		return x < -slop || y < -slop || x > decorView.getWidth() + slop
				|| y > decorView.getHeight() + slop;
	}

	public static void showSoftInputMethod(Context context, EditText editText) {
		// The focusable flags are set first, since requestFocus fails on a view that cannot take
		// focus.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 关闭当前界面的软键盘 */
	public static void closeSoftInputMethod(Context context) {
		// Only an Activity has a focused view to hide the keyboard from, so any other context does
		// nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 输入框获得焦点时不弹出系统软键盘（改用自定义键盘） */
	public static void hideSoftInputMethod(Context context, EditText editText) {
		// setShowSoftInputOnFocus exists from API 21. Older versions fall back to TYPE_NULL, which
		// also blocks the system keyboard but changes the input type. A keyboard already open is
		// then hidden.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			editText.setShowSoftInputOnFocus(false);
		} else {
			editText.setInputType(android.text.InputType.TYPE_NULL);
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 点赞时图标放大再还原 */
	public static void animation(View view) {
		// Scales to 1.5 times around the view's centre for 200 ms, then the single reversed repeat
		// shrinks it back, 400 ms in all.
		ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(200);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		view.startAnimation(anim);
	}

	// --- needs later classes ---

	/** 打开图片查看器 */
	public static void imageBrower(Context context, int position, ArrayList<String> urls) {
		// No FLAG_ACTIVITY_NEW_TASK is added here, unlike callPhone, so pass an Activity.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/** 意见反馈 */
	public static void feedBack(Context context) {
		// As with imageBrower, no new-task flag is added, so an Activity context is expected.
		context.startActivity(new Intent(context, ConversationActivity.class));
	}
}
