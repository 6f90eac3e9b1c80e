// Stand-in for LibVLC's IVideoPlayer: the view side of a player that the video output talks to.
package org.videolan.libvlc;

import android.view.Surface;

public interface IVideoPlayer {
	/** The video size is known or changed. */
	void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);

	/** Asks the view to configure its surface; returns -1 when it does not. */
	int configureSurface(Surface surface, int width, int height, int hal);

	/** Hardware decoding failed. */
	void eventHardwareAccelerationError();
}
