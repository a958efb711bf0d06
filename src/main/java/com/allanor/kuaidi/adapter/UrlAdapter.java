/*
 * Shows each URL in the list as one image cell, loading it through the shared Universal Image
 * Loader instance with a single options object built per adapter.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.allanor.kuaidi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of pictures loaded from their URLs; a picture that cannot be loaded shows img_load_fail.
 */
public class UrlAdapter extends ArrayAdapter<String> {

	/**
	 * Memory and disk caching let a cell scrolled back into view reuse the loaded bitmap; RGB_565
	 * stores 2 bytes per pixel instead of 4.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnFail(R.mipmap.img_load_fail).build();

	public UrlAdapter(Context context, List<String> urls) {
		super(context, 0, urls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// A recycled cell gets its ImageView rebound to the new position's URL on every call.
		ImageLoader.getInstance().displayImage(getItem(position), image, options);
		return convertView;
	}
}
