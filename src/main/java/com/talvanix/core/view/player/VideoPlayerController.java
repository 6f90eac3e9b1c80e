/*
 * A RelativeLayout overlay that inflates the player controls and sends their taps to the
 * VLCVideoView given by setVLCView. The controls cover play/pause, mirroring, the A-B loop,
 * slow-speed and volume popups, and the rotation lock. Nearly every action calls show(), which
 * makes the overlay visible and restarts one pending hideControlRunnable on the Handler, so the
 * overlay hides after HIDE_DELAY without interaction. The host feeds in progress text and
 * orientation changes, and calls destroy() to dismiss the popups and disable the rotation lock.
 */
package com.talvanix.core.view.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvanix.core.R;
import com.talvanix.core.view.SingleToast;
import com.talvanix.core.view.VLCVideoView;
import com.talvanix.core.view.VerticalProgressBar;

/**
 * 滑动调整视频进度 显示视频时长和播放时间
 *
 */
public class VideoPlayerController extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private ABSeekbar abSeekbar;// 进度条
	private TextView timeTV;
	private ImageView lockView;// 锁屏按钮
	private SensorRotationLock rotationLock;// 感应旋转锁
	private VLCVideoView videoView;
	private ImageView playBtn;
	private Button mirrorBtn;
	private Button abLoopBtn;
	private Button slowBtn;
	private ImageView volumeBtn;

	private TextView titleView;
	
	private LinearLayout topMenuView,rightMenuView;

	/**
	 * Once false, orientationChange stops switching the menus, so both stay as setMenuVisible left
	 * them.
	 */
	private boolean menuShow = true;
	
	private Handler handler;

	public VideoPlayerController(Context context) {
		super(context);
		init(context);
	}

	public VideoPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The context is cast to Activity here and again when the back button finishes it, so this
		// view needs an Activity context.
		rotationLock = new SensorRotationLock((Activity) context);
		slowPop = new SlowPopupWindow(context);
		slowPop.setSlowCallback(slowCallback);
		
		volumePop = new VolumePopupWindow(context);
		volumePop.setVolumeChangeListener(volumeListener);
		handler = new Handler();
		// Inflates into this view itself, so the findViewById lookups below only work after this
		// line.
		LayoutInflater.from(context).inflate(R.layout.video_play_controller, this);
		
		titleView = (TextView) findViewById(R.id.title_tv);
		lockView = (ImageView) findViewById(R.id.lock);
		abSeekbar = (ABSeekbar) findViewById(R.id.ab_seekbar);
		timeTV = (TextView) findViewById(R.id.time);
		playBtn = (ImageView) findViewById(R.id.play);
		slowBtn = (Button) findViewById(R.id.slow_btn);
		mirrorBtn = (Button) findViewById(R.id.mirror_btn);
		abLoopBtn = (Button) findViewById(R.id.abloop_btn);
		volumeBtn = (ImageView) findViewById(R.id.volume);
		
		topMenuView = (LinearLayout) findViewById(R.id.top_menu);
		rightMenuView = (LinearLayout) findViewById(R.id.right_menu);
		initListener();
		
	}

	private void initListener() {
		findViewById(R.id.back_iv).setOnClickListener(this);
		lockView.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		slowBtn.setOnClickListener(this);
		mirrorBtn.setOnClickListener(this);
		abLoopBtn.setOnClickListener(this);
		volumeBtn.setOnClickListener(this);
		
	}

	public void setVLCView(VLCVideoView videoView) {
		this.videoView = videoView;
	}

	public void setSeekChangeListener(ABSeekbar.SeekChangeListener listener) {
		abSeekbar.setSeekChangeListener(listener);
	}
	
	public ABSeekbar getAbSeekBar(){
		return abSeekbar;
	}
	
	public VolumePopupWindow getVolumePop(){
		return volumePop;
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	/**
	 * Only hides the menus: passing true shows nothing now and only lets the next
	 * orientationChange choose which menu appears.
	 */
	public void setMenuVisible(boolean visible){
		menuShow = visible;
		if(!menuShow){
			topMenuView.setVisibility(GONE);
			rightMenuView.setVisibility(GONE);
		}
	}
	
	public void setRightMenuView(View view){
		if(rightMenuView != null){
			rightMenuView.addView(view);
		}
	}
	
	public void setTopMenuView(View view){
		if(topMenuView != null){
			topMenuView.addView(view);
		}
	}
	
	public void setPlayTime(String time){
		timeTV.setText(time);
	}
	
	/**
	 * Reads state straight from videoView, so setVLCView must come first.
	 */
	public void updatePlayView(){
		//切换播放图标
		if(videoView.isPlaying()){
			playBtn.setImageResource(R.drawable.ico_pause_video);
		}else{
			playBtn.setImageResource(R.drawable.ico_play_video);
		}
		//切换慢放控制
		if(videoView.getRate() < 1f){
			// The cast truncates the rate, so a rate of 0.755 gives 75%. Rates of 1 or above take
			// the other branch.
			slowBtn.setText("慢放" + (int)(videoView.getRate()*100)+"%");
		}else{
			slowBtn.setText("正常");
		}
	}
	
	public void hidePopWindow(){
		if(slowPop != null && slowPop.isShowing()){
			slowPop.dismiss();
		}
		if(volumePop != null && volumePop.isShowing()){
			volumePop.dismiss();
		}
	}
	
	/**
	 * Calls show() first, so a rotation reveals the overlay and restarts the hide timer. While
	 * menuShow is true, portrait shows only the right menu and landscape only the top menu.
	 */
	public void orientationChange(boolean portrait){
		show();
		abSeekbar.resetView(portrait);
		//横竖屏切换topMenuView
		if(menuShow){
			if(portrait){
				topMenuView.setVisibility(GONE);
				rightMenuView.setVisibility(VISIBLE);
			}else{
				topMenuView.setVisibility(VISIBLE);
				rightMenuView.setVisibility(GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_iv) {
			((Activity) context).finish();
		} else if (v.getId() == R.id.lock) {
			lock();
		} else if (v.getId() == R.id.play) {
			play();
		} else if (v.getId() == R.id.slow_btn) {
			// show() keeps the overlay up while a popup opens, and the isShowing check stops a
			// second tap from reopening it.
			show();
			if(!slowPop.isShowing()){
				slowPop.show(slowBtn);
			}
		} else if (v.getId() == R.id.mirror_btn) {
			mirror();
		} else if (v.getId() == R.id.abloop_btn) {
			abLoop();
		} else if (v.getId() == R.id.volume) {
			show();
			if(!volumePop.isShowing()){
				volumePop.show(volumeBtn);
			}
		}
	}
	
	private SlowPopupWindow slowPop;

	/**
	 * Turns the chosen percent into a playback rate (50 becomes 0.5f), then refreshes the labels.
	 * It does nothing until a video view is set.
	 */
	private SlowPopupWindow.SlowCallback slowCallback = new SlowPopupWindow.SlowCallback() {

		@Override
		public void selectSlow(int percent) {
			if(videoView != null){
				videoView.setRate(percent/100f);
				updatePlayView();
			}
		}
	};
	
	private VolumePopupWindow volumePop;

	/**
	 * Touches that start or end on the volume bar restart the hide timer. Each progress value goes
	 * straight to the popup's changeVolume.
	 */
	private VerticalProgressBar.OnProgressChangeListener volumeListener = new VerticalProgressBar.OnProgressChangeListener() {
		public void onStopTrackingTouch(VerticalProgressBar seekBar) {
			show();
		}
		public void onStartTrackingTouch(VerticalProgressBar seekBar) {
			show();
		}
		public void onProgressChanged(VerticalProgressBar seekBar, int progress,
				boolean fromUser) {
			volumePop.changeVolume(progress);
		}
	};
	
	
	/**
	 * Toggles from the rotation state that rotationLock reports, not from a stored flag, so the
	 * icon follows the real setting.
	 */
	private void lock() {
		// 自动旋转是否打开
		if (rotationLock.isAutoRotation()) {
			rotationLock.closeAutoRotation();
			lockView.setImageResource(R.drawable.ico_lock);
			SingleToast.getInstance(context).show("已锁定，屏幕不可旋转");
		} else {
			rotationLock.openAutoRotation();
			lockView.setImageResource(R.drawable.ico_unlock);
			SingleToast.getInstance(context).show("已解锁，屏幕可以旋转");
		}
		show();
	}

	
	private void play() {
		if(videoView != null){
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.play();
			}
			show();
		}
	}
	
	
	private void mirror() {
		if(videoView != null){
			if(videoView.isInMirrorMode()){
				videoView.setMirrorMode(false);
				mirrorBtn.setText("镜像");
			}else{
				videoView.setMirrorMode(true);
				mirrorBtn.setText("取消镜像");
			}
			show();
		}
	}

	/**
	 * Turning the loop off also stops it on the video. Turning it on only shows the A-B markers on
	 * the seekbar and starts no loop itself.
	 */
	private void abLoop() {
		if (videoView != null) {
			if (abSeekbar.isABShow()) {
				abSeekbar.setShowAB(false);
				abLoopBtn.setText("AB循环");
				videoView.stopLoop();
			} else {
				abSeekbar.setShowAB(true);
				abLoopBtn.setText("取消循环");
			}
			show();
		}
	}


	/**
	 * Nulls the popups and the lock after releasing them, so a later hidePopWindow skips them.
	 */
	public void destroy() {
		if (slowPop != null) {
			slowPop.dismiss();
			slowPop = null;
		}
		if (volumePop != null) {
			volumePop.dismiss();
			volumePop = null;
		}
		if (rotationLock != null) {
			rotationLock.disable();
			rotationLock = null;
		}
	}
	

	
	/**
	 * Milliseconds for Handler.postDelayed, so the overlay hides 6 seconds after the last
	 * interaction.
	 */
	private static final int  HIDE_DELAY = 6 * 1000;
	/**
	 * 隐藏控制条
	 */
	public void hide() {
		// isShown is true only when this view and all its ancestors are visible and attached.
		if (isShown()) {
			setVisibility(GONE);
		}
	}

	public void show() {
		if (!isShown()) {
			setVisibility(VISIBLE);
		}
		// Removing before posting leaves a single pending hide, so each call pushes the deadline
		// back to six seconds from now.
		handler.removeCallbacks(hideControlRunnable);
		handler.postDelayed(hideControlRunnable, HIDE_DELAY);
	}
	
	/**
	 * 显示，一直不隐藏
	 */
	public void showNoHide() {
		if (!isShown()) {
			setVisibility(VISIBLE);
		}
		handler.removeCallbacks(hideControlRunnable);
	}
	
	/**
	 * 停止自动隐藏
	 */
	public void stopHide(){
		handler.removeCallbacks(hideControlRunnable);
	}
	
	/**
	 * 等待隐藏
	 */
	public void waitHide(){
		// Unlike show(), this posts without clearing an earlier pending hide, so the earliest one
		// posted fires first.
		handler.postDelayed(hideControlRunnable, HIDE_DELAY);
	}

	private Runnable hideControlRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	

	
}
