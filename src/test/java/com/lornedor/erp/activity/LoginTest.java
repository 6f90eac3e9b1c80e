/*
 * Tests the login screen end to end: form checks with toasts and focus, the server binding the
 * launcher's WDCLI value to the account, an unreachable server, and a saved login that the
 * launcher either follows or drops once the server no longer links it to the account.
 */
package com.lornedor.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lornedor.erp.R;
import com.lornedor.erp.activity.student.StuMainActivity;
import com.lornedor.erp.http.GetUserProcessor;
import com.talvanix.core.app.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ShellTestSupport {

	@Test
	public void loginChecksTheFormAuthorizesAndOpensTheWorkerHome() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = login.findViewById(R.id.username);
		EditText password = login.findViewById(R.id.password);
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.text_hint_input_account), ShadowToast.getTextOfLatestToast());
		assertTrue(account.isFocused());
		// Surrounding spaces still pass the form check; the final assertions show the server bound
		// the plain account.
		account.setText(" " + ADMIN + " ");
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.text_hint_input_pwd), ShadowToast.getTextOfLatestToast());
		assertTrue(password.isFocused());

		password.setText("wrong");
		login.findViewById(R.id.login).performClick();
		waitForToast("密码错误");
		String ticket = pref("WDCLI");
		// After a wrong password the value exists on the server but is bound to no account, which
		// the empty string shows.
		assertEquals("", server.shell.tickets.get(ticket));

		password.setText(ADMIN_PWD);
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertEquals(login.getString(R.string.text_login_suc), ShadowToast.getTextOfLatestToast());
		next(login, MainActivity.class);
		assertEquals(ADMIN, server.shell.tickets.get(ticket));
		assertEquals("101_1", pref("userId"));
		assertEquals("林校长", GetUserProcessor.getUser(pref("User")).userName);
	}

	@Test
	public void unreachableServerGivesServerError() {
		// API3_URL is static, so the finally block restores it to keep later tests on the server
		// replacement; the .invalid domain never resolves.
		String api3 = BaseApplication.API3_URL;
		BaseApplication.API3_URL = "http://api3.unreachable.invalid";
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) login.findViewById(R.id.username)).setText(ADMIN);
			((EditText) login.findViewById(R.id.password)).setText(ADMIN_PWD);
			login.findViewById(R.id.login).performClick();
			waitForToast(login.getString(R.string.app_server_error));
			// No WDCLI value is stored when the server cannot be reached.
			assertNull(pref("WDCLI"));
		} finally {
			BaseApplication.API3_URL = api3;
		}
	}

	@Test
	public void savedLoginGoesStraightOnWhileTheTicketStillCarriesIt() throws InterruptedException {
		login(STUDENT, STUDENT_PWD);
		assertEquals("501_", pref("userId"));
		// With isFrist false and the current user cleared, the launcher goes to login, which then
		// continues on its own to the student home.
		app().getPrefs().setBoolean("isFrist", false);
		app().setUser(null);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		next(next(launch, LoginActivity.class), StuMainActivity.class);
		assertEquals("小明", app().getCurrentUser().userName);

		// signed out on the server, answering after the launch delay: the launch waits and drops the saved login
		server.shell.tickets.put(pref("WDCLI"), "");
		synchronized (server) {
			launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(launch).getNextStartedActivity());
		}
		// The dropped login clears both the User and userId preferences, and the new login screen
		// stays where it is.
		waitFor(() -> pref("User") == null);
		assertNull(pref("userId"));
		LoginActivity login = next(launch, LoginActivity.class);
		waitFor(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
