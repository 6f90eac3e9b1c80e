/*
 * Drives the Me tab of a signed-in home screen against the server replacement. It checks the
 * profile texts and the sex and avatar icons for two kinds of user, the About screen with its two
 * link pages, and logout. Each test first signs in through login(...), then reaches the tab's view
 * through me(). That page fragment must already be attached when me() runs, or page() gives null.
 */
package com.lornedor.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.lornedor.erp.activity.me.AboutActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

public class MeTest extends ShellTestSupport {

	/**
	 * The Me page is pager position 3, which matches tab_me as the fourth entry of TABS.
	 */
	private static View me(Activity home) {
		return page(home, 3).getView();
	}

	/**
	 * Robolectric records which resource a Drawable was built from, so comparing resource ids
	 * tells which icon the view was given.
	 */
	private static int sexIcon(View me) {
		return shadowOf(((ImageView) me.findViewById(R.id.sex)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void meShowsTheUser() {
		View me = me(login(TEACHER, TEACHER_PWD));
		assertEquals(Arrays.asList("我的", "王老师", "13800000002", "南山舞蹈培训中心", "关于我们", "退出登录"), texts(me));
		assertEquals(R.drawable.ico_female, sexIcon(me));
		ImageView head = me.findViewById(R.id.head);
		// The avatar loads asynchronously, so the test polls until the image is no longer the
		// head_default placeholder.
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_default);

		// Clearing the saved User pref stops the next login from restoring the teacher. With an
		// empty mobile in the stored profile, the student's page shows the placeholder text in
		// that slot. The student's page also has no branch line, so it lists one text fewer.
		app().getPrefs().setString("User", null);
		server.shell.user(STUDENT).getAsJsonObject("profile").addProperty("mobile", "");
		me = me(login(STUDENT, STUDENT_PWD));
		assertEquals(Arrays.asList("我的", "小明", "暂无", "关于我们", "退出登录"), texts(me));
		assertEquals(R.drawable.ico_man, sexIcon(me));
	}

	@Test
	public void aboutShowsVersionAndCopyrightAndOpensTheWebsiteAndWeibo() {
		Activity home = login(ADMIN, ADMIN_PWD);
		me(home).findViewById(R.id.about).performClick();
		AboutActivity about = next(home, AboutActivity.class);
		String year = "" + Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(Arrays.asList("关于我们", "v1.0.0", "官网", "官方微博", "Copyright © " + year + " 版权所有"),
				texts(view(about)));
		int[] links = { R.id.website, R.id.weibo };
		String[] urls = { "http://www.studio-portal.example", "http://www.studio-portal.example/cn/qrcode.html" };
		// Each link opens a UrlActivity whose title copies the tapped link's text and whose
		// WebView last loaded the matching urls entry. The links and urls arrays must keep the
		// same length and order.
		for (int i = 0; i < links.length; i++) {
			about.findViewById(links[i]).performClick();
			UrlActivity page = next(about, UrlActivity.class);
			assertEquals(((TextView) about.findViewById(links[i])).getText(),
					((TextView) page.findViewById(R.id.title_text)).getText());
			assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		}
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void logoutClearsTheSavedUserAndTheSameTicketLogsInAgain() {
		Activity home = login(ADMIN, ADMIN_PWD);
		// WDCLI holds the session key the server maps to a user. Logout must empty that mapping
		// (value "") and clear the saved prefs and current user. A later login must reuse the same
		// key and bind it to the user again.
		String ticket = pref("WDCLI");
		me(home).findViewById(R.id.logout).performClick();
		LoginActivity login = next(home, LoginActivity.class);
		assertTrue(home.isFinishing());
		assertEquals("", server.shell.tickets.get(ticket));
		assertNull(pref("User"));
		assertNull(pref("userId"));
		assertNull(app().getCurrentUser());
		// The login screen starts nothing further, so logout does not bounce straight back into
		// the app.
		assertNull(shadowOf(login).getNextStartedActivity());

		assertTrue(login(ADMIN, ADMIN_PWD) instanceof MainActivity);
		assertEquals(ticket, pref("WDCLI"));
		assertEquals(ADMIN, server.shell.tickets.get(ticket));
	}
}
