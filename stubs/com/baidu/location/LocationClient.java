/*
 * Stand-in for Baidu location's LocationClient (location device, not served here): after
 * start() it reads the device's last known location from Android's LocationManager (GPS, when
 * the option opens it, and network; the newer fix wins), looks up its city with Geocoder when
 * the option asks for the address, and hands the fix to the registered listeners on the main
 * thread, again every scan span until stop(). With no fix, the listeners are not called.
 * Coordinates are passed on as the device reports them (no shift to the coordinate type named
 * in the option), and every fix is read fresh, so there is no cache to disable.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private volatile LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		main.post(locate);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(locate);
	}

	private final Runnable locate = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			final LocationClientOption opt = option;
			Thread t = new Thread(new Runnable() {
				public void run() {
					final BDLocation fix = readFix(opt);
					main.post(new Runnable() {
						public void run() {
							if (!started) {
								return;
							}
							if (fix != null) {
								for (BDLocationListener l : listeners) {
									l.onReceiveLocation(fix);
								}
							}
							if (opt.scanSpan >= 1000) {
								main.postDelayed(locate, opt.scanSpan);
							}
						}
					});
				}
			}, "LocationClient");
			t.setDaemon(true);
			t.start();
		}
	};

	private BDLocation readFix(LocationClientOption opt) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		String[] providers = opt.openGps
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		Location best = null;
		for (String provider : providers) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// no such provider on this device
			}
		}
		if (best == null) {
			return null;
		}
		String city = null;
		if ("all".equals(opt.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(
						best.getLatitude(), best.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					city = found.get(0).getLocality();
				}
			} catch (IOException e) {
				// no address service reachable: the fix goes without a city
			} catch (IllegalArgumentException e) {
				// coordinates out of range
			}
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), city);
	}
}
