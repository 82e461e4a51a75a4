package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's TencentLocation (device location; the SDK is served by no
 * registry). A fix with the members the app reads.
 */
public interface TencentLocation {
	int ERROR_OK = 0;

	double getLatitude();

	double getLongitude();
}
