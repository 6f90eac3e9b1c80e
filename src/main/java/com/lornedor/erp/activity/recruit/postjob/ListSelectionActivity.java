/*
 * Chooses one of three adapters from the caller's extras; each adapter has its own list, and only
 * that list is filled. All three highlight the row whose value equals "selectedValueId". In trade
 * mode a tap opens the category screen for a result, using the tapped trade's catalogs, and a
 * CATEGORY result from that screen is passed back to this screen's caller before it finishes. The
 * two screens together form a two-step pick of a trade and then its categories.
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
import java.util.List;

/**
 * Single-choice list whose mode comes from the "action" extra. 18 shows categories, and 10 shows
 * trades that open the category screen. Any value but 10 returns the picked label and value with
 * the action as the result code.
 */
public class ListSelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@AbIocView(id = R.id.selection_listview)
	private BounceListView listView;

	@AbIocView(id = R.id.selected_value)
	private TextView selectedValue;

	private ListViewAdapter adapter;

	private TradeListViewAdapter tradeAdapter;

	private CatalogListViewAdapter catalogAdapter;

	/**
	 * Stays -1 until onCreate reads it. Bundle.getInt returns 0 when the key is missing, which
	 * falls to the default branch.
	 */
	private int action = -1;
	/**
	 * The value of the current choice. It drives row highlighting and, in trade mode, decides
	 * whether the earlier categories are handed on.
	 */
	private String selectedValueId = "";
	private String selectedValueName = "";

	/**
	 * Filled only in the default mode; the trade and catalog lists below stay null outside their
	 * own modes.
	 */
	private List<PostJobInfo.Content> list;

	private List<PostJobInfo.Catalogs> selectedCatalogs;

	private List<PostJobInfo.TradeContent> tradeList;

	private List<PostJobInfo.Catalogs> catalogsList;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.page_list_selection);
		loadingDialog = new LoadingDialog(this);
		initBackLayout();
		initView();
		initData();
	}

	private void initView() {

	}

	private void initData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			try {
				Bundle bundle = getIntent().getExtras();
				action = bundle.getInt("action");
				String titleName = bundle.getString("titleName");
				selectedValueName = bundle.getString("selectedValue");
				selectedValueId = bundle.getString("selectedValueId");

				// Shows the current choice with a suffix above the list, or hides that label when
				// there is no choice.
				if (!isNull(selectedValueName)) {
					selectedValue.setVisibility(View.VISIBLE);
					selectedValue.setText(selectedValueName + "(已选)");
				} else {
					selectedValue.setVisibility(View.GONE);
				}
				setTitleName(titleName);
				switch (action) {
				case PostJobActivity.JobSelection.CATEGORY:
					catalogsList = (List<PostJobInfo.Catalogs>) bundle.getSerializable("list");
					catalogAdapter = new CatalogListViewAdapter();
					listView.setAdapter(catalogAdapter);
					break;

				case PostJobActivity.JobSelection.TRADE:
					// Used only in trade mode. These earlier categories are handed on unchanged to
					// the category screen of the trade they were picked in.
					selectedCatalogs = (List<PostJobInfo.Catalogs>) bundle
							.getSerializable("selectedCategory");
					tradeList = (List<PostJobInfo.TradeContent>) bundle.getSerializable("list");
					tradeAdapter = new TradeListViewAdapter();
					listView.setAdapter(tradeAdapter);
					break;

				default:
					list = (List<PostJobInfo.Content>) bundle
							.getSerializable("list");
					adapter = new ListViewAdapter();
					listView.setAdapter(adapter);
					break;
				}
			} catch (Exception e) {
			}
			// The listener is attached even if reading extras failed, in which case the adapters
			// report zero rows or none is set.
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

	public class ListViewAdapter extends BaseAdapter {

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(ListSelectionActivity.this).inflate(R.layout.item_job_seletion_listview, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView rightIcon = (ImageView) view.findViewById(R.id.selected);
			PostJobInfo.Content info = list.get(position);
			name.setText(info.label);

			boolean isSelected = false;
			// Without a current id, no row is highlighted.
			if (!isNull(selectedValueId)) {
				isSelected = selectedValueId.equals(info.value);
			}
			name.setTextColor(isSelected ? getResources().getColor(R.color.pink) : getResources().getColor(R.color.organization_list_text_selector));
			rightIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

			return view;
		}

	}

	/**
	 * Highlights only the trade name and leaves the check icon as the row layout defines it.
	 */
	public class TradeListViewAdapter extends BaseAdapter {

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public int getCount() {
			return tradeList == null ? 0 : tradeList.size();
		}

		@Override
		public Object getItem(int position) {
			return tradeList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Uses its own row layout, unlike the other two adapters.
			View view = LayoutInflater.from(ListSelectionActivity.this).inflate(R.layout.item_job_trade_seletion_listview, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView rightIcon = (ImageView) view.findViewById(R.id.selected);
			PostJobInfo.TradeContent info = tradeList.get(position);
			name.setText(info.label);

			boolean isSelected = false;
			if (!isNull(selectedValueId)) {
				isSelected = selectedValueId.equals(info.value);
			}
			name.setTextColor(isSelected ? getResources().getColor(R.color.pink) : getResources().getColor(R.color.organization_list_text_selector));

			return view;
		}

	}

	public class CatalogListViewAdapter extends BaseAdapter {

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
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

			View view = LayoutInflater.from(ListSelectionActivity.this).inflate(R.layout.item_job_seletion_listview, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView rightIcon = (ImageView) view.findViewById(R.id.selected);
			PostJobInfo.Catalogs info = catalogsList.get(position);
			name.setText(info.label);

			boolean isSelected = false;

			if (!isNull(selectedValueId)) {
				isSelected = selectedValueId.equals(info.value);
			}

			name.setTextColor(isSelected ? getResources().getColor(R.color.pink) : getResources().getColor(R.color.organization_list_text_selector));
			rightIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

			return view;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored completely, including the call to super.
		if (resultCode != RESULT_CANCELED) {
			// pass the category selection straight back to the caller
			if (requestCode == PostJobActivity.JobSelection.CATEGORY) {
				// The intent is passed on unchanged, so its trade, tradeID and category extras
				// reach the caller under the same code.
				setResult(requestCode, data);
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		switch (action) {
		case PostJobActivity.JobSelection.TRADE:
			Intent intent = new Intent(this, CategoryListSelectionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("trade", tradeList.get(position).label);
			// The trade's label and value go with it so the category screen can return them
			// alongside the chosen categories.
			bundle.putString("tradeID", tradeList.get(position).value);
			bundle.putSerializable("list", (Serializable) tradeList.get(position).catalogs);
			// Earlier categories belong to the earlier trade, so only that trade reopens with them.
			bundle.putSerializable("selectedCategory", (Serializable) (tradeList.get(position).value
					.equals(selectedValueId) ? selectedCatalogs : null));
			intent.putExtras(bundle);
			// The request code matches the result code the category screen sets, which lets
			// onActivityResult recognise and pass on its result.
			startActivityForResult(intent, PostJobActivity.JobSelection.CATEGORY);
			break;

		default:
			Intent data = new Intent(this, PostJobActivity.class);
			// In CATEGORY mode the pick comes from catalogsList, and otherwise from list. For
			// example, tapping row 2 in CATEGORY mode returns catalogsList.get(2)'s label and
			// value.
			data.putExtra("label", action == PostJobActivity.JobSelection.CATEGORY ? catalogsList.get(position).label : list.get(position).label);
			data.putExtra("value", action == PostJobActivity.JobSelection.CATEGORY ? catalogsList.get(position).value : list.get(position).value);
			// Using the action as the result code lets the caller tell which field was picked.
			setResult(action, data);
			finish();
			break;
		}
	}

}
