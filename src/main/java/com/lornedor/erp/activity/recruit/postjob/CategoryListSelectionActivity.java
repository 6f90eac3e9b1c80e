/*
 * Multi-choice screen for picking categories within one trade. The extras supply the categories to
 * list, any categories already chosen, and the trade label and id. A tap toggles an entry in
 * selectedList, matched by value rather than by object, and each row is highlighted when its value
 * is found there. save refuses an empty choice; otherwise it returns the trade fields and the
 * chosen list under result code CATEGORY and closes the screen.
 */
package com.lornedor.erp.activity.recruit.postjob;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.BounceListView;
import com.ab.view.ioc.AbIocView;
import com.lornedor.erp.R;
import com.lornedor.erp.model.PostJobInfo;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryListSelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@AbIocView(id = R.id.selection_listview)
	private BounceListView listView;

	@AbIocView(id = R.id.selected_value)
	private TextView selectedValue;

	private CatalogListViewAdapter catalogAdapter;

	private int action = -1;
	private String selectedValueId = "";
	private String selectedValueName = "";

	/**
	 * The chosen categories, compared by value. The list starts empty and is seeded from
	 * "selectedCategory".
	 */
	private List<PostJobInfo.Catalogs> selectedList = new ArrayList<PostJobInfo.Catalogs>();

	/**
	 * All categories shown, taken from the "list" extra. If it is null, the list shows no rows.
	 */
	private List<PostJobInfo.Catalogs> catalogsList;

	private LoadingDialog loadingDialog;

	private String trade = null;
	private String tradeID = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.page_list_selection_category);
		loadingDialog = new LoadingDialog(this);
		initBackLayout();
		initView();
		initData();
	}

	private void initView() {

	}

	private void initData() {
		// A default title, replaced by the titleName extra when extras are present.
		setTitleName("选择种类（可多选）");
		if (getIntent() != null && getIntent().getExtras() != null) {
			// If reading an extra throws, the remaining steps are skipped and the screen keeps
			// whatever was already set.
			try {
				Bundle bundle = getIntent().getExtras();
				action = bundle.getInt("action");
				String titleName = bundle.getString("titleName");
				selectedValueName = bundle.getString("selectedValue");
				List<PostJobInfo.Catalogs> mCatalogsList = (List<PostJobInfo.Catalogs>) bundle
						.getSerializable("selectedCategory");
				if (mCatalogsList != null) {
					// Only the entries are copied in, so later toggles change selectedList and not
					// the list that was passed.
					selectedList.addAll(mCatalogsList);
				}
				trade = bundle.getString("trade");
				tradeID = bundle.getString("tradeID");

				setTitleName(titleName);

				catalogsList = (List<PostJobInfo.Catalogs>) bundle
						.getSerializable("list");
				catalogAdapter = new CatalogListViewAdapter();
				listView.setAdapter(catalogAdapter);

			} catch (Exception e) {
			}
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public void showLoading() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public class CatalogListViewAdapter extends BaseAdapter {

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored instead of being passed to the base class.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public int getCount() {
			return catalogsList == null ? 0 : catalogsList.size();
		}

		@Override
		public Object getItem(int position) {
			return catalogsList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(CategoryListSelectionActivity.this)
					.inflate(R.layout.item_job_seletion_listview, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView rightIcon = (ImageView) view.findViewById(R.id.selected);
			PostJobInfo.Catalogs info = catalogsList.get(position);
			name.setText(info.label);

			// An empty selection skips the search; otherwise the row is highlighted when exist
			// finds its value.
			boolean isSelected = selectedList.isEmpty() ? false : exist(info);

			name.setTextColor(isSelected ? getResources()
					.getColor(R.color.pink) : getResources().getColor(
					R.color.organization_list_text_selector));
			rightIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

			return view;
		}

	}

	/**
	 * A linear scan that compares value with equals, so a different object with the same value
	 * counts as chosen.
	 */
	private boolean exist(PostJobInfo.Catalogs info) {
		boolean isExist = false;
		if (selectedList != null && !selectedList.isEmpty()) {
			for (PostJobInfo.Catalogs catalogs : selectedList) {
				if (catalogs.value.equals(info.value)) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * Removes only the first entry with a matching value. The break right after the removal stops
	 * the for-each loop before it could step past a list it has just changed.
	 */
	private void remove(PostJobInfo.Catalogs info) {
		if (selectedList != null && !selectedList.isEmpty()) {
			for (PostJobInfo.Catalogs catalogs : selectedList) {
				if (catalogs.value.equals(info.value)) {
					selectedList.remove(catalogs);
					break;
				}
			}
		}
	}

	/**
	 * With nothing chosen, this only shows a toast and the screen stays open. The intent is not
	 * started here; it only carries the extras back through setResult.
	 */
	public void save(View v) {
		if (selectedList.isEmpty()) {
			showToast("请选择至少一个种类");
		} else {
			Intent intent = new Intent(this, ListSelectionActivity.class);
			intent.putExtra("trade", trade);
			intent.putExtra("tradeID", tradeID);
			intent.putExtra("category", (Serializable) selectedList);
			// Result code CATEGORY is what lets the launching screen's onActivityResult recognise
			// this result.
			setResult(PostJobActivity.JobSelection.CATEGORY, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// A tap toggles the entry, and the refresh redraws every row's highlight.
		PostJobInfo.Catalogs info = catalogsList.get(position);
		if (!exist(info)) {
			selectedList.add(info);
		} else {
			remove(info);
		}
		catalogAdapter.notifyDataSetChanged();
	}

}
