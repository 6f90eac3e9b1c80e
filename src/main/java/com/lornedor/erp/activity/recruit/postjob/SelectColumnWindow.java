/*
 * Shows a dropdown list of ColumnInfo entries and records the one the user picks. Tapping a row
 * calls setSelection, which moves the isSelect flag from the previous column to the new one,
 * refreshes the adapter so the check mark follows, notifies the listener, and then closes the
 * window. setColumnList supplies the entries, isCanShow tells whether there is anything to list,
 * and show sizes the window to at most six rows.
 */
package com.lornedor.erp.activity.recruit.postjob;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.lornedor.erp.model.ColumnInfo;
import com.talvanix.core.utils.DensityUtil;
import com.talvanix.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectColumnWindow {
	
	private List<ColumnInfo> columnList = new ArrayList<ColumnInfo>();
	private ColumnInfo selectColumn;
	private ColumnSelectListener selectListener;
	private Context context;
	private View v;
	private PopupWindow window;
	private ListView listView;
	private ColumnAdapter adapter;
	
	public SelectColumnWindow(Context context,ColumnSelectListener l) {
		this.context = context;
		selectListener = l;
		v = LayoutInflater.from(context).inflate(R.layout.pop_select_job, null);
		window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true); 
		// With a background set, the focusable popup can be closed by touching outside it or by
		// pressing back.
		window.setBackgroundDrawable(new BitmapDrawable());
		ViewUtils.measureView(v);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new ColumnAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSelection(position);
				dismiss();
			}
		});
	}
	
	public void show(View view){
		// Each row is counted as 45 dp. For example, 10 columns give min(6, 10) = 6 rows, so the
		// height is 270 dp in pixels. An empty list gives a height of 0.
		int h = DensityUtil.dip2px(context, 45);
		int count = Math.min(6, columnList.size());
		window.setHeight(count * h);
		window.showAsDropDown(view, 0, 1);
	}
	
	public boolean isShowing(){
		return window.isShowing();
	}
	
	public void dismiss(){
		window.dismiss();
	}
	
	private class ColumnAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// setColumnList can store a null list, so the count falls back to 0.
			return columnList == null ? 0 : columnList.size();
		}

		@Override
		public Object getItem(int position) {
			return columnList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_organization_column_listview, null);
			}
			TextView nameTv = (TextView) view.findViewById(R.id.name);
			View selectedView = view.findViewById(R.id.selected);
			ColumnInfo column = columnList.get(position);
			nameTv.setText("" + column.subject);
			// Every bound row is reset from isSelect, so a recycled view never keeps the mark from
			// an earlier column.
			if (column.isSelect) {
				nameTv.setSelected(true);
				selectedView.setVisibility(View.VISIBLE);
			}else {
				nameTv.setSelected(false);
				selectedView.setVisibility(View.GONE);
			}
			return view;
		}
	}
	
	public void setSelection(int pos) {
		// Positions at or past the end are ignored, and the listener is not called for them.
		if (pos < columnList.size()) {
			// The old flag is cleared first, so selections made here leave only one column
			// flagged.
			if (selectColumn != null) {
				selectColumn.isSelect = false;
			}
			selectColumn = columnList.get(pos);
			selectColumn.isSelect = true;
			adapter.notifyDataSetChanged();
			if (selectListener != null) {
				selectListener.onSelect(selectColumn);
			}
		}
	}
	
	public ColumnInfo getSelectColumn() {
		return selectColumn;
	}
	
	public interface ColumnSelectListener{
		void onSelect(ColumnInfo column);
	}

	/**
	 * The caller's list is stored by reference. selectColumn is not reset, so it can still point
	 * to an entry of the previous list.
	 */
	public void setColumnList(List<ColumnInfo> list){
		columnList = list;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Callers can check this before show, since an empty list would open a zero-height window.
	 */
	public boolean isCanShow() {
		return columnList != null && !columnList.isEmpty();
	}
	
	public void setDismissListener(PopupWindow.OnDismissListener l) {
		window.setOnDismissListener(l);
	}
	
}
