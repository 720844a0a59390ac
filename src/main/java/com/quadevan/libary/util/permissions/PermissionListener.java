/*
 * Callback pair through which PermissionsUtil reports the outcome of a request; each method
 * receives the permission array that was originally requested.
 */
package com.quadevan.libary.util.permissions;

import android.support.annotation.NonNull;

/**
 * 权限申请结果
 */
public interface PermissionListener {
    void permissionGranted(@NonNull String[] permissions);

    void permissionDenied(@NonNull String[] permissions);
}
