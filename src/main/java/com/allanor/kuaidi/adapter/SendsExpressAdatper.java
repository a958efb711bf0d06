/*
 * Fills a nearby list with two row kinds chosen by type: "cm" entries get a courier row with
 * avatar, badges and favorite marker, and every other type gets a shop row with a call button.
 * Rows are inflated fresh on each getView call. setList swaps the backing list and redraws. The
 * shop call button logs an analytics event before dialing through Utility.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.NearbyInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**附近快递员与网点列表的数据适配器 */
public class SendsExpressAdatper extends MyBaseAdapter {
	/**
	 * Configured in the constructor with three load threads, a placeholder image, a memory cache
	 * size of 100 and a disk cache under the app's files directory.
	 */
	private FinalBitmap finalBitmap;
	
	public SendsExpressAdatper(Activity context, List<NearbyInfo> dataList) {
		super(context, dataList);
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configLoadingImage(R.mipmap.icon_renxiang);//加载前显示的默认图
		finalBitmap.configMemoryCacheSize(100);
		finalBitmap.configDiskCachePath(context.getFilesDir().getAbsolutePath());
	}

	/**
	 * A null list is ignored and the current rows stay; otherwise the new list replaces the old
	 * one and notifyDataSetChanged redraws.
	 */
	public void setList(List<NearbyInfo> dataList) {
		if(dataList!=null){
			this.dataList=dataList;
			notifyDataSetChanged();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the call listener can read it after getView returns.
		final NearbyInfo info = (NearbyInfo) dataList.get(position);
		View view;
		// The constant-first equals sends a null type to the shop layout instead of throwing.
		if("cm".equals(info.getType())){//快递员
			view = inflater.inflate(R.layout.item_nearby_courier, null);
			ImageView iv_favorite = (ImageView) view.findViewById(R.id.item_nearBy_courier_favorite);
			ImageView iv_logo = (ImageView) view.findViewById(R.id.item_nearBy_courier_logo);
			ImageView iv_renzhen = (ImageView) view.findViewById(R.id.item_nearBy_courier_renzheng);
			ImageView iv_online = (ImageView) view.findViewById(R.id.item_nearBy_courier_online);
			TextView tv_brandName = (TextView) view.findViewById(R.id.item_nearBy_courier_brandName);
			TextView tv_name = (TextView) view.findViewById(R.id.item_nearBy_courier_name);
			TextView tv_call = (TextView) view.findViewById(R.id.item_nearBy_courier_phone);
			TextView tv_address = (TextView) view.findViewById(R.id.item_nearBy_courier_address);
			String id=info.getCourierId();
			// A courier id of "false" means no avatar is fetched and the placeholder stays.
			if("false".equals(id)){
				iv_logo.setImageResource(R.mipmap.icon_renxiang);
			}else{
				// The brand logo is set first so the row shows something while the id-based avatar
				// loads. RGB_565 decodes at two bytes per pixel, half of ARGB_8888, and the result
				// is cached in memory and on disk.
				int resId = Utility.getExpressLogo(info.getBrand(), R.mipmap.icon_all);
				iv_logo.setImageResource(resId);
				String url="http://upload.app.example/touxiang/counterman_"+id+".jpg";
				ImageLoader.getInstance().displayImage(url, iv_logo, 
						new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build(),
						new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							}
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Sets the bitmap explicitly and only logs a stack trace if that
								// throws; the other callbacks are empty, so a failed load leaves
								// the brand logo in place.
								try {
									((ImageView)view).setImageBitmap(loadedImage);
								} catch (Exception e){
									e.printStackTrace();
								}
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
			}
			// The verified badge needs both auth and is_reg equal to "1".
			if("1".equals(info.getAuth())&&"1".equals(info.getIs_reg())){
				iv_renzhen.setVisibility(View.VISIBLE);
			}else{
				iv_renzhen.setVisibility(View.GONE);
			}
			tv_brandName.setText(AllInterface.getExpressNoStr(info.getBrand()));
			tv_name.setText(info.getName());
			tv_call.setText(info.getMobile());
			// Any non-blank value shows the marker; its content is not compared.
			if(!Utility.isBlank(info.getIs_favorite())){
				iv_favorite.setVisibility(View.VISIBLE);
			}else{
				iv_favorite.setVisibility(View.GONE);
			}
			// The shop name is preferred over the coordinate address when present.
			if(!Utility.isBlank(info.getShop_name())){
				tv_address.setText(info.getShop_name());
			}else{
				tv_address.setText(info.getCoord_address());
			}
			if("1".equals(info.getIs_online())){
				iv_online.setVisibility(View.VISIBLE);
			}else{
				iv_online.setVisibility(View.GONE);
			}
		}else{//网点
			view = LayoutInflater.from(context).inflate(R.layout.item_nearby_shop, null);
			ImageView iv_log = (ImageView) view.findViewById(R.id.item_nearBy_shop_logo);
			ImageView iv_renzheng = (ImageView) view.findViewById(R.id.item_nearBy_shop_renzheng);
			ImageView iv_call = (ImageView) view.findViewById(R.id.item_nearBy_shop_call);
			TextView tv_name = (TextView) view.findViewById(R.id.item_nearBy_shop_name);
			TextView tv_address = (TextView) view.findViewById(R.id.item_nearBy_shop_address);
			TextView tv_call = (TextView) view.findViewById(R.id.item_nearBy_shop_phone);
			int resId=Utility.getExpressLogo(info.getBrand(),R.mipmap.icon_all);
			iv_log.setImageResource(resId);
			// Shops need only auth "1" for the badge, unlike couriers.
			if(!"1".equals(info.getAuth())){
				iv_renzheng.setVisibility(View.GONE);
			}else{
				iv_renzheng.setVisibility(View.VISIBLE);
			}
			tv_name.setText(info.getName());
			tv_address.setText(info.getAddress());
			tv_call.setText(info.getMobile());
			iv_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The analytics map gets a type label; a type that is neither "cm" nor "shop"
					// sends the event with an empty map.
					HashMap<String, String> map=new HashMap<String, String>();
					if(info.getType().equals("cm")){
						DataMgr.getInstance(context).addOrGetPhoneCallCount(info.getMobile(),"add");
						map.put("type", "快递员");
					}else if("shop".equals(info.getType())){
						map.put("type", "网点");
					}
					MobclickAgent.onEvent(context, "call_courier_list",map);
					Utility.callPhone(context,info.getMobile());
				}
			});
		}
		return view;
	}

}
