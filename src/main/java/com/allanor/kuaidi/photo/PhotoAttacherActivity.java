/*
 * Shows one image with pinch-to-zoom. The image URL comes from the "imgurl" intent extra. afinal's
 * FinalBitmap loads it with a thread pool, memory caching and disk caching in the app's files
 * directory. PhotoViewAttacher then adds gesture scaling to the same ImageView.
 */
package com.allanor.kuaidi.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoAttacherActivity extends BaseStutasActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All configuration calls come before display() so that they apply to the load below.
		FinalBitmap fb = FinalBitmap.create(this);
		//线程池线程数量
		fb.configBitmapLoadThreadSize(9);
		fb.configMemoryCacheSize(100);//内存缓存大小
		//本地缓存路径
		fb.configDiskCachePath(getFilesDir().getAbsolutePath());
		// This custom displayer sets the bitmap directly when loading completes. On failure it
		// leaves the view as it is.
		fb.configDisplayer(new Displayer() {
			
			@Override
			public void loadFailDisplay(View arg0, Bitmap arg1) {
			}
			
			@Override
			public void loadCompletedisplay(View arg0, Bitmap bitmap,
					BitmapDisplayConfig config) {
				((ImageView)arg0).setImageBitmap(bitmap);
			}
		});
		
		ImageView iv_photoattachher = (ImageView)this.findViewById(R.id.iv_photoattacher);
		fb.display(iv_photoattachher,getIntent().getStringExtra("imgurl") );
		
		// 图片手势缩放
		new PhotoViewAttacher(iv_photoattachher);
	}
	@Override
	protected int getLayoutID() {
		return R.layout.photoattacher;
	}
}
