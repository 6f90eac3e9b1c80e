/*
 * Base activity that wires each screen into AppActivityManager and the Baidu mobile statistics
 * service. onCreate records the class name, creates the loading dialog, reads the theme's close
 * animations and, for top-level activities, registers the instance for quitApp. onResume and
 * onPause report page start and end under statPageName and flip isPause, which gates toasts.
 * onDestroy removes the name again, and finish plays the close animations read in onCreate. The
 * start helpers add FLAG_ACTIVITY_REORDER_TO_FRONT to every intent they build.
 */
package com.talvanix.core.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.baidu.mobstat.StatService;
import com.talvanix.core.R;
import com.talvanix.core.image.TalvanixImageLoader;
import com.talvanix.core.view.dialog.ConfirmDialog;
import com.talvanix.core.view.dialog.LoadingDialog;

/**
 * <p>
 * 基础Activity，这里对于相应程序统计分析模块等进行统一处理。
 */
public class BaseActivity extends AbActivity {
    /**
     * Read in onResume and onPause, so subclasses should set it before onResume runs.
     */
    private String statPageName;

    public void setStatPageName(String statPageName){
        this.statPageName = statPageName;
    }
    /****************************/
    private LoadingDialog loadingDialog;
    // 退出activity动画
    protected int activityCloseEnterAnimation;
    /**
     * Resource ids filled in by initAnim; each is 0 when the theme does not define it.
     */
    protected int activityCloseExitAnimation;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.add(this.getClass().getName());
        Log.i("TAG", "add:" + this.getClass().getName());

        // Created here, so the loading methods must not be called before onCreate, or they will
        // hit a null field.
        loadingDialog = new LoadingDialog(this);
        initAnim();

        addActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(getApplicationContext(), statPageName);
        // Toasts are shown only between onResume and onPause.
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(getApplicationContext(), statPageName);
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the class name from both the alive list and the instance map.
        AppActivityManager.remove(this.getClass().getName());
        Log.i("TAG", "remove:" + this.getClass().getName());
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the theme's close animations replace the default
        // transition; if both ids are 0, no animation plays.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    /**
     * 描述：添加Activity到List中，在关闭程序时统一关闭。
     * 
     */
    private void addActivity() {
        // Only activities not embedded in a parent activity go into the map that quitApp finishes.
        if (getParent() == null) {
            AppActivityManager.addActivity(this);
        }

    }

    public void baseStartActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // If an instance of the target already exists in the task, it is brought to the front
        // instead of a new one being created, and the extras arrive through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void baseStartActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, requestCode);
    }

    public void baseStartActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    /**
     * 获取topbar
     * 
     * @return
     */
    public boolean getTopbarFlag() {

        // Always false here; subclasses override it to report their own value.
        return false;
    }

    /**
     * 初始化返回按钮
     */
    protected void initBackLayout() {
        // Looks the view up in the current content view, so call this after setContentView; a
        // layout without the view is left alone.
        ImageView backView = (ImageView) findViewById(R.id.back_iv);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected boolean isNull(String string) {
        return TextUtils.isEmpty(string);
    }

    /**
     * 设置标题
     * 
     * @param name
     */
    protected void setTitleName(String name) {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        // A null or empty name leaves the existing title unchanged.
        if (titleView != null && !isNull(name)) {
            titleView.setText(name);
        }
    }

    /**
     * 初始化关闭activity动画
     */
    private void initAnim() {
        // Two-step lookup: first the theme's window animation style resource, then the close enter
        // and exit animation ids inside that style; each TypedArray is recycled once it has been
        // read.
        TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();

        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
        activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
    }

    /**
     * 
     * 描述：得到图片加载器
     */
    public TalvanixImageLoader getImageLoader() {
        return TalvanixImageLoader.getInstance();

    }

    /***************** loadingDialog *********************/

    /**
     * 描述：Loading可否取消
     */
    public void setCancelable(boolean cancelable) {
        loadingDialog.setCancelable(cancelable);
    }

    /**
     * 
     * 描述：判断当前是否加载
     * 
     * @return
     */
    public boolean isShowLoading() {
        return loadingDialog.isShowLoading();
    }

    /**
     * 
     * 描述：显示Loading
     * 
     */
    public void showLoading() {
        loadingDialog.showLoading();
    }

    /**
     * 
     * 描述：显示loading
     * 
     * @param loadtext
     */
    public void showLoading(String loadtext) {
        // The text is set before showing, so the dialog opens with the new text.
        loadingDialog.setLoadText(loadtext);
        loadingDialog.showLoading();
    }

    /**
     * 
     * 描述：隐藏Loading
     * 
     */
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    /*****************************************************/
    /*******************  toast  ************************/
    private Toast toast;

    /**
     * 页面是否处于暂停状态，只有OnResume状态才显示Toast
     */
    private boolean isPause;

    public void showToast(String msg) {
        if (!isPause) {
            // One Toast is created on first use and reused afterwards, so repeated calls update
            // the same toast instead of stacking new ones; messages sent while paused are dropped.
            if (toast == null) toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setText(msg);
            toast.show();
        }
    }

    public void showToast(int msgId) {
        if (!isPause) {
            // The resource-id variant shares the same Toast instance as the string variant.
            if (toast == null) toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
            toast.setText(msgId);
            toast.show();
        }
    }

    /**
     * 提示对话框，点击确认自动dismiss
     * 
     * @param msg
     */
    public void showPromptDialog(String msg) {
        // A new dialog is built on each call; its OK button, labelled from R.string.text_ok, only
        // dismisses it.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(msg);
        dialog.setOkListener(getString(R.string.text_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
