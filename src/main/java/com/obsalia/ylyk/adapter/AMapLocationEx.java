/*
 * Feeds the map's location layer from Android's LocationManager and also keeps the newest fix,
 * which the two getters turn into coordinate strings. activate() must come first: it stores the
 * listener and registers for updates. deactivate() unregisters but keeps the last fix.
 */
package com.obsalia.ylyk.adapter;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.LocationSource;

/**
 * Location source for the station map, on Android's own location service: activate() hands the
 * listener the last known fix at once when there is one, and every later update until deactivate().
 */
public class AMapLocationEx implements LocationSource, LocationListener {
	private final LocationManager mManager;
	/**
	 * Null before activate() and after deactivate(); updates that arrive then are stored but not
	 * passed on.
	 */
	private OnLocationChangedListener mListener;
	private Location mLocation;

	public AMapLocationEx(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		try {
			for (String provider : mManager.getProviders(true)) {
				// Asks each enabled provider for updates at most every 2000 ms or 10 m of
				// movement, delivered on the main looper.
				mManager.requestLocationUpdates(provider, 2000, 10, this, Looper.getMainLooper());
			}
			// Only the first provider, in list order, that has a cached fix is passed on, so the
			// map gets at most one immediate position.
			for (String provider : mManager.getProviders(true)) {
				Location last = mManager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
					break;
				}
			}
		} catch (SecurityException e) {
			// Thrown without location permission; then nothing is registered and the listener gets
			// no position.
			e.printStackTrace();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		mManager.removeUpdates(this);
	}

	public String getLongitudeStr() {
		// Empty string until a first fix arrives.
		return mLocation == null ? "" : String.valueOf(mLocation.getLongitude());
	}

	public String getLatitudeStr() {
		return mLocation == null ? "" : String.valueOf(mLocation.getLatitude());
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stored even with no listener, so the getters still work after deactivate().
		mLocation = location;
		if (mListener != null) {
			mListener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
