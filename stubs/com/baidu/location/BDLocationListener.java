/*
 * Stand-in for Baidu location's BDLocationListener (location device, not served here): what
 * LocationClient calls, on the main thread, with each location fix.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
