// Stand-in for LibVLC's VLCInstance: gives out the one shared LibVLC player.
package org.videolan.libvlc;

import android.content.Context;

public class VLCInstance {
	private static LibVLC instance;

	private VLCInstance() {
	}

	public static synchronized LibVLC get(Context context) {
		if (instance == null) {
			instance = new LibVLC();
		}
		return instance;
	}
}
