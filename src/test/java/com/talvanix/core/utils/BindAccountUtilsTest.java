/*
 * Gives ShareSDK one account per platform and checks BindAccountUtils's callbacks. A QQ account
 * with data ends in onBindSuc with an AccountInfo built from it, and an account whose fields are
 * all null ends in onBindCancel. The listener appends one entry per callback to events, and each
 * test waits for the first entry because binding completes later. The last test installs a package
 * in Robolectric's package manager to check the isInstall helpers.
 */
package com.talvanix.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lornedor.erp.AppTestSupport;
import com.talvanix.core.model.AccountInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

public class BindAccountUtilsTest extends AppTestSupport {

	private final List<String> events = new ArrayList<String>();
	private AccountInfo bound;

	/**
	 * JUnit builds a new instance for each test, so every test gets a fresh binder, events list
	 * and bound field.
	 */
	private final BindAccountUtils binder = new BindAccountUtils(new BindAccountUtils.BindListener() {
		public void onBindSuc(AccountInfo info) {
			bound = info;
			events.add("suc");
		}

		public void onBindFail(String platName) {
			events.add("fail " + platName);
		}

		public void onBindCancel(String platName) {
			events.add("cancel " + platName);
		}
	});

	@Test
	public void bindingSignsInWithThePlatformAccount() {
		ShareSDK.setAccount("QQ", "qq-1024", "林小舞", "f", "http://img.example/qq-1024.png");
		binder.bindAccount("QQ");
		waitFor(() -> !events.isEmpty());
		assertEquals("[suc]", events.toString());
		assertEquals("qq-1024", bound.id);
		assertEquals("林小舞", bound.name);
		assertEquals("f", bound.gender);
		assertEquals("http://img.example/qq-1024.png", bound.head);
		// account holds the platform name that was passed to bindAccount.
		assertEquals("QQ", bound.account);
	}

	@Test
	public void aRefusedAuthorizationEndsInCancel() {
		// All-null account fields make the authorization end as refused.
		ShareSDK.setAccount("SinaWeibo", null, null, null, null);
		binder.bindAccount("SinaWeibo");
		waitFor(() -> !events.isEmpty());
		// the cancel message carries no platform name
		assertEquals("[cancel null]", events.toString());
		assertNull(bound);
	}

	@Test
	public void installedClientsAreFoundByPackage() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = wechat.packageName;
		// Only the WeChat package is installed, so the QQ and Sina checks find nothing.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		assertTrue(BindAccountUtils.isInstallWeiXin(app));
		assertFalse(BindAccountUtils.isInstallQQ(app));
		assertFalse(BindAccountUtils.isInstallSina(app));
	}
}
