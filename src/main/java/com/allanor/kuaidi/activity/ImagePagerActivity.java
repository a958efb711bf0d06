/*
 * Shows images full screen, one per page. The caller passes a list of urls and a starting index. A
 * PagerAdapter builds a zoomable PhotoView for each page and loads it through the shared
 * ImageLoader with memory and disk caching. The indicator text follows the selected page.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片查看器：左右滑动浏览 image_urls，从第 image_index 张开始，可手势缩放，下方显示"第几张/共几张"。
 */
public class ImagePagerActivity extends BaseStutasActivity {
	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must pass image_urls, because getCount and showIndicator read its size.
		urls = getIntent().getStringArrayListExtra("image_urls");
		// Defaults to the first image; it should be between 0 and size minus 1.
		int index = getIntent().getIntExtra("image_index", 0);
		pager = (ViewPager) findViewById(R.id.vp_image_pager);
		indicator = (TextView) findViewById(R.id.tv_image_indicator);

		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.mipmap.img_load_fail).build();
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its view, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView view = new PhotoView(ImagePagerActivity.this);
				ImageLoader.getInstance().displayImage(urls.get(position), view, options);
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The ViewPager keeps only nearby pages. A view that leaves is removed here and
				// rebuilt when it comes back, loading again from ImageLoader's caches.
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// Selecting the page that is already current fires no onPageSelected, so the indicator is
		// set directly. For example, index 2 with 5 urls shows 3/5.
		pager.setCurrentItem(index);
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Positions count from 0 and the text counts from 1: position 0 of 4 shows 1/4.
		indicator.setText((position + 1) + "/" + urls.size());
	}

	@Override
	protected int getLayoutID() {
		return R.layout.act_image_pager;
	}
}
