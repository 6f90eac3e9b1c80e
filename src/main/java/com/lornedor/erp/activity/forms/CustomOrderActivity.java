/*
 * Shows a yearly chart of customer orders for the branch and year chosen in the BranchTopbar, with
 * report type organorder. Each topbar change calls loadData, which requests the data with
 * GetCustomOrderProcessor. On success fillForm draws one bar row per label, each holding one value
 * from every series present among classes, card, personal and room. setColorPoint, getSeries, and
 * through it getValues and getMax, walk those series in the same order, which keeps each legend
 * colour lined up with its value in a bar. No request is made until the topbar reports a branch.
 */
package com.lornedor.erp.activity.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.lornedor.erp.R;
import com.lornedor.erp.http.GetCustomOrderProcessor;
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
import java.util.Arrays;
import java.util.List;

/**
 * 
 * @描述 客户成交数分析
 * 
 */
public class CustomOrderActivity extends BaseActivity {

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
     * One colour per series present, in the order classes, card, personal, room; index i here
     * pairs with index i of each getValues list.
     */
    private List<Integer> colors = new ArrayList<Integer>();
    private BranchTopbar topbar;
    private LoadingDialog loadingDialog;
    /**
     * Month is stored, but only the branch and year reach the request.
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
    public int mYear;
    public int mMonth;
    public int mDay;
    public BranchInfo curBranch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_custom_order);

        loadingDialog = new LoadingDialog(this);

        inflater = LayoutInflater.from(this);

        initBackLayout();
        titleView.setText("客户成交数");
        topbar = (BranchTopbar) this.findViewById(R.id.topbar);
        topbar.setShowDateType(BranchTopbar.DATE_DEFAULT);
        topbar.setDataCallback(topCallback);
        topbar.setShowBackBtn(true);
        topbar.setShowDateType(BranchTopbar.DATE_YEAR);
        // The report type is fixed and handed to the topbar before initData calls topbar.loadData.
        topbar.setReportType("organorder");

        initData();
    }

    /**
     * Copies the topbar's year and month before calling topbar.loadData; requests themselves start
     * from topCallback.
     */
    private void initData() {
        mYear = topbar.mYear;
        mMonth = topbar.mMonth;
        topbar.loadData();
    }

    /**
     * Unlike a null label list, a null data object clears the chart and legend and draws nothing,
     * leaving an empty screen with the no-data view hidden.
     */
    private void fillForm(GetCustomOrderProcessor.CustomOrderResult result) {

        formContainer.removeAllViews();
        pointContainer.removeAllViews();
        colors.clear();
        GetCustomOrderProcessor.CustomOrderResult.CustomOrderData data = result.data;
        if (data != null) {
            // This call order is the order getSeries uses; changing one without the other pairs
            // colours with the wrong values.
            setColorPoint(data.classes);
            setColorPoint(data.card);
            setColorPoint(data.personal);
            setColorPoint(data.room);

            int max = getMax(data);
            // Each present series is read at every label index, so each value list needs at least
            // as many entries as label.
            for (int i = 0; i < result.label.size(); i++) {
                View view = inflater.inflate(R.layout.item_form_month, null);
                TextView monthView = (TextView) view.findViewById(R.id.month);
                monthView.setText(result.label.get(i));
                CylinderFormView formView = (CylinderFormView) view
                        .findViewById(R.id.form_view);
                formView.setBgColors(colors);
                formView.setMax(max);
                formView.setValue(getValues(data, i));
                formContainer.addView(view, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * One value per series present for the given label, in the same order as colors, so each bar
     * segment gets its matching colour. A series missing from the result is skipped, as in
     * setColorPoint.
     */
    private List<Integer> getValues(GetCustomOrderProcessor.CustomOrderResult.CustomOrderData data, int index) {
        List<Integer> list = new ArrayList<Integer>();
        for (FormContent series : getSeries(data))
            list.add(series.value.get(index));
        return list;
    }

    /** The series present in the result, in the order of setColorPoint; a missing one is skipped. */
    private List<FormContent> getSeries(GetCustomOrderProcessor.CustomOrderResult.CustomOrderData data) {
        List<FormContent> list = new ArrayList<FormContent>();
        for (FormContent series : Arrays.asList(data.classes, data.card, data.personal, data.room))
            if (series != null)
                list.add(series);
        return list;
    }

    /**
     * Takes the largest value across the series present, then rounds up to the next multiple of 100
     * with a floor of 200. For example, maxima 120, 80, 360 and 15 give 360, then 400.
     */
    private int getMax(GetCustomOrderProcessor.CustomOrderResult.CustomOrderData data) {
        List<Integer> list = new ArrayList<Integer>();

        for (FormContent series : getSeries(data))
            list.add(Utils.getMaxValue(series.value));
        int value = Utils.getMaxValue(list);
        if (value < 100)
            value = 100;
        // An exact multiple still moves up a step: 400 gives 500.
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
        // With no branch yet, no request is sent and no loading dialog appears.
        if (curBranch != null) {
            showLoading();

            // The request is built from the branch id and year alone; no report type is passed to
            // it.
            final GetCustomOrderProcessor processor = new GetCustomOrderProcessor(
                    this, curBranch.id, mYear);
            processor
                    .setOnResponseListener(new BaseHttpProcessor.ResponseListener<GetCustomOrderProcessor.CustomOrderResult>() {

                        @Override
                        public void onResponseSuccess(
                                GetCustomOrderProcessor.CustomOrderResult result) {
                            // Nothing is touched once the activity is finishing, so a late
                            // response cannot show a dialog or toast on a closing screen.
                            if (!isFinishing()) {
                                hideLoading();
                                // Checks run in order: a nonzero errno shows the server's message,
                                // a null result shows a generic error, and a null label list shows
                                // the no-data view instead of the chart.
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
                            // Failures reported by the processor end here, with the dialog hidden
                            // and a server error toast shown.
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
        // These guards keep repeated show or hide calls from acting twice on the dialog.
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
