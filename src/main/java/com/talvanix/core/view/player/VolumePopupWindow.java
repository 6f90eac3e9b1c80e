/*
 * Shows a focusable pop-up holding a vertical progress bar that mirrors and sets the music stream
 * volume. The constructor inflates and measures the layout once and seeds the bar from the current
 * stream volume; show then places the measured window above an anchor view. The bar only reports
 * changes through the listener given to setVolumeChangeListener, so a caller must pass them on to
 * changeVolume for the stream to follow. increaseVolume and decreaseVolume step the stream
 * directly and leave the bar as it is.
 */
package com.talvanix.core.view.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talvanix.core.R;
import com.talvanix.core.utils.ViewUtils;
import com.talvanix.core.view.VerticalProgressBar;

/**
 * Pop-up with a vertical bar that sets the STREAM_MUSIC volume, anchored above a view.
 */
public class VolumePopupWindow {
	private Context context;
	/**
	 * The inflated content view; its measured size decides where show places the window.
	 */
	private View v;
	private PopupWindow window;
	
	private VerticalProgressBar progressBar;// 音量进度条
	private AudioManager audioManager;
	
	public VolumePopupWindow(Context context) {
		super();
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		v = LayoutInflater.from(context).inflate(R.layout.page_video_player_volume_pop, null);
		window = new PopupWindow(v,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());//无此无法外部点击收起或者动画会缺失
		
		progressBar = (VerticalProgressBar) v.findViewById(R.id.volume_progress_bar);
		progressBar.setBackgroundColor(context.getResources().getColor(R.color.translucent));
		progressBar.setProgressColor(context.getResources().getColor(R.color.pink));
		// Measuring now makes getMeasuredWidth/Height valid when show positions the window.
		ViewUtils.measureView(v);
		
		//设置视频音量
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Progress uses the stream's own volume steps, not a percentage.
		progressBar.setProgress(currentVolume);
		progressBar.setMaxProgress(maxVolume);
	}
	
	public void setVolumeChangeListener(VerticalProgressBar.OnProgressChangeListener changeListener){
		progressBar.setOnProgressChangeListener(changeListener);
	}
	
	/**
	 * Writes progress straight to the music stream as a volume index, so it expects values between
	 * 0 and the stream maximum given to the bar in the constructor. FLAG_SHOW_UI shows the system
	 * volume panel and FLAG_PLAY_SOUND plays a feedback tone.
	 */
	public void changeVolume(int progress){
		// The two flags are distinct bits, so + gives the same value as |.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI + AudioManager.FLAG_PLAY_SOUND);
	}
	
	/**
	 * Uses the anchor's screen position and width, so the anchor must be attached and laid out for
	 * the placement to mean anything.
	 */
	public void show(View view){
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		// Centres the window over the anchor with its bottom at the anchor's top, e.g. anchor x
		// 100, width 60, window width 40 gives x 110.
		window.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + (view.getWidth() - v.getMeasuredWidth())/2, location[1] - v.getMeasuredHeight());
	}
	
	public boolean isShowing(){
		return window.isShowing();
	}
	
	public void dismiss(){
		window.dismiss();
	}
	
	public void increaseVolume(){
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Steps one volume index; no bound check is made here.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI + AudioManager.FLAG_PLAY_SOUND);
	}
	
	/**
	 * Mirror of increaseVolume, one index down.
	 */
	public void decreaseVolume(){
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI + AudioManager.FLAG_PLAY_SOUND);
	}
	
}
