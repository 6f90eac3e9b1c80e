// Stand-in for the Baidu location SDK's LocationClient. There is no positioning device here: the current
// position is whatever was given to setMockLocation. After start(), that position is reported once to the
// registered listeners on the main thread (address parts only if the option asks for them); with no
// position set, nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static volatile BDLocation mockLocation;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation current = mockLocation;
			if (!started || current == null) {
				return;
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(new BDLocation(current, option.isNeedAddress()));
			}
		}
	};

	/** Sets the position the device reports from now on; null means no position can be had. */
	public static void setMockLocation(BDLocation location) {
		mockLocation = location;
	}

	/** The context is not needed: no device is opened. */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void start() {
		started = true;
		mainHandler.removeCallbacks(deliver);
		if (mockLocation != null) {
			mainHandler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(deliver);
	}
}
