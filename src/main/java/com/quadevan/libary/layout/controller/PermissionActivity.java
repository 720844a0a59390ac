/*
 * Asks for runtime permissions and reports the result to subclasses. CheckPermission calls
 * PermissionSuccess at once if all the given permissions are already held. Otherwise it hands the
 * request to PermissionsUtil with this activity as the listener. A grant comes back through
 * permissionGranted, which also calls PermissionSuccess, and a denial shows a long toast.
 */
package com.quadevan.libary.layout.controller;

import android.support.annotation.NonNull;
import android.widget.Toast;

import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.permissions.PermissionListener;
import com.quadevan.libary.util.permissions.PermissionsUtil;

/**
 * 权限动态申请Activity
 */

public abstract class PermissionActivity extends BaseActivity implements PermissionListener {
    protected static final int RC_CAMERA_AND_WIFI = 1; //权限请求码

    /**
     * 权限申请检查
     *
     * @param perms   所需要的权限
     * @param content 提示信息
     */
    protected void CheckPermission(String[] perms, String content) {
        if (PermissionsUtil.hasPermission(this, perms)) {
            PermissionSuccess();
        } else {
            // The activity is passed twice, once as the context that makes the request and once as
            // the PermissionListener that receives the result.
            PermissionsUtil.requestPermission(this, this, perms);
        }
    }

    @Override
    public void permissionGranted(@NonNull String[] perms) {
        PermissionSuccess();
    }

    /**
     * 权限通过
     */
    protected abstract void PermissionSuccess();

    @Override
    public void permissionDenied(@NonNull String[] perms) {
        // A denial only shows a toast. PermissionSuccess is not called, so the subclass's
        // protected action simply does not run.
        ToastUtils.showToast("没有该权限无法继续执行后续操作", Toast.LENGTH_LONG);
    }

}
