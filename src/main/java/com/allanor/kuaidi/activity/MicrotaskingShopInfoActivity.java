/*
 * Shows the details of the shop passed in the intent extra "shop_info", then asks the server for
 * its pictures and shows them in a grid. setViews fills the text fields, loads the logo, builds
 * the adapter over the shared imgs list and calls getShopDetail. The handler appends the returned
 * URLs to imgs and notifies that adapter, so the adapter must exist before any response arrives.
 * The order button sends the shop and its picture paths, as an ImageBucket, to
 * MicrotaskingShopOrderActivity.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.ImgDownLoadAdapter;
import com.allanor.kuaidi.entity.MicrotaskingShopInfo;
import com.allanor.kuaidi.photo.ImageBucket;
import com.allanor.kuaidi.photo.ImageItem;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicrotaskingShopInfoActivity extends TopBaseActivity {
	/**
	 * Null when the intent lacks the extra; setViews then only wires the order button and sends no
	 * request.
	 */
	private MicrotaskingShopInfo shopInfo;

    private TextView tv_shop_name,tv_shop_orderNum,tv_shop_shopType;
    private TextView tv_shop_address,tv_shop_distance,tv_shop_price,tv_shop_text;
	private ImageView iv_shop_img;
	private Button xiadan;
    private GridView gridview;
	private ImgDownLoadAdapter adapter;
    private ViewGroup mt_shopinfo_layout;
	private MyProgress progress;
	
    @Override
    protected int getLayoutID() {
        return R.layout.mt_shopinfo_act;
    }

    @Override
    protected String getTopTitle() {
        return "店铺主页";
    }
    
    @Override
    protected void getParentParams() {
    	super.getParentParams();
    	
    	Intent intent = this.getIntent();
		if(intent!=null){
			shopInfo = (MicrotaskingShopInfo) intent.getSerializableExtra("shop_info");
		}
    }

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		xiadan = (Button) this.findViewById(R.id.shopInfo_xiadan);
        tv_shop_name = (TextView) findViewById(R.id.see_item_name);
        tv_shop_orderNum = (TextView) findViewById(R.id.see_item_orderNum);
        iv_shop_img = (ImageView) findViewById(R.id.see_item_img);
        tv_shop_shopType = (TextView) findViewById(R.id.see_item_type);
        tv_shop_address = (TextView) findViewById(R.id.see_item_address);
        tv_shop_distance = (TextView) findViewById(R.id.see_item_distance);
        tv_shop_price = (TextView) findViewById(R.id.see_item_price);
        tv_shop_text = (TextView) findViewById(R.id.see_img_text);
        gridview = (GridView) findViewById(R.id.gv_caidan);
        mt_shopinfo_layout = (ViewGroup) this.findViewById(R.id.mt_shopinfo_layout);
        this.findViewById(R.id.see_item_icon).setVisibility(View.GONE);
        tv_shop_name.setTextColor(getResources().getColor(R.color.text1));
	}
	
	@Override
	protected void setViews() {
		super.setViews();
		try {
			// The picture section stays hidden until the server returns at least one picture.
			mt_shopinfo_layout.setVisibility(View.GONE);
			xiadan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// bucket stays null when no adapter exists (shopInfo was null), so the order
					// screen then receives a null imagePath. Each path fills all three fields of
					// its ImageItem, and an empty or null path list gives a bucket whose imageList
					// is null.
					ImageBucket bucket = null;
					if(adapter != null){
						bucket = new ImageBucket();
						List<String> paths = adapter.getPaths();
						Log.i("iii","店铺图片数量："+(paths == null ? 0 : paths.size()));
						if(paths != null && paths.size() != 0){
							List<ImageItem> list = new ArrayList<ImageItem>();
							for (String path : paths) {
								list.add(new ImageItem(path,path,path,false));
							}
							bucket.imageList = list;
						}else{
							bucket.imageList = null;
						}
					}
					Intent intent = new Intent(context,MicrotaskingShopOrderActivity.class);
					intent.putExtra("shop_info", shopInfo);
					intent.putExtra("imagePath", bucket);
					context.startActivity(intent);
				}
			});
			if(shopInfo != null){
				tv_shop_name.setText(shopInfo.getShop_name());
				tv_shop_orderNum.setText(shopInfo.getService_times()+"单");
				tv_shop_address.setSingleLine(false);
				tv_shop_address.setText(shopInfo.getShop_address());
		        tv_shop_distance.setText(Utility.formatDistance(shopInfo.getDistance()));
		        tv_shop_shopType.setText(shopInfo.getShop_type());
				String shop_price = shopInfo.getRevenue_demands();
				// A revenue_demands of "1" or "2" selects one price text. Any other value, null
				// included, shows the first text and also reveals the second price and the "or"
				// views.
				if("1".equals(shop_price)){
					
					tv_shop_price.setText("￥5元+5%(手续费)");
				}else if("2".equals(shop_price)){
					tv_shop_price.setText("￥10元");
				}else{
					
					tv_shop_price.setText("￥5元+5%(手续费)");
					findViewById(R.id.see_item_price2).setVisibility(View.VISIBLE);
					findViewById(R.id.see_item_or).setVisibility(View.VISIBLE);
				}
				// A blank logo shows the shop name as text instead. Otherwise the logo loads from
				// the upload host with memory and disk caching, and a failed load falls back to
				// the same name text.
				if(Utility.isBlank(shopInfo.getShop_logo())){
					tv_shop_text.setText(shopInfo.getShop_name());
					tv_shop_text.setVisibility(View.VISIBLE);
				}else{
					tv_shop_text.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage("http://upload.example/weishop/"+shopInfo.getShop_logo(), iv_shop_img, 
							new DisplayImageOptions.Builder().cacheInMemory(true)
						    .cacheOnDisk(true).showImageOnFail(R.drawable.mt_see_img_fail).bitmapConfig(Bitmap.Config.RGB_565).build(), 
						    new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
							        tv_shop_text.setText(shopInfo.getShop_name());
							        tv_shop_text.setVisibility(View.VISIBLE);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
				}
				// The adapter is built over the imgs field itself, so the URLs the handler adds
				// later appear after notifyDataSetChanged.
				adapter = new ImgDownLoadAdapter(context,imgs);
				gridview.setAdapter(adapter);
				getShopDetail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Initialised at construction, so the list already exists when setViews passes it to the
	 * adapter.
	 */
	ArrayList<String> imgs = new ArrayList<String>();
	void getShopDetail(){
		if(shopInfo != null){
			// When offline, only a toast is shown and no request is sent.
			if (!Utility.isNetworkConnected(context)) {
				Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			} else {
				// The dialog is created once and reused on later calls.
				if (progress == null) {
					progress = new MyProgress(context);
					progress.setContent("加载中...");
				}
				progress.show();
				
				SharedHelper.getInstance(context);
				try {
					JSONObject data = new JSONObject();
					data.put("pname", "androidc");
					data.put("sname", "business.shop.detail");
					String id = shopInfo.getShop_id();
					// A blank shop_id or baidu_uid is sent as "0".
					if(Utility.isBlank(id)){
						id = "0";
					}
					data.put("shop_id", id);
					String uid = shopInfo.getBaidu_uid();
					if(Utility.isBlank(uid)){
						uid = "0";
					}
					data.put("baidu_uid", uid);
					// DataMgr delivers the result to handler, with message code 20000 on success
					// and 20001 on failure, as the handler below expects.
					DataMgr.getInstance(context).getData(data, handler);
				} catch (JSONException e) {e.printStackTrace();}
			}
		}
	}
	
	/**
	 * Every message dismisses the progress dialog first, whatever its code or content.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (progress != null)progress.dismiss();
			
			try {
				Object obj = msg.obj;
				switch (msg.what) {
					// Expects a JSON object whose "retArr" string holds an object whose "shop_pic"
					// string is a JSON array of objects. Each object's "photo" is appended to the
					// upload prefix and added to imgs.
					case 20000://请求成功
						if(obj != null){
							JSONObject jo = new JSONObject(obj.toString());
							String str = jo.optString("retArr");
							JSONObject jo_ret = new JSONObject(str);
							String imgUrls = jo_ret.optString("shop_pic");
							if(Utility.isBlank(imgUrls)){
								Log.i("iii","没有获取到店铺图片");
							}else{
								JSONArray jarray = new JSONArray(imgUrls);
								if(jarray != null && jarray.length() != 0){
									for (int i = 0; i < jarray.length(); i++) {
										JSONObject job = (JSONObject) jarray.get(i);
										imgs.add("http://upload.example/weishop/"+job.optString("photo"));
									}
									mt_shopinfo_layout.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
								}else{
									Log.i("iii","店铺图片路径解析出错："+"imgUrls："+imgUrls);
								}
							}
						}else{
							Utility.showToast(context, "数据获取失败");
						}
						break;
					// Shows the server's message text when one is given, otherwise a default
					// failure toast.
					case 20001://请求失败
						if(obj!=null){
							Utility.showToast(context, obj.toString());
						}else{
							Utility.showToast(context, "获取数据失败");
						}
						break;
				}
			} catch (Exception e) {e.printStackTrace();}
		};
	};
	
	@Override
	protected int getLeftImgResource() {
		return R.drawable.icon_back;
	}

	@Override
	protected int getRightImgResource1() {
		return 0;
	}

	@Override
	protected int getRightImgResource2() {
		return 0;
	}

	@Override
	protected void rightImgClick1() {
		
	}

	@Override
	protected void rightImgClick2() {
		
	}
	
}
