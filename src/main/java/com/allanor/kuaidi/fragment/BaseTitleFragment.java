/*
 * A base fragment for screens that share a top bar with a left avatar or menu icon, a title, and
 * right-side icons or text. Subclasses supply the content view through initView and configure the
 * bar by overriding the hook methods. onCreateView looks up the bar widgets in that view.
 * onActivityCreated calls setViewListener to register a login/logout receiver, build the shared
 * click listener and apply the hooks. It then runs initData once, at the first moment the fragment
 * is visible, either there or in onHiddenChanged. Login broadcasts reach Handler h through
 * MyReceiver and refresh the avatar. onStop passes the class-name TAG to DataMgr1.shutDownHttp,
 * and onDestroy unregisters the receiver.
 */
package com.allanor.kuaidi.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.BaseApplication;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.LogUtil;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.CircularImage;
import com.allanor.kuaidi.view.MyDialog;

import java.lang.reflect.Field;

public abstract class BaseTitleFragment extends Fragment{

	/**
	 * The hosting activity, stored in onAttach. Used for broadcasts, dialogs and bitmap loading,
	 * so it must not be read before attach.
	 */
	protected Activity context;
	/**
	 * Replaced in onAttach with the subclass's fully qualified class name. That string serves as
	 * the log tag and is the key handed to shutDownHttp in onStop.
	 */
	protected String TAG = "";
	protected BaseApplication app;
	/**
	 * Ensures initData runs at most once per instance. Both call sites set it to true right after
	 * calling initData.
	 */
	protected boolean isLoadDate = false; //是否执行完 initData
	protected SharedHelper sh;

	protected  ViewGroup top_layout;
	
	protected ViewGroup text_layout;
	protected TextView title;
	protected ImageView title_down ;
	/**
	 * Shows the user's bitmap when logged in and one is available, otherwise the icon_menu image.
	 */
	private CircularImage left_img;
	private ImageView left_img_notify;
	private ImageView right_img1;
	private ImageView right_img2;
	protected TextView right_text;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.context = activity;
		this.TAG = this.getClass().getName() ;
		LogUtil.i("KB","BaseTitleFragment:" + this.TAG);
		this.sh = SharedHelper.getInstance();
		// Casts the application object, so a host app whose Application is not a BaseApplication
		// throws ClassCastException here.
		this.app = (BaseApplication) context.getApplication();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The subclass view must contain the fragment_* ids below. findViewById returns null for
		// any that are missing, and setViewListener then fails with NullPointerException on the
		// first such widget it touches.
		View view = initView(inflater, container, savedInstanceState);
			
		left_img = (CircularImage) view.findViewById(R.id.fragment_left_img);
		left_img_notify=(ImageView) view.findViewById(R.id.fragment_left_notify);
		top_layout = (ViewGroup) view.findViewById(R.id.fragment_top_layout);
		text_layout = (ViewGroup) view.findViewById(R.id.fragment_text_layout);
		title = (TextView) view.findViewById(R.id.fragment_title);
		title_down =  (ImageView) view.findViewById(R.id.fragment_down);
		right_img1 = (ImageView) view.findViewById(R.id.fragment_right_img1);
		right_img2 = (ImageView) view.findViewById(R.id.fragment_right_img2);
		right_text = (TextView) view.findViewById(R.id.fragment_right_text);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "onActivityCreated()");
		// Runs on every onActivityCreated. The receiver is registered only when myReceiver is
		// null, but the click listener and bar contents are rebuilt each time.
		setViewListener();
		// A fragment added hidden skips loading here. Its first initData happens in
		// onHiddenChanged(false) instead.
		if (!isLoadDate && !isHidden) {
			initData() ;
			isLoadDate = true;
			refreshMenuIcon();
		}
	}
	
	//隐藏时不走生命周期
	private boolean isHidden = false ;
	/**
	 * show() and hide() do not run the lifecycle callbacks, so this is where a hidden fragment
	 * loads its data the first time it is shown. The menu icon is refreshed on every reveal, not
	 * only the first.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.d(TAG, "onHiddenChanged():" + hidden);
		isHidden = hidden;
		if (!isHidden) {
			if (!isLoadDate) {
				initData() ;
				isLoadDate = true;
			}
			refreshMenuIcon();
		}
	}
	
	
	//获取首页 左侧图标红点
	private void refreshMenuIcon(){
		// Any exception in the body is printed and swallowed, leaving the dot and icon as they
		// were.
		try{
			// sh is normally set in onAttach. This re-fetch covers a call that arrives before
			// attach.
			if(sh==null){
				sh = SharedHelper.getInstance(); 
			}
			String newinformation = sh.getNewinformation();
			int feed=sh.getInt("notify_feedback");
			
			String ptliuyan_notify=sh.getPtliuyan_notify();
			String notifaction_notify=sh.getString("notify_notifaction");
			int notify_ly=0;
			int notify_nf=0;
			// Both parses share one try block, so a failure on the first skips the second. For
			// example, ptliuyan_notify "x" and notifaction_notify "3" leave both counts at 0.
			try {
				if(!Utility.isBlank(ptliuyan_notify)){
					notify_ly=Integer.parseInt(ptliuyan_notify);
				}
				if(!Utility.isBlank(notifaction_notify)){
					notify_nf=Integer.parseInt(notifaction_notify);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The red dot shows if newinformation is exactly "new", or the feedback count is
			// positive, or a user id is present and the two counts add up to more than 0. For
			// example, with no user id, notify_ly 2 and feed 0, the dot stays hidden unless
			// newinformation is "new".
			if("new".equals(newinformation) || feed > 0 || (!Utility.isBlank(sh.getUserId()) && notify_nf+notify_ly > 0)){
				left_img_notify.setVisibility(View.VISIBLE);
			}else {
				left_img_notify.setVisibility(View.GONE);
			}
			
			// Shows the logged-in user's bitmap, falling back to icon_menu when it is null or
			// nobody is logged in.
			if(!Utility.isBlank(sh.getUserId())){
				Bitmap userBitmap = Utility.getUserBitmap(context);
				if(userBitmap!=null)left_img.setImageBitmap(userBitmap);
				else 				left_img.setImageResource(R.mipmap.icon_menu);
			}else {
				left_img.setImageResource(R.mipmap.icon_menu);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 创建fragment的内容视图,顶部栏控件从该视图中查找.
	 */
	public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	/**
	 * 首次显示fragment时调用 initData() 加载数据.
	 */
	public void initData(){}
	
	/**
	 * 获取顶部标题内容
	 */
	protected abstract String getTopTitle() ;
	
	/**
	 * 获取顶部图标地址
	 */
	protected int getTitleImgResource() { return 0 ;};
	
	/**
	 * 设置左侧图片
	 */
	protected Bitmap getLeftImgResource() { 
		//设置用户头像 or 默认图标
		Bitmap drawable;
		// When logged in, getUserBitmap may return null. setViewListener then skips setImageBitmap
		// and the image from the layout remains.
		if(!Utility.isBlank(sh.getUserId())){
			drawable = Utility.getUserBitmap(context);
		}else {
			drawable = BitmapFactory.decodeResource(this.getResources(),
					R.mipmap.icon_menu); 
		}
		return drawable;
	};
	
	/**
	 * 右侧1图标地址
	 */
	protected int getRightImgResource1() {return 0;};
	
	/**
	 * 右侧2图标地址
	 */
	protected int getRightImgResource2() {return 0;};
	
	/**
	 * 右侧文字 
	 */
	protected String getRightText() {return null;};
	
	
	/**
	 * 左侧图片点击
	 */
	protected void LeftImgClick() {
		// Logs an analytics event before opening the menu.
		Utility.onEvent(context, "header_bitmap",  "type", "用户头像点击" );
		// Reads a static field on SlidingMenuActivity, so this throws NullPointerException if that
		// menu has not been created yet.
		SlidingMenuActivity.mSlidingMenu.showMenu();
	};
	
	/**
	 * 右侧1图标点击
	 */
	protected void rightImgClick1() {};
	
	/**
	 * 右侧2图标或右侧文字点击
	 */
	protected void rightImgClick2() {};
	
	/**
	 * 标题点击
	 */
	protected void titleClick() {};
	
	/**
	 * Created once per fragment instance and registered on the activity context. It is released
	 * only in onDestroy.
	 */
	private MyReceiver myReceiver;
	/**
	 * 	设置监听
	 */
	protected void setViewListener(){
		//注册广播
	    if(myReceiver == null){
	    // MyReceiver is given Handler h, which receives the LOGIN_CODE and LOGOUT_CODE messages
	    // handled below.
	    myReceiver = new MyReceiver(h);
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("android_intent_login");
	    filter.addAction("android_intent_login_out");
		context.registerReceiver(myReceiver, filter);
	    }
		
		// One listener dispatches on view id. The right text and the second right icon both lead
		// to rightImgClick2.
		topClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.fragment_left_img:
					LeftImgClick();
					break;
				case R.id.fragment_text_layout:
					titleClick();
					break;
				case R.id.fragment_right_img2:
					rightImgClick2();
					break;
				case R.id.fragment_right_text:
					rightImgClick2();
					break;
				case R.id.fragment_right_img1:
					rightImgClick1();
					break;
				}
			}
		};
		
		// A blank or null title hides the title view entirely.
		if(!Utility.isBlank(getTopTitle())){
			title.setText(getTopTitle());
			title.setVisibility(View.VISIBLE);
		}else {
			title.setVisibility(View.GONE);
		}
		// A null bitmap leaves the current image in place. The left image is always visible and
		// clickable.
		if(getLeftImgResource() != null) left_img.setImageBitmap(getLeftImgResource());
		left_img.setOnClickListener(topClickListener);
		left_img.setVisibility(View.VISIBLE);
		// For the resource hooks, 0 means "no icon". Android resource ids are never 0, so any real
		// id is non-zero.
		if(getRightImgResource1() != 0){
			right_img1.setImageResource(getRightImgResource1());
			right_img1.setOnClickListener(topClickListener);
		}else {
			right_img1.setVisibility(View.GONE);
		}
		if(getRightImgResource2() != 0){
			right_img2.setImageResource(getRightImgResource2());
			right_text.setVisibility(View.GONE);
			right_img2.setOnClickListener(topClickListener);
		}else
			right_img2.setVisibility(View.GONE);
		// Right text takes precedence over the second icon. If both getRightImgResource2 and
		// getRightText return values, right_img2 is first shown and then hidden here, so only the
		// text appears.
		if(!Utility.isBlank(getRightText())){
			right_img2.setVisibility(View.GONE);
			right_text.setText(getRightText());
			right_text.setVisibility(View.VISIBLE);
			right_text.setOnClickListener(topClickListener);
		}else right_text.setVisibility(View.GONE);

		// A non-zero resource from getTitleImgResource shows the small image beside the title.
		if(getTitleImgResource() == 0)	title_down.setVisibility(View.GONE);
		else {
			title_down.setVisibility(View.VISIBLE);
			title_down.setImageResource(getTitleImgResource());
		}
		// The title area is always clickable. By default titleClick does nothing.
		text_layout.setOnClickListener(topClickListener);
	}
	
	private View.OnClickListener topClickListener;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in setViewListener. myReceiver keeps its reference
		// afterwards.
		if(myReceiver != null)
		this.context.unregisterReceiver(myReceiver);
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
	    try {
	        // Clears the support Fragment's private mChildFragmentManager by reflection after
	        // detach. This depends on that exact field name existing. A missing or inaccessible
	        // field is rethrown as RuntimeException, which crashes the detach.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the fragment. Overriding dispatchMessage
	 * routes every message through this switch instead of handleMessage.
	 */
	private Handler h = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MyReceiver.LOGIN_CODE: // 登录成功
				Log.i(TAG, " 收到登录成功的广播");
				// Login reloads the stored user bitmap, using the menu icon when none exists.
				Bitmap bitmap2 = Utility.getUserBitmap(context); 
				if(bitmap2 != null){
					left_img.setImageBitmap(bitmap2);
				}else {
					left_img.setImageResource(R.mipmap.icon_menu);
				}
				break;
			case MyReceiver.LOGOUT_CODE: // 退出登录
				left_img.setImageResource(R.mipmap.icon_menu);
				break;
			}
		}
	};
	
	private MyDialog errorMessageDialog ;
	/**
	 * The dialog is built once with a fixed title and a dismiss button, then reused. Later calls
	 * only replace the text and show it again.
	 */
	public void showErrorMessageDialog( String errorMessgae){
		if(errorMessageDialog ==null){
			errorMessageDialog = new MyDialog(context);
			errorMessageDialog.setTitleText("提示");
			errorMessageDialog.setButtomButton("确定", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					errorMessageDialog.dismiss();
				}
			});
		}
		errorMessageDialog.setText(errorMessgae);
		errorMessageDialog.show();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// TAG is the fully qualified class name from onAttach, so subclasses share this key only
		// if they share the same class.
		DataMgr1.getInstance().shutDownHttp(TAG);
	}
	
}
