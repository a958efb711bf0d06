/*
 * Shows the user's own position and a courier's latest position on an AMap 2D map, then frames
 * both in view. setViews shows a progress dialog, starts a location request with the shared
 * handler and schedules hiding the floating layout after 300 ms. The handler drives the rest: case
 * 101010 drops the own-position marker and centers on it, and both 101010 and 101011 then ask for
 * the courier's location keyed by the "mobile" intent extra. Case 20000 adds the courier marker
 * with a distance tip and moves the camera, and 20001 shows an error toast. The fields marker and
 * addMarkerToMap are the shared state that the handler and onMapLoaded read to decide how to frame
 * the map.
 */
package com.allanor.kuaidi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递员到哪了
 */
public class CourierWhereActivtiy extends TopBaseActivity implements AMap.InfoWindowAdapter,AMap.OnMapLoadedListener{

	/**
	 * The MapView must receive the activity's lifecycle calls, which onResume, onPause,
	 * onSaveInstanceState and onDestroy below forward to it.
	 */
	private MapView mMapView;
	private AMap aMap;
	private MyProgress myProgress;
	/**
	 * Own-position marker; it stays null until case 101010 runs, or if its coordinates fail to
	 * parse. The distance tip and the two-point framing both depend on it.
	 */
	private Marker marker;
	BitmapDescriptor bitmap_location,bitmap_courier;
	private ViewGroup float_layout;

	@Override
	protected int getLayoutID() {
		return R.layout.act_courierwhere;
	}

	@Override
	protected String getTopTitle(){
		return "快递员到哪了";
	}

	@Override
	protected void findViews(Bundle savedInstanceState){
		super.findViews(savedInstanceState);
		mMapView = (MapView) this.findViewById(R.id.courierWhere_mapView);
		// MapView.onCreate must run before getMap so the map exists; the saved bundle restores the
		// map view's state.
		mMapView.onCreate(savedInstanceState);
		// The null guard keeps the adapter and UI settings from being applied more than once.
		if (aMap == null) {
			aMap = mMapView.getMap();
			aMap.setInfoWindowAdapter(this);
			UiSettings mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(true); // 缩放按钮
			mUiSettings.setScaleControlsEnabled(true); // 比例尺
		}
		float_layout = (ViewGroup) this.findViewById(R.id.courierWhere_float_layout);
	}

	@Override
	protected void setViews(){
		super.setViews();
		bitmap_location = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_location);
		bitmap_courier = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_cm);
		myProgress = new MyProgress(context);
		myProgress.setContent("定位中...");
		myProgress.show();
		Log.i("iii","快递员到哪了调用定位");
		app.location(handler);
		// The TimerTask runs on the timer's own thread, so it only posts dismiss_float_layout and
		// the handler changes the view's visibility; cancel stops the timer after its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(dismiss_float_layout);
				timer.cancel();
			}
		}, 300);
	}
	
	/**
	 * If building the JSON throws, the exception is only logged, no request is sent and the
	 * progress dialog stays open.
	 */
	private void getCourierLatlng(){
		String mobile = this.getIntent().getStringExtra("mobile");
		try {
			JSONObject data = new JSONObject();
			data.put("sname", "counterman_online/get_latest_location");
			data.put("mobile", mobile);
			DataMgr.getInstance(context).getNewData(data, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	  步骤：
	  	 1、定位，并且把自己的位置添加到地图上
	  	 2、在地图上添加快递员的位置
	  	 3、把两个位置都显示在地图上
	 **/
	private final int dismiss_float_layout = 10;
	private void centerMap(LatLng l){
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(l, 15.0f));
	}
	/**
	 * Courier marker; it stays null when the 20000 reply cannot be parsed, and the framing branch
	 * below checks for that.
	 */
	Marker addMarkerToMap = null;
	/**
	 * Every message sent to this handler goes through this switch, and unknown codes are ignored.
	 */
	Handler handler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			switch(msg.what){
			case dismiss_float_layout:
				float_layout.setVisibility(View.GONE);
				break;
			case 20000:
				// The dialog is dismissed before parsing, so it closes even when the reply is
				// malformed.
				myProgress.dismiss();
				try {
					// optString returns "" for a missing key, and parseDouble("") throws, which is
					// caught just below.
					JSONObject jo = new JSONObject(msg.obj.toString());
					String longitude = jo.optString("longitude");
					String s = jo.optString("latitude");
					try {
						double lat = Double.parseDouble(s);
						double lng = Double.parseDouble(longitude);
						LatLng latLng = new LatLng(lat, lng);//获取经纬度
						// The distance is in metres, cut to an int: 1234.7 becomes 1234. If either
						// coordinate is missing, parseDouble throws and no courier marker is added.
						// If our own marker is null, the courier marker is shown without a distance.
						String tip = "快递员位置";
						if(marker != null){
							int distance = (int)AMapUtils.calculateLineDistance(marker.getPosition(), latLng);//计算两点距离
							tip = "快递员预计离您还有"+Utility.formatDistance(""+distance);
						}
						MarkerOptions oo = new MarkerOptions().icon(bitmap_courier).position(latLng).title("快递员位置").snippet("快递员位置");
			    		addMarkerToMap = aMap.addMarker(oo);
			    		addMarkerToMap.setObject(tip);
			    		addMarkerToMap.showInfoWindow();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With both markers, onMapLoaded fits both points; with only the courier, the
					// camera centers on it; with neither, the camera stays put.
					if(addMarkerToMap != null && marker !=null){
						onMapLoaded();
					}else{
						if(addMarkerToMap != null){
							centerMap(addMarkerToMap.getPosition());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 20001:
				myProgress.dismiss();
				// A non-blank message in msg.obj is shown as is; otherwise a fixed failure text is
				// used.
				if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, msg.obj.toString());
				}else{
					Utility.showToast(context, "快递员位置定位失败");
				}
				break;
			case 101010:{
				// The own marker is placed before the courier request is sent, so it already
				// exists when the courier reply computes the distance.
				marker = addMarkerToMap(sh.getLat(),sh.getLng(),bitmap_location);
				if(marker != null && marker.getPosition() != null)centerMap(marker.getPosition());
				getCourierLatlng();
			}break;
			// Here the courier is requested without an own marker, so the tip has no distance and
			// the camera only centers on the courier.
			case 101011:
				getCourierLatlng();
				break;
			}
		}

	};
	/**
	 * Returns null when either string is null or not a number, because parseDouble throws and the
	 * catch swallows it.
	 */
	private Marker addMarkerToMap(String latitude,String longitude,BitmapDescriptor bd) {
		Marker marker = null;
		try {
			double lat = Double.parseDouble(latitude);
			double lng = Double.parseDouble(longitude);
			LatLng latLng = new LatLng(lat, lng);//获取经纬度
	    	MarkerOptions oo = new MarkerOptions().icon(bd).position(latLng);
			marker = aMap.addMarker(oo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return marker;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected  void onDestroy(){
		super.onDestroy();
		mMapView.onDestroy();
		// The icons are recycled only after the map view is destroyed, so markers no longer draw
		// from them.
		if(bitmap_location != null)bitmap_location.recycle();
		if(bitmap_courier != null)bitmap_courier.recycle();
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The edit control is hidden, and the text comes from the object stored on the marker,
		// which only the courier marker sets through setObject(tip).
		View v = LayoutInflater.from(context).inflate(R.layout.view_map_location, null);
        TextView tv_marker_address = (TextView) v.findViewById(R.id.tv_marker_address);
        View marker_edit = v.findViewById(R.id.marker_edit);
        marker_edit.setVisibility(View.GONE);
        tv_marker_address.setText(marker.getObject().toString());
		return v;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null here makes the map use its default frame and call getInfoContents for the
		// content.
		return null;
	}

	@Override
	public void onMapLoaded() {
		if(marker!=null && addMarkerToMap != null){
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(addMarkerToMap.getPosition());
			builder.include(marker.getPosition());
			LatLngBounds bounds = builder.build();
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
		}
	}
}
