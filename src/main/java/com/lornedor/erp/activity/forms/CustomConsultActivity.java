/*
 * Shows a yearly bar chart for one of three customer reports, chosen by the type extra of the
 * launching intent. The BranchTopbar supplies the year and the branch, and each change reported
 * through topCallback calls loadData, which requests that branch and year with
 * GetCustomConsultProcessor. On success fillForm rebuilds one bar row per label and a single
 * legend entry, with every bar drawn against the same rounded-up maximum. No request is made until
 * the topbar has reported a branch, and the loading dialog is hidden on both response paths unless
 * the activity is finishing.
 */
package com.lornedor.erp.activity.forms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.lornedor.erp.R;
import com.lornedor.erp.http.GetCustomConsultProcessor;
import com.lornedor.erp.model.BranchInfo;
import com.lornedor.erp.model.FormContent;
import com.lornedor.erp.utils.Utils;
import com.lornedor.erp.view.BranchTopbar;
import com.lornedor.erp.view.CircleImageView;
import com.lornedor.erp.view.CylinderFormView;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @描述 客户分析
 *
 */
public class CustomConsultActivity extends BaseActivity {

    /**
     * Accepted values are consult, deal and service_deal; any other value, or none, leaves reqType
     * null.
     */
    public static final String INTENT_TYPE = "type";
    private String mType;

    @AbIocView(id = R.id.title)
    private TextView titleView;

    @AbIocView(id = R.id.form_container)
    private LinearLayout formContainer;

    @AbIocView(id = R.id.point_container)
    private LinearLayout pointContainer;

    @AbIocView(id = R.id.nodata)
    private View nodataView;

    private LayoutInflater inflater;

    /**
     * Legend colours in the order they were added, passed to every bar view and cleared before
     * each rebuild.
     */
    private List<Integer> colors = new ArrayList<Integer>();
    private BranchTopbar topbar;
    private LoadingDialog loadingDialog;
    /**
     * Month is stored, but only the year and branch go into the request.
     */
    private BranchTopbar.TopDataCallback topCallback = new BranchTopbar.TopDataCallback() {

        @Override
        public void onDateChange(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            loadData();
        }

        @Override
        public void onBranchChange(BranchInfo branch) {
            curBranch = branch;
            loadData();
        }
    };
    private String reqType;
    public int mYear;
    public int mMonth;
    public int mDay;
    public BranchInfo curBranch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_custom_consult);

        loadingDialog = new LoadingDialog(this);

        inflater = LayoutInflater.from(this);

        initBackLayout();
        topbar = (BranchTopbar) this.findViewById(R.id.topbar);
        topbar.setShowDateType(BranchTopbar.DATE_DEFAULT);
        topbar.setDataCallback(topCallback);
        topbar.setShowBackBtn(true);
        topbar.setShowDateType(BranchTopbar.DATE_YEAR);
        // Copies the topbar's year and month before any callback has fired.
        mYear = topbar.mYear;
        mMonth = topbar.mMonth;

        initData();
    }

    private void initData() {
        Intent intent = this.getIntent();
        mType = intent.getStringExtra(INTENT_TYPE);
        if (!TextUtils.isEmpty(mType)) {
            if (mType.equals("consult")) {
                titleView.setText("客户咨询数");
                reqType = "organmessage";
            } else if (mType.equals("deal")) {
                titleView.setText("客户成交金额");
                reqType = "customerdeal";
            } else if (mType.equals("service_deal")) {
                titleView.setText("客服成交客户数");
                reqType = "customerdealnum";
            }
        }

        // reqType, possibly null, is handed to the topbar before topbar.loadData is called.
        topbar.setReportType(reqType);
        topbar.loadData();
    }

    /**
     * Nothing is cleared when data is null, so the previous chart stays. data.value is read at
     * each label index, so it needs at least as many entries as label.
     */
    private void fillForm(GetCustomConsultProcessor.CustomConsultResult result) {

        if (result.data != null) {
            formContainer.removeAllViews();
            pointContainer.removeAllViews();
            colors.clear();

            // There is only one series here, so colors ends with a single entry that matches the
            // one-value lists from getValues.
            setColorPoint(result.data);

            int max = getMax(result.data);

            for (int i = 0; i < result.label.size(); i++) {
                View view = inflater.inflate(R.layout.item_form_month, null);
                TextView monthView = (TextView) view.findViewById(R.id.month);
                monthView.setText(result.label.get(i));
                CylinderFormView formView = (CylinderFormView) view
                        .findViewById(R.id.form_view);
                formView.setBgColors(colors);
                formView.setMax(max);
                formView.setValue(getValues(result.data, i));
                formContainer.addView(view, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private List<Integer> getValues(FormContent data, int index) {
        List<Integer> list = new ArrayList<Integer>();
        list.add(data.value.get(index));
        return list;
    }

    /**
     * Rounds the largest value up to the next multiple of 100, with a floor of 200: 250 gives 300,
     * 40 is raised to 100 and gives 200, and an exact 300 still gives 400.
     */
    private int getMax(FormContent data) {
        int value = Utils.getMaxValue(data.value);
        if (value < 100)
            value = 100;
        int max = value / 100 + 1;
        return max * 100;
    }

    private void setColorPoint(FormContent content) {
        if (content != null) {
            View view = inflater.inflate(R.layout.color_point_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            CircleImageView point = (CircleImageView) view
                    .findViewById(R.id.point);
            textView.setText("" + content.title);
            // The series colour is built, opaque, from its R, G and B parts.
            int color = Color.rgb(content.color.R, content.color.G,
                    content.color.B);
            point.setColor(color);
            pointContainer.addView(view);

            colors.add(color);
        }
    }

    private void loadData() {
        // Without a branch nothing is requested and no loading dialog appears.
        if (curBranch != null) {
            showLoading();

            final GetCustomConsultProcessor processor = new GetCustomConsultProcessor(
                    this, reqType, curBranch.id, mYear);
            processor
                    .setOnResponseListener(new BaseHttpProcessor.ResponseListener<GetCustomConsultProcessor.CustomConsultResult>() {

                        @Override
                        public void onResponseSuccess(
                                GetCustomConsultProcessor.CustomConsultResult result) {
                            // Skips all UI work once the activity is finishing.
                            if (!isFinishing()) {
                                hideLoading();
                                // Checks run in order: a nonzero errno shows the server's error
                                // text, then a null result shows a generic error, then a missing
                                // label list shows the no-data view. A result with labels but no
                                // data hides that view and leaves the chart as it was.
                                if (processor.getErrno() != 0) {
                                    showToast(processor.getError());
                                } else if (result == null) {
                                    showToast(R.string.text_request_error);
                                } else {
                                    if (result.label != null) {
                                        nodataView.setVisibility(View.GONE);
                                        fillForm(result);
                                    } else {
                                        nodataView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onResponseError(int code, Throwable e) {
                            if (!isFinishing()) {
                                hideLoading();
                                showToast(R.string.app_server_error);
                            }
                        }
                    });

            processor.execute();
        }
    }

    @Override
    public void showLoading() {
        // The isShowing checks make repeated show or hide calls do nothing extra.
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
