/*
 * Shows LibVLC playback in a TextureView. The SurfaceTextureListener wraps each SurfaceTexture in
 * a Surface and attaches it to the player; once the texture is available, it starts or resumes the
 * media in mrl. Player events arrive through eventHandler, which tracks pause state, enforces an
 * optional loop range and forwards to the optional listeners. Video sizes from setSurfaceLayout
 * are stored, applied to the layout params through mHandler, and kept in ratio by onMeasure.
 * release() detaches the surface and unregisters eventHandler.
 */
package com.talvanix.core.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.ViewGroup;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.VLCInstance;

/**
 * 描述：VLC视频播放
 */
public class VLCVideoView extends TextureView implements IVideoPlayer {
	/**
	 * what code for mHandler; it triggers onSurfaceSizeChanged.
	 */
	private static final int HANDLER_SURFACE_SIZE = 3;
	/**
	 * Replaced on every texture size change and set to null when the texture is destroyed.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	private LibVLC mMediaPlayer = null;
	private String mrl;
	/**
	 * Set by the Paused and Playing events. When the texture becomes available again, it decides
	 * between resuming with play() and restarting with playMRL().
	 */
	private boolean pause = false;
	/**
	 * Stays -1 until the first pause, when the Paused event stores the fractional getPosition
	 * value. Callers may overwrite it.
	 */
	private float lastPosition = -1;
	private OnPositionChangedListener onPositionChangedListener;
	private OnBufferingListener onBufferingListener;
	private OnPlayingListener onPlayingListener;
	private OnPauseListener onPauseListener;
	private OnStopListener onStopListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;
	private OnSeekCompleteListener onSeekCompleteListener;
	/**
	 * Loop bounds in the units of getCurrentPosition. They apply only while isLoop is true.
	 */
	private long loopStart = 0;
	private long loopEnd = 0;
	private boolean isLoop = false;

	/**
	 * isLoop is set after the seek and play, so the bounds are enforced from the next position
	 * event on. Example: startLoop(2000, 5000) jumps back to 2000 once an event reports 5000 or
	 * more.
	 */
	public void startLoop(long loopStart, long loopEnd) {
		this.loopStart = loopStart;
		this.loopEnd = loopEnd;
		seekTo(loopStart);
		play();
		isLoop = true;
	}

	/**
	 * Clearing isLoop is what stops the jumps. The zeroed bounds only reset what the getters
	 * return.
	 */
	public void stopLoop() {
		isLoop = false;
		this.loopStart = 0;
		this.loopEnd = 0;
	}

	public long getLoopStart() {
		return loopStart;
	}

	public long getLoopEnd() {
		return loopEnd;
	}

	public interface OnPositionChangedListener {
		public void onPositionChanged(VLCVideoView videoView);
	}

	public interface OnPlayingListener {
		public void onPlaying(VLCVideoView videoView);
	}

	public interface OnBufferingListener {
		public void onBuffering(VLCVideoView videoView);
	}

	public interface OnSeekCompleteListener {
		public void onSeekComplete(VLCVideoView videoView);
	}

	public interface OnPauseListener {
		public void onPause(VLCVideoView videoView);
	}

	public interface OnStopListener {
		public void onStop(VLCVideoView videoView);
	}

	public interface OnCompletionListener {
		public void onCompletion(VLCVideoView videoView);
	}

	public interface OnErrorListener {
		public void onError(VLCVideoView videoView);
	}

	/**
	 * The other two constructors delegate here, so initVideoView runs once per instance.
	 */
	public VLCVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	public VLCVideoView(Context context) {
		this(context, null);
	}

	public VLCVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * If VLC setup throws, mMediaPlayer stays null. The public methods check for that.
	 */
	private void initVideoView() {
		try {
			mMediaPlayer = VLCInstance.get(this.getContext());
		} catch (Exception e) {
			// vlc 初始化失败时仅打印异常，播放器保持为空
			e.printStackTrace();
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		// The registration lasts until release(), and until then this view receives player events.
		EventHandler em = EventHandler.getInstance();
		em.addHandler(eventHandler);
		setSurfaceTextureListener(listener);
		this.setKeepScreenOn(true);
	}

	private boolean isInMirrorMode;

	/**
	 * 是否为镜像模式，默认为false
	 * 
	 * @return
	 */
	public boolean isInMirrorMode() {
		return isInMirrorMode;
	}

	/**
	 * 设置镜像模式
	 * 
	 * @param mirrorMode
	 */
	public void setMirrorMode(boolean mirrorMode) {
		if (isInMirrorMode != mirrorMode) {
			isInMirrorMode = mirrorMode;
			setMirrorTransform();
		}
	}

	/**
	 * Scaling x by -1 flips the picture to the left of the origin, and translating by the view's
	 * width moves it back.
	 */
	private void setMirrorTransform() {
		if (isInMirrorMode) {
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			// Example: with width 1080, x 100 maps to -100 and then to 980. The width is read now,
			// so the matrix must be rebuilt after a resize, which the size-change callback does.
			matrix.postTranslate(getWidth(), 0);
			setTransform(matrix);
		} else {
			setTransform(new Matrix());
		}
	}

	private SurfaceTextureListener listener = new SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			// A new holder is made on each size change, and the old one's surface released. The
			// size is kept only for width > 0, because onMeasure uses mVideoWidth and mVideoHeight.
			SurfaceHolder old = mSurfaceHolder;
			mSurfaceHolder = new SurfaceTextureHolder(surface);
			mSurfaceHolder.setFixedSize(width, height);
			// The new surface is attached before the old one is released, so the player has moved
			// off the old surface when it goes away.
			if (mMediaPlayer != null)
				mMediaPlayer.attachSurface(mSurfaceHolder.getSurface(), VLCVideoView.this);
			if (old != null)
				old.getSurface().release();

			if (width > 0) {
				mVideoHeight = height;
				mVideoWidth = width;
			}
			setMirrorTransform();
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Detaching before the release keeps the player off a released surface. Returning true
			// lets the TextureView release the SurfaceTexture itself.
			if (mMediaPlayer != null)
				mMediaPlayer.detachSurface();
			if (mSurfaceHolder != null) {
				mSurfaceHolder.getSurface().release();
				mSurfaceHolder = null;
			}
			return true;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// With no player, nothing is attached and mSurfaceHolder keeps its old value.
			if (mMediaPlayer != null) {
				mSurfaceHolder = new SurfaceTextureHolder(surface);
				mSurfaceHolder.setFixedSize(width, height);
				mMediaPlayer.attachSurface(mSurfaceHolder.getSurface(), VLCVideoView.this);

				// Example: on first display pause is false, so mrl is opened from the start. After
				// a Paused event, a returning texture resumes the same media instead.
				if (pause) {
					play();
				} else
					playMRL();
			}
		}
	};

	/**
	 * Adapts a Surface to the SurfaceHolder type that attachSurface takes. Only getSurface, the
	 * canvas locks and isCreating use the Surface. The setters, setFixedSize included, do nothing,
	 * and getSurfaceFrame gives null.
	 */
	private class SurfaceTextureHolder implements SurfaceHolder {
		private Surface surface;

		public SurfaceTextureHolder(SurfaceTexture texture) {
			surface = new Surface(texture);
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public boolean isCreating() {
			return surface.isValid();
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			surface.unlockCanvasAndPost(canvas);
		}

		/**
		 * Returns null when locking throws, so callers must check before drawing.
		 */
		@Override
		public Canvas lockCanvas(Rect dirty) {
			Canvas canvas = null;
			try {
				canvas = surface.lockCanvas(dirty);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return canvas;
		}

		@Override
		public Canvas lockCanvas() {
			Canvas canvas = null;
			try {
				canvas = surface.lockCanvas(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return canvas;
		}

		@Override
		public Rect getSurfaceFrame() {
			return null;
		}

		@Override
		public Surface getSurface() {
			return surface;
		}
	}

	@Override
	public void eventHardwareAccelerationError() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the last reported video layout, because onSurfaceSizeChanged sizes the view
		// from the current display metrics, which can differ after rotation.
		setSurfaceLayout(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}

	public void setRate(float rate) {
		if (mMediaPlayer != null)
			mMediaPlayer.setRate(rate);
	}

	/**
	 * Returns the media length, the same value as getDuration, or 0 when there is no player.
	 */
	public long getBufferPercentage() {
		return mMediaPlayer != null ? mMediaPlayer.getLength() : 0;
	}

	public float getRate() {
		return mMediaPlayer != null ? mMediaPlayer.getRate() : 1.0f;
	}

	public void setMrl(String mrl) {
		this.mrl = mrl;
	}

	private void playMRL() {
		if (!TextUtils.isEmpty(mrl) && mMediaPlayer != null) {
			if (mrl.startsWith("http") || mrl.startsWith("file:///") || mrl.startsWith("rtmp://")) {
				if (mrl.endsWith("mp4"))
					mMediaPlayer.playMRL(mrl);
				else
					mMediaPlayer.playMRL(mrl);
			} else
				mMediaPlayer.playMRL("file:///" + mrl);
		}
	}

	/**
	 * Resumes the current media and, unlike playUrl, does not reopen mrl.
	 */
	public void play() {
		if (mMediaPlayer != null) {
			mMediaPlayer.play();
		}
	}

	public void playUrl() {
		if (mMediaPlayer != null && !TextUtils.isEmpty(mrl)) {
			playMRL();
		}
	}

	public void setLastPosition(float position) {
		this.lastPosition = position;
	}

	public float getLastPosition() {
		return lastPosition;
	}

	public boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}


	public long getCurrentPosition() {
		return mMediaPlayer != null ? mMediaPlayer.getTime() : 0;
	}

	public float getPosition() {
		return mMediaPlayer != null ? mMediaPlayer.getPosition() : 0;
	}

	public long getDuration() {
		return mMediaPlayer != null ? mMediaPlayer.getLength() : 0;
	}

	/**
	 * Ignored when the media is not seekable, which also keeps loop jumps from taking effect.
	 */
	public void seekTo(long position) {
		if (mMediaPlayer!=null&&mMediaPlayer.isSeekable()) {
			mMediaPlayer.setTime(position);
		}
	}

	@SuppressWarnings("unused")
	private void seekTo(long position, float length) {
		if (length == 0) {
			mMediaPlayer.setTime(position);
		} else {
			mMediaPlayer.setPosition(position / length);
		}
	}

	/**
	 * Does not stop playback. After this, no listener receives further player events.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.detachSurface();
		}
		EventHandler em = EventHandler.getInstance();
		em.removeHandler(eventHandler);
	}

	/**
	 * Video size comes from setSurfaceLayout or the texture size, and onMeasure and
	 * onSurfaceSizeChanged read it. The visible size and aspect fields are only stored and passed
	 * back by onConfigurationChanged.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	private int mSarNum;
	private int mSarDen;

	/**
	 * Shrinks one side to keep the video ratio. Example: a 1280x720 video offered 1080x1080 has
	 * 1280*1080 > 720*1080, so height becomes 720*1080/1280 = 607 after integer division. With no
	 * known size, the default sizes stand.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			if (mVideoWidth * height > mVideoHeight * width) {
				height = mVideoHeight * width / mVideoWidth;
			} else if (mVideoWidth * height < mVideoHeight * width) {
				width = mVideoWidth * height / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	public void setOnBufferingListener(OnBufferingListener onBufferingListener) {
		this.onBufferingListener = onBufferingListener;
	}

	public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
		this.onPositionChangedListener = onPositionChangedListener;
	}

	public void setOnPlayingListener(OnPlayingListener onPlayingListener) {
		this.onPlayingListener = onPlayingListener;
	}

	public void setOnPauseListener(OnPauseListener onPauseListener) {
		this.onPauseListener = onPauseListener;
	}

	public void setOnStopListener(OnStopListener onStopListener) {
		this.onStopListener = onStopListener;
	}

	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
		this.onSeekCompleteListener = onSeekCompleteListener;
	}

	/**
	 * handle changes of the surface size: we may need to reposition the surface
	 */
	private void onSurfaceSizeChanged() {
		// Example: on a 1080x1920 screen with 1280x720 video, ar is about 1.78 and dar 0.5625. dh
		// becomes (int)(1080/1.78) = 607, and the view is laid out at 1080x607. The view must
		// already have layout params.
		int dw = getResources().getDisplayMetrics().widthPixels;
		int dh = getResources().getDisplayMetrics().heightPixels;
		double ar = 0;
		double dar = 0;

		ar = (double) mVideoWidth / mVideoHeight;
		dar = (double) dw / dh;
		if (dar < ar) {
			dh = (int) (dw / ar);
		} else {
			dw = (int) (dh * ar);
		}
		if (mSurfaceHolder != null)
			mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		this.setLayoutParams(lp);
		setMirrorMode(isInMirrorMode);
		requestLayout();
		invalidate();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SURFACE_SIZE:
				onSurfaceSizeChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		// Dropping a pending message first means a burst of calls causes one resize using the
		// latest values.
		mHandler.removeMessages(HANDLER_SURFACE_SIZE);
		mHandler.sendEmptyMessage(HANDLER_SURFACE_SIZE);
	}

	@Override
	public int configureSurface(Surface surface, int width, int height, int hal) {
		return -1;
	}

	private Handler eventHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg == null || msg.getData() == null)
				return;
			// The event code travels in the message's data bundle under the key "event".
			int event = msg.getData().getInt("event");
			switch (event) {
			case EventHandler.MediaPlayerPositionChanged: // 播放位置变化
				long current = getCurrentPosition();
				// Example: with a loop from 2000 to 5000, a time of 5100 or 1500 seeks back to
				// 2000, and the listener below still sees this event.
				if (isLoop && (current < loopStart || current >= loopEnd))
					seekTo(loopStart);
				if (onPositionChangedListener != null) {
					onPositionChangedListener.onPositionChanged(VLCVideoView.this);
				}
				break;
			case EventHandler.MediaPlayerEndReached: // 播放结束
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(VLCVideoView.this);
				}
				break;
			case EventHandler.MediaPlayerPlaying: // 开始播放
				pause = false;
				if (onPlayingListener != null) {
					onPlayingListener.onPlaying(VLCVideoView.this);
				}
				break;
			case EventHandler.MediaPlayerPaused: // 暂停
				pause = true;
				lastPosition = getPosition();
				if (onPauseListener != null) {
					onPauseListener.onPause(VLCVideoView.this);
				}
				break;
			case EventHandler.MediaPlayerStopped: // 停止
				if (onStopListener != null) {
					onStopListener.onStop(VLCVideoView.this);
				}
				break;
			case EventHandler.MediaPlayerEncounteredError: // 播放出错
				if (onErrorListener != null) {
					onErrorListener.onError(VLCVideoView.this);
				}
				break;
			case 0: // 缓冲
				if (onBufferingListener != null) {
					onBufferingListener.onBuffering(VLCVideoView.this);
				}
				break;
			case 3: // 跳转完成
				if (onSeekCompleteListener != null) {
					onSeekCompleteListener.onSeekComplete(VLCVideoView.this);
				}
				break;
			}
		}
	};
}
