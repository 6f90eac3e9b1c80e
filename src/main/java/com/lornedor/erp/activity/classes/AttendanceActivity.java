/*
 * Lists the members of one course, passed in as a CourseInfo extra, and lets their attendance be
 * marked one at a time or several at once. getMemberList loads the members for course.id into
 * mList. MemberAdapter reads mList directly, so replacing the list and notifying the adapter
 * redraws the rows. In normal mode, a row's button opens AttendanceDialog for that member and
 * repaints the button from the new status. In batch mode, toggled by doBatch, tapping a row
 * toggles isCheck and fills selectList, and the status buttons send every selected serviceId
 * through changeStatus. Student users get the list with the batch and per-row controls hidden.
 */
package com.lornedor.erp.activity.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.http.ChangeStuStatusProcessor;
import com.lornedor.erp.http.MemberListProcessor;
import com.lornedor.erp.model.CommonResult;
import com.lornedor.erp.model.CourseInfo;
import com.lornedor.erp.model.MemberInfo;
import com.lornedor.erp.view.LoadingDialog;
import com.lornedor.erp.view.NoAuthorityDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.image.TalvanixImageLoader;
import com.talvanix.core.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class AttendanceActivity extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_DATA = "data";

    private TextView titleView;
    private TextView batchButton;
    private ListView listView;
    private View batchOperView;
    private TextView batchCountView;
    private View nodataView;
    private View loadFailView;

    private MemberAdapter adapter;
    private LoadingDialog loadingDialog;

    /**
     * Points to the button of the row last opened for single attendance. It stays highlighted
     * while its dialog is open and is repainted when the dialog reports a change.
     */
    private Button curOperButton; // single attendance button.
    private ErpApplication app;

    /**
     * True while rows act as checkboxes. getView reads it on every bind, and the row's button
     * listener reads it again at tap time.
     */
    private boolean isBatch;

    private CourseInfo course;
    /**
     * mList is replaced by the server's list on each successful load. selectList holds the members
     * checked in batch mode, each with isCheck set, so the list and those flags have to be cleared
     * together.
     */
    private List<MemberInfo> mList = new ArrayList<>();
    private List<MemberInfo> selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatPageName("考勤页");
        setContentView(R.layout.page_attendance);

        loadingDialog = new LoadingDialog(this);
        app = (ErpApplication) getApplication();

        initView();
        initData();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title);
        batchButton = (TextView) findViewById(R.id.batch_attendance);
        listView = (ListView) findViewById(R.id.list);
        adapter = new MemberAdapter(this);
        listView.setAdapter(adapter);
        batchCountView = (TextView) findViewById(R.id.batch_select_count);
        batchOperView = findViewById(R.id.batch_oper);
        nodataView = findViewById(R.id.nodata_layout);
        ((TextView)findViewById(R.id.nodata)).setText("暂无成员");
        loadFailView = findViewById(R.id.load_failed);

        batchButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.normal).setOnClickListener(this);
        findViewById(R.id.late).setOnClickListener(this);
        findViewById(R.id.leave).setOnClickListener(this);
        findViewById(R.id.cutclass).setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMemberList();
            }
        });

        // For students, the batch entry point is hidden here, and getView hides each row's check
        // icon and status button.
        if(app.isStudent()) {
            batchButton.setVisibility(View.GONE);
            titleView.setText("班级学员");
        }
    }

    private void initData() {
        // course.id and the course's attendance flags are read throughout without a null check, so
        // this extra is required before getMemberList and every later click.
        course = (CourseInfo) getIntent().getSerializableExtra(INTENT_DATA);
        getMemberList();
    }

    /**
     * Reads isBatch before flipping it. true means leaving batch mode and hiding the count bar and
     * status buttons; false means entering it. In both cases every selected member is unchecked so
     * the rows redraw unchecked, and the count text is reset to 0.
     */
    private void doBatch() {
        if(isBatch) {
            batchCountView.setVisibility(View.GONE);
            batchOperView.setVisibility(View.GONE);
            batchButton.setText(R.string.txt_batch_attendance);
            titleView.setText(R.string.txt_attendance);
        } else {
            batchCountView.setVisibility(View.VISIBLE);
            batchOperView.setVisibility(View.VISIBLE);
            batchButton.setText(R.string.text_cancel);
            titleView.setText(R.string.txt_batch_attendance);
        }
        // The flags are cleared before the list is emptied, because selectList is the only record
        // of which members have isCheck set.
        for(int i = 0; i < selectList.size(); i++) {
            selectList.get(i).isCheck = false;
        }
        selectList.clear();
        isBatch = !isBatch;
        adapter.notifyDataSetChanged();
        batchCountView.setText(getString(R.string.txt_batch_count, selectList.size()));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.normal:
                changeStatus(MemberInfo.STATUS_OK);
                break;
            case R.id.leave:
                changeStatus(MemberInfo.STATUS_LEAVE);
                break;
            case R.id.late:
                changeStatus(MemberInfo.STATUS_LATE);
                break;
            case R.id.batch_attendance:
                // Uses the same two gates as the per-row button. Without the attendance right, the
                // plain no-authority dialog appears. When the right exists but attendance is not
                // currently available, the dialog appears with isOutTime set.
                if(!course.stuAttendance) {
                    new NoAuthorityDialog(this).show();
                } else if(!course.stuAttendanceAvailable) {
                    NoAuthorityDialog dialog = new NoAuthorityDialog(this);
                    dialog.isOutTime();
                    dialog.show();
                } else {
                    doBatch();
                }
                break;
            case R.id.cutclass:
                changeStatus(MemberInfo.STATUS_CUT);
                break;
        }
    }

    /**
     * Opens AttendanceDialog for the member at pos and for course.id. When the dialog reports a
     * new status, the member is updated and curOperButton is repainted; closing the dialog drops
     * the button's highlight. The row listener sets curOperButton before calling this.
     */
    private void singleAttendance(int pos) {
        final MemberInfo info = mList.get(pos);
        AttendanceDialog dialog = new AttendanceDialog(this, info.serviceId, course.id, 1);
        dialog.setChangeListener(new AttendanceDialog.ChangeListener() {
            @Override
            public void onChanged(int type) {
                info.status = type;
                if(curOperButton != null) {
                    fillOperButton(curOperButton, info);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(curOperButton != null) {
                    curOperButton.setSelected(false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Joins the serviceIds of the selected members with commas, in selection order. For example,
     * members with serviceIds 12 and then 34 give "12,34", and a single member gives just its id.
     */
    private String getServiceIds() {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < selectList.size(); i++) {
            if(i != 0) {
                sb.append(",");
            }
            sb.append(selectList.get(i).serviceId);
        }
        return sb.toString();
    }

    /**
     * Sends the chosen status for all checked members in one request. If nothing is checked, it
     * only asks the user to check members first.
     */
    private void changeStatus(final int type) {
        if(selectList.isEmpty()) {
            showToast("请先勾选成员");
        } else {
            showLoading();
            final ChangeStuStatusProcessor processor = new ChangeStuStatusProcessor(this, getServiceIds(), course.id, type);
            processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<CommonResult>() {
                @Override
                public void onResponseSuccess(CommonResult data) {
                    // The response can arrive after the screen has started finishing, so views and
                    // the dialog are touched only while the activity is still active.
                    if(!isFinishing()) {
                        hideLoading();
                        // A null parsed result counts as a request error. errno 0 means success;
                        // any other errno shows the server's error text.
                        if(processor.getResult() == null) {
                            showToast(R.string.text_request_error);
                        } else if(processor.getResult().errno == 0) {
                            // On success, each selected member takes the new status and is
                            // unchecked, and the selection is emptied so the next batch starts at
                            // zero. isBatch is left true, so the relabeled toggle still runs
                            // doBatch on its next tap.
                            for(int i = 0; i < selectList.size(); i++) {
                                selectList.get(i).status = type;
                                selectList.get(i).isCheck = false;
                            }
                            selectList.clear();
                            adapter.notifyDataSetChanged();
                            batchCountView.setText(getString(R.string.txt_batch_count, selectList.size()));
                            batchButton.setText(R.string.text_ok);
                        } else {
                            showToast(processor.getResult().error);
                        }
                    }
                }

                @Override
                public void onResponseError(int statusCode, Throwable e) {
                    if(!isFinishing()) {
                        hideLoading();
                        showToast(R.string.app_server_error);
                    }
                }
            });
            processor.execute();
        }
    }

    /**
     * Also used by the refresh button. It hides the failure and empty views first, then shows one
     * outcome: the failure view on any error, the empty view for an empty list, or otherwise the
     * rows.
     */
    private void getMemberList() {
        showLoading();
        loadFailView.setVisibility(View.GONE);
        nodataView.setVisibility(View.GONE);
        final MemberListProcessor processor = new MemberListProcessor(this, course.id);
        processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<List<MemberInfo>>() {

            @Override
            public void onResponseSuccess(List<MemberInfo> data) {
                if(!isFinishing()) {
                    hideLoading();
                    // errno is checked before data, so a server error shows its own message even
                    // when a list came back.
                    if(processor.getErrno() != 0) {
                        showToast(processor.getError());
                        loadFailView.setVisibility(View.VISIBLE);
                    } else if (data == null) {
                        showToast("获取成员列表失败");
                        loadFailView.setVisibility(View.VISIBLE);
                    } else {
                        // The adapter reads mList on every call, so assigning the new list and
                        // notifying is enough to redraw the rows.
                        mList = data;
                        adapter.notifyDataSetChanged();
                        nodataView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }
            }

            @Override
            public void onResponseError(int statusCode, Throwable e) {
                if(!isFinishing()) {
                    hideLoading();
                    showToast("获取成员列表失败");
                    loadFailView.setVisibility(View.VISIBLE);
                }
            }
        });
        processor.execute();
    }

    @Override
    public void showLoading() {
        // The isShowing check keeps repeated calls, such as a refresh during a pending load, from
        // showing the same dialog twice.
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if(loadingDialog.isShowing()) {
            // dismiss() releases the window; showLoading can show the same instance again.
            loadingDialog.dismiss();
        }
    }

    /**
     * Binds rows from mList using a ViewHolder. Row views are recycled, so each bind sets the
     * check icon and both click listeners for the current mode.
     */
    public class MemberAdapter extends BaseAdapter {

        private Context mContext;

        public MemberAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int pos) {
            return mList.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            ViewHolder holder;
            if(view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.list_attendance_item, null);
                holder = new ViewHolder();
                holder.headView = (CircularImage) view.findViewById(R.id.head);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.checkView = (ImageView) view.findViewById(R.id.checked);
                holder.operButton = (Button) view.findViewById(R.id.oper_btn);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The listeners below capture info and pos, so each recycled row acts on the member it
            // currently shows.
            final MemberInfo info = mList.get(pos);
            TalvanixImageLoader.getInstance().displayImage(info.head, holder.headView);
            holder.nameView.setText("" + info.truename);
            fillOperButton(holder.operButton, info);
            if(isBatch) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setImageResource(info.isCheck ? R.drawable.ico_checked : R.drawable.ico_uncheck);
                // In batch mode, the status button loses its listener and a tap anywhere on the
                // row toggles selection instead.
                holder.operButton.setOnClickListener(null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped row's icon is updated in place rather than through
                        // notifyDataSetChanged, and selectList and the count follow the new
                        // isCheck value.
                        info.isCheck = !info.isCheck;
                        ImageView check = (ImageView) view.findViewById(R.id.checked);
                        check.setImageResource(info.isCheck ? R.drawable.ico_checked : R.drawable.ico_uncheck);
                        if(info.isCheck) {
                            selectList.add(info);
                        } else {
                            selectList.remove(info);
                        }
                        batchCountView.setText(getString(R.string.txt_batch_count, selectList.size()));
                    }
                });
            } else {
                holder.checkView.setVisibility(View.GONE);
                // Clears a row listener left over from batch mode.
                view.setOnClickListener(null);
                holder.operButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!course.stuAttendance) {
                            new NoAuthorityDialog(AttendanceActivity.this).show();
                        } else if(!course.stuAttendanceAvailable) {
                            NoAuthorityDialog dialog = new NoAuthorityDialog(AttendanceActivity.this);
                            dialog.isOutTime();
                            dialog.show();
                        } else if(!isBatch) {
                            // Only one row's button is highlighted: the previous one is deselected
                            // first. v is the tapped button, and findViewById with its own id
                            // returns the button itself.
                            if(curOperButton != null) {
                                curOperButton.setSelected(false);
                            }
                            curOperButton = (Button) v.findViewById(R.id.oper_btn);
                            curOperButton.setSelected(true);
                            singleAttendance(pos);
                        }
                    }
                });
            }
            // This runs after the mode branches, so for students it overrides the check visibility
            // set above and also hides the status button.
            if(app.isStudent()) {
                holder.checkView.setVisibility(View.GONE);
                holder.operButton.setVisibility(View.GONE);
            }
            return view;
        }

        private class ViewHolder {
            public CircularImage headView;
            public ImageView sexView;
            public TextView nameView;
            public ImageView checkView;
            public Button operButton;
        }
    }

    /**
     * Maps each of the four known statuses to its own background and label, with a selector text
     * color. Any other status value shows the attendance prompt with a single fixed color.
     */
    private void fillOperButton(Button button, MemberInfo info) {
        if(info.status == MemberInfo.STATUS_OK) {
            button.setBackgroundResource(R.drawable.btn_normal);
            button.setTextColor(getResources().getColorStateList(R.color.white_pink_selector));
            button.setText(R.string.attendance_normal);
        } else if(info.status == MemberInfo.STATUS_CUT) {
            button.setBackgroundResource(R.drawable.btn_gray);
            button.setTextColor(getResources().getColorStateList(R.color.white_pink_selector));
            button.setText(R.string.attendance_cut);
        } else if(info.status == MemberInfo.STATUS_LEAVE) {
            button.setBackgroundResource(R.drawable.btn_red);
            button.setTextColor(getResources().getColorStateList(R.color.white_pink_selector));
            button.setText(R.string.attendance_leave);
        } else if(info.status == MemberInfo.STATUS_LATE) {
            button.setBackgroundResource(R.drawable.btn_purple);
            button.setTextColor(getResources().getColorStateList(R.color.white_pink_selector));
            button.setText(R.string.attendance_late);
        } else {
            button.setBackgroundResource(R.drawable.btn_attendance);
            button.setTextColor(getResources().getColor(R.color.pink_bg));
            button.setText(R.string.txt_attendance);
        }
    }
}
