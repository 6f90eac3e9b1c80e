/*
 * Shows the classes open for reservation at one branch as a pull-to-refresh list, and lets the
 * user reserve a class with one of its cards or cancel an existing reservation. getReserveList
 * fetches pages into the shared list, which ReserveAdapter reads directly, and records the current
 * page in curPage. Reserving and cancelling both go through ReserveProcessor. On success,
 * notifyListData edits the matching row in place, redraws it and broadcasts
 * ACTION_CLASSES_REFRESH. The branch comes from SelectBranchWindow: choosing one stores branchId
 * and reloads page 1.
 */
package com.lornedor.erp.activity.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.http.GetReserveListProcessor;
import com.lornedor.erp.http.ReserveProcessor;
import com.lornedor.erp.model.BranchInfo;
import com.lornedor.erp.model.ReserveInfo;
import com.lornedor.erp.model.ReserveInfo.Card;
import com.lornedor.erp.model.ReserveInfo.ClassData;
import com.lornedor.erp.model.ReserveResultInfo;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor.ResponseListener;
import com.talvanix.core.view.dialog.ConfirmDialog;
import com.talvanix.core.view.pullRefresh.PullToRefreshBase;
import com.talvanix.core.view.pullRefresh.PullToRefreshBase.Mode;
import com.talvanix.core.view.pullRefresh.PullToRefreshBase.OnRefreshListener2;
import com.talvanix.core.view.pullRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ReserveActivity extends BaseActivity{
	
	@AbIocView(id = R.id.reserve_listview)
	private PullToRefreshListView listView;
	@AbIocView(id = R.id.nodata)
	private View nodataView;
	@AbIocView(click = "selectBranch", id = R.id.branch_arrow)
    private ImageView branchArrow;
	@AbIocView(click = "selectBranch", id = R.id.branch_name)
    private TextView branchView;
	
	private ErpApplication app;
	private ReserveAdapter adapter;
	/**
	 * Owned by the activity and read directly by ReserveAdapter, so every change to it must be
	 * followed by notifyDataSetChanged.
	 */
	private List<ReserveInfo.ClassData> list = new ArrayList<ReserveInfo.ClassData>();
	private LoadingDialog loadingDialog;
	private SelectBranchWindow branchWindow;
	private boolean isLoading;
	/**
	 * Sent as the branch parameter of each list request; it stays null until a branch is chosen in
	 * the branch window.
	 */
	private String branchId;
	/**
	 * Page number last reported by the server; pull-up requests curPage+1, while pull-down always
	 * requests page 1.
	 */
	private int curPage = 1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_reserve);
		setStatPageName("预约班级");
		setTitleName("预约班级");
		initBackLayout();
		app=(ErpApplication)getApplication();
		loadingDialog = new LoadingDialog(this);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void initView(){
		adapter = new ReserveAdapter(this);
		// Starts with pull-down only; getReserveList switches to BOTH when the server reports
		// further pages.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPullDown();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPullUp();
			}
		});
	}
	
	private void initData(){
		showLoading();
		getReserveList(1);
	}
	
	private void loadPullDown(){
		if (!isLoading) {
			getReserveList(1);
		}
	}
	
	private void loadPullUp(){
		if (!isLoading) {
			getReserveList(curPage+1);
		}
	}
	
	//获取预约列表
	private void getReserveList(int page){
		// The page goes to the processor as a string. On success, the response's own page number
		// replaces curPage, and page 1 clears the list first, so a refresh replaces the rows while
		// later pages append to them.
		GetReserveListProcessor processor = new GetReserveListProcessor(this, page+"");
		processor.addParam("branch", branchId);
		processor.setOnResponseListener(new ResponseListener<ReserveInfo>() {

			@Override
			public void onResponseSuccess(ReserveInfo resultInfo) {
				if(!isFinishing()){
					hideLoading();
					// A non-zero errno means the server rejected the request; its error text is
					// shown and the list is left as it was.
					if(processor.getErrno() != 0){
						// Each outcome path calls onRefreshComplete, so the pull header is
						// released whether the request succeeded or not.
						listView.onRefreshComplete();
						showToast(processor.getError());
					}else{
						if (resultInfo == null) {
							listView.onRefreshComplete();
							showToast("获取预约班级列表失败,请稍后重试");
						}else{
							listView.onRefreshComplete();
							if (resultInfo.data!=null && resultInfo.data.pages!=null) {
								curPage = resultInfo.data.pages.page;
								if (resultInfo.data.pages.page == 1) {
									list.clear();
								}
								// Pull-up is enabled only while pages remain: page 2 of 3 gives
								// BOTH, and page 3 of 3 falls back to PULL_FROM_START.
								if (resultInfo.data.pages.page < resultInfo.data.pages.pages) {
									listView.setMode(Mode.BOTH);
								}else{
									listView.setMode(Mode.PULL_FROM_START);
								}
							} 
							if (resultInfo.data!=null && !resultInfo.data.list.isEmpty()) {
								nodataView.setVisibility(View.GONE);
								list.addAll(resultInfo.data.list);
								adapter.notifyDataSetChanged();
							}else{
								nodataView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable e) {
				if(!isFinishing()){
					hideLoading();
					listView.onRefreshComplete();
					showToast("获取预约班级列表失败,请稍后重试");
				}
			}
		});
		processor.execute();
	}
	
	/** 预约*/
	private void netReserveClass(final String crm_id,final String card_id,String item_id,String service_id){
		showLoading();
		// Reserving and cancelling use the same processor type and differ only in the final action
		// string, reserve here and unreserve in netUnreserveClass.
		ReserveProcessor processor = new ReserveProcessor(ReserveActivity.this,crm_id,card_id,item_id,service_id,"reserve");
		processor.setOnResponseListener(new ResponseListener<ReserveResultInfo>() {
			
			@Override
			public void onResponseSuccess(ReserveResultInfo data) {
				if (!isFinishing()) {
					hideLoading();
					if (processor.getErrno() != 0) {
						showToast(processor.getError());
					}else if (data == null) {
						showToast("预约失败,请稍后重试");
					}else if (data.data != null) {
						showToast("预约成功");
						// The item and service ids come from the response rather than the
						// arguments, so the row receives the service id the server returned, which
						// is what marks it as reserved in getView.
						notifyListData(card_id,data.data.item_id,data.data.service_id,"reserve",data.data.cards);
					}
				}
			}
			
			@Override
			public void onResponseError(int statusCode, Throwable e) {
				if (!isFinishing()) {
					hideLoading();
					showToast("预约失败,请稍后重试");
				}
			}
		});
		processor.execute();
	}
	
	/** 取消预约*/
	private void netUnreserveClass(final String crm_id,final String card_id,final String item_id,final String service_id){
		showLoading();
		ReserveProcessor processor = new ReserveProcessor(ReserveActivity.this,crm_id,card_id,item_id,service_id,"unreserve");
		processor.setOnResponseListener(new ResponseListener<ReserveResultInfo>() {
			@Override
			public void onResponseSuccess(ReserveResultInfo data) {
				if (!isFinishing()) {
					hideLoading();
					if (processor.getErrno() != 0) {
						showToast(processor.getError());
					}else if (data == null) {
						showToast("取消预约失败了，请稍后重试");
					}else if (data.data != null) {
						showToast("已经取消了预约");
						// Here the ids passed in are used, since the row only needs to be found
						// and cleared.
						notifyListData(card_id,item_id,service_id,"unreserve",data.data.cards);
					}
				}
			}
			@Override
			public void onResponseError(int statusCode, Throwable e) {
				if (!isFinishing()) {
					hideLoading();
					showToast("取消预约失败,请稍后重试");
				}
			}
		});
		processor.execute();
	}
	
	/** 修改列表相关数据,并通知listview刷新*/
	private void notifyListData(String card_id,String item_id,String service_id,String type,List<Card> cardList){
		// Rows are matched by item_id; when no row matches, nothing changes and no broadcast is
		// sent.
		ClassData data = getClassData(list,item_id);
		if (data!=null) {
			if (type.equals("unreserve")) {
				// Clearing service_id is what makes getView draw the row as not reserved again.
				data.service_id = null;
				data.card_id = null;
			}else if (type.equals("reserve")) {
				data.service_id = service_id;
				data.card_id = card_id;
			}
			//更新会员卡信息
			if (cardList!=null && !cardList.isEmpty()) {
				// The card list is replaced only when the server returns a non-empty one;
				// otherwise the row keeps its previous card balances.
				data.cards = cardList;
			}
			adapter.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.setAction("ACTION_CLASSES_REFRESH");
			sendBroadcast(intent);
		}
	}
	
	
	/**
	 * Renders one row per entry of the activity's list, inflating item_reserve once per recycled
	 * view and caching its child views in a ViewHolder stored as the view's tag.
	 */
	public class ReserveAdapter extends BaseAdapter{
		
		private Context mContext;
		
		public ReserveAdapter(Context context){
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return list==null ? 0 : list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos); 
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
				ViewHolder holder;
				if (view==null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.item_reserve, null);
					holder = new ViewHolder();
					holder.classNameTV = (TextView)view.findViewById(R.id.classname);
					holder.reserveBtn=(Button)view.findViewById(R.id.reserve_btn);
					holder.courseNameTV = (TextView)view.findViewById(R.id.course_name);
					holder.timeTV = (TextView)view.findViewById(R.id.time);
					holder.roomNameTV = (TextView)view.findViewById(R.id.classroom);
					holder.teacherNameTV = (TextView)view.findViewById(R.id.teacher);
					holder.organizationNameTV = (TextView)view.findViewById(R.id.organization);
					holder.cardBalanceTV = (TextView)view.findViewById(R.id.card_blance);
					view.setTag(holder);
				}else{
					holder = (ViewHolder) view.getTag();
				}
				final ClassData data = list.get(pos);
				holder.classNameTV.setText(data.subject);
				// A row counts as reserved when service_id is non-empty; this flag drives the
				// button text, background and color, the click action, and whether the card panel
				// shows.
				final boolean isReserved = isNull(data.service_id) ? false : true;
				holder.reserveBtn.setText(isReserved ? "取消预约" : "预约");
				holder.reserveBtn.setBackgroundResource(isReserved ? R.drawable.pink_rect_bg : R.drawable.btn_pink_line);
				holder.reserveBtn.setTextColor(isReserved ? getResources().getColor(R.color.white) : getResources().getColor(R.color.pink_bg));
				
				final List<Card> cardList = data.cards; 
				holder.reserveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isReserved) {//取消预约
							// data.cards and data.card_id are read at click time, so a card list
							// replaced by notifyListData is used; a reserved card id that matches
							// no card shows the invalid-card toast instead of the dialog.
							Card card = getCard(data.cards,data.card_id);
							if (card != null) {
								String crm_id = card.crm_id;
								showUnreserveDialog(crm_id,data.card_id,data.item_id,data.service_id);
							}else{
								showToast("无效的会员卡");
							}
						}else{//预约
							showSelectCardDialog(data);
						}
					}
				});
				// Each branch sets the card panel's visibility explicitly, because a recycled row
				// view would otherwise keep the previous row's state.
				if (isReserved) {
					Card card = getCard(cardList,data.card_id);
					if (card != null) {
						holder.cardBalanceTV.setVisibility(View.VISIBLE);
						if(!isNull(card.cardtype) && card.cardtype.equals("充值卡")){//充值卡
							// Stored-value card: the balance in usetime is enlarged by two big
							// tags and followed by 元.
							String strItem = String.format("%s"+ "<big><big><font>%s</font></big></big>"+"%s<br>",
									card.subject+"<br>"+"------<br>"+"余额：",
									card.usetime,"元");
								holder.cardBalanceTV.setText(Html.fromHtml(strItem));
						}else if(!isNull(card.cardtype) && card.cardtype.equals("计次卡")){//计次卡
							// Count card: usetime is enlarged and followed by the total, so
							// usetime 3 with classnum 10 renders as 3/10次.
							String strItem = String.format("%s"+ "<big><big><font>%s</font></big></big>"+"%s",
									card.subject+"<br>------<br>",
									card.usetime,"/"+card.classnum+"次");
							holder.cardBalanceTV.setText(Html.fromHtml(strItem));
						}else if(!isNull(card.cardtype) && card.cardtype.equals("计时卡")){//计时卡
							// Time card: plain text with newlines instead of HTML, ending in the
							// expiry date.
							String strItem = card.subject+"\n------\n"+"有效期至\n"+card.enddate;
							holder.cardBalanceTV.setText(strItem);
						}else{
							holder.cardBalanceTV.setVisibility(View.GONE);
						}
					}else{
						holder.cardBalanceTV.setVisibility(View.GONE);
					}
				}else{
					holder.cardBalanceTV.setVisibility(View.GONE);
				}
				holder.courseNameTV.setText(data.tolesson);
				holder.timeTV.setText(data.item_date+" "+data.item_begine+"-"+data.item_finish);
				holder.roomNameTV.setText(data.classroom);
				holder.teacherNameTV.setText(data.teacher);
				holder.organizationNameTV.setText(data.useto);
			return view;
		}
		private class ViewHolder{
			public TextView classNameTV;
			public Button reserveBtn;
			public TextView tagValueTV;
			public TextView courseNameTV;
			public TextView timeTV;
			public TextView roomNameTV;
			public TextView teacherNameTV;
			public TextView organizationNameTV;
			public TextView cardBalanceTV;
		} 
	}
	
	/**
	 * Opens the branch list under the header. The first tap fetches the branches; the fetch selects
	 * the first one, and since the list is not showing yet, opens it.
	 */
	public void selectBranch(View view){
		if (branchWindow == null) {
			// Created once with report set to false and reused on later taps; the select listener
			// is installed only at creation.
			branchWindow = new SelectBranchWindow(this, false);
			branchWindow.setSelectListener(new SelectBranchWindow.SelectListener() {
				@Override
				public void onSelect(BranchInfo branch) {
					branchView.setText(""+branch.name);
					// The id is stored before initData, so the page 1 reload is sent with the new
					// branch.
					branchId = branch.id;
					initData();
					if (!branchWindow.isShowing()) {
						branchWindow.reserveShow(branchView);
					}
				}
			});
		}
		if (branchWindow.getList().isEmpty()) {
			branchWindow.getBranchList();
		}else{
			branchWindow.reserveShow(branchView);
		}
	}
	
	/** 显示会员卡选择的弹出框 */
	private void showSelectCardDialog(final ClassData data){
		// Shows one row per card of the class in a full-screen popup anchored at the bottom;
		// tapping the background view closes it.
		final List<Card> list = data.cards;
		View v = LayoutInflater.from(ReserveActivity.this).inflate(R.layout.dialog_select_reserve_card, null);
		final PopupWindow window = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.card_list);
		v.findViewById(R.id.select_card_bg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		for (final Card card : list) {
			View item_v = LayoutInflater.from(ReserveActivity.this).inflate(R.layout.item_card_view, null);
			TextView nameTV = (TextView)item_v.findViewById(R.id.card_name);
			nameTV.setText(isNull(card.subject) ? "" : card.subject);
			item_v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen card supplies crm_id and card_id and the class supplies item_id
					// and service_id; the popup closes right after the request starts.
					netReserveClass(card.crm_id,card.card_id,data.item_id,data.service_id);
					window.dismiss();
				}
			});
			linearLayout.addView(item_v);
		}
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		// A background drawable, together with outside-touchable and focusable, lets the popup
		// close on outside touches and the back key.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAtLocation(v, Gravity.BOTTOM, 0, 0);  
	}
	
	/** 显示取消预约的提示框*/
	private void showUnreserveDialog(final String crm_id,final String card_id,final String item_id,final String service_id){
		// Asks for confirmation; only the OK button sends the cancellation, and both buttons close
		// the dialog.
		final ConfirmDialog dialog = new ConfirmDialog(ReserveActivity.this);
		dialog.setMessage("是否取消预约？");
		dialog.setOkListener(getString(R.string.text_ok), new View.OnClickListener(){
			@Override
			public void onClick(View v){
				netUnreserveClass(crm_id,card_id,item_id,service_id);
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(getString(R.string.text_cancel), new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Linear search that returns the first card whose card_id equals cardId, or null. A null
	 * cardId never matches, but each card's card_id must be non-null or equals throws.
	 */
	private Card getCard(List<Card> list,String cardId){
		Card card = null;
		for (Card temp : list) {
			if (temp.card_id.equals(cardId)) {
				card = temp;
				break;
			}
		}
		return card;
	}
	
	/**
	 * Same search over classes, keyed by item_id; every class in the list must have a non-null
	 * item_id.
	 */
	private ClassData getClassData(List<ClassData> list, String classId){
		ClassData data = null;
		for (ClassData temp : list) {
			if (temp.item_id.equals(classId)) {
				data = temp;
				break;
			}
		}
		return data;
	}
	
	@Override
	public void showLoading() {
		// The isShowing checks make a second show or hide in a row do nothing.
		if (!loadingDialog.isShowing()) loadingDialog.show();
	}

	@Override
	public void hideLoading() {
		if (loadingDialog.isShowing()) loadingDialog.dismiss();
	}

}
