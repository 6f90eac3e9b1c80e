/*
 * Opens LoginActivity as a BaseActivity, calls showPromptDialog, and checks that the dialog shows
 * the message and the ok label with cancel gone, and that ok dismisses it.
 */
package com.talvanix.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.lornedor.erp.AppTestSupport;
import com.lornedor.erp.activity.LoginActivity;
import com.talvanix.core.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class PromptDialogTest extends AppTestSupport {

	@Test
	public void promptShowsTheMessageAndOkClosesIt() {
		BaseActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		screen.showPromptDialog("账号已在其他设备登录");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Arrays.asList("账号已在其他设备登录", "确定"), texts(dialog.getWindow().getDecorView()));
		assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
		((Button) dialog.findViewById(R.id.ok)).performClick();
		assertFalse(dialog.isShowing());
	}
}
