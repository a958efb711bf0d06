/*
 * Wraps a Dialog that shows a looping frame animation and an optional line of text with animated
 * dots. Each constructor builds the dialog through init and prints, rather than throws, any
 * exception. Without a context, init falls back to the application instance; in that case the
 * window becomes a system alert type and an outside tap cancels it. show starts the dots and
 * displays the dialog, and dismiss stops them and closes it. Both do nothing when the dialog is
 * already in the requested state.
 */
package com.allanor.kuaidi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.MessageQueue.IdleHandler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.BaseApplication;
import com.allanor.kuaidi.view.jump.JumpingBeans;

/**
 * 自定义广义进度条
 */
public class MyProgress{

	private Dialog dialog;
	private JumpingBeans jumpingBeans;
	private Context context;
	private TextView content;
	private ImageView img;
	
	public MyProgress() {
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public MyProgress(Context context) {
		this.context = context;
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public MyProgress(Context context,String content) {
		this.context = context;
		try {
			init();
			setContent(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 初始化 */
	private void init() {
		if(context == null){
			// Without an Activity context the dialog needs the system alert window type set below
			// in order to appear.
			context = BaseApplication.getInstance();
		}
		dialog = new Dialog(context, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_progress);
		if (context instanceof BaseApplication) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setCanceledOnTouchOutside(true);
		}
		content = (TextView) dialog.findViewById(R.id.progress_content);
		// The text stays hidden until setContent receives a value.
		content.setVisibility(View.GONE);
		img = (ImageView) dialog.findViewById(R.id.progress_img);
		
		final AnimationDrawable loadAnimation = (AnimationDrawable) img
				.getBackground();
		context.getMainLooper();
		// The frame animation starts the first time the current thread's queue goes idle, and
		// returning false removes the handler after that one run. Looper.myQueue requires the
		// calling thread to have a Looper.
		Looper.myQueue().addIdleHandler(new IdleHandler() {
			@Override
			public boolean queueIdle() {
				loadAnimation.start();
				return false;
			}
		});
		dialog.dismiss();
	}
	
	/** 设置进度条中的内容 */
	public void setContent(String text){
		// The literal string "null" is rejected, and the text stays as it was.
		if (content != null && !"null".equals(text)) {
			content.setText(text);
			content.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示进度条
	 */
	public void show(){
		try {
			if (null != dialog && !dialog.isShowing()) {
				// A new JumpingBeans is built on every show, appending dots to the content text;
				// dismiss stops it and drops the reference.
				jumpingBeans = JumpingBeans.with(content).appendJumpingDots().build();
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭进度条
	 */
	public void dismiss(){
		try{
			if (dialog != null && dialog.isShowing()) {
				if(jumpingBeans != null){
					jumpingBeans.stopJumping();
					jumpingBeans = null;
				}
				dialog.dismiss();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *	判断进度条是否显示
	 */
	public boolean isShowing(){
		// Unlike show and dismiss, this method and setCancelable call the dialog directly, without
		// a null check or try block.
		return dialog.isShowing();
	}
	
	/**
	 * 设置是否可以返回键关闭进度条
	 */
	public void setCancelable(boolean flag){
		dialog.setCancelable(flag);
	}
	
}
