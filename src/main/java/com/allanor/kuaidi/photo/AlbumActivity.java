/*
 * Lists the device's images grouped by folder and hands a chosen folder to ImageGridActivity.
 * getBuckets queries MediaStore once in setViews and keeps the groups in buckets, which both
 * BucketAdapter and the click listener index by position. When the grid returns RESULT_OK, this
 * screen also finishes with RESULT_OK, so its caller sees a single result for both steps.
 */
package com.allanor.kuaidi.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.MyBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：手机里的图片按文件夹列出，点开一个文件夹在 ImageGridActivity 里选图。
 * 选好的图片路径加在 Bimp.drr 后面，连同已选的最多 size 张（默认 Bimp.MAX_SIZE）。
 */
public class AlbumActivity extends TopBaseActivity {
	/**
	 * Request code that lets onActivityResult tell the grid's reply apart from any other.
	 */
	private static final int REQUEST_GRID = 1;

	private GridView gv;
	private List<ImageBucket> buckets;
	private int size;

	@Override
	protected String getTopTitle() {
		return "相册";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.act_album;
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected void getParentParams() {
		// Total number of images allowed, counting those already in Bimp.drr. It is not checked
		// here, only passed on to the grid.
		size = getIntent().getIntExtra("size", Bimp.MAX_SIZE);
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		gv = (GridView) findViewById(R.id.gv_album);
	}

	@Override
	protected void setViews() {
		super.setViews();
		buckets = getBuckets();
		gv.setEmptyView(findViewById(R.id.tv_album_empty));
		gv.setAdapter(new BucketAdapter());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ImageGridActivity.class);
				// imageList is built as an ArrayList, which is Serializable, so it can be sent as
				// an extra along with the limit.
				intent.putExtra("imagelist", (Serializable) buckets.get(position).imageList);
				intent.putExtra("isPhoto", true);
				intent.putExtra("size", size);
				startActivityForResult(intent, REQUEST_GRID);
			}
		});
	}

	/** 手机图片（MediaStore），按所在文件夹分组，新加的在前 */
	private List<ImageBucket> getBuckets() {
		// LinkedHashMap keeps folders in first-seen order, and with rows sorted newest first, the
		// folder holding the newest image comes first. For example, rows a in Camera, b in
		// Screenshots and c in Camera give [Camera: a, c], [Screenshots: b].
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Indexes follow the columns array: 0 is _ID, 1 is DATA, 2 is BUCKET_DISPLAY_NAME.
				// A null folder name is a valid map key, so such images are grouped together.
				String name = cursor.getString(2);
				ImageBucket bucket = map.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(name, bucket);
				}
				String path = cursor.getString(1);
				// The file path serves as both image and thumbnail path, and the item starts
				// unselected.
				bucket.imageList.add(new ImageItem(cursor.getString(0), path, path, false));
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(map.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GRID && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private class BucketAdapter extends MyBaseAdapter {

		BucketAdapter() {
			super(AlbumActivity.this, buckets);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
			}
			ImageBucket bucket = buckets.get(position);
			ImageView cover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
			TextView name = (TextView) convertView.findViewById(R.id.tv_album_name);
			TextView count = (TextView) convertView.findViewById(R.id.tv_album_count);
			// get(0) always exists because a bucket is created only while an image is being added;
			// it is the folder's newest image.
			ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).thumbnailPath, cover);
			name.setText(bucket.bucketName);
			count.setText(bucket.count + "张");
			return convertView;
		}
	}
}
