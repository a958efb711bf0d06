/*
 * Shows the shared Bimp.bmp bitmaps in a swipeable pager, one zoomable PhotoView per page,
 * starting at the page given by the "ID" extra. The adapter reads Bimp.bmp live, so each change to
 * that list is followed by notifyDataSetChanged. The title is rebuilt from the pager position
 * whenever the page or the list changes.
 */
package com.allanor.kuaidi.photo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;

import uk.co.senab.photoview.PhotoView;

/**
 * 预览已选的图片（Bimp.bmp），从第 ID 张开始；"删除"把当前这张从已选中去掉。
 */
public class PhotoActivity extends TopBaseActivity {
	private ViewPager pager;
	private PagerAdapter adapter;

	@Override
	protected String getTopTitle() {
		// Positions are zero-based, so page 0 of 3 reads "1/3".
		return (pager.getCurrentItem() + 1) + "/" + Bimp.bmp.size();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.act_photo;
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected String getRightText() {
		return "删除";
	}

	@Override
	protected void rightImgClick2() {
		int position = pager.getCurrentItem();
		// Both lists lose the same index, so they stay aligned item for item.
		Bimp.bmp.remove(position);
		Bimp.drr.remove(position);
		Bimp.max--;
		setResult(RESULT_OK);
		// With nothing left the pager would be empty, so the screen closes instead of showing
		// "1/0".
		if (Bimp.bmp.isEmpty()) {
			finish();
		} else {
			adapter.notifyDataSetChanged();
			win_title.setText(getTopTitle());
		}
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		pager = (ViewPager) findViewById(R.id.vp_photo);
	}

	@Override
	protected void setViews() {
		super.setViews();
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return Bimp.bmp.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView view = new PhotoView(context);
				view.setImageBitmap(Bimp.bmp.get(position));
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged rebuild every page; otherwise the
				// deleted picture's view would stay on screen.
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		// A missing extra opens the first picture.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				win_title.setText(getTopTitle());
			}
		});
	}
}
