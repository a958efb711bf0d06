/*
 * Shows saved couriers, each with an avatar, name, phone, company name and optional shop name. The
 * constructor sets up one FinalBitmap loader for the adapter, and getView uses it to fetch each
 * courier's avatar by id, falling back to a local portrait. Rows are recycled through a
 * ViewHolder, so getView resets every view it touches on each call.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.CourierInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

/**
 * 收藏的快递员列表
 */
public class CollectCourierAdapter extends MyBaseAdapter {


	
	private FinalBitmap finalBitmap;
	
	
	public CollectCourierAdapter(Activity context,List<CourierInfo> objects) {
		super(context, objects);
		// The loader uses three loading threads, shows the portrait while loading, and keeps a
		// memory cache plus a disk cache in the app's files directory.
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configLoadingImage(R.mipmap.icon_renxiang);
		finalBitmap.configMemoryCacheSize(100);
		finalBitmap.configDiskCachePath(context.getFilesDir().getAbsolutePath() );
		
		// On failure the portrait replaces the image; on success the decoded bitmap is set
		// directly.
		finalBitmap.configDisplayer(new Displayer() {
			
			@Override
			public void loadFailDisplay(View imageView, Bitmap bitmap) {
				ImageView iv = (ImageView) imageView;
				iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_renxiang));
			}
			
			@Override
			public void loadCompletedisplay(View imageView, Bitmap bitmap,
					BitmapDisplayConfig config) {
				ImageView iv = (ImageView) imageView;
				iv.setImageBitmap(bitmap);
			}
		});
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.collectcourier_item, parent,false);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_collectcourier_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_collectcourier_item_name);
			holder.tv_call = (TextView) convertView.findViewById(R.id.tv_collectcourier_item_call);
			holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_collectcourier_item_brand);
			holder.tv_expressname = (TextView) convertView.findViewById(R.id.tv_collectcourier_item_expressname);
			holder.view = (View) convertView.findViewById(R.id.collectcourier_item_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourierInfo info = (CourierInfo) getItem(position);
		String account_phone = info.getAccount_phone();
		String account_name = info.getAccount_name();
		String account_company = info.getAccount_company();
		String account_shop = info.getAccount_shop();
		String id = info.getId();
		// An id equal to the string "false" means there is no avatar to fetch, so the portrait is
		// set at once; any other id is put into the avatar address and loaded asynchronously.
		if ("false".equals(id)) {
			holder.iv_head.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_renxiang));
		}else{
			finalBitmap.display(holder.iv_head,"http://upload.app-host.example/touxiang/counterman_"+id+".jpg");
		}
		
		
		// The extra view shows only when both name and phone are non-blank.
		if (!Utility.isBlank(account_name)&&!Utility.isBlank(account_phone)) {
			holder.view.setVisibility(View.VISIBLE);
		}else{
			holder.view.setVisibility(View.GONE);
		}
		holder.tv_name.setText(account_name);
		holder.tv_call.setText(account_phone);
		// The company code is turned into a display name through AllInterface.
		holder.tv_brand.setText(AllInterface.getExpressNoStr(account_company));
		// The literal "Array" is handled like a blank shop. The text is cleared as well as hidden,
		// so a recycled row does not keep an earlier shop name.
		if (!"Array".equals(account_shop)&&!Utility.isBlank(account_shop)) {
			holder.tv_expressname.setText(account_shop);
			holder.tv_expressname.setVisibility(View.VISIBLE);
		}else{
			holder.tv_expressname.setText("");
			holder.tv_expressname.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	private class ViewHolder {
		private View view;
		private ImageView iv_head;
		private TextView tv_brand;
		private TextView tv_expressname;
		private TextView tv_name;
		private TextView tv_call;
	}
	
	
}
