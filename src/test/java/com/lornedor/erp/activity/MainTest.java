/*
 * Tests the two home screens reached through login: which fragment each tab shows for a worker and
 * for a student, the reload of the user from the server, the exit dialog on back, and the restart
 * through the launcher when the current user is gone. Homes are obtained with login, so each test
 * starts from a real sign-in against the server replacement.
 */
package com.lornedor.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.lornedor.erp.R;
import com.lornedor.erp.activity.classes.ClassesFragment;
import com.lornedor.erp.activity.forms.FormsFragment;
import com.lornedor.erp.activity.me.MeFragment;
import com.lornedor.erp.activity.recruit.RecruitFragment;
import com.lornedor.erp.activity.student.FormNoAccessFragment;
import com.lornedor.erp.activity.student.RecruitNoAccessFragment;
import com.lornedor.erp.activity.student.StuMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class MainTest extends ShellTestSupport {

	@Test
	public void workerTabsSwitchThePagerAndMarkTheClickedTab() {
		Activity home = login(ADMIN, ADMIN_PWD);
		assertTrue(home instanceof MainActivity);
		checkTabs(home, ClassesFragment.class, RecruitFragment.class, FormsFragment.class, MeFragment.class);
	}

	@Test
	public void studentHomeShowsNoAccessPagesForRecruitAndForms() {
		Activity home = login(STUDENT, STUDENT_PWD);
		assertTrue(home instanceof StuMainActivity);
		checkTabs(home, ClassesFragment.class, RecruitNoAccessFragment.class, FormNoAccessFragment.class,
				MeFragment.class);
		// Each no-access page shows just one text.
		assertEquals(Arrays.asList("招聘"), texts(page(home, 1).getView()));
		assertEquals(Arrays.asList("报表"), texts(page(home, 2).getView()));
	}

	@Test
	public void homeRefreshesTheUserFromTheServer() {
		login(TEACHER, TEACHER_PWD);
		// Changes the stored profile name after login, so only a fresh fetch by the new home can
		// make the assertion pass.
		server.shell.user(TEACHER).getAsJsonObject("profile").addProperty("worker_username", "王芳");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> "王芳".equals(app().getCurrentUser().userName));
	}

	@Test
	public void backAsksBeforeExiting() {
		Activity home = login(ADMIN, ADMIN_PWD);
		home.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		// Collected in layout order: title, message, then the cancel and confirm buttons.
		assertEquals(Arrays.asList("提示", "确定要退出吗？", "取消", "确定"), texts(exit.getWindow().getDecorView()));
		exit.findViewById(R.id.cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void lostUserRestartsThroughTheLauncherAndAutoLogin() {
		login(ADMIN, ADMIN_PWD);
		app().getPrefs().setBoolean("isFrist", false);
		app().setUser(null);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a current user the home finishes during setup and starts the launcher, which
		// logs in again from the saved data.
		assertTrue(home.isFinishing());
		LaunchActivity launch = next(home, LaunchActivity.class);
		next(next(launch, LoginActivity.class), MainActivity.class);
		assertEquals("林校长", app().getCurrentUser().userName);
	}
}
