/*
 * Shows tracked parcels in a swipeable pager and offers service, share and vote actions for the
 * parcel on screen. On an io thread it builds the parcel list from the launching intent. It either
 * picks an earlier entry by index or loads, creates or updates one by number and carrier code; the
 * main thread then builds the pager on that entry. The field info follows the visible page and is
 * read by the actions, while shop_courier_list caches that parcel's contacts. Short share links
 * are cached per parcel, and status strings from the event bus update info while the screen is
 * started.
 */
package com.allanor.kuaidi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopFragmentActivity;
import com.allanor.kuaidi.adapter.FindExpressResultPagerAdapter;
import com.allanor.kuaidi.entity.CourierShopInfo;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.okhttp.entity.ResultShopAndCourier;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.clickListener.NoDoubleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FindExpressResultActivity extends TopFragmentActivity {
	ViewPager viewPager;
	/**
	 * Page to open first; -1 from the intent means the parcel was not picked from a passed list,
	 * and the background step then sets it to 0.
	 */
	int index_find;
	private ExpressInfo info;
	/**
	 * Tells the getShopAndCourier callbacks which screen to open: true opens the vote screen,
	 * false the contact list; service() and vote() set it before any fetch.
	 */
	private boolean click_vote = true;
	/**
	 * Contacts for the current parcel, null until fetched and reset to null on every page change
	 * so the next action fetches again.
	 */
	public List<CourierShopInfo> shop_courier_list;
	/**
	 * Short share links keyed by carrier code, a dash and parcel number; code "abc" with number
	 * "123" gives key "abc-123".
	 */
	private Map<String,String> shortUrlMap=new HashMap();
	@Override
	protected int getLayoutID() {
		return R.layout.act_findexpress_result;
	}


	@Override
	protected String getTopTitle() {
		return "查询结果";
	}
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		viewPager = (ViewPager) findViewById(R.id.act_result_viewPager);

		final Intent intent = getIntent();
		// The intent is read and the database is written on an io thread; the pager is only built
		// on the main thread once the list is ready.
		Observable.just(intent)
				.map(new Func1<Intent, List<ExpressInfo>>() {
					@Override
					public List<ExpressInfo> call(Intent intent) {
						ArrayList<ExpressInfo> arrayList = (ArrayList<ExpressInfo>) intent.getSerializableExtra("list");
						if (arrayList==null)
							arrayList = new ArrayList<>();
						index_find = intent.getIntExtra("index_find", -1);
						String order_number = intent.getStringExtra("order_number");
						String express = intent.getStringExtra("express_no");
						String expressfirmname = AllInterface.getExpressNoStr(express);
						// A non-negative index means the parcel is already in the passed list; its
						// update flag is cleared and it is written back only when that flag
						// changes.
						if (index_find>-1) {//代表历史查过的
							info = arrayList.get(index_find);
							if (Utility.isBlank(info.getExpressName())) {
								info.setExpressName(expressfirmname);
							}
							if (!"false".equals(info.getIsUpdate())) {
								info.setIsUpdate("false");
								app.finalDB.update(info);
							}
						}else{
							// Otherwise the parcel is looked up by number and carrier; a new
							// record is saved if none exists, else the existing one is marked as
							// seen and updated, and either way it is appended to the list.
							info = DBMgr.getInstance(context).findExpressInfo(order_number, express);
							if (info == null) {
								info = new ExpressInfo();
								info.setExpressNo(order_number);
								info.setExpressCode(express);
								info.setExpressName(expressfirmname);
								info.setTime(Utility.getStringDate(""));
								info.setUserId(sh.getUserId());
								app.finalDB.save(info);
							} else {
								info.setIsUpdate("false");
								if (Utility.isBlank(info.getExpressName())) {
									info.setExpressName(expressfirmname);
								}
								app.finalDB.update(info);
							}
							index_find = 0;
							arrayList.add(info);
						}
						return arrayList;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<ExpressInfo>>() {
					@Override
					public void call(final List<ExpressInfo> expressInfos) {
						// The swipe hint image shows only with more than one page and while its
						// preference is blank; the preference is set at once so it shows a single
						// time, and tapping it hides it and may open the brand hint.
						if (expressInfos != null && expressInfos.size() > 1) {
							if (Utility.isBlank(sh.getFindexpressResultTouch())){
								final ImageView iv_findexpress_result= (ImageView) findViewById(R.id.iv_findexpress_result);
								iv_findexpress_result.setVisibility(View.VISIBLE);
								sh.setFindexpressResultTouch("touch");

								iv_findexpress_result.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										iv_findexpress_result.setVisibility(View.GONE);
										showBrandHintOnFirstVisit();
									}
								});
							}
						}
						viewPager.setOffscreenPageLimit(0);
						viewPager.setAdapter(new FindExpressResultPagerAdapter(getSupportFragmentManager(), expressInfos));
						viewPager.setCurrentItem(index_find);

						viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
                                // Keeps info on the visible parcel and drops cached contacts so
                                // service and vote fetch for the new parcel.
                                info = expressInfos.get(position);
                                shop_courier_list = null;
							}

							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

							}

							@Override
							public void onPageScrollStateChanged(int state) {

							}

						});
					}
				});

	}


	/**
	 * Opens the brand hint with the current carrier code only while the stored flag is blank, then
	 * sets it so it never opens again.
	 */
	private void showBrandHintOnFirstVisit() {
		String is_first = sh.getString("is_first_findexpress_Result");
		if(Utility.isBlank(is_first)) {
			Intent intent = new Intent(context, ExpressBrandHintActivity.class);
			intent.putExtra("brand", info.getExpressCode());
			startActivity(intent);
			sh.setString("is_first_findexpress_Result","false");
		}
	}

	@Override
	protected void setViews() {
		super.setViews();
		findViewById(R.id.act_findexpress_service).setOnClickListener(clickListener);
		findViewById(R.id.act_findexpress_share).setOnClickListener(clickListener);
		findViewById(R.id.act_findexpress_vote).setOnClickListener(clickListener);
	}

	/**
	 * Routes the service, share and vote buttons registered in setViews to their handlers.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
				case R.id.act_findexpress_service://客服

					service();
					break;
				case R.id.act_findexpress_share://分享
					share();
					break;
				case R.id.act_findexpress_vote://评论 或 好评
                    vote();
					break;
			}
		}

	};

	/**
	 * Uses cached contacts when present; otherwise fetches them with click_vote false, so the
	 * callback opens the contact list.
	 */
	public void service(){
		click_vote =false;
		if(shop_courier_list==null || shop_courier_list.size() ==0){
			getShopAndCourier();
		}else{
			Intent intent = new Intent(context,FindExpressResultCallActivity.class);
			intent.putExtra("expressCode", info.getExpressCode());
			intent.putExtra("shop_courier_list", (Serializable) shop_courier_list);
			startActivity(intent);
			}
	}
	/**
	 * Shares only once a short link is cached for the current parcel; on a miss getshorturl
	 * fetches it and calls share again, which then takes the cached branch, while a blank link is
	 * not cached and no share follows.
	 */
	public void share(){
		String shortUrlKey=info.getExpressCode() +"-"+ info.getExpressNo();
		if(shortUrlMap.containsKey(shortUrlKey)){
			String shortUrl=shortUrlMap.get(shortUrlKey);
			String shareText  = getShareText();//分享的文本
			Utility.onEvent(context, "find_result_share", "type","查件结果分享");	// 查件结果-分享
			Utility.UMshare(context, shareText, "", shortUrl);
		}else{
			getshorturl();
		}
	}
	/**
	 * click_vote is set before the login check; logged-in users reach the vote screen, fetching
	 * contacts first if none are cached, and others go to login tagged with the vote service.
	 */
	public void vote(){
		Utility.onEvent(this, "find_result_vote", "type", "快递单查询结果评论");	//查询结果-好评
		click_vote =true;
		Intent intent = new Intent();

		if(!Utility.isBlank(sh.getUserId())){
			if(shop_courier_list==null || shop_courier_list.size() ==0	){
				getShopAndCourier();
			}else{
				intent.setClass(context,ExpressVoteActivity.class);
				intent.putExtra("expressNo", info.getExpressNo());
				intent.putExtra("expressCode",info.getExpressCode());
				intent.putExtra("shop_courier_list", (Serializable) shop_courier_list);
				startActivity(intent);
			}
		}else{
			intent.putExtra("service", "findExpressResult_vote");
			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Shows a progress dialog while the short link for the current parcel is requested; the cache
	 * key is built from info when the answer arrives.
	 */
	public void getshorturl(){
		DataMgr1.showProgressDialog(context, "分享准备中", true);
		DataMgr1.getInstance().getShortUrl(TAG, info.getExpressCode(), info.getExpressNo(), new Action1<String>() {
			@Override
			public void call(String shorturl) {
				if (!Utility.isBlank(shorturl)) {
					shortUrlMap.put(info.getExpressCode()+"-"+info.getExpressNo(),shorturl);
					share();
				}
			}
		});
	}

	/**
	 * Fetches contacts for the current parcel, flattens the three result groups into
	 * shop_courier_list in the order pickup, problem, delivery, then opens the screen chosen by
	 * click_vote, which is also passed to the request.
	 */
	private void getShopAndCourier(){
		DataMgr1.showProgressDialog(context, "加载中", true);
		DataMgr1.getInstance().getExpressNoShopAndCourier(TAG, info.getExpressNo(), info.getExpressCode(), new Action1<ResultShopAndCourier>() {
			@Override
			public void call(ResultShopAndCourier result) {
				// A fresh list on every success; null or empty groups add nothing, so the list can
				// stay empty.
				shop_courier_list = new ArrayList<>();
				List<ResultShopAndCourier.DateBean> ja_collect = result.getCollect();
				List<ResultShopAndCourier.DateBean> deliver = result.getDeliver();
				List<ResultShopAndCourier.DateBean> question = result.getQuestion();


				if(ja_collect!=null && ja_collect.size()!=0){
					for (ResultShopAndCourier.DateBean bean : ja_collect) {
						String name = bean.getName();
						String id = bean.getId();
						String phone = bean.getPhone();
						String type = bean.getType();
						String type_name = "";
						// Only types cm and shop get a label; any other type keeps an empty label.
						if("cm".equals(type)){
							type_name="取件快递员";
						}else if("shop".equals(type)){
							type_name="取件网点";
						}
						CourierShopInfo shopInfo = new CourierShopInfo(id, name, type, type_name);
						shopInfo.setBrandCode(info.getExpressCode());
						shopInfo.setPhone(phone);
						// State 1 marks pickup; problem entries below get no state and delivery
						// entries get state 2.
						shopInfo.setState(1);//取
						shop_courier_list.add(shopInfo);
					}
				}
				if(question!=null && question.size()!=0) {
					for (ResultShopAndCourier.DateBean bean : question) {
						String name = bean.getName();
						String id = bean.getId();
						String phone = bean.getPhone();
						String type = bean.getType();
						String type_name = "";
						if ("cm".equals(type)) {
							type_name = "异常快递员";
						} else if ("shop".equals(type)) {
							type_name = "异常网点";
						}
						CourierShopInfo shopInfo = new CourierShopInfo(id, name, type, type_name);
						shopInfo.setBrandCode(info.getExpressCode());
						shopInfo.setPhone(phone);
						shop_courier_list.add(shopInfo);
					}
				}

				if(deliver!=null && deliver.size()!=0) {
					for (ResultShopAndCourier.DateBean bean : deliver) {
						String name = bean.getName();
						String id = bean.getId();
						String phone = bean.getPhone();
						String type = bean.getType();
						String type_name = "";
						if ("cm".equals(type)) {
							type_name = "派件快递员";
						} else if ("shop".equals(type)) {
							type_name = "派件网点";
						}
						CourierShopInfo shopInfo = new CourierShopInfo(id, name, type, type_name);
						shopInfo.setBrandCode(info.getExpressCode());
						shopInfo.setPhone(phone);
						shopInfo.setState(2);//送
						shop_courier_list.add(shopInfo);
					}
					}

				if(click_vote){//点击的是评论好评
					Intent i = new Intent(context,ExpressVoteActivity.class);
					i.putExtra("expressNo", info.getExpressNo());
					i.putExtra("expressCode", info.getExpressCode());
					i.putExtra("shop_courier_list", (Serializable) shop_courier_list);
					startActivity(i);
				}else{
					Intent i = new Intent(context, FindExpressResultCallActivity.class);
					i.putExtra("expressCode", info.getExpressCode());
					i.putExtra("shop_courier_list", (Serializable) shop_courier_list);
					startActivity(i);
				}

			}
		}, new DataMgr1.HttpErrorImpl() {
			@Override
			public void error() {
				// On failure only the contact path opens its screen, with an empty list; the vote
				// path opens nothing.
				if(!click_vote){
					Intent i = new Intent(context, FindExpressResultCallActivity.class);
					i.putExtra("expressCode", info.getExpressCode());
					i.putExtra("shop_courier_list", new ArrayList<CourierShopInfo>());
					startActivity(i);
				}
			}
		},click_vote);
	}

	/**
	 * Joins carrier name, number, a bracketed status and the cached short link; sending and
	 * arrived both give the in-transit tag, an unknown status adds nothing, and if every part is
	 * blank the fixed app name is returned.
	 */
	private String getShareText() {//获取分享包含的文本
		StringBuffer str = new StringBuffer();

		if (!Utility.isBlank(info.getExpressName()))
			str.append(info.getExpressName()).append("  ");
		if (!Utility.isBlank(info.getExpressNo()))
			str.append(info.getExpressNo()).append("的快件");

		String state = info.getStatus();
		String share_status = "";
		if ("collected".equals(state)) {
			share_status = "【已取件】";
		} else if ("sending".equals(state) || "arrived".equals(state)) {
			share_status = "【正在运送中】";
		} else if ("delivering".equals(state)) {
			share_status = "【正在派送中】";
		} else if ("signed".equals(state)) {
			share_status = "【已签收】";
		} else if ("question".equals(state)) {
			share_status = "【疑难件】";
		} else if ("retention".equals(state)) {
			share_status = "【滞留件】";
		}
		if (!Utility.isBlank(share_status))
			str.append(share_status);
		String shortUrlKey = info.getExpressCode() + "-" + info.getExpressNo();
		if (shortUrlMap.containsKey(shortUrlKey)) {
			String shorturl = shortUrlMap.get(shortUrlKey);

			if (!Utility.isBlank(shorturl))
				str.append(",详情请戳：").append(shorturl);

		}


		if (!Utility.isBlank(str.toString()))
			return str.toString();
		return "微快递";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1 the type extra decides: copy puts copy_str on the clipboard, share sends
		// copy_str (when not blank) joined by --- to the share text, with a tracking link built
		// from carrier and number.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){
				if (data != null){
					Bundle bundle = data.getExtras();
					String copy_str = data.getStringExtra("copy_str");
					if (bundle != null && bundle.getString("type") != null) {
						if (bundle.getString("type").equals("copy")) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(copy_str);
							Utility.showToast(this, "复制成功");
						}
						if (bundle.getString("type").equals("share")) {
							String shareText ;
							if (Utility.isBlank(copy_str))
								shareText = getShareText();
							else
								shareText = copy_str +"---"+ getShareText();
							String tagerUrl  = "http://www.parcel-track.example/mobwebapp/dh?com=" + info.getExpressCode() + "&num=" + info.getExpressNo();
							Utility.UMshare(context, shareText, "", tagerUrl);
						}

					}
				}
				}else if(requestCode == 3){
			// Request 3 is the settings screen opened by rightImgClick2; on return the current
			// parcel is posted on the event bus.
			EventBus.getDefault().post(info);//发送通知
			}
	}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so status events posted while the screen is
		// stopped are not received here.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEvent(String status){
		if(!Utility.isBlank(status)){
			info.setStatus(status);
		}
	}
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}


	@Override
	protected String getRightText() {
		return "设置";
	}

	@Override
	protected void rightImgClick2() {
		Utility.onEvent(context, "find_result_set", "type", "查件结果页头部设置按钮");	//查件结果页-设置
		Intent intent = new Intent();
		intent.putExtra("expressNo", info.getExpressNo());
		intent.putExtra("expressCode", info.getExpressCode());
		intent.putExtra("expressName", info.getExpressName());
		if (!Utility.isBlank(sh.getUserId())) {
			intent.setClass(context, ExpressNoSetting.class);
			startActivityForResult(intent, 3);
		} else {
			intent.putExtra("service", "ExpressNoSetting");
			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
		}
	}
}
