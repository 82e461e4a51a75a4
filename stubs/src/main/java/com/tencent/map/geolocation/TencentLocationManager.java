package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent location SDK's TencentLocationManager (device location). Fixes come
 * from Android's LocationManager: a request first reports the last known GPS or network fix, then
 * every fix those providers deliver. With no fix known, the listener gets the SDK's error path
 * (an error code other than ERROR_OK and no location).
 */
public class TencentLocationManager {
	private final LocationManager locationManager;
	private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private TencentLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * A new manager comes back on each call, unlike the SDK's shared instance, so removeUpdates
	 * only finds a listener on the manager that took its request.
	 */
	public static TencentLocationManager getInstance(Context context) {
		return new TencentLocationManager(context);
	}

	/**
	 * The type is ignored here, so fixes keep the coordinates Android reports.
	 */
	public void setCoordinateType(int type) {
	}

	public void requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		removeUpdates(listener);
		final LocationListener updates = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(wrap(location), TencentLocation.ERROR_OK, "OK");
			}
		};
		listeners.put(listener, updates);
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		final Location first = last;
		handler.post(new Runnable() {
			public void run() {
				if (listeners.get(listener) != updates) {
					return;
				}
				if (first != null) {
					updates.onLocationChanged(first);
				} else {
					listener.onLocationChanged(null, 404, "no location fix");
				}
			}
		});
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.getAllProviders().contains(provider)) {
				locationManager.requestLocationUpdates(provider, request.interval, 0, updates, Looper.getMainLooper());
			}
		}
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener updates = listeners.remove(listener);
		if (updates != null) {
			locationManager.removeUpdates(updates);
		}
	}

	private static TencentLocation wrap(final Location location) {
		return new TencentLocation() {
			public double getLatitude() {
				return location.getLatitude();
			}

			public double getLongitude() {
				return location.getLongitude();
			}
		};
	}
}
