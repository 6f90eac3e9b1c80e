/*
 * Helpers that open the Recruit tab and work its drop-downs and pickers the way a user would.
 * forResult builds the picker activity that another screen started for a result and records its
 * request code. answer later returns that picker's result to its caller. The requests map links
 * the two calls, so every answer must follow a forResult for the same screen.
 */
package com.lornedor.erp.activity.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lornedor.erp.AppTestSupport;
import com.lornedor.erp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.IdentityHashMap;
import java.util.Map;

/** Ways to reach and work the Recruit screens as a user does. */
public abstract class RecruitTestSupport extends AppTestSupport {

	/**
	 * Maps each built picker to the request code it was started with. It is keyed by instance
	 * identity, and answer removes the entry.
	 */
	private final Map<Activity, Integer> requests = new IdentityHashMap<Activity, Integer>();

	/** Logs in, opens the Recruit tab and returns its page. */
	protected View recruitTab(String account, String password) {
		Activity main = login(account, password);
		main.findViewById(R.id.tab_recruit).performClick();
		waitFor(() -> true);
		// The tab page is the view two levels above recruit_layout.
		return (View) main.findViewById(R.id.recruit_layout).getParent().getParent();
	}

	/** Sets the stored job right of the seeded teacher. */
	protected void teacherJobRight(String job) {
		// Changes the stored profile directly; it only takes effect for a login made afterwards.
		server.shell.user(TEACHER).getAsJsonObject("profile").getAsJsonObject("perm").addProperty("job", job);
	}

	/** The list of the drop-down window shown last. */
	protected static ListView popupList() {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails unless a drop-down is actually open.
		assertTrue(window.isShowing());
		return (ListView) window.getContentView().findViewById(R.id.list);
	}

	/** Taps the row of a list whose texts include the text. */
	protected static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row view is built for each position to read its texts, so the row need not
			// be on screen.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Builds the screen that `from` has just started for a result. */
	protected <T extends Activity> T forResult(Activity from, Class<T> expected) {
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// The one-element array lets the lambda keep the started intent it found.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		// Drains the plain start queue as well, so later checks for started activities only see
		// newer starts.
		shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), started[0].intent.getComponent().getClassName());
		// Builds the real picker activity from the very intent that was started.
		T screen = Robolectric.buildActivity(expected, started[0].intent).setup().get();
		requests.put(screen, started[0].requestCode);
		return screen;
	}

	/** Hands the result of a screen that has closed to the screen that asked for it. */
	protected void answer(Activity from, Activity screen) {
		assertTrue(screen.isFinishing());
		// requests.remove unboxes to int, so a screen not built by forResult fails here with
		// NullPointerException.
		shadowOf(from).internalCallDispatchActivityResult(null, requests.remove(screen),
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
