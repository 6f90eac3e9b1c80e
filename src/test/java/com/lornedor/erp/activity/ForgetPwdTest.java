/*
 * Tests the password reset screen against the server replacement: a code is requested for a known
 * phone and checked, then the new password must be typed twice alike before the server stores it.
 * The issued codes are read straight from server.shell.codes, so the tests never have to guess
 * them.
 */
package com.lornedor.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.lornedor.erp.R;
import com.lornedor.erp.activity.me.ForgetPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPwdTest extends ShellTestSupport {

	private static void type(ForgetPwdActivity forget, int id, String text) {
		((EditText) forget.findViewById(id)).setText(text);
	}

	@Test
	public void passwordIsResetWithTheIssuedCodeAndLoginTakesTheNewOne() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd).performClick();
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		View getCode = forget.findViewById(R.id.get_verifycode), next = forget.findViewById(R.id.next);
		// The code button stays disabled until a phone number is typed, and next stays disabled
		// before a code is entered.
		assertFalse(getCode.isEnabled());
		type(forget, R.id.input_phone, TEACHER);
		assertTrue(getCode.isEnabled());
		assertFalse(next.isEnabled());
		getCode.performClick();
		waitForToast("验证码已发送");
		type(forget, R.id.input_verifycode, server.shell.codes.get(TEACHER));
		next.performClick();
		waitFor(() -> forget.findViewById(R.id.set_pwd_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, forget.findViewById(R.id.get_code_layout).getVisibility());

		forget.findViewById(R.id.setting).performClick();
		// An empty new password is refused first, then a mismatch, each with its own toast and
		// without leaving the screen.
		assertEquals(forget.getString(R.string.text_hint_input_pwd), ShadowToast.getTextOfLatestToast());
		type(forget, R.id.input_new_pwd, "newpass1");
		type(forget, R.id.input_confirm_pwd, "newpass2");
		forget.findViewById(R.id.setting).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.input_confirm_pwd, "newpass1");
		forget.findViewById(R.id.setting).performClick();
		waitFor(forget::isFinishing);
		assertEquals("密码已重置，请用新密码登录", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", server.shell.user(TEACHER).get("password").getAsString());
		// A used code is removed from the server, and a full login then accepts the new password.
		assertNull(server.shell.codes.get(TEACHER));
		assertTrue(login(TEACHER, "newpass1") instanceof MainActivity);
	}

	@Test
	public void unknownPhoneAndWrongCodeAreRefused() {
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(forget, R.id.input_phone, "13700000000");
		forget.findViewById(R.id.get_verifycode).performClick();
		waitForToast("账号不存在");
		type(forget, R.id.input_phone, STUDENT);
		forget.findViewById(R.id.get_verifycode).performClick();
		waitForToast("验证码已发送");
		// Picks a code that cannot equal the issued one: 111111 if the server happened to issue
		// 000000, otherwise 000000.
		type(forget, R.id.input_verifycode, server.shell.codes.get(STUDENT).equals("000000") ? "111111" : "000000");
		forget.findViewById(R.id.next).performClick();
		waitForToast("验证码错误");
		assertEquals(View.VISIBLE, forget.findViewById(R.id.get_code_layout).getVisibility());
		// A refused code leaves the first step showing and the stored password unchanged.
		assertEquals(STUDENT_PWD, server.shell.user(STUDENT).get("password").getAsString());
	}
}
