/*
 * Supplies a BDLocation through LocationClient.setMockLocation and checks what
 * MyLocation.getLocationByBaiduLocApi returns. A usable fix becomes an android Location with the
 * fix's provider, coordinates and accuracy, plus extras holding radius, address, district and city
 * when an address is asked for. A missing or unusable fix gives null once the delay runs out. The
 * blocking call runs on a worker thread while the test thread waits, and the After method clears
 * the fix for the next test.
 */
package com.talvanix.core.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.lornedor.erp.AppTestSupport;
import com.lornedor.erp.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.CompletableFuture;

public class MyLocationTest extends AppTestSupport {

	private final MyLocation myLocation = new MyLocation(Robolectric.buildActivity(LoginActivity.class).setup().get());

	@After
	public void noFix() {
		LocationClient.setMockLocation(null);
	}

	/** Asks for the location on a worker thread (the call blocks) while the main looper delivers the fix. */
	private Location locate(long delay, boolean address) {
		CompletableFuture<Location> result = CompletableFuture.supplyAsync(() -> myLocation.getLocationByBaiduLocApi(delay, address));
		waitFor(result::isDone);
		return result.join();
	}

	private static BDLocation fix(int type) {
		BDLocation fix = new BDLocation();
		fix.setLocType(type);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setRadius(35f);
		fix.setAddrStr("北京市东城区东长安街1号");
		fix.setDistrict("东城区");
		fix.setCity("北京市");
		return fix;
	}

	@Test
	public void aNetworkFixGivesTheLocationWithItsAddress() {
		// Type 161 is reported with the provider "network", as the first assertion shows.
		LocationClient.setMockLocation(fix(161));
		Location location = locate(8000, true);
		assertEquals("network", location.getProvider());
		assertEquals(39.915, location.getLatitude(), 1e-9);
		assertEquals(116.404, location.getLongitude(), 1e-9);
		assertEquals(35f, location.getAccuracy(), 0);
		assertEquals(35f, location.getExtras().getFloat("radius"), 0);
		assertEquals("北京市东城区东长安街1号", location.getExtras().getString("addr"));
		assertEquals("东城区", location.getExtras().getString("district"));
		assertEquals("北京市", location.getExtras().getString("city"));
		// Without the address request, the extras are left null rather than empty.
		assertNull(locate(8000, false).getExtras());
	}

	@Test
	public void noUsableFixBeforeTheDelayGivesNull() {
		// With no fix set, the 300 ms delay runs out and the result is null.
		assertNull(locate(300, true));
		// 62: the device found no position, a type that is not taken
		LocationClient.setMockLocation(fix(62));
		assertNull(locate(300, true));
	}
}
