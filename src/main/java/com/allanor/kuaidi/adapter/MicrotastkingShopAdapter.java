/*
 * Binds shop entries to recycled mt_see_item rows, showing the name, a service count with a 单
 * suffix, the address, the type, a formatted distance and a fee label picked from the
 * revenue-demand code. The logo is loaded asynchronously through Universal Image Loader. When a
 * shop has no logo, or the logo fails to load, the shop name is shown in a text view in its place.
 * getView reads the list set by the constructor or by setList and casts each element to
 * MicrotaskingShopInfo. Any exception or stack overflow while binding is printed, and the row is
 * returned as it stands.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.MicrotaskingShopInfo;
import com.allanor.kuaidi.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MicrotastkingShopAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<HttpResultInterface> data;
	/**
	 * Holds the holder of the row bound most recently. getView reassigns it on each call, so it is
	 * only valid inside that call.
	 */
	private ViewHolder holder;

	public MicrotastkingShopAdapter(Context context, List<HttpResultInterface> shopinfo) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = shopinfo;
	}

	/**
	 * Null or empty input is ignored, and the old rows stay on screen.
	 */
	public void setList(List<HttpResultInterface> data) {
		if (data == null || data.size() == 0)
			return;
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
		// Rows are reused: the holder is built once for each inflated view and is read back from
		// its tag afterwards.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mt_see_item, parent, false);
			holder = new ViewHolder();
			holder.see_item_name = (TextView) convertView.findViewById(R.id.see_item_name);
			holder.see_item_orderNum = (TextView) convertView.findViewById(R.id.see_item_orderNum);
			holder.see_item_img = (ImageView) convertView.findViewById(R.id.see_item_img);
			holder.see_item_address = (TextView) convertView.findViewById(R.id.see_item_address);
			holder.see_item_distance = (TextView) convertView.findViewById(R.id.see_item_distance);
			holder.see_item_type = (TextView) convertView.findViewById(R.id.see_item_type);
			holder.see_item_price = (TextView) convertView.findViewById(R.id.see_item_price);
			holder.see_img_text = (TextView) convertView.findViewById(R.id.see_img_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		MicrotaskingShopInfo minfo = (MicrotaskingShopInfo) data.get(position);
		if(minfo!=null){
			holder.see_item_name.setText(minfo.getShop_name());
			holder.see_item_orderNum.setText(minfo.getService_times() + "单");
			holder.see_item_address.setText(minfo.getShop_address());
			holder.see_item_type.setText(minfo.getShop_type());
			holder.see_item_distance.setText(Utility.formatDistance(minfo.getDistance()));
			String price = minfo.getRevenue_demands();
			// Both extra price views are hidden first, because a recycled row may still show them
			// from an earlier shop.
			convertView.findViewById(R.id.see_item_price2).setVisibility(View.GONE);
			convertView.findViewById(R.id.see_item_or).setVisibility(View.GONE);
			// Code 1 shows the 5 yuan plus 5% fee, and code 2 shows the flat 10 yuan. Any other
			// code shows the first label with the "or" marker and the second price made visible,
			// so both options appear.
			if ("1".equals(price)) {
				holder.see_item_price.setText("￥5元+5%(手续费)");
			} else if ("2".equals(price)) {
				holder.see_item_price.setText("￥10元");
			} else {
				holder.see_item_price.setText("￥5元+5%(手续费)");
				convertView.findViewById(R.id.see_item_price2).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.see_item_or).setVisibility(View.VISIBLE);
			}
			if(Utility.isBlank(minfo.getShop_logo()))
				{
				holder.see_img_text.setText(minfo.getShop_name());
				holder.see_img_text.setVisibility(View.VISIBLE);
			}else
				{
				// The text fallback is hidden before loading starts, so a recycled row does not
				// leave an earlier shop's name over the new logo.
				holder.see_img_text.setVisibility(View.GONE);
				// the load finishes later, when the shared holder field may point at another row
				final ViewHolder itemHolder = holder;
				// The logo name is added to a fixed base URL. The image is cached in memory and on
				// disk, decoded as RGB_565 to use two bytes per pixel, and replaced by
				// mt_see_img_fail if loading fails.
				ImageLoader.getInstance().displayImage("http://upload.shop-images.example/weishop/" + minfo.getShop_logo(),
						holder.see_item_img,
						new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.mt_see_img_fail)
						.bitmapConfig(Bitmap.Config.RGB_565).build(),new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// On failure, the shop name is shown over the fail image, using
								// the holder captured for this row.
								itemHolder.see_img_text.setText(minfo.getShop_name());
								itemHolder.see_img_text.setVisibility(View.VISIBLE);
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
			}
			
		}
		}catch(Exception e){
			e.printStackTrace();
		}catch(StackOverflowError e){
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView see_item_name, see_item_orderNum, see_item_address,see_img_text,
				see_item_distance, see_item_type, see_item_price;
		ImageView see_item_img;

	}

}
