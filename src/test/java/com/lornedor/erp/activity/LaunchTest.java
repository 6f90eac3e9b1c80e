/*
 * Tests the launcher and guide screens. The first launch obtains the WDCLI value from the server
 * and moves to the guide, a later launch reuses that value and goes to login, and the guide pager
 * shows the right drawables on each page.
 */
package com.lornedor.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornedor.erp.AppTestSupport;
import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.view.viewpager.JazzyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestSupport {

	/**
	 * Empty string until the launcher has stored a value.
	 */
	private String ticket() {
		return ((ErpApplication) RuntimeEnvironment.getApplication()).getPrefs().getString("WDCLI", "");
	}

	@Test
	public void firstLaunchAuthorizesThenShowsTheGuide() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertEquals("v1.0.0", ((TextView) launch.findViewById(R.id.version)).getText().toString());
		waitFor(() -> !ticket().isEmpty());
		// The stored value must be one the server issued.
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
		// The second launch neither replaces the value nor asks the server for another, so the
		// server still knows exactly one.
		assertEquals(issued, ticket());
		assertEquals(1, server.shell.tickets.size());
	}

	/**
	 * Robolectric records which resource id a drawable was created from, which lets the test
	 * compare images by id.
	 */
	private static int resourceOf(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void guidePagesMoveTheIndexAndEnterOnTheThirdOpensLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		JazzyViewPager pager = (JazzyViewPager) guide.findViewById(R.id.pager);
		int[] images = { R.drawable.guide_img1, R.drawable.guide_img2, R.drawable.guide_img3 };
		int[] words = { R.drawable.guide_txt1, R.drawable.guide_txt2, R.drawable.guide_txt3 };
		int[] indexes = { R.drawable.guide_index1, R.drawable.guide_index2, R.drawable.guide_index3 };
		// Walks the pages backwards and waits for each one to exist before reading its view; page
		// copies i because the lambda needs an effectively final value.
		for (int i = 2; i >= 0; i--) {
			int page = i;
			pager.setCurrentItem(page, false);
			waitFor(() -> pager.findViewFromObject(page) != null);
			View view = pager.findViewFromObject(page);
			assertEquals(images[page], resourceOf(view.findViewById(R.id.image)));
			assertEquals(words[page], resourceOf(view.findViewById(R.id.text)));
			assertEquals(indexes[page], resourceOf(guide.findViewById(R.id.index)));
			// Only the third page shows the enter button.
			assertEquals(page == 2 ? View.VISIBLE : View.GONE, view.findViewById(R.id.enter).getVisibility());
		}
		pager.setCurrentItem(2, false);
		waitFor(() -> pager.findViewFromObject(2) != null);
		pager.findViewFromObject(2).findViewById(R.id.enter).performClick();
		next(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());
	}
}
