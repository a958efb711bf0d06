/*
 * Holds the objects every screen reaches through getInstance: the local database, the image
 * loader, a geocoder, a list of activities and a list of express infos. onCreate sets these up.
 * location takes the freshest last-known fix from the enabled providers, stores it and its
 * reverse-geocoded address in SharedHelper on a worker thread, and reports back through a Handler
 * message. geocode goes the other way and blocks the calling thread.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.util.SharedHelper;
import com.amap.api.maps2d.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application object the screens share: the local database, the image loader, the open
 * activities and the device's location.
 */
public class BaseApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static BaseApplication instance;
	public FinalDb finalDB;
	/** Turns the device's coordinates into a place (and an address into coordinates). */
	public Geocoder geocoder;
	public ImageLoader imageLoader;
	public List<Activity> acts = new ArrayList<Activity>();
	public List<ExpressInfo> infos;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		finalDB = FinalDb.create(this);
		// Locale.CHINA makes the geocoder return place names in Chinese.
		geocoder = new Geocoder(this, Locale.CHINA);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton that may already be set up, so it is initialised
		// only once.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/**
	 * Locates the device and stores the place in SharedHelper, then sends 101010 to the handler,
	 * or 101011 when no location is known.
	 */
	public void location(final Handler handler) {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked, and no new fix is requested, so the result can be old
		// or missing.
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			// The newest fix wins: for example, a gps fix at time 1000 and a network fix at 2000
			// give the network one.
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best == null) {
			// Sent right away on the calling path, before any thread is started.
			handler.sendEmptyMessage(101011);
			return;
		}
		final Location location = best;
		// Geocoder lookups can block, so they run off the caller's thread; the Handler delivers
		// the final message on its own looper.
		new Thread() {
			@Override
			public void run() {
				SharedHelper sh = SharedHelper.getInstance();
				// Coordinates are stored as decimal strings, and they are saved even when the
				// address lookup below fails.
				sh.setLat(location.getLatitude() + "");
				sh.setLng(location.getLongitude() + "");
				Address address = null;
				try {
					List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						address = list.get(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without an address, the place fields keep their earlier values.
				if (address != null) {
					String district = text(address.getSubLocality());
					String road = text(address.getThoroughfare());
					sh.setLocationProvince(text(address.getAdminArea()));
					sh.setLocationCity(text(address.getLocality()));
					sh.setLocationDistrict(district);
					sh.setLocationRoad(road);
					sh.setLocationAddress(text(address.getAddressLine(0)));
					// For example, district 朝阳区, road 建国路 and number 88号 give 朝阳区建国路88号; missing
					// parts become empty through text.
					sh.setLocationDetail(district + road + text(address.getSubThoroughfare()));
				}
				// 101010 is sent whether or not an address was found.
				handler.sendEmptyMessage(101010);
			}
		}.start();
	}

	/**
	 * The coordinates of an address, or null when it cannot be found.
	 */
	public LatLng geocode(String address) {
		try {
			// This blocks the calling thread. Any exception, or an empty result, gives null.
			List<Address> list = geocoder.getFromLocationName(address, 1);
			if (list != null && !list.isEmpty()) {
				return new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
