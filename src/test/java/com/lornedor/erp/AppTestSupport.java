/*
 * Shared base for the app tests: it starts and resets the ERP server replacement before each test
 * and offers helpers that drive activities under Robolectric. waitFor is the core, alternating
 * main-looper idles with short sleeps so background work can answer. next, login and pull build on
 * it to follow activity launches and gestures, and texts flattens a view tree into its visible
 * strings for assertions.
 */
package com.lornedor.erp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedor.erp.activity.LoginActivity;

import com.lornedor.erp.server.ErpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the ERP server replacement, reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/** Seeded accounts and passwords: a worker with full rights, a worker with a perm block, a student. */
	public static final String ADMIN = "13800000001", ADMIN_PWD = "admin123";
	public static final String TEACHER = "13800000002", TEACHER_PWD = "teach123";
	public static final String STUDENT = "13900000001", STUDENT_PWD = "stu123";

	protected ErpServer server;

	@Before
	public void startServer() {
		server = ErpServer.start();
		server.reset();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is checked only while the condition is false, so a condition that holds at
		// once never times out; the 20 ms sleep gives background threads time before the next
		// idle.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// This last idle runs even when the condition held from the start, which is why waitFor(()
		// -> true) works as a way to flush posted work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity starts another one, then builds and shows that one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// A one-element array lets the lambda hand back the intent it polled.
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// seen once.
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(intent[0].getComponent());
		org.junit.Assert.assertEquals(expected.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent[0]).setup().get();
	}

	/** Logs in through the login screen and returns the main screen it lands on. */
	public static Activity login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(login).getNextStartedActivity()) != null);
		try {
			// The class is read from the intent, so the caller gets whichever home screen the
			// login chose.
			Class<? extends Activity> main = Class.forName(intent[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(main, intent[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of a TextView of the activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Scrolls a pull-to-refresh list to its top (or end), then drags it down (or up) far enough to refresh;
	 * returns how far the list moved. */
	public static int pull(View view, boolean down) {
		ListView list = (ListView) view.findViewById(android.R.id.list);
		// Each scrollListBy moves back one list height, and count steps are enough to reach the
		// top.
		if (down) {
			for (int i = 0; i < list.getCount(); i++) {
				list.scrollListBy(-list.getHeight());
			}
		} else {
			list.setSelection(list.getCount() - 1);
		}
		waitFor(() -> true);
		long t = SystemClock.uptimeMillis();
		// A 300 px drag along x = 50. The first move, 150 px out, passes the slop and starts the
		// pull; the second brings it to 300 px, which PullToRefreshBase halves to a 150 px scroll.
		float from = down ? 100 : 400, to = down ? 400 : 100;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, to, 0));
		// Read before ACTION_UP, which either pins the header at its own height or scrolls back to
		// 0.
		int moved = Math.abs(view.getScrollY());
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, to, 0));
		return moved;
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/**
	 * Pre-order walk that prunes any subtree not VISIBLE, INVISIBLE ones included, and skips empty
	 * texts; buttons count because they are TextViews.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
