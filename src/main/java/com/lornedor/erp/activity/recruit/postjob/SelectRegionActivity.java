/*
 * Lets the user walk down a region hierarchy fetched from the server, with one instance of this
 * activity per level. Each level requests the children of the code it was given, moves the entry
 * matching the earlier choice to the top, and lists entries with an arrow where they have
 * children. Picking a leaf returns its combined label and id. Picking a parent starts another
 * instance for that branch, and any non-cancelled result from it is passed back so the chain
 * unwinds to the first caller.
 */
package com.lornedor.erp.activity.recruit.postjob;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lornedor.erp.http.GetRegionInfoListProcessor;
import com.lornedor.erp.model.RegionInfo;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;

import java.util.List;

public class SelectRegionActivity extends BaseActivity{

	@AbIocView(id = R.id.selection_listview)
	private BounceListView listView;
	
	@AbIocView(id = R.id.selected_value)
	private TextView selectView;
	
	private RegionAdapter adapter;
	
	/**
	 * Text of the earlier chosen region; names are matched against it as substrings.
	 */
	private String selectRegion;
	/**
	 * Id whose children are requested; each deeper level receives the tapped entry's id here.
	 */
	private String code;
	/**
	 * Filled only by a successful response; both the adapter and the click handler read it.
	 */
	private List<RegionInfo> mList;

	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list_selection);
		loadingDialog = new LoadingDialog(this);
		initBackLayout();
		initView();
		initData();
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		selectView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				RegionInfo info = mList.get(pos);
				if (!info.haschild) {
					// The returned label joins s1, s2 and s3 in that order.
					String region = info.s1 + info.s2 + info.s3;
					Intent intent = new Intent();
					intent.putExtra("label", region);
					intent.putExtra("value", info.id);
					// The leaf level answers with REGION, but each parent level forwards the
					// result as RESULT_OK. A leaf picked on the first level therefore reaches the
					// caller as REGION, while a deeper leaf reaches it as RESULT_OK.
					setResult(PostJobActivity.JobSelection.REGION, intent);
					finish();
				} else {
					Intent intent = new Intent(SelectRegionActivity.this, SelectRegionActivity.class);
					// The earlier choice is passed down so the next level marks and reorders the
					// same way.
					intent.putExtra("select", selectRegion);
					intent.putExtra("title", info.name);
					intent.putExtra("code", info.id);
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	
	private void initData() {
		selectRegion = getIntent().getStringExtra("select");
		code = getIntent().getStringExtra("code");
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			setTitleName("工作地区");
		} else {
			setTitleName(title);
		}
		netGetRegionInfoList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Backing out of a child level keeps this level open; any other result finishes this level
		// too.
		if (resultCode != RESULT_CANCELED) {
			setResult(RESULT_OK, data);
			finish();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setSelectedFirst(List<RegionInfo> list) {
		// Example: with selectRegion "NorthCity East" and names "South", "North", the entry
		// "North" is moved to index 0. The server's list is reordered in place.
		if (!TextUtils.isEmpty(selectRegion)) {
			RegionInfo selected = null;
			for (int i = 0; i < list.size(); i++) {
				// The first name contained in selectRegion wins, so the server's order decides
				// between several matches.
				if (selectRegion.contains(list.get(i).name)) {
					selected = list.get(i);
					break;
				}
			}
			if (selected != null) {
				list.remove(selected);
				list.add(0, selected);
			}
			mList = list;
		} else {
			mList = list;
		}
	}
	
	
	/************************************* net ***************************************/
	
	private void netGetRegionInfoList(){
		showLoading();
		GetRegionInfoListProcessor p = new GetRegionInfoListProcessor(this, code);
		p.setOnResponseListener(new BaseHttpProcessor.ResponseListener<GetRegionInfoListProcessor.RegionResult>() {
			@Override
			public void onResponseSuccess(GetRegionInfoListProcessor.RegionResult model) {
				// Responses that arrive after the activity starts finishing are dropped.
				if (!isFinishing()) {
					hideLoading();
					if (model == null) {
						showToast(R.string.text_request_error);
						return;
					}
					if (model.errno != 0) {
						showToast(model.error);
						return;
					}
					// Without data, the loader is hidden but the list stays as it was.
					if (model.data != null) {
						setSelectedFirst(model.data );
						adapter = new RegionAdapter();
						listView.setAdapter(adapter);
					}
				}
			}
			@Override
			public void onResponseError(int statusCode, Throwable error) {
				if (!isFinishing()) {
					hideLoading();
					showToast(R.string.app_server_error);
				}
			}
		});
		p.execute();
	}
	
	
	/****************************** RegionAdapter ***********************************/
	
	private class RegionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup group) {
			if (view == null) {
				view = LayoutInflater.from(SelectRegionActivity.this).inflate(R.layout.item_select_region, null);
			}
			TextView textView = (TextView) view.findViewById(R.id.text);
			ImageView selectedImg = (ImageView) view.findViewById(R.id.selected);
			View arrow = view.findViewById(R.id.arrow);
			RegionInfo info = mList.get(pos);
			textView.setText(""+info.name);
			// The arrow marks entries that open another level rather than returning a result.
			arrow.setVisibility(info.haschild ? View.VISIBLE : View.GONE);
			// Uses the same substring test as setSelectedFirst, so more than one row can show the
			// mark.
			if (!TextUtils.isEmpty(selectRegion) && selectRegion.contains(info.name)) {
				selectedImg.setVisibility(View.VISIBLE);
			} else {
				selectedImg.setVisibility(View.GONE);
			}
			return view;
		}
		
	}
	
	
	/*******************************   loading   ************************************/
	
	@Override
	public void showLoading(){
		// This check stops repeated calls from showing the dialog again.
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

}
