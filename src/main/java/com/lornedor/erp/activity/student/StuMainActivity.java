/*
 * The student home screen: four fixed pages in a ViewPager, switched by four tab views whose
 * selected state follows the current page. On creation it builds the pager, asks the server for
 * the user profile and runs a version check. On every resume it restarts the app if the
 * application holds no current user. Back press asks for confirmation before clearing image
 * caches, cancelling HTTP requests and finishing.
 */
package com.lornedor.erp.activity.student;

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
import com.lornedor.erp.activity.me.MeFragment;
import com.lornedor.erp.http.GetUserProcessor;
import com.lornedor.erp.model.UserInfo;
import com.lornedor.erp.utils.VersionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.http.TalvanixHttpClient;
import com.talvanix.core.utils.AppUtils;
import com.talvanix.core.view.dialog.ConfirmDialog;

public class StuMainActivity extends BaseActivity {
	/**
	 * Page indices; they must match the positions handled in MyPagerAdapter.getItem and stay below
	 * getCount.
	 */
	public static final int FRAGMENT_HOME = 0;
	public static final int FRAGMENT_RECRUIT = 1;
	public static final int FRAGMENT_FORMS = 2;
	public static final int FRAGMENT_ME = 3;
	private View tabHome, tabRecruit, tabForms, tabMe;
	private View curTab;
	private ViewPager pager;
	private MyPagerAdapter pageAdapter;
	private int curFragment = FRAGMENT_HOME;
	private ErpApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_main);
		setStatPageName("主界面");
		// getPhoneAndroidSDK returns 0 when the SDK string does not parse, so in that case the
		// hardware-acceleration flag is not set.
		if (getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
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
		// Restarts when the application has no user, e.g. after the process was recreated without
		// one.
		if(app.getCurrentUser()==null){
			AppUtils.restartApplication(this);
		}
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		// With four pages, a limit of 4 keeps every page alive, so switching tabs does not destroy
		// and recreate fragments.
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
		// Shows the home page without animation and marks its tab selected to match curFragment's
		// initial value.
		pager.setCurrentItem(curFragment, false);
		curTab = tabHome;
		curTab.setSelected(true);
	}
	
	public static int getPhoneAndroidSDK() {
		int version=0;
		try {
			// Parses the legacy string SDK field and falls back to 0 if it is not a number.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	private View.OnClickListener tabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clears the previous tab's selected state so only the tapped tab is highlighted.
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
			}
			// Scrolls to the new page; an id outside the four tabs leaves curFragment unchanged.
			pager.setCurrentItem(curFragment);
		}
	};

	private void checkVersion() {
		VersionUtils.check(this);
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case FRAGMENT_HOME:
				fragment = Fragment.instantiate(getApplicationContext(),
						ClassesFragment.class.getName());
				break;
			case FRAGMENT_RECRUIT:
				fragment = Fragment.instantiate(getApplicationContext(),
						RecruitNoAccessFragment.class.getName());
				break;
			case FRAGMENT_FORMS:
				fragment = Fragment.instantiate(getApplicationContext(),
						FormNoAccessFragment.class.getName());
				break;
			case FRAGMENT_ME:
				fragment = Fragment.instantiate(getApplicationContext(),
						MeFragment.class.getName());
				break;
			default:
				throw new RuntimeException("undefine position:" + position);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so the activity closes only through the dialog's OK
		// button.
		showExitDialog();
	}

	private void showExitDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(R.string.text_prompt);
		dialog.setMessage(R.string.text_exit_app);
		dialog.setOkListener(getString(R.string.text_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Clears both memory and disk image caches and cancels pending requests
						// before finishing.
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiskCache();
						TalvanixHttpClient.cancelAll();
						StuMainActivity.this.finish();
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
			public void onResponseSuccess(UserInfo data) {
				if (isFinishing())return;
				// Stores the user only when the server reports errno 0 and data is present. The
				// pref holds userId and workId joined by an underscore, e.g. 12 and 7 give "12_7".
				if(processor.getErrno()==0&&data!=null){
					app.setUser(data);
					app.getPrefs().setString("userId", data.userId+"_"+data.workId);
				}
			}
			
			@Override
			public void onResponseError(int statusCode, Throwable e) {
				
			}
		});
		processor.execute();
	}
}
