/*
 * Shows the user's position and their packages on an AMap map, with a ViewPager of package cards
 * kept in step with the markers. setViews wires the listeners and starts a location request whose
 * result comes back through handler. Handler messages drive the flow: a location message places
 * the location marker and, unless the button started it, requests package data. The data reply is
 * parsed into list, turned into markers and fed to the pager adapter. Selection state is shared by
 * checked, checkedMrker and checkedMarker, and is_btn_location decides whether a location result
 * fetches packages.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.MyWherePackageAdapter;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.MyPackageInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPackageMapActivtiy extends TopBaseActivity implements AMap.OnMapLoadedListener {
	
	private String address="";
	/**
	 * When true, the next location message only updates the location marker and dismisses the
	 * progress dialog instead of requesting package data; each such message resets it to false.
	 */
	private boolean is_btn_location=false;
	/**
	 * Package entries in the order parsed; an entry's index is also its ViewPager page, which is
	 * how marker taps and arrow clicks map to pages.
	 */
	private ArrayList<HttpResultInterface> list = new ArrayList<HttpResultInterface>();
	/**
	 * Message code posted by the one-shot timer in setViews to hide float_layout.
	 */
	private final int dismiss_float_layout = 10;
	/**
	 * Index of the selected page, -1 until the first selection; that -1 also makes the first
	 * changeSelectedMarker skip recentering.
	 */
	int checked = -1;
	private Button bt_location;
	private ViewGroup float_layout;
	private MyProgress myProgress;
	private Marker locationMarker;
	/**
	 * Package marker last tapped on the map; onPageSelected turns its icon back to the normal one
	 * when the page changes.
	 */
	private Marker checkedMarker;
	private ImageView iv_left;
	private ImageView iv_right;
	private ViewGroup viewPager_layout;
	private ViewPager viewPager;
	
	private ImageView zoomIn;
	private ImageView zoomOut;
	private AMap aMap;
	private MapView mMapView;

	@Override
	protected int getLayoutID() {
		return R.layout.act_mypackage_map;
	}

	@Override
	protected String getTopTitle() {
		return "我的包裹地图";
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		mMapView = (MapView) findViewById(R.id.packageMap_mapView);
		mMapView.onCreate(savedInstanceState);
		// The map is fetched and configured only once; the built-in zoom and scale controls are
		// turned off because zoomIn and zoomOut replace them.
		if (aMap == null) {
			aMap = mMapView.getMap();
			UiSettings mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			mUiSettings.setScaleControlsEnabled(false);
		}
	
		
		bt_location = (Button) findViewById(R.id.packageMap_location);
		float_layout = (ViewGroup) findViewById(R.id.float_layout);
		viewPager = (ViewPager) findViewById(R.id.packageMap_viewPager);
		viewPager_layout = (ViewGroup) findViewById(R.id.packageMap_viewPager_layout);
		iv_left = (ImageView) findViewById(R.id.packageMap_iv_left);
		iv_right = (ImageView) findViewById(R.id.packageMap_iv_right);
		zoomIn = (ImageView) findViewById(R.id.zoomIn);
		zoomOut = (ImageView) findViewById(R.id.zoomOut);
	}
	
	/**
	 * Marker icons built in setViews and recycled in onDestroy, so they are valid only between
	 * those calls.
	 */
	BitmapDescriptor bitmap_location;
	BitmapDescriptor bitmap_nosign;
	BitmapDescriptor bitmap_sign;
	BitmapDescriptor bitmap_checked_nosin;
	BitmapDescriptor bitmap_checked_sign;

	@Override
	protected void setViews() {
		super.setViews();
		bitmap_location = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_location);
		bitmap_nosign = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_nosign);
		bitmap_sign = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_sign);
		bitmap_checked_nosin = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_clicked_nosign);
		bitmap_checked_sign = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_clicked_sign);
		// Package markers carry their MyPackageInfo as the marker object; the location marker has
		// none, so list.contains fails and a tap on it changes nothing.
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			public boolean onMarkerClick(Marker arg0) {
					try {
						Object object = arg0.getObject();
						if(list==null||list.size()==0){
							// Returning true marks the tap as handled by this listener in every
							// branch.
							return true;
						}
						if(list.contains(object)){
							int indexOf = list.indexOf(object);
							// This runs before checkedMarker is reassigned so that onPageSelected
							// resets the previously clicked marker, not this one. If the page is
							// already current, no page change fires.
							viewPager.setCurrentItem(indexOf);
							checkedMarker = arg0;
							MyPackageInfo info = (MyPackageInfo) object;
							if("1".equals(info.getExpress_end_status())){
								arg0.setIcon(bitmap_checked_sign);
							}else{
								arg0.setIcon(bitmap_checked_nosin);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				return true;
			}
		});
		
		zoomIn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				CameraPosition cameraPosition = aMap.getCameraPosition();
				// Zoom steps are clamped against the map's limits and animate over 1000 ms; at the
				// limit only a toast is shown.
				if(cameraPosition.zoom<aMap.getMaxZoomLevel()){
					aMap.animateCamera(CameraUpdateFactory.zoomIn(),1000,null);
				}else{
					Utility.showToast(context, "已经放至最大！");
				}
				
			}
		});
		zoomOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CameraPosition cameraPosition = aMap.getCameraPosition();
				if(cameraPosition.zoom>aMap.getMinZoomLevel()){
					aMap.animateCamera(CameraUpdateFactory.zoomOut(),1000,null);
				}else{
					Utility.showToast(context, "已缩至最小！");
				}
			}
		});
		bt_location.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Button-started locations set is_btn_location so the result moves the location
				// marker without fetching packages again.
				if (myProgress == null) {
					myProgress = new MyProgress(context);
				}
				Log.i("iii", "我的包裹地图调用定位");
				myProgress.setContent("定位中");
				myProgress.show();
				is_btn_location = true;
				app.location(handler);
			}
		});
		
		viewPager.setOffscreenPageLimit(6);// 缓存的页数
		viewPager.setPageMargin(Utility.dip2px(context, 10));
		// The selected page's highlight marker is rebuilt first, then the previously tapped
		// marker's icon is restored to the normal signed or unsigned one.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int arg0) {
				changeSelectedMarker(arg0);
				if(checkedMarker==null){
					return;
				}
				if("1".equals(((MyPackageInfo)checkedMarker.getObject()).getExpress_end_status())){
					checkedMarker.setIcon(bitmap_sign);
				}else{
					checkedMarker.setIcon(bitmap_nosign);
				}
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Moves one page back from checked, or shows a toast when already on the first
				// page.
				if (checked != 0) {
					viewPager.setCurrentItem(checked-1);
				} else {
					Utility.showToast(context, "已经到头啦...");
				}
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With an empty list, list.size()-1 is -1, which equals the initial checked value,
				// so the toast shows instead of paging.
				if (checked != list.size()-1) {
					viewPager.setCurrentItem(checked+1);
				} else {
					Utility.showToast(context, "已经到底啦...");
				}
				
			}
		});
		// Hides any ZoomControls child the MapView adds on its own.
		dismissZooms();
		// The timer fires on a background thread, so it posts to handler to change visibility on
		// the UI thread, then cancels itself after the single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(dismiss_float_layout);
				timer.cancel();
			}
		}, 300);
		// Initial location request; is_btn_location is still false here, so its result goes on to
		// request package data.
		if (myProgress == null) {
			myProgress = new MyProgress(context);
		}
		myProgress.setContent("定位中");
		myProgress.show();
		app.location(handler);
	}
	
	
	/**
	 * Extra highlighted marker drawn over the selected package; it holds no object, so tapping it
	 * does nothing.
	 */
	private Marker checkedMrker;
	/**
	 * One marker per package, used by onMapLoaded to fit the camera around all of them.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Removes the previous highlight, adds a highlighted marker at the package's coordinates and
	 * updates the arrow images for the new index.
	 */
	protected void changeSelectedMarker(int arg0) {
		if (checkedMrker != null) {
			checkedMrker.remove();
			checkedMrker = null;
		}
		// Coordinates that fail to parse leave this marker at 0,0.
		double lat = 0d;
		double lng = 0d;
		 MyPackageInfo info = (MyPackageInfo) list.get(arg0);
		 try {
			lat = Double.parseDouble(info.getLat());
			lng =Double.parseDouble(info.getLng());
		} catch (Exception e1){
			e1.printStackTrace();
		}
		 LatLng latLng = new LatLng(lat, lng);
		 MarkerOptions position = new MarkerOptions().position(latLng);
		 if("1".equals(info.getExpress_end_status())){
			position.icon(bitmap_checked_sign);
		} else {
			position.icon(bitmap_checked_nosin);
		}
		checkedMrker = aMap.addMarker(position);
		
		// The first selection, from showPackageOverlay, does not recenter, so the bounds fit from
		// onMapLoaded that follows it is kept.
		if (checked !=-1) {
			centerMap(checkedMrker.getPosition());
		}
		checked = arg0;
		// Arrows use the plain image at the ends and the hover image otherwise; with three
		// packages and index 2, the left arrow is hover and the right is plain.
		if (arg0 == 0) {
			iv_left.setImageResource(R.mipmap.viewpager_left);
		} else {
			iv_left.setImageResource(R.mipmap.viewpager_left_hover);
		}
		if (arg0 == list.size()-1) {
			iv_right.setImageResource(R.mipmap.viewpager_right);
		} else {
			iv_right.setImageResource(R.mipmap.viewpager_right_hover);
		}
	}

	Handler handler = new Handler() {
		// All replies from location and DataMgr arrive here on the UI thread, keyed by msg.what.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 101010:
				if (myProgress != null) {
					myProgress.setContent("加载中...");
				}
				// Location result: stores the address, moves the location marker and either
				// requests package data or ends the dialog.
				address = sh.getLocationAddress();
				showLocationOverlay();
				if (!is_btn_location)
					DataMgr.getInstance(context).wherePackage(handler);
				else
					myProgress.dismiss();
				is_btn_location = false;
				break;
			case 20000:
				if (myProgress != null) {
					myProgress.dismiss();
				}
				// Empty text, or a reply arriving after the activity is destroyed, only shows a
				// toast.
				if (msg.obj == null || Utility.isBlank(msg.obj.toString())||isDestroy) {
					Utility.showToast(context, "没有获取到包裹地图数据");
					break;
				}
				try {
					// Entries are appended to list. If a JSONException is thrown, list is cleared
					// and no markers or pages are built.
					JSONArray ja = new JSONArray(msg.obj.toString());
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// Falls back to the plain lat and lng fields when the AMap-specific ones
						// are blank.
						String amap_lat = jo.optString("amap_lat");// 高德纬度
						String amap_lng = jo.optString("amap_lng");// 高德经度
						if (Utility.isBlank(amap_lat)) {
							amap_lat = jo.optString("lat");
						}
						if (Utility.isBlank(amap_lng)) {
							amap_lng = jo.optString("lng");
						}
						String express_end_msg = jo
								.optString("express_end_msg");
						String express_end_status = jo
								.optString("express_end_status");
						String express_no = jo.optString("express_no");
						String express_code = jo.optString("express_code");
						String express_brand = jo.optString("express_brand");
						String note = jo.optString("note");
						MyPackageInfo info = new MyPackageInfo();
						info.setLat(amap_lat);
						info.setLng(amap_lng);
						info.setExpress_end_msg(express_end_msg);
						info.setExpress_end_status(express_end_status);
						info.setExpress_no(express_no);
						info.setExpress_code(express_code);
						info.setExpress_brand(express_brand);
						info.setNote(note);
						list.add(info);
					}
					if (list == null || list.size() == 0) {
						Utility.showToast(context, "没有获取到包裹地图数据");
						break;
					} else {
						// Markers are added before the adapter is set; both index into the same
						// list.
						showPackageOverlay();
						MyWherePackageAdapter adaper = new MyWherePackageAdapter(
								context, list);
						viewPager.setAdapter(adaper);
						viewPager_layout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					list.clear();
					Utility.showToast(context, "没有获取到包裹地图数据");
				}
				break;
			case 20001:
				if (myProgress != null) {
					myProgress.dismiss();
				}
				// Shows the server's message text when present, otherwise a generic failure toast.
				if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, "获取我的包裹地图失败");
				} else {
					Utility.showToast(context, msg.obj.toString());
				}
				break;
			case dismiss_float_layout:
				float_layout.setVisibility(View.GONE);
				break;
			case 101011:
				// Same branching as the location case, but without touching the location marker or
				// the address.
				if (myProgress != null) {
					myProgress.setContent("加载中...");
				}
				if (!is_btn_location)
					DataMgr.getInstance(context).wherePackage(handler);
				else
					myProgress.dismiss();
				is_btn_location = false;
				break;
			}
		}
	};
	
	/**
	 * Creates the location marker on first use and moves it afterwards, then centers on it at zoom
	 * 15; unparsable coordinates become 0,0.
	 */
	private void showLocationOverlay() {
		double lat = 0d;
		double lng = 0d;
		try {
			lat = Double.parseDouble(sh.getLat());
			lng = Double.parseDouble(sh.getLng());
		} catch (Exception e){
			e.printStackTrace();
		}
		LatLng latLng = new LatLng(lat, lng);
		if (locationMarker == null) {
			try {
				MarkerOptions position = new MarkerOptions().icon(bitmap_location).position(latLng);
				locationMarker = aMap.addMarker(position);
			} catch (Exception e){
				e.printStackTrace();
			}
		} else {
			if (latLng != locationMarker.getPosition()) {
				locationMarker.setPosition(latLng);
			}
		}
		centerMap(latLng);
	}
	
	/**
	 * Adds one marker per package with its MyPackageInfo attached, selects page 0 and fits the
	 * camera to all markers.
	 */
	private void showPackageOverlay() {
		is_btn_location = true;// 下一次定位回调时不再重新请求包裹数据
		if (list == null || list.size() <= 0) {
			return;
		}
		double lat = 0d;
		double lng = 0d;
		for (int i = 0; i < list.size(); i++) {
			MyPackageInfo info = (MyPackageInfo) list.get(i);
			lat = 0d;
			lng = 0d;
			try {
				lat = Double.parseDouble(info.getLat());
				lng =Double.parseDouble(info.getLng());
			} catch (Exception e1){
				e1.printStackTrace();
			}
			LatLng latLng = new LatLng(lat, lng);
			MarkerOptions position = new MarkerOptions().position(latLng);
			if("1".equals(info.getExpress_end_status())){
				position.icon(bitmap_sign);
			} else {
				position.icon(bitmap_nosign);
			}
			Marker m = aMap.addMarker(position);
			// The attached info is what the marker click listener uses to find the page index.
			m.setObject(info);
			markers.add(m);
		}
		// Runs while checked is still -1, so it only draws the highlight and sets the arrows
		// without moving the camera.
		changeSelectedMarker(0);
		onMapLoaded();
	}
	
	private void dismissZooms() {
		int childCount = mMapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
				break;
			} 
		}
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	/**
	 * The map is destroyed before the icons are recycled, so no marker still draws a recycled
	 * bitmap.
	 */
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
		bitmap_location.recycle();
		bitmap_checked_nosin.recycle();
		bitmap_checked_sign.recycle();
		bitmap_nosign.recycle();
		bitmap_sign.recycle();
		markers.clear();
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
	
	@Override
	public void onMapLoaded() {
		if (markers != null && markers.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for(Marker m : markers){
				builder.include(m.getPosition());
			}
			LatLngBounds bounds = builder.build();
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		}
	}
	
	/**
	 * Centers on the point at a fixed zoom level of 15.
	 */
	private void centerMap(LatLng latlng) {
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwards the saved state to the MapView as its lifecycle requires.
		mMapView.onSaveInstanceState(outState);
	}
}
