/*
 * Helpers shared by the sign-in, home and Me tests, built on AppTestSupport's login, waitFor and
 * texts. They reach the running ErpApplication and its prefs, and find pager fragments by the tag
 * FragmentPagerAdapter gives them. checkTabs clicks through the four bottom tabs. The toast and
 * dialog helpers poll Robolectric's shadow records until the expected one appears, because replies
 * arrive after the click returns.
 */
package com.lornedor.erp.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lornedor.erp.AppTestSupport;
import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;

import com.talvanix.core.view.dialog.ConfirmDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the sign-in and home screen tests share. */
public abstract class ShellTestSupport extends AppTestSupport {

	/**
	 * Order matters: entry i of TABS selects pager position i, and checkTabs relies on that.
	 */
	protected static final int[] TABS = { R.id.tab_home, R.id.tab_recruit, R.id.tab_forms, R.id.tab_me };

	protected static ErpApplication app() {
		return (ErpApplication) RuntimeEnvironment.getApplication();
	}

	protected static String pref(String key) {
		return app().getPrefs().getString(key, null);
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The fragment a home screen's pager holds at a position. */
	protected static Fragment page(Activity home, int position) {
		// FragmentPagerAdapter tags each fragment as "android:switcher:<pager id>:<position>". The
		// lookup therefore finds a page only after the adapter has created it, and gives null
		// before then.
		return ((FragmentActivity) home).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** Clicks each tab: the pager follows and only the clicked tab is selected. */
	protected static void checkTabs(Activity home, Class<?>... pages) {
		android.support.v4.view.ViewPager pager = home.findViewById(R.id.pager);
		assertEquals(true, home.findViewById(R.id.tab_home).isSelected());
		// Walks from the last tab to the first, so every click moves away from the page currently
		// shown. pages must list one class for each TABS entry.
		for (int i = TABS.length - 1; i >= 0; i--) {
			home.findViewById(TABS[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			assertEquals(pages[i], page(home, i).getClass());
			for (int j = 0; j < TABS.length; j++) {
				assertEquals(i == j, home.findViewById(TABS[j]).isSelected());
			}
		}
	}

	/** Waits for a ConfirmDialog on screen (loading dialogs of the tabs may come after it). */
	protected static Dialog waitForConfirm() {
		// A one-element array lets the lambda hand its find back. The loop keeps the last showing
		// ConfirmDialog, so the newest one wins when several are up.
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof ConfirmDialog && dialog.isShowing()) {
					found[0] = dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	protected static View view(Activity activity) {
		return activity.getWindow().getDecorView();
	}
}
