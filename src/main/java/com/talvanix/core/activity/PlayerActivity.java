/*
 * Plays one video in a VLCVideoView with a VideoPlayerController overlay. onCreate builds the
 * views, reads a PlayerInfo from the intent (or builds one from the intent's data string, filled
 * in from MediaStore), then hands its path to the player. From then on, player callbacks drive the
 * loading dialog, seek bar and time label; errors retry playback a limited number of times, and
 * completion restarts from zero. Touch gestures on the window toggle the controller, change the
 * volume or jump 10 seconds. A/B marker drags go through abHandler to preview a marker and then
 * start a loop; preparePlay, onPlaying and onError are empty hooks for subclasses.
 */
package com.talvanix.core.activity;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talvanix.core.R;
import com.talvanix.core.model.PlayerInfo;
import com.talvanix.core.utils.TimeUtils;
import com.talvanix.core.view.SingleToast;
import com.talvanix.core.view.VLCVideoView;
import com.talvanix.core.view.dialog.CircleLoadingDialog;
import com.talvanix.core.view.dialog.ConfirmDialog;
import com.talvanix.core.view.player.ABSeekbar;
import com.talvanix.core.view.player.VideoPlayerController;

public class PlayerActivity extends BaseActivity{
	
	/** 重播最大次数 */
	private static final int REPEAT_COUNT = 3;
	/**重连最大次数*/
	private int  repeatCount = 1;
	
	/*** Intent 中传递播放数据的键 */
	public static final String INTENT_INFO = "info";
	
	/** 控制面板 */
	private VideoPlayerController controller;
	/** 播放器 */
	private VLCVideoView player;
	/** 播放数据 */
	private PlayerInfo mInfo;
	/** 播放时长 */
	public long playDuration;
	/**暂停位置*/
	private long pausePosition;
	/** 是否在拖动进度条 */
	private boolean isSeekBarTouch;
	/**progress  dialog */
	private CircleLoadingDialog loadingDialog;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and swallowed, so the activity stays open with
		// whatever was built before it.
		try {
			setStatPageName("视频播放页");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.page_player);
			initView();
			initData();
			initListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Open popups are closed before the controller switches to the layout for the new
		// orientation.
		controller.hidePopWindow();
		initScreenOrientation();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		/**pause 后的恢复播放*/
		if(player != null && player.getLastPosition() >= 0 ){
			player.play();
			player.seekTo(pausePosition);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(player != null){
			if (player.isPlaying()) { 
				player.pause();
			}
			// Read after pausing, so it is the position onResume returns to.
			pausePosition = player.getCurrentPosition();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(player != null)player.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// A pending replay or loop start must not reach the released player.
		abHandler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.release();
		}
		controller.destroy();
	}

	
	private void initView() {
		View view = getWindow().getDecorView();
		// The listener sits on the decor view, so gestures anywhere in the window reach
		// ScreenTouchListener.
		view.setOnTouchListener(new ScreenTouchListener());
		player = (VLCVideoView) findViewById(R.id.video_view);
		controller = (VideoPlayerController) findViewById(R.id.controller);
		controller.setVLCView(player);
		controller.setSeekChangeListener(seekChangeListener);
		loadingDialog = new CircleLoadingDialog(this);
		// Applied once at startup as well, because onConfigurationChanged only covers later
		// changes.
		initScreenOrientation();
	}

	
	/**
	 * 横竖屏切换
	 */
	private void initScreenOrientation() {
		// Orientations other than landscape and portrait leave the controller's layout as it is.
		int ori = getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			controller.orientationChange(false);
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			controller.orientationChange(true);
		}
	}
	

	private void initListener() {
		player.setOnErrorListener(new VLCVideoView.OnErrorListener() {  
			@Override
			public void onError(VLCVideoView player) {
				loadingDialog.dismiss();
				// No retry is scheduled once the limit is reached, so the dialog is the last step
				// for this playback.
				if(repeatCount == REPEAT_COUNT){
					alertUnsupportedVideo();
				} else {
					abHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							rePlay();
							// The count rises only when the delayed retry actually runs, one
							// second after the error.
							repeatCount += 1;
						}
					}, 1000);
				}
			}
		});
		player.setOnPlayingListener(new VLCVideoView.OnPlayingListener() {//播放过程中监听
			@Override
			public void onPlaying(VLCVideoView mp) {
				// A duration supplied in the PlayerInfo is kept; only a missing or zero one is
				// taken from the player, divided by 1000.
				if (mInfo.duration<=0) {
					mInfo.duration=player.getDuration() / 1000;
				}
				controller.getAbSeekBar().setMax(player.getDuration());
				controller.updatePlayView();
				loadingDialog.dismiss();//隐藏loading等待图
				// Hook for subclasses, called each time the player reports playing.
				PlayerActivity.this.onPlaying();//回调播放
			}
		});
		player.setOnBufferingListener(new VLCVideoView.OnBufferingListener() {
			@Override
			public void onBuffering(VLCVideoView player) {
				// Not shown while the activity is finishing, and not stacked when already visible.
				if(!loadingDialog.isShowLoading() && !isFinishing()){
					loadingDialog.show();//显示loading等待图
				}
			}
		});
		player.setOnPauseListener(new VLCVideoView.OnPauseListener() {
			@Override
			public void onPause(VLCVideoView player) {
				controller.updatePlayView();
			}
		});
		player.setOnStopListener(new VLCVideoView.OnStopListener() {
			@Override
			public void onStop(VLCVideoView player) {
				controller.updatePlayView();
			}
		});
		player.setOnCompletionListener(new VLCVideoView.OnCompletionListener() {
			@Override
			public void onCompletion(VLCVideoView mp) {
				controller.updatePlayView();
				loadingDialog.dismiss();
				// Completion restarts from the start, so the video loops until the user leaves.
				rePlay();
			}

		});

		player.setOnPositionChangedListener(new VLCVideoView.OnPositionChangedListener() {//播放进度监听
			@Override
			public void onPositionChanged(VLCVideoView player) {
				if(!isSeekBarTouch) updateProgress();
				loadingDialog.dismiss();//隐藏loading等待图
			}
		});
	}

	/***
	 * 重新播放
	 */
	private void rePlay() {
		// Pause, stop, seek to 0, then play, so playback restarts from the first frame.
		player.pause();
		player.stop();
		player.seekTo(0);
		player.play();
	}

	/**
	 * 初始化完播放器的data
	 */
	private void initData() {
		mInfo = (PlayerInfo) getIntent().getSerializableExtra(INTENT_INFO);
		if(mInfo == null){/** 没有数据直接使用uri */
			mInfo = new PlayerInfo();
			mInfo.fromInner = false;
			mInfo.folderable = false;
			mInfo.shareable = false;
			mInfo.cacheable = false;
			mInfo.hasMenu = false;
			mInfo.playPath = getIntent().getDataString();
			initLocalVideoInfo(getIntent().getDataString().replace("file://", ""));
		}
		if (!TextUtils.isEmpty(mInfo.title)) {
			controller.setTitle(mInfo.title);
		}
		controller.setMenuVisible(mInfo.hasMenu);
		// preparePlay runs before startPlay so a subclass can change mInfo first.
		preparePlay();
		startPlay();
	}
	
	
	public void preparePlay(){

	}
	/**
	 * 开始播放
	 */
	public void startPlay() {
		// playPath wins over playUrl, so the MediaStore path filled in above is used only when
		// playPath is empty. If both are empty, no media location is set.
		if (!TextUtils.isEmpty(mInfo.playPath)) {
			Log.d("--wk--", "playPath = " + mInfo.playPath);
			player.setMrl(mInfo.playPath);
		} else if(!TextUtils.isEmpty(mInfo.playUrl)) {
			Log.d("--wk--", "playUrl = " + mInfo.playUrl);
			player.setMrl(mInfo.playUrl);
		}
	}

	public void onPlaying(){
		
	}
	
	public void onError() {
	}


	/**
	 * 更新进度条
	 */
	private void updateProgress() {
		long currentPosition = player.getCurrentPosition();
		long total = player.getDuration();
		// Overwrites mInfo.duration on every tick with the player's current value.
		mInfo.duration = total / 1000;
		controller.getAbSeekBar().setMax(total);
		controller.getAbSeekBar().setProgress(currentPosition);
		controller.setPlayTime(TimeUtils.stringForTime(currentPosition) + "/"+ TimeUtils.stringForTime(total));
		// For example, a position of 65400 gives 65, which replaces a stored 60 but not a stored
		// 70.
		if (playDuration < currentPosition / 1000) {
			playDuration = currentPosition / 1000;
		}
	}

	public VideoPlayerController getController() {
		return controller;	
	}

	public PlayerInfo getPlayInfo() {
		return mInfo;
	}
	
	/**
	 * 控制手势操作，左右滑动触发播放时间的快进后退， 上下滑动触发播放音量的控制
	 * 
	 */
	private class ScreenTouchListener implements  GestureDetector.OnGestureListener  ,View.OnTouchListener{
		
		
		private GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), ScreenTouchListener.this); // 手势监听器
		
		public ScreenTouchListener() {}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch goes through the detector, which calls back into the methods below.
			return gestureDetector.onTouchEvent(event);
		}
	

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A single tap toggles the controller overlay.
			if (controller.isShown()){
				controller.hide();
			} else {
				controller.show();
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			float XOffset = Math.abs(distanceX);
			float YOffset = Math.abs(distanceY);
			// Only a mostly vertical step of at least 20 pixels counts: distanceX 5 and distanceY
			// 25 raises the volume, while distanceY -25 lowers it. A positive distanceY means the
			// finger moved up.
			if (XOffset < YOffset && YOffset >= 20) {
				if (distanceY > 0) {
					controller.getVolumePop().increaseVolume();
				} else {
					controller.getVolumePop().decreaseVolume();
				}
			}
			return true;
		}
	
		@Override
		public void onLongPress(MotionEvent e) {}
	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			int XOffset = (int) Math.abs((e2.getX() - e1.getX()));
			int YOffset = (int) Math.abs((e2.getY() - e1.getY()));
			// Ignores flings under 20 pixels sideways or more vertical than horizontal; a
			// rightward fling seeks forward, a leftward one back.
			if (Math.abs(e2.getX() - e1.getX()) < 20 || XOffset < YOffset) return true;
			if (e2.getX() > e1.getX()) {
				next();
			} else {
				previous();
			}
			return true;
		}

		/**
		 * 前进10秒
		 */
		public void next() {
			if (player != null) {
				// 前进10秒
				long curPosition = player.getCurrentPosition() + 10 * 1000;
				long max = player.getDuration();
				if (curPosition > max) curPosition = max;
				player.seekTo(curPosition);
				SingleToast.getInstance(getApplicationContext()).show(TimeUtils.stringForTime(curPosition));
			}
		}

		/**
		 * 后退10秒
		 */
		public void previous() {
			if (player != null) {
				long curPosition = player.getCurrentPosition() - 10 * 1000; // 后退10秒
				// Clamped at zero: from 4000 the target -6000 becomes 0.
				if (curPosition < 0) curPosition = 0;
				player.seekTo(curPosition);
				SingleToast.getInstance(getApplicationContext()).show(TimeUtils.stringForTime(curPosition));
			}
		}
	}

	
	/**
	 * Message 0 previews the A marker and 1 the B marker: any loop stops, the player seeks there
	 * and stays paused, and a toast shows the A-B range.
	 */
	private Handler abHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			final long aProgress = controller.getAbSeekBar().getAProgress();
			final long bProgress = controller.getAbSeekBar().getBProgress();
			
			if (player.isPlaying()) {
				player.pause();
			}
			
			if (msg.what==0) {
				player.stopLoop();
				player.seekTo(aProgress);
				player.pause();
			} else {
				player.stopLoop();
				player.seekTo(bProgress);
				player.pause();
			}
			
			String currentTime=TimeUtils.stringForTime(aProgress)+"-"+TimeUtils.stringForTime(bProgress);
			SingleToast.getInstance(getApplicationContext()).show(currentTime);
		};
	};
	
	
	/**播放进度SeekBar 监听*/
	private ABSeekbar.SeekChangeListener seekChangeListener = new ABSeekbar.SeekChangeListener(){

	    @Override
	    public void onSeekChange(boolean change) {
	    	// Set first, so position callbacks stop updating the bar for the rest of the drag.
	    	isSeekBarTouch = change;
	    	if (change) {
	    		long progress = controller.getAbSeekBar().getProgress();
	    		long total = player.getDuration();
	    		controller.setPlayTime(TimeUtils.stringForTime(progress) + "/"+ TimeUtils.stringForTime(total));
	    		// Every change during the drag seeks at once and keeps the controller visible;
	    		// releasing only schedules it to hide.
	    		player.seekTo(progress);
	    		controller.showNoHide();
	    	}else {
	    	    controller.waitHide();
	    	}
	    }

	    @Override
	    public void onAChange(boolean isTouch) {
		if (isTouch) {
		    controller.showNoHide();
		    // Touching the A marker previews its position through abHandler.
		    abHandler.sendEmptyMessage(0);
		} else {
			// A still-pending preview is dropped, so it can't seek after the loop has started. The
			// loop then starts 100 ms later with the current A and B values.
			if (abHandler.hasMessages(0)) {
				abHandler.removeMessages(0);
			}
			abHandler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	player.pause();
			    	long aProgress = controller.getAbSeekBar().getAProgress();
					long bProgress = controller.getAbSeekBar().getBProgress();
					player.startLoop(aProgress, bProgress);
					controller.waitHide();
			    }
			}, 100);
		}
	    }

	    @Override
	    public void onBChange(boolean isTouch) {
		if (isTouch) {
		    controller.showNoHide();
		    // Same as onAChange, with message 1 previewing the B marker.
		    abHandler.sendEmptyMessage(1);
		} else {
			if (abHandler.hasMessages(1)) {
				abHandler.removeMessages(1);
			}
			abHandler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	player.pause();
			    	long aProgress = controller.getAbSeekBar().getAProgress();
					long bProgress = controller.getAbSeekBar().getBProgress();
					player.startLoop(aProgress, bProgress);
					controller.waitHide();
			    }
			}, 100);
		}
	    }
	};
	
	private void alertUnsupportedVideo(){
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(getResources().getString(R.string.play_unsupported_video));
		dialog.setOkListener(getResources().getString(R.string.text_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming closes the player activity as well as the dialog.
				finish();
				dialog.dismiss();
			}
		});
		dialog.show();
		// The onError hook runs as soon as the dialog is shown, not when the user confirms it.
		onError();
	}

	
	/**
	 * 本地视频
	 * @param path
	 */
	private void initLocalVideoInfo(String path) {
		String[] proj = new String[] { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.MediaColumns.SIZE,
				MediaStore.Video.VideoColumns.DURATION };
		// Matches the video whose DATA column equals the path, newest first by datetaken. Only the
		// first row fills playUrl, title and the thumbnail path, and nothing changes when there is
		// no match.
		Cursor cursor = this.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Video.Media.DATA + "=?",
				new String[] { path },
				"datetaken desc");
		if (cursor != null && cursor.moveToNext()) {
			int _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			mInfo.playUrl = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			mInfo.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
			mInfo.imageUrl = getThumbImagePath(_id);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	
	/**
	 * Returns the DATA path of the first thumbnail row for the video id, or null when there is
	 * none.
	 */
	public String getThumbImagePath(int videoId) {
		String imgData = null;
		String[] imgProjection = { MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.VIDEO_ID };
		String imgWhere = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
		String[] imgWhereParams = new String[] { videoId + "" };
		Cursor imgCursor = getContentResolver().query(
				MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
				imgProjection, imgWhere, imgWhereParams, null);
		if (imgCursor != null && imgCursor.moveToFirst()) {
			imgData = imgCursor.getString(imgCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
		}
		if (imgCursor != null) {
			imgCursor.close();
		}
		return imgData;
	}

	
}
