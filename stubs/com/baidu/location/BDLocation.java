/*
 * Stand-in for Baidu location's BDLocation (location device, not served here): one fix, as
 * LocationClient builds it from the device's location and, when found, its city.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city of the fix, or null when no address was asked for or none was found. */
	public String getCity() {
		return city;
	}
}
