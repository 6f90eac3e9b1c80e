/*
 * Walks the app from the launcher through the three guide pages to the login screen; show prints
 * each screen's texts and writes a numbered PNG of its decor view.
 */
package com.lornedor.erp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lornedor.erp.activity.GuideActivity;
import com.lornedor.erp.activity.LaunchActivity;
import com.lornedor.erp.activity.LoginActivity;
import com.lornedor.erp.view.viewpager.JazzyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine: the ERP server replacement, then the launcher activity under
 * Robolectric, through the guide to the login screen. Prints each screen's texts and saves its
 * screenshot under target/screens/. Run: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

	/**
	 * Counter for the file names, so the shots sort in the order taken, from 01-launch.png to
	 * 05-login.png.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		show(launch, "launch");
		GuideActivity guide = next(launch, GuideActivity.class);
		JazzyViewPager pager = (JazzyViewPager) guide.findViewById(R.id.pager);
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page, false);
			// Runs the main looper once so the page switch is laid out before drawing.
			waitFor(() -> true);
			show(guide, "guide-" + (page + 1));
		}
		// The enter button lives on the third page's view.
		pager.findViewFromObject(2).findViewById(R.id.enter).performClick();
		LoginActivity login = next(guide, LoginActivity.class);
		show(login, "login");
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(root));
		// NATIVE graphics mode makes draw produce real pixels. The decor view must already be laid
		// out, because a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot " + file);
	}
}
