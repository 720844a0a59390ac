/*
 * Base activity that runs a fixed setup sequence in onCreate and offers shared helpers for a
 * loading dialog, for starting activities and for status-bar styling. Subclasses supply the layout
 * id through findViewByLayout. They may override initView, initData and addListener, which run in
 * that order after ButterKnife has bound the views. All loading helpers go to one LoadingUtil
 * created before the layout. The status-bar helpers delegate to StatuBarUtils and StatuUtils.
 */
package com.quadevan.libary.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import com.quadevan.libary.util.app.LoadingUtil;
import com.quadevan.libary.util.app.StatuBarUtils;
import com.quadevan.libary.util.app.StatuUtils;

/**
 * Activity基类：布局 → ButterKnife → initView → initData → addListener
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created first in onCreate so the init hooks can already show the loading dialog.
     */
    private LoadingUtil wating;
    /**
     * 是否允许侧滑返回（只记录状态）
     */
    private boolean swipeBackEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wating = new LoadingUtil(this);
        // setContentView must come before ButterKnife.bind, which looks up views in the inflated
        // layout; the hooks run after bind so bound fields are already set.
        setContentView(findViewByLayout());
        ButterKnife.bind(this);
        initView();
        initData();
        addListener();
    }

    /**
     * Must return a layout resource id; it is passed straight to setContentView.
     */
    public abstract int findViewByLayout();

    public void initView() {
    }

    public void initData() {
    }

    public void addListener() {
    }

    /**
     * 设置是否可以侧滑返回
     */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /**********************************显示loadding*************************************/
    public void startLoading(boolean unablecancle) {
        // true makes the dialog impossible to cancel; LoadingUtil turns this into cancelable =
        // !unablecancle, and the dialog is never cancelled by an outside touch.
        wating.startProgressDialog(unablecancle);
    }

    public void startLoading(boolean cancelable, boolean canceledOnTouchOutside) {
        wating.startProgressDialog(cancelable, canceledOnTouchOutside);
    }

    /**
     * 停止loadding
     */
    public void stopLoading() {
        wating.stopProgressDialog();
    }

    /**
     * 跳转Activity
     */
    protected void mystartActivity(Class<?> targetActivityClass) {
        mystartActivity(targetActivityClass, null);
    }

    /**
     * 跳转Activity
     */
    protected void mystartActivity(Class<?> targetActivityClass, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, targetActivityClass);
        // A null bundle starts the target with no extras.
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 跳转Activity
     */
    protected void mystartActivityForResult(Class<?> targetActivityClass, int requestCode) {
        mystartActivityForResult(targetActivityClass, null, requestCode);
    }

    /**
     * 跳转Activity
     */
    protected void mystartActivityForResult(Class<?> targetActivityClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, targetActivityClass);
        if (bundle != null)
            intent.putExtras(bundle);
        // The result comes back to this activity's onActivityResult with the same requestCode.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 隐式跳转Activity
     */
    protected void mystartActivity(String action, Uri uri) {
        // The system picks the target from action and uri; startActivity throws
        // ActivityNotFoundException when nothing can handle them.
        Intent intent = new Intent(action, uri);
        startActivity(intent);
    }

    /**
     * 设置沉浸式状态栏
     */
    public void setImmerseLayout(View view) {
        // Defaults isDark to true.
        StatuBarUtils.setImmerseLayout(this, view, true);
    }

    public void setImmerseLayout(View view, boolean isDark) {
        StatuBarUtils.setImmerseLayout(this, view, isDark);
    }

    public void setImmerseLayout() {
        StatuBarUtils.setImmerseLayout(this, true);
    }

    /**
     * 状态栏黑色文字、图标；传false不做处理（与BaseFrament一致）
     */
    protected void setStateColor(boolean onlylight) {
        if (onlylight)
            StatuUtils.setStatusBarDarkFont(this, true);
    }
}
