/*
 * Each test opens PlayerActivity through Robolectric with an Intent that carries either a
 * PlayerInfo extra or a file URI. It hands the video view a SurfaceTexture so playback can begin,
 * then moves the main looper's clock with idleFor so that buffering, progress, timed hiding and
 * retries take place. Helpers read texts, drawable resource ids and the latest toast, and send
 * touch sequences to the decor view or the A-B seek bar. The controller field is shared with the
 * After method, which tears the activity down unless a test has already done so and set the field
 * to null.
 */
package com.talvanix.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lornedor.erp.AppTestSupport;
import com.talvanix.core.R;
import com.talvanix.core.model.PlayerInfo;
import com.talvanix.core.view.VLCVideoView;
import com.talvanix.core.view.dialog.CircleLoadingDialog;
import com.talvanix.core.view.dialog.ConfirmDialog;
import com.talvanix.core.view.player.ABSeekbar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;

import java.time.Duration;

public class PlayerActivityTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<PlayerActivity> controller;
	private PlayerActivity activity;
	private VLCVideoView video;

	@After
	public void close() {
		// Runs only when open was called; the replay test destroys the activity itself and nulls
		// controller so that the lifecycle is not driven twice.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Opens the player; the window's surface then becomes available, which starts playback. */
	private void open(Intent intent) {
		controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		activity = controller.get();
		video = activity.findViewById(R.id.video_view);
		// The listener is called directly with a 320x180 texture, and the idle that follows runs
		// whatever the activity posts in response, so tests begin with that start already
		// processed.
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		// getCreatedFromResId gives the id of the resource the drawable came from, so icons are
		// compared against R.drawable constants.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		// The toast carries its own view, so its text is read from the hint_tv inside that view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hint_tv)).getText().toString();
	}

	/** A finger on the screen from (x1, y) to (x2, y) in 20 ms. */
	private void swipe(float x1, float x2, float y) {
		// All three events share one downTime t. With x1 == x2 the sequence is a tap at one point;
		// otherwise it is a 20 ms fling, for example 60 to 260 passing 160 halfway.
		long t = SystemClock.uptimeMillis();
		View decor = activity.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the seek bar from x1 to x2 and lets go. */
	private static void drag(ABSeekbar bar, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, 10, 0));
		// The idle before ACTION_UP lets the bar handle the move while the thumb is still held; no
		// idle follows the release.
		shadowOf(Looper.getMainLooper()).idle();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, 10, 0));
	}

	@Test
	public void playsAVideoWithItsControls() {
		String url = "http://video.example/lesson1.mp4";
		// Registers a 95000 ms length for this URL with LibVLC, which the test reads back as a
		// duration of 95 and a total of 01:35.
		LibVLC.setMediaLength(url, 95000);
		// Auto-rotation starts switched on so that the lock step can show it being turned off and
		// then restored.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		PlayerInfo info = new PlayerInfo();
		info.title = "Lesson 1";
		info.playUrl = url;
		open(new Intent(app, PlayerActivity.class).putExtra(PlayerActivity.INTENT_INFO, info));
		View controls = activity.getController();

		// buffering shows the loading circle, playing closes it and gives the length
		assertEquals("Lesson 1", text(R.id.title_tv));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof CircleLoadingDialog);
		assertFalse(loading.isShowing());
		// The duration is kept in seconds: 95000 ms / 1000 = 95.
		assertEquals(95, activity.getPlayInfo().duration);
		assertEquals(R.drawable.ico_pause_video, icon(R.id.play));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.right_menu).getVisibility());
		// Five seconds of looper time advance playback by five seconds, so the label reads 00:05
		// of 01:35.
		idleFor(5000);
		assertEquals("00:05/01:35", text(R.id.time));

		// a tap hides and shows the controls, which hide by themselves 6 s after
		swipe(160, 160, 200);
		assertEquals(View.GONE, controls.getVisibility());
		swipe(160, 160, 200);
		assertEquals(View.VISIBLE, controls.getVisibility());
		// The second tap shows the controls again, and exactly 6000 ms later they are gone.
		idleFor(6000);
		assertEquals(View.GONE, controls.getVisibility());

		// fling right and left: ±10 s (the clock moves a little with each drawn frame)
		long at = video.getCurrentPosition();
		swipe(60, 260, 200);
		assertEquals(at + 10000, video.getCurrentPosition());
		// The toast gives the new position as mm:ss, and the format fills only the seconds. Here
		// at is about 11 s (5 s of play plus 6 s of waiting), so the expected text is about 00:21.
		assertEquals(String.format("00:%02d", (at + 10000) / 1000), toast());
		swipe(260, 60, 200);
		// The 100 ms tolerance covers the frames drawn between the two flings.
		assertEquals(at, video.getCurrentPosition(), 100);

		// play / pause
		click(R.id.play);
		assertEquals(R.drawable.ico_play_video, icon(R.id.play));
		at = video.getCurrentPosition();
		idleFor(3000);
		// While paused, 3 s of looper time leave the position exactly where it was.
		assertEquals(at, video.getCurrentPosition());
		click(R.id.play);
		assertEquals(R.drawable.ico_pause_video, icon(R.id.play));

		// slow: 40 % plays 2 s in 5 s
		click(R.id.slow_btn);
		PopupWindow slow = shadowOf(app).getLatestPopupWindow();
		assertTrue(slow.isShowing());
		// The speed row is clicked on the popup's content view directly; choosing a speed
		// dismisses the popup.
		slow.getContentView().findViewById(R.id.slow_40_tv).performClick();
		assertFalse(slow.isShowing());
		assertEquals("慢放40%", text(R.id.slow_btn));
		at = video.getCurrentPosition();
		idleFor(5000);
		// At 40 % speed, 5000 ms of clock give 0.4 * 5000 = 2000 ms of video, within 20 ms.
		assertEquals(at + 2000, video.getCurrentPosition(), 20);
		click(R.id.slow_btn);
		slow.getContentView().findViewById(R.id.slow_100_tv).performClick();
		assertEquals("正常", text(R.id.slow_btn));

		// mirror: a tall video is fitted narrower than the screen, and the flipped picture stays on the view
		video.setSurfaceLayout(180, 320, 180, 320, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.getWidth() < app.getResources().getDisplayMetrics().widthPixels);
		click(R.id.mirror_btn);
		assertTrue(video.isInMirrorMode());
		assertEquals("取消镜像", text(R.id.mirror_btn));
		// Under the mirror transform, the left edge x = 0 maps to x = the view's width, so the
		// flip is about the view itself rather than the screen.
		float[] origin = { 0, 0 };
		video.getTransform(null).mapPoints(origin);
		assertEquals(video.getWidth(), origin[0], 0);
		click(R.id.mirror_btn);
		assertFalse(video.isInMirrorMode());
		assertEquals("镜像", text(R.id.mirror_btn));

		// A-B loop: drag B to 47.5 s and A to 28.5 s, then playback stays between them
		click(R.id.abloop_btn);
		assertEquals("取消循环", text(R.id.abloop_btn));
		ABSeekbar bar = activity.findViewById(R.id.ab_seekbar);
		// The thumbs sit on a track that starts 15 px in and is 30 px shorter than the bar; a
		// progress of p ms lies at 15 + p * track / 95000.
		float left = 15, track = bar.getWidth() - 30;
		// B is grabbed where it sits and dropped at mid-track (47500 ms, shown as 00:47). A is
		// then dragged from the start to 30 % (28500 ms, shown as 00:28).
		drag(bar, left + bar.getBProgress() * track / 95000, left + track / 2);
		drag(bar, left, left + track * 0.3f);
		assertEquals("00:28-00:47", toast());
		// The 200 ms idle lets the new A and B reach the video view before its loop start is read.
		idleFor(200);
		long a = bar.getAProgress(), b = bar.getBProgress();
		assertEquals(a, video.getLoopStart());
		idleFor(30000);
		assertTrue(video.isPlaying());
		// Thirty seconds is longer than the 19 s loop, yet the position must stay within [A, B +
		// 250]; the 250 ms allows for running past B before the jump back.
		assertTrue(video.getCurrentPosition() >= a && video.getCurrentPosition() <= b + 250);
		click(R.id.abloop_btn);
		assertEquals("AB循环", text(R.id.abloop_btn));
		// Cancelling the loop resets its end to 0.
		assertEquals(0, video.getLoopEnd());

		// lock turns the auto-rotation off and holds the screen, unlock turns it back on
		click(R.id.lock);
		assertEquals(R.drawable.ico_lock, icon(R.id.lock));
		assertEquals("已锁定，屏幕不可旋转", toast());
		// Locking writes 0 to the system auto-rotation setting and also fixes the activity's
		// orientation.
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
		click(R.id.lock);
		assertEquals(R.drawable.ico_unlock, icon(R.id.lock));
		assertEquals("已解锁，屏幕可以旋转", toast());
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

		// volume: the bar's top sets the music stream to its maximum
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Starting from 1 makes the change to the maximum visible.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		click(R.id.volume);
		PopupWindow volume = shadowOf(app).getLatestPopupWindow();
		assertTrue(volume.isShowing());
		View level = volume.getContentView().findViewById(R.id.volume_progress_bar);
		long t = SystemClock.uptimeMillis();
		// A press and release at y = 0, the top of the bar, asks for the full level.
		level.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 0, 0));
		level.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 0, 0));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// at the end the video starts over
		long position = video.getCurrentPosition();
		// Runs to 2 s past the 95 s end; because playback restarts from 0, the position is then
		// about 2000 ms.
		idleFor(95000 - position + 2000);
		assertTrue(video.isPlaying());
		assertEquals(2000, video.getCurrentPosition(), 100);

		// turning the device keeps the screen (configChanges) and moves the menu to the top
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(app.getResources().getConfiguration());
		// The same object proves the activity was not recreated by the configuration change.
		assertSame(activity, controller.get());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.top_menu).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.right_menu).getVisibility());
	}

	@Test
	public void aVideoThatCannotBeOpenedIsTriedThreeTimesThenReported() {
		// A length of 0 registered for this path is what makes every try to open it fail.
		LibVLC.setMediaLength("/sdcard/Movies/broken.mp4", 0);
		open(new Intent(app, PlayerActivity.class).setData(Uri.parse("file:///sdcard/Movies/broken.mp4")));
		// The right menu stays hidden because nothing ever played.
		assertEquals(View.GONE, activity.findViewById(R.id.right_menu).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		// The error dialog is absent at 0 s and at 1 s and shows at 2 s, so the tries are one
		// second apart and the report comes after the last one.
		idleFor(1000);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		idleFor(1000);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof ConfirmDialog && alert.isShowing());
		assertEquals("暂不支持播放该视频", ((TextView) alert.findViewById(R.id.msg)).getText().toString());
		Button ok = alert.findViewById(R.id.ok);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		// Confirming finishes the activity as well as closing the dialog.
		assertTrue(activity.isFinishing());
		assertFalse(alert.isShowing());
	}

	@Test
	public void leavingWhileAReplayIsPendingDropsIt() {
		LibVLC.setMediaLength("/sdcard/Movies/broken.mp4", 0);
		open(new Intent(app, PlayerActivity.class).setData(Uri.parse("file:///sdcard/Movies/broken.mp4")));
		// Destroys the activity right after the first failure, while a retry is still pending;
		// controller is nulled so close does not destroy it again.
		controller.pause().stop().destroy();
		controller = null;
		int[] events = new int[1];
		// Counts every message that EventHandler delivers during the 2 s in which the retries
		// would have run; a count of 0 shows that none ran after destroy.
		Handler counter = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events[0]++;
			}
		};
		EventHandler.getInstance().addHandler(counter);
		idleFor(2000);
		EventHandler.getInstance().removeHandler(counter);
		assertEquals(0, events[0]);
	}
}
