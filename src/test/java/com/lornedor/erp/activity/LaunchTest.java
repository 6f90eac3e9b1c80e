package com.lornedor.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lornedor.erp.AppTestSupport;
import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.view.viewpager.JazzyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestSupport {

	private String ticket() {
		return ((ErpApplication) RuntimeEnvironment.getApplication()).getPrefs().getString("WDCLI", "");
	}

	@Test
	public void firstLaunchAuthorizesThenShowsTheGuide() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertEquals("v1.0.0", ((TextView) launch.findViewById(R.id.version)).getText().toString());
		waitFor(() -> !ticket().isEmpty());
		assertTrue(server.shell.tickets.containsKey(ticket()));
		next(launch, GuideActivity.class);
	}

	@Test
	public void laterLaunchKeepsTheTicketAndShowsLogin() {
		LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor(() -> !ticket().isEmpty());
		next(first, GuideActivity.class);
		String issued = ticket();
		LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		next(second, LoginActivity.class);
		assertEquals(issued, ticket());
		assertEquals(1, server.shell.tickets.size());
	}

	@Test
	public void enterOnTheThirdGuidePageOpensLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		JazzyViewPager pager = (JazzyViewPager) guide.findViewById(R.id.pager);
		assertEquals(View.GONE, pager.findViewFromObject(0).findViewById(R.id.enter).getVisibility());
		pager.setCurrentItem(2, false);
		waitFor(() -> pager.findViewFromObject(2) != null);
		View enter = pager.findViewFromObject(2).findViewById(R.id.enter);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		next(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());
	}
}
