/*
 * Wraps one private SharedPreferences file named by SPF_NAME behind a lazily created singleton,
 * with one get/set pair per stored key. getInstance() creates the helper and opens the file
 * through BaseApplication the first time it runs. Every accessor then reads or writes the shared
 * static sp, so getInstance() must have been called before any of them, including the static
 * phone-window pair. Getters return a per-key default when the key was never written, mostly an
 * empty string. Each setter opens its own editor and commits synchronously, so the value is on
 * disk once the call returns.
 */
package com.allanor.kuaidi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.allanor.kuaidi.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences帮助类，不允许多次实例化，通过getInstance()获取帮助类
 */
public class SharedHelper {
	/**
	 * Opened once in getInstance() and shared by every method, including the static ones; it stays
	 * null until that first call.
	 */
	private static SharedPreferences sp;
	/**
	 * Cached singleton; getInstance() tests it for null to decide whether the preferences file
	 * still needs opening.
	 */
	private static SharedHelper sharedHelper;

	/** SharedPreferences文件名 */
	private final static String SPF_NAME = "config";

	/**
	 * Private, so the only instance is the one getInstance() creates.
	 */
	private SharedHelper() {
		// 不允许实例化
	}

	/**
	 * 不允许多次实例化
	 * 
	 * @return 单例实体
	 */
	public static SharedHelper getInstance() {
		// The first call creates the helper and the preferences together; later calls return the
		// cached helper without touching the store again.
		if (sharedHelper == null) {
			sharedHelper = new SharedHelper();
			// Goes through the application object rather than a caller's context, so the store is
			// tied to the app and not to one screen; MODE_PRIVATE keeps the file readable by this
			// app alone.
			sp = BaseApplication.getInstance().getSharedPreferences(SPF_NAME,
					Context.MODE_PRIVATE);
		}
		return sharedHelper;
	}

	/**
	 * Gives the same result as getInstance(); the store is opened through BaseApplication either
	 * way.
	 */
	public static SharedHelper getInstance(Context context) {
		return getInstance();
	}

	/**
	 * Generic access with the key passed by the caller; a missing string comes back as an empty
	 * string, while the boolean and int versions below fall back to false and 0.
	 */
	public String getString(String name) {
		return sp.getString(name, "");
	}

	/**
	 * commit() writes synchronously before returning, unlike apply(); every setter in this class
	 * uses commit() the same way.
	 */
	public void setString(String name, String value) {
		sp.edit().putString(name, value).commit();
	}

	public boolean getBoolean(String name) {
		return sp.getBoolean(name, false);
	}

	public void setBoolean(String name, boolean value) {
		sp.edit().putBoolean(name, value).commit();
	}

	public int getInt(String name) {
		return sp.getInt(name, 0);
	}

	public void setInt(String name, int value) {
		sp.edit().putInt(name, value).commit();
	}

	/**
	 * From here on, each get/set pair hard-codes its own key literal, so callers cannot mistype
	 * it; the getter and setter of a pair must keep using the same literal.
	 */
	public String getUserId() {
		return sp.getString("user_id", "");
	}

	public void setUserId(String value) {
		sp.edit().putString("user_id", value).commit();
	}

	public String getUserName() {
		return sp.getString("user_name", "");
	}

	public void setUserName(String value) {
		sp.edit().putString("user_name", value).commit();
	}

	public String getUserpwd() {
		return sp.getString("user_pwd", "");
	}

	public void setUserpwd(String value) {
		sp.edit().putString("user_pwd", value).commit();
	}

	public String getSessionId() {
		return sp.getString("session_id", "");
	}

	/**
	 * Like most string getters here, this returns an empty string when unset, so callers cannot
	 * tell an unset key from an empty stored value.
	 */
	public void setSessionId(String value) {
		sp.edit().putString("session_id", value).commit();
	}

	public String getUsernicheng() {
		return sp.getString("user_nicheng", "");
	}

	public void setUsernicheng(String value) {
		sp.edit().putString("user_nicheng", value).commit();
	}

	public String getLogintime() {
		return sp.getString("login_time", "");
	}

	public void setLogintime(String value) {
		sp.edit().putString("login_time", value).commit();
	}

	public String getImei() {
		return sp.getString("imei", "");
	}

	public void setImei(String value) {
		sp.edit().putString("imei", value).commit();
	}

	public String getChannelId() {
		return sp.getString("channelId", "");
	}

	public void setChannelId(String value) {
		sp.edit().putString("channelId", value).commit();
	}

	/**
	 * Unlike most getters, this one falls back to the fixed string "10001" rather than an empty
	 * string when the key was never written.
	 */
	public String getAppId() {
		return sp.getString("appId", "10001");
	}

	public void setAppId(String value) {
		sp.edit().putString("appId", value).commit();
	}

	public String getBaiduuserId() {
		return sp.getString("baiduuserId", "");
	}

	public void setBaiduuserId(String value) {
		sp.edit().putString("baiduuserId", value).commit();
	}

	/**
	 * Defaults to "open" when the key was never written; the information getter below uses the
	 * same default.
	 */
	public String getIspushmessage() {
		return sp.getString("ispushmessage", "open");
	}

	public void setIspushmessage(String value) {
		sp.edit().putString("ispushmessage", value).commit();
	}

	public String getIspushinformation() {
		return sp.getString("ispushinformation", "open");
	}

	public void setIspushinformation(String value) {
		sp.edit().putString("ispushinformation", value).commit();
	}

	public String getFirstpull() {
		return sp.getString("firstpull", "");
	}

	public void setFirstpull(String value) {
		sp.edit().putString("firstpull", value).commit();
	}

	public String getFindexpressResultTouch() {
		return sp.getString("FindexpressResult_Touch", "");
	}

	public void setFindexpressResultTouch(String value) {
		sp.edit().putString("FindexpressResult_Touch", value).commit();
	}

	public String getLockexpress() {
		return sp.getString("lockexpress", "");
	}

	public void setLockexpress(String value) {
		sp.edit().putString("lockexpress", value).commit();
	}

	public String getDecodestr() {
		return sp.getString("decodestr", "");
	}

	public void setDecodestr(String value) {
		sp.edit().putString("decodestr", value).commit();
	}

	public String getSendshistoryAddress() {
		return sp.getString("sendshistory_address", "");
	}

	public void setSendshistoryAddress(String value) {
		sp.edit().putString("sendshistory_address", value).commit();
	}

	public String getNewinformation() {
		return sp.getString("new_information", "");
	}

	public void setNewinformation(String value) {
		sp.edit().putString("new_information", value).commit();
	}

	/**
	 * Returns "0" rather than an empty string when the key was never written.
	 */
	public String getPtliuyan_notify() {
		return sp.getString("ptliuyan_notify", "0");
	}

	public void setPtliuyan_notify(String value) {
		sp.edit().putString("ptliuyan_notify", value).commit();
	}

	/**
	 * Longitude and latitude are stored as strings under location_longitude and location_latitude;
	 * any numeric conversion happens at the caller, and an unset value reads as an empty string.
	 */
	public String getLng() {
		return sp.getString("location_longitude", "");
	}

	public void setLng(String value) {
		sp.edit().putString("location_longitude", value).commit();
	}

	public String getLat() {
		return sp.getString("location_latitude", "");
	}

	public void setLat(String value) {
		sp.edit().putString("location_latitude", value).commit();
	}

	public String getLocationAddress() {
		return sp.getString("location_address", "");
	}

	public void setLocationAddress(String value) {
		sp.edit().putString("location_address", value).commit();
	}

	/**
	 * The key here is LocationDetail, cased differently from the location_ prefix of the
	 * neighbouring location keys; getter and setter agree on it.
	 */
	public String getLocationDetail() {
		return sp.getString("LocationDetail", "");
	}

	public void setLocationDetail(String value) {
		sp.edit().putString("LocationDetail", value).commit();
	}

	public String getLocationProvince() {
		return sp.getString("location_Province", "");
	}

	public void setLocationProvince(String Province) {
		sp.edit().putString("location_Province", Province).commit();
	}

	public String getLocationCity() {
		return sp.getString("location_City", "");
	}

	public void setLocationCity(String City) {
		sp.edit().putString("location_City", City).commit();
	}

	public String getLocationDistrict() {
		return sp.getString("location_District", "");
	}

	public void setLocationDistrict(String value) {
		sp.edit().putString("location_District", value).commit();
	}

	public String getLocationRoad() {
		return sp.getString("location_Road", "");
	}

	public void setLocationRoad(String value) {
		sp.edit().putString("location_Road", value).commit();
	}

	public String getSendexpressUsername() {
		return sp.getString("sendexpress_username", "");
	}

	public void setSendexpressUsername(String value) {
		sp.edit().putString("sendexpress_username", value).commit();
	}

	/**
	 * Falls back to a non-empty Chinese prompt text instead of an empty string, so a caller
	 * testing for emptiness will not see an unset value as empty.
	 */
	public String getSendexpressaddress() {
		return sp.getString("sendexpressaddress", "请选择区域");
	}

	public void setSendexpressaddress(String value) {
		sp.edit().putString("sendexpressaddress", value).commit();
	}

	public String getShopTag() {
		return sp.getString("shop_tag", "");
	}

	public void setShopTag(String value) {
		sp.edit().putString("shop_tag", value).commit();
	}

	public String getMicrotaskingSendAddress() {
		return sp.getString("MicrotaskingSendAddress", "");
	}

	public void setMicrotaskingSendAddress(String value) {
		sp.edit().putString("MicrotaskingSendAddress", value).commit();
	}

	public String getMicrotaskingReciverAddress() {
		return sp.getString("MicrotaskingReciverAddress", "");
	}

	public void setMicrotaskingReciverAddress(String value) {
		sp.edit().putString("MicrotaskingReciverAddress", value).commit();
	}

	public String getFindbranchaddress() {
		return sp.getString("findbranchaddress", "");
	}

	public void setFindbranchaddress(String value) {
		sp.edit().putString("findbranchaddress", value).commit();
	}

	public String getRemoveaddress() {
		return sp.getString("removeaddress", "");
	}

	public void setRemoveaddress(String value) {
		sp.edit().putString("removeaddress", value).commit();
	}

	public String getIsFindBranchButton() {
		return sp.getString("isFindBranchButton", "");
	}

	public void setIsFindBranchButton(String value) {
		sp.edit().putString("isFindBranchButton", value).commit();
	}

	public String getRuleExpress() {
		return sp.getString("rule_express", "");
	}

	public void setRuleExpress(String value) {
		sp.edit().putString("rule_express", value).commit();
	}

	public String getSelectbranchexpress() {
		return sp.getString("selectbranchexpress", "");
	}

	public void setSelectbranchexpress(String value) {
		sp.edit().putString("selectbranchexpress", value).commit();
	}

	public String getSelectbranchischooseexpress() {
		return sp.getString("selectbranchischooseexpress", "");
	}

	public void setSelectbranchischooseexpress(String value) {
		sp.edit().putString("selectbranchischooseexpress", value).commit();
	}

	public String getExpressfirmname() {
		return sp.getString("expressfirmname", "");
	}

	public void setExpressfirmname(String value) {
		sp.edit().putString("expressfirmname", value).commit();
	}

	public String getExpress() {
		return sp.getString("express", "");
	}

	public void setExpress(String value) {
		sp.edit().putString("express", value).commit();
	}

	public String getIschooseexpress() {
		return sp.getString("ischooseexpress", "");
	}

	public void setIschooseexpress(String value) {
		sp.edit().putString("ischooseexpress", value).commit();
	}

	public String getSavesendexpress() {
		return sp.getString("savesendexpress", "");
	}

	public void setSavesendexpress(String value) {
		sp.edit().putString("savesendexpress", value).commit();
	}

	/**
	 * Send and pickup choices each have their own express and county-id keys, so saving one side
	 * leaves the other untouched.
	 */
	public String getSavesendcountyid() {
		return sp.getString("savesendcountyid", "");
	}

	public void setSavesendcountyid(String value) {
		sp.edit().putString("savesendcountyid", value).commit();
	}

	public String getSavepickupexpress() {
		return sp.getString("savepickupexpress", "");
	}

	public void setSavepickupexpress(String value) {
		sp.edit().putString("savepickupexpress", value).commit();
	}

	public String getSavepickupcountyid() {
		return sp.getString("savepickupcountyid", "");
	}

	public void setSavepickupcountyid(String value) {
		sp.edit().putString("savepickupcountyid", value).commit();
	}

	/**
	 * Like the send-address getter, returns a fixed Chinese prompt string instead of an empty
	 * string when unset.
	 */
	public String getIsAgingprediction_county() {
		return sp.getString("isAgingprediction_county", "请选择");
	}

	public void setIsAgingprediction_county(String value) {
		sp.edit().putString("isAgingprediction_county", value).commit();
	}

	public String getIsAgingprediction_id() {
		return sp.getString("isAgingprediction_id", "");
	}

	public void setIsAgingprediction_id(String value) {
		sp.edit().putString("isAgingprediction_id", value).commit();
	}

	public String getCountyid() {
		return sp.getString("countyid", "");
	}

	public void setCountyid(String value) {
		sp.edit().putString("countyid", value).commit();
	}

	/**
	 * Stored under aging_county, a different key from getAging(), which uses toaging_county; the
	 * two values are independent of each other.
	 */
	public String getAgingCounty() {
		return sp.getString("aging_county", "");
	}

	public void setAgingCounty(String value) {
		sp.edit().putString("aging_county", value).commit();
	}

	/**
	 * Count of entries written by setPhotoImagePath(); getPhotoImagePath() reads exactly this many
	 * indexed keys.
	 */
	public int getPhotoImagePathSize() {
		return sp.getInt("PhotoImagePathSize", 0);
	}

	public void setPhotoImagePathSize(int value) {
		sp.edit().putInt("PhotoImagePathSize", value).commit();
	}

	/**
	 * Rebuilds the list from keys PhotoImagePath0 through PhotoImagePath(size-1); for example a
	 * stored size of 3 reads PhotoImagePath0, PhotoImagePath1 and PhotoImagePath2. A size of 0
	 * returns an empty list, and a missing indexed key becomes an empty string in the result.
	 */
	public List<String> getPhotoImagePath() {
		int size = getPhotoImagePathSize();
		String value = "";
		List<String> list = new ArrayList<String>();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				value = sp.getString("PhotoImagePath" + i, "");
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * Writes the size first, then one key per element. After a 3-item list, saving a 2-item list
	 * sets the size to 2; PhotoImagePath2 stays in the file but is no longer read. A null list
	 * changes nothing.
	 */
	public void setPhotoImagePath(List<String> list) {
		if (list != null) {
			setPhotoImagePathSize(list.size());
			for (int i = 0; i < list.size(); i++) {
				String value = list.get(i);
				// Each element commits on its own, so a list of n items costs n+1 synchronous
				// writes, counting the size.
				sp.edit().putString("PhotoImagePath" + i, value).commit();
			}
		}
	}

	public String getAging() {
		return sp.getString("toaging_county", "");
	}

	public void setAging(String value) {
		sp.edit().putString("toaging_county", value).commit();
	}

	public String getAgingCountyId() {
		return sp.getString("aging_countyid", "");
	}

	public void setAgingCountyId(String value) {
		sp.edit().putString("aging_countyid", value).commit();
	}

	public String getAgingId() {
		return sp.getString("aging_id", "");
	}

	public void setAgingId(String value) {
		sp.edit().putString("aging_id", value).commit();
	}

	public String getFirstcomeversion() {
		return sp.getString("firstcome_version", "");
	}

	public void setFirstcomeversion(String value) {
		sp.edit().putString("firstcome_version", value).commit();
	}

	/**
	 * Flags with a true default: they read true until set to false, unlike getBoolean(), which
	 * falls back to false.
	 */
	public boolean getFirstMicrotaskingTask() {
		return sp.getBoolean("First_MicrotaskingTask", true);
	}

	public void setFirstMicrotaskingTask(boolean value) {
		sp.edit().putBoolean("First_MicrotaskingTask", value).commit();
	}

	public boolean getFirstMicrotaskingSee() {
		return sp.getBoolean("First_MicrotaskingSee", true);
	}

	public void setFirstMicrotaskingSee(boolean value) {
		sp.edit().putBoolean("First_MicrotaskingSee", value).commit();
	}

	public String getSplashimg_version() {
		return sp.getString("splashimg_version", "");
	}

	public void setSplashimg_version(String value) {
		sp.edit().putString("splashimg_version", value).commit();
	}

	/**
	 * Static, so it uses sp directly and throws NullPointerException if getInstance() has not run
	 * yet; the value is an int stored under phoneWindowY.
	 */
	public static void setPhoneWindowY(int y) {
		sp.edit().putInt("phoneWindowY", y).commit();
	}

	/**
	 * Reads 0 when no position has been stored; it has the same getInstance() precondition as the
	 * setter.
	 */
	public static int getPhoneWindowY() {
		return sp.getInt("phoneWindowY", 0);
	}

	// 手工录入外寄的店铺名称
	public void setCollect_shop_name(String shopName) {
		sp.edit().putString("collect_shop_name", shopName).commit();
	}

	public String getCollect_shop_name() {
		return sp.getString("collect_shop_name", "");
	}

	// 手工录入外寄的店铺id
	public void setCollect_shop_id(String shopId) {
		sp.edit().putString("collect_shop_id", shopId).commit();
	}

	/**
	 * Collect and deliver each keep three separate keys (shop name, shop id and home shop id), so
	 * setting the deliver values never changes the collect values.
	 */
	public String getCollect_home_shop_id() {
		return sp.getString("collect_home_shop_id", "");
	}

	public void setCollect_home_shop_id(String homeShopId) {
		sp.edit().putString("collect_home_shop_id", homeShopId).commit();
	}

	public String getCollect_shop_id() {
		return sp.getString("collect_shop_id", "");
	}

	// 派件条形码扫描-手工录入外寄的店铺名称
	public void setDeliver_shop_name(String deliver_shopName) {
		sp.edit().putString("deliver_shop_name", deliver_shopName).commit();
	}

	public String getDeliver_shop_name() {
		return sp.getString("deliver_shop_name", "");
	}

	// 派件条形码扫描-手工录入外寄的店铺id
	public void setDeliver_shop_id(String deliver_shopId) {
		sp.edit().putString("deliver_shop_id", deliver_shopId).commit();
	}

	public String getDeliver_shop_id() {
		return sp.getString("deliver_shop_id", "");
	}

	public String getDeliver_home_shop_id() {
		return sp.getString("deliver_home_shop_id", "");
	}

	public void setDeliver_home_shop_id(String deliver_home_shopId) {
		sp.edit().putString("deliver_home_shop_id", deliver_home_shopId)
				.commit();
	}

	/** 派件有逆向查地址后派送条形码命令 */
	public void setFindExpressDeliverCode(String findExpressDeliverCode) {
		sp.edit().putString("FindExpressDeliverCode", findExpressDeliverCode)
				.commit();
	}

	public String getFindExpressDeliverCode() {
		return sp.getString("FindExpressDeliverCode", "");
	}

	/** 派件有逆向查地址后派送单号 */
	public void setFindExpressDeliverNo(String findExpressDeliverNo) {
		sp.edit().putString("FindExpressDeliverNo", findExpressDeliverNo)
				.commit();
	}

	public String getFindExpressDeliverNo() {
		return sp.getString("FindExpressDeliverNo", "");
	}

	/** 记录手工扫描命令 */
	public static final String COPY_CLIPBOARD_VALUE = "clipboardvalue";
	/** 记录是否第一次进入快递详情界面 */
	public static final String IS_FIRST_FINDEXPRESS_RESULT = "is_first_findexpress_Result";
	/**
	 * Key names meant for the generic getString/setString or getBoolean/setBoolean accessors,
	 * which take the key as an argument.
	 */
	public static final String IS_MAIN_PAGE_START = "IS_main_page_start";
	// 点击通知消息
	public static final String NOTIFY_NOTIFACTION = "notify_notifaction";
	//点击通知栏反馈
	public static final String NOTIFY_FEEDBACK = "notify_feedback";

}
