/*
 * Checks the in-app update flow. When the server's first app_versions entry is newer than the app,
 * login leads to a confirm dialog, then a DownloadDialog, then an install intent for the fetched
 * file. The release record is edited before login because the check runs at sign-in. The tests
 * poll toasts because the download finishes after the click returns.
 */
package com.lornedor.erp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lornedor.erp.R;
import com.lornedor.erp.utils.VersionUtils;
import com.talvanix.core.view.dialog.DownloadDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class VersionTest extends ShellTestSupport {

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		JsonObject release = server.data.getAsJsonArray("app_versions").get(0).getAsJsonObject();
		// 1.1.0 is above the v1.0.0 the About screen shows, so the offer appears.
		release.addProperty("version", "1.1.0");
		release.addProperty("description", "新增忘记密码找回，修复若干问题");
		Activity home = login(ADMIN, ADMIN_PWD);
		Dialog offer = waitForConfirm();
		assertEquals(Arrays.asList("发现新版本：1.1.0", "新增忘记密码找回，修复若干问题", "取消", "立即更新"),
				texts(offer.getWindow().getDecorView()));
		offer.findViewById(R.id.ok).performClick();
		assertFalse(offer.isShowing());
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download instanceof DownloadDialog);
		waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(download.isShowing());
		// The dialog is closed after success but keeps its last progress text, which shows the
		// download reached 100%.
		assertEquals("100%", ((TextView) download.findViewById(R.id.progress_desc)).getText().toString());

		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the intent points at must match, byte for byte, what the server replacement
		// serves for this release.
		byte[] apk = server.shell.apkOf(release);
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aDownloadThatCannotConnectClosesAndSaysSo() {
		JsonObject release = server.data.getAsJsonArray("app_versions").get(0).getAsJsonObject();
		release.addProperty("version", "1.1.0");
		// A host under the reserved .invalid domain never resolves, so the download fails and the
		// dialog must close with the failure toast.
		release.addProperty("download", "http://download.unreachable.invalid/erp.apk");
		login(ADMIN, ADMIN_PWD);
		waitForConfirm().findViewById(R.id.ok).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(download.isShowing());
	}

	@Test
	public void versionsCompareNumberByNumber() {
		// Parts compare as numbers rather than strings. In the second part 10 beats 9, so 1.10 is
		// newer than 1.9.0. In the second case 2 beats 1 before the third part is reached, so
		// 1.1.10 is not newer than 1.2.
		assertTrue(VersionUtils.hasNewVersion("1.9.0", "1.10"));
		assertFalse(VersionUtils.hasNewVersion("1.2", "1.1.10"));
	}
}
