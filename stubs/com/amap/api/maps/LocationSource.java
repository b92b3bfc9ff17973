/*
 * Stand-in for AMap's LocationSource (location device, not served here): a source of location
 * fixes that a caller activates with a listener and deactivates when done.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
