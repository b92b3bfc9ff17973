package com.talrirel.mobilepay.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.talrirel.mobilepay.auth.ApplyAuth;

/**
 * Hands each location fix to ApplyAuth: the city as the location text, and
 * "latitude,longitude" as the position.
 */
public class MyLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		ApplyAuth.getLocation(location.getCity(),
				location.getLatitude() + "," + location.getLongitude());
	}
}
