/*
 * Main screen for users who are not students: a four-page ViewPager of fragments driven by four
 * tab views. Tapping a tab moves the pager, and swiping the pager selects the tab, both through
 * the shared curTab and curFragment fields. On start it refreshes the user profile from the server
 * and checks for a new app version. On resume it restarts the app if no user is held, and the back
 * key asks for confirmation before clearing image caches, cancelling HTTP requests and closing.
 */
package com.lornedor.erp.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.activity.classes.ClassesFragment;
import com.lornedor.erp.activity.forms.FormsFragment;
import com.lornedor.erp.activity.me.MeFragment;
import com.lornedor.erp.activity.recruit.RecruitFragment;
import com.lornedor.erp.http.GetUserProcessor;
import com.lornedor.erp.model.UserInfo;
import com.lornedor.erp.utils.VersionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.http.TalvanixHttpClient;
import com.talvanix.core.utils.AppUtils;
import com.talvanix.core.view.dialog.ConfirmDialog;

public class MainActivity extends BaseActivity {

	public final static int FRAGMENT_HOME = 0;
	public final static int FRAGMENT_RECRUIT = 1;
	public final static int FRAGMENT_FORMS = 2;
	public final static int FRAGMENT_ME = 3;

	/**
	 * Page index of the selected tab; the FRAGMENT_ constants double as pager positions, so they
	 * must match getItem and the tab array in onPageSelected.
	 */
	private int curFragment = FRAGMENT_HOME;

	private ViewPager pager;
	private MyPagerAdapter pageAdapter;
	private View tabHome;
	private View tabRecruit;
	private View tabForms;
	private View tabMe;
	private View curTab;// 当前选中的按钮
	private ErpApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_main);
		setStatPageName("主界面");
		// getPhoneAndroidSDK returns 0 when the SDK string does not parse, which skips hardware
		// acceleration.
		if (getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		app = (ErpApplication) getApplication();

		initView();
		getUserInfo();
		checkVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null user means there is no signed-in user for this screen, so the app is restarted
		// rather than going on without one.
		if (app.getCurrentUser() == null) {
			AppUtils.restartApplication(this);
		}
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 4, more than the three other pages, keeps every page's fragment alive, so
		// switching tabs does not rebuild them.
		pager.setOffscreenPageLimit(4);
		pageAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pageAdapter);

		tabHome = findViewById(R.id.tab_home);
		tabRecruit = findViewById(R.id.tab_recruit);
		tabForms = findViewById(R.id.tab_forms);
		tabMe = findViewById(R.id.tab_me);

		tabHome.setOnClickListener(tabListener);
		tabRecruit.setOnClickListener(tabListener);
		tabForms.setOnClickListener(tabListener);
		tabMe.setOnClickListener(tabListener);

		// Opens on the home page without animation and marks its tab, so curTab is set before
		// either listener can run.
		pager.setCurrentItem(curFragment, false);
		curTab = tabHome;
		curTab.setSelected(true);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A swipe to another page selects its tab, as a tap on the tab does.
				curTab.setSelected(false);
				// The array order must follow the FRAGMENT_ values, e.g. position 2 maps to
				// tabForms.
				curTab = new View[] { tabHome, tabRecruit, tabForms, tabMe }[position];
				curTab.setSelected(true);
				curFragment = position;
			}
		});
	}

	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string; a parse failure leaves the result at 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	private void checkVersion() {
		VersionUtils.check(this);
	}

	private View.OnClickListener tabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (curTab != null) {
				curTab.setSelected(false);
			}
			curTab = v;
			curTab.setSelected(true);
			switch (v.getId()) {
			case R.id.tab_home:
				curFragment = FRAGMENT_HOME;
				break;
			case R.id.tab_recruit:
				curFragment = FRAGMENT_RECRUIT;
				break;
			case R.id.tab_forms:
				curFragment = FRAGMENT_FORMS;
				break;
			case R.id.tab_me:
				curFragment = FRAGMENT_ME;
				break;
			default:
				break;
			}
			// When the page actually changes, this also fires onPageSelected, which reselects the
			// same tab and stores the same curFragment.
			pager.setCurrentItem(curFragment);
		}
	};

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			switch (position) {
			case FRAGMENT_HOME:
				// Fragment.instantiate builds the fragment from its class name through the
				// no-argument constructor.
				f = Fragment.instantiate(getApplicationContext(),
						ClassesFragment.class.getName());
				break;
			case FRAGMENT_RECRUIT:
				f = Fragment.instantiate(getApplicationContext(),
						RecruitFragment.class.getName());
				break;
			case FRAGMENT_FORMS:
				f = Fragment.instantiate(getApplicationContext(),
						FormsFragment.class.getName());
				break;
			case FRAGMENT_ME:
				f = Fragment.instantiate(getApplicationContext(),
						MeFragment.class.getName());
				break;
			default:
				// Positions outside 0 to 3 throw, so getCount and the FRAGMENT_ constants must
				// stay in step.
				throw new RuntimeException("undefine position:" + position);
			}
			return f;
		}

		@Override
		public int getCount() {
			return 4;
		}

	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	private void showExitDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(R.string.text_prompt);
		dialog.setMessage(R.string.text_exit_app);
		dialog.setOkListener(getString(R.string.text_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clearing the disk cache as well as memory means images are fetched again on the
				// next launch.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				TalvanixHttpClient.cancelAll();
				finish();
			}
		});
		dialog.setCancelListener(getString(R.string.text_cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void getUserInfo() {
		final GetUserProcessor processor = new GetUserProcessor(this);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<UserInfo>() {

			@Override
			public void onResponseSuccess(UserInfo user) {
				if (!isFinishing()) {
					// Only errno 0 with a user replaces the current user; any other reply,
					// including a request error, keeps the user set at login.
					if (processor.getErrno() == 0) {
						if (user != null) {
							app.setUser(user);
							// Refreshes the userId_workId key so LaunchActivity's next check
							// compares against this profile.
							app.getPrefs().setString("userId",
									new StringBuilder(String.valueOf(user.userId)).append("_")
											.append(user.workId).toString());
						}
					}
				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
			}
		});
		processor.execute();
	}

}
