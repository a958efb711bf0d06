/*
 * Shows the given images as a checkable grid. The click listener toggles each ImageItem's
 * isSelected and keeps selected, the count for this screen, in step. The done button then appends
 * every checked path to Bimp.drr and returns RESULT_OK only if something was checked.
 */
package com.allanor.kuaidi.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.MyBaseAdapter;
import com.allanor.kuaidi.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 在给定的图片（imagelist：手机相册的一个文件夹，或 isPhoto=false 时店铺的图片）中勾选，
 * 连同 Bimp.drr 中已选的最多 size 张（默认 Bimp.MAX_SIZE）。"完成"把勾选的路径加在 Bimp.drr 后面。
 */
public class ImageGridActivity extends TopBaseActivity {
	private GridView gv;
	private ItemAdapter adapter;
	private List<ImageItem> items;
	private boolean isPhoto;
	private int size;
	/**
	 * Counts only the items checked on this screen; paths already in Bimp.drr are counted
	 * separately through drr.size().
	 */
	private int selected = 0;

	@Override
	protected String getTopTitle() {
		return isPhoto ? "相册" : "店铺图片";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.act_image_grid;
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected String getRightText() {
		return "完成";
	}

	@Override
	protected void rightImgClick2() {
		// Paths are appended in grid order, not in the order they were tapped.
		for (ImageItem item : items) {
			if (item.isSelected) {
				Bimp.drr.add(item.imagePath);
			}
		}
		// With nothing checked, the activity finishes with the default RESULT_CANCELED, so
		// AlbumActivity stays open.
		if (selected > 0) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getParentParams() {
		items = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		isPhoto = getIntent().getBooleanExtra("isPhoto", true);
		size = getIntent().getIntExtra("size", Bimp.MAX_SIZE);
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		gv = (GridView) findViewById(R.id.gv_image_grid);
	}

	@Override
	protected void setViews() {
		super.setViews();
		adapter = new ItemAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = items.get(position);
				// Unchecking is always allowed; checking is refused once drr plus this screen's
				// picks reach size. For example, with 7 paths in drr and size 9, two checks bring
				// the sum to 9, so a third is refused with a toast.
				if (!item.isSelected && Bimp.drr.size() + selected >= size) {
					Utility.showToast(context, "最多只能选择" + size + "张图片");
					return;
				}
				item.isSelected = !item.isSelected;
				selected += item.isSelected ? 1 : -1;
				// The label shows the count, such as 完成(2), and falls back to the plain text at
				// zero.
				right_text.setText(selected == 0 ? "完成" : "完成(" + selected + ")");
				// Redraws the grid so that each CheckBox reflects its item's isSelected.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class ItemAdapter extends MyBaseAdapter {

		ItemAdapter() {
			super(ImageGridActivity.this, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = items.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_grid_image);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_grid_check);
			ImageLoader.getInstance().displayImage("file://" + item.thumbnailPath, image);
			check.setChecked(item.isSelected);
			return convertView;
		}
	}
}
