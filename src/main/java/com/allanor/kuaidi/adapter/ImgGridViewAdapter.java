package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.photo.Bimp;

import java.io.IOException;

/**
 * Grid of the pictures picked for sending (Bimp.bmp), followed by an "add" cell while fewer than
 * 9 are picked. The cell at position Bimp.bmp.size() is the add cell.
 */
public class ImgGridViewAdapter extends BaseAdapter {

	private static final int MAX_COUNT = 9;

	private Context context;
	private LayoutInflater inflater;

	public ImgGridViewAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Loads the paths in Bimp.drr not loaded yet (from Bimp.max on) into Bimp.bmp and redraws the
	 * grid. A path whose picture cannot be read is dropped from Bimp.drr.
	 */
	public void update() {
		while (Bimp.max < Bimp.drr.size()) {
			try {
				Bimp.bmp.add(Bimp.revitionImageSize(context, Bimp.drr.get(Bimp.max)));
				Bimp.max++;
			} catch (IOException e) {
				e.printStackTrace();
				Bimp.drr.remove(Bimp.max);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Bimp.bmp.size() < MAX_COUNT ? Bimp.bmp.size() + 1 : MAX_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_img_gridview, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_img_image);
		if (position < Bimp.bmp.size()) {
			image.setImageBitmap(Bimp.bmp.get(position));
		} else {
			image.setImageResource(R.mipmap.icon_addpic);
		}
		return convertView;
	}
}
