/*
 * Draws one bitmap at the view's top-left corner and spins the whole view around that bitmap's
 * centre once per second, at constant speed and without end. Only the one-argument constructor
 * starts the spin; a view inflated from XML stays still until show() is called.
 */
package com.allanor.kuaidi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.allanor.kuaidi.R;

/**
 * 加载动画View
 */
public class RotateLoadView extends View{

	private Drawable drawable;
	
	public RotateLoadView(Context context) {
		super(context);
		show();
	}

	public RotateLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("DrawAllocation")
	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The drawable is loaded again on every draw and stored in the same field that show reads.
		drawable = getResources().getDrawable(R.mipmap.icon_findexpress_load);
		Paint paint = null;
		// The cast requires the resource to be a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}
	
	
	public void show(){
		if (null == drawable) {
			drawable = getResources().getDrawable(R.mipmap.icon_findexpress_load);
		}
		// 开始旋转动画
		RotateAnimation ra = new RotateAnimation(0f, 359f, 
				drawable.getMinimumWidth()/2.0f, drawable.getMinimumHeight()/2.0f);
		ra.setDuration(1000);
		// A repeat count of -1 equals Animation.INFINITE, and setFillAfter keeps the last angle if
		// the animation is stopped.
		ra.setRepeatCount(-1);
		ra.setFillAfter(true);
		ra.setInterpolator(new LinearInterpolator());
		startAnimation(ra);
		invalidate();
	}
	
	
}
