// Stand-in for LibVLC's player (no native code). It decodes nothing: a media's length is registered with
// setMediaLength, and playback runs on the clock (SystemClock.uptimeMillis, times the rate), with the
// player events sent through EventHandler: 0 buffering and 260 playing on open, 268 about every 250 ms
// while playing, 261 on pause, 262 on stop, 265 at the end, 266 when the media cannot be opened
// (no length registered). Nothing is drawn on the attached surface.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.util.HashMap;

public class LibVLC {
	private static final long POSITION_INTERVAL = 250;

	private static final int STATE_STOPPED = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSED = 2;
	private static final int STATE_ENDED = 3;

	private static final HashMap<String, Long> LENGTHS = new HashMap<String, Long>();

	/**
	 * Registers the length in ms of the media at mrl, which can then be opened; 0 or less removes it.
	 * A file MRL and its plain path name the same media ("file:///sdcard/a.mp4" = "/sdcard/a.mp4").
	 */
	public static synchronized void setMediaLength(String mrl, long lengthMs) {
		if (lengthMs > 0) {
			LENGTHS.put(mediaKey(mrl), lengthMs);
		} else {
			LENGTHS.remove(mediaKey(mrl));
		}
	}

	private static synchronized long lookupLength(String mrl) {
		Long length = LENGTHS.get(mediaKey(mrl));
		return length != null ? length : 0;
	}

	private static String mediaKey(String mrl) {
		if (mrl != null && mrl.startsWith("file:")) {
			String path = mrl.substring("file:".length());
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			return "/" + path;
		}
		return mrl;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String mrl;
	/** Length of the open media in ms, 0 when it cannot be opened. */
	private long length;
	private int state = STATE_STOPPED;
	/** Playback time in ms at clockBase. */
	private long time;
	private long clockBase;
	private float rate = 1f;
	private Surface surface;
	private IVideoPlayer videoPlayer;

	private final Runnable positionTick = new Runnable() {
		@Override
		public void run() {
			if (state != STATE_PLAYING) {
				return;
			}
			long now = getTime();
			if (now >= length) {
				time = length;
				state = STATE_ENDED;
				send(EventHandler.MediaPlayerEndReached);
				return;
			}
			send(EventHandler.MediaPlayerPositionChanged);
			scheduleTick(now);
		}
	};

	LibVLC() {
	}

	public void attachSurface(Surface surface, IVideoPlayer player) {
		this.surface = surface;
		this.videoPlayer = player;
	}

	public void detachSurface() {
		surface = null;
		videoPlayer = null;
	}

	/** Opens the media and plays it from the start. */
	public void playMRL(String mrl) {
		handler.removeCallbacks(positionTick);
		this.mrl = mrl;
		length = lookupLength(mrl);
		time = 0;
		state = STATE_STOPPED;
		start();
	}

	public void play() {
		if (state == STATE_PLAYING) {
			return;
		}
		if (state == STATE_PAUSED) {
			state = STATE_PLAYING;
			clockBase = SystemClock.uptimeMillis();
			send(EventHandler.MediaPlayerPlaying);
			scheduleTick(time);
		} else {
			start();
		}
	}

	private void start() {
		if (mrl == null) {
			return;
		}
		if (length <= 0) {
			state = STATE_STOPPED;
			send(EventHandler.MediaPlayerEncounteredError);
			return;
		}
		if (time >= length) {
			time = 0;
		}
		send(EventHandler.MediaPlayerBuffering);
		state = STATE_PLAYING;
		clockBase = SystemClock.uptimeMillis();
		send(EventHandler.MediaPlayerPlaying);
		scheduleTick(time);
	}

	private void scheduleTick(long now) {
		handler.removeCallbacks(positionTick);
		long toEnd = (long) Math.ceil((length - now) / rate);
		handler.postDelayed(positionTick, Math.max(1, Math.min(POSITION_INTERVAL, toEnd)));
	}

	public void pause() {
		if (state != STATE_PLAYING) {
			return;
		}
		time = getTime();
		state = STATE_PAUSED;
		handler.removeCallbacks(positionTick);
		send(EventHandler.MediaPlayerPaused);
	}

	public void stop() {
		handler.removeCallbacks(positionTick);
		if (state == STATE_STOPPED) {
			return;
		}
		time = 0;
		state = STATE_STOPPED;
		send(EventHandler.MediaPlayerStopped);
	}

	public boolean isPlaying() {
		return state == STATE_PLAYING;
	}

	public boolean isSeekable() {
		return length > 0;
	}

	/** Current playback time in ms. */
	public long getTime() {
		if (state != STATE_PLAYING) {
			return time;
		}
		long played = (long) ((SystemClock.uptimeMillis() - clockBase) * rate);
		return Math.min(length, time + played);
	}

	/** Seeks to the given time in ms. */
	public void setTime(long ms) {
		if (length <= 0) {
			return;
		}
		time = Math.max(0, Math.min(length, ms));
		clockBase = SystemClock.uptimeMillis();
		if (state == STATE_ENDED) {
			state = STATE_STOPPED;
		} else if (state == STATE_PLAYING) {
			scheduleTick(time);
		}
	}

	/** Length of the open media in ms, 0 if none is open. */
	public long getLength() {
		return length;
	}

	/** Playback position as a fraction 0..1 of the length. */
	public float getPosition() {
		return length > 0 ? (float) getTime() / length : 0f;
	}

	public void setPosition(float position) {
		setTime((long) (position * length));
	}

	/** Playback speed, 1 for normal. */
	public void setRate(float rate) {
		if (rate <= 0) {
			return;
		}
		time = getTime();
		clockBase = SystemClock.uptimeMillis();
		this.rate = rate;
		if (state == STATE_PLAYING) {
			scheduleTick(time);
		}
	}

	public float getRate() {
		return rate;
	}

	private void send(int event) {
		EventHandler.getInstance().callback(event);
	}
}
