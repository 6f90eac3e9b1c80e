/*
 * Hosts the four report categories as child fragments that all stay added and are switched by
 * hiding and showing them. onCreateView wires the tab views and applies the page-level read check.
 * onActivityCreated then adds or reuses the four children in the shared container. A tap maps its
 * tab view to an index, and selectTab swaps the visible child. PAGES, TAGS, tabs and fragments all
 * share one index order, so that order must agree across all four.
 */
package com.lornedor.erp.activity.forms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.utils.AuthorityUtils;
import com.talvanix.core.activity.BaseFragment;

/**
 * 报表页：顶部四个分类（营销、客服、教务、财务），点击切换显示对应的报表入口页。
 * 子页面加在Activity的FragmentManager里，放在本页的R.id.container中。
 */
public class FormsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The tag at index i lets onActivityCreated find a child that the FragmentManager restored
	 * after recreation, instead of adding a duplicate.
	 */
	private static final Class<?>[] PAGES = { MarketingFragment.class, ServiceFragment.class,
			EducationFragment.class, FinancialFragment.class };
	private static final String[] TAGS = { "forms_marketing", "forms_service",
			"forms_education", "forms_financial" };

	private ErpApplication app;
	private View mainLayout;
	private View noAuthorityView;
	private View[] tabs;
	/**
	 * Filled in onActivityCreated. Until then the entries are null and selectTab ignores taps.
	 */
	private Fragment[] fragments = new Fragment[PAGES.length];
	/**
	 * Starts at 0 on every new instance, so after recreation the first category is shown again,
	 * even for restored children.
	 */
	private int curIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setStatPageName("报表页");
		View v = inflater.inflate(R.layout.page_forms, container, false);
		app = (ErpApplication) getActivity().getApplication();
		mainLayout = v.findViewById(R.id.main_layout);
		noAuthorityView = v.findViewById(R.id.no_authority);
		tabs = new View[] { v.findViewById(R.id.tab_marketing), v.findViewById(R.id.tab_service),
				v.findViewById(R.id.tab_education), v.findViewById(R.id.tab_financial) };
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		tabs[curIndex].setSelected(true);
		onVisible();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 此时本页View已加入Activity，容器可由Activity找到
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < PAGES.length; i++) {
			Fragment f = fm.findFragmentByTag(TAGS[i]);
			if (f == null) {
				f = Fragment.instantiate(getActivity(), PAGES[i].getName());
				ft.add(R.id.container, f, TAGS[i]);
			}
			fragments[i] = f;
			if (i == curIndex) {
				ft.show(f);
			} else {
				ft.hide(f);
			}
		}
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				selectTab(i);
				break;
			}
		}
	}

	private void selectTab(int index) {
		// A tap on the current tab, or one made before onActivityCreated has filled fragments,
		// changes nothing.
		if (index == curIndex || fragments[index] == null) {
			return;
		}
		tabs[curIndex].setSelected(false);
		tabs[index].setSelected(true);
		// The hide and the show go into one transaction, so both changes are applied together.
		getFragmentManager().beginTransaction().hide(fragments[curIndex])
				.show(fragments[index]).commit();
		curIndex = index;
	}

	@Override
	protected void onVisible() {
		// 没有报表读权限时整页显示无权限
		if (app == null || mainLayout == null || app.getCurrentUser() == null) {
			// Returns without a change when called before onCreateView has set app and mainLayout,
			// or while no user is loaded.
			return;
		}
		if (!AuthorityUtils.isAllowRead(app.getCurrentUser().report)) {
			noAuthorityView.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		} else {
			mainLayout.setVisibility(View.VISIBLE);
			noAuthorityView.setVisibility(View.GONE);
		}
	}
}
