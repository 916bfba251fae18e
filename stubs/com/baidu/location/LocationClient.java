// Stand-in for the Baidu location SDK (LocationClient), a device: once started it reports one
// location, on the main looper, the one the system property baidu.location gives ("lat,lon", a
// network fix in bd09ll); unset, it reports that there is no fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	/** BDLocation.TypeCriteriaException: no location could be had. */
	private static final int TYPE_NO_FIX = 62;

	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	// The one location is reported whatever the options ask for.
	public void setLocOption(LocationClientOption option) {
	}

	/** A client already started is not started again. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		// Reports once, unlike the SDK, which repeats each scan span of 1000 ms or more until
		// stopped.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!started || listener == null) {
				return;
			}
			String fix = System.getProperty("baidu.location");
			if (fix == null) {
				listener.onReceiveLocation(new BDLocation(TYPE_NO_FIX, 0, 0));
			} else {
				String[] latLon = fix.split(",");
				listener.onReceiveLocation(new BDLocation(BDLocation.TypeNetWorkLocation,
						Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim())));
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
