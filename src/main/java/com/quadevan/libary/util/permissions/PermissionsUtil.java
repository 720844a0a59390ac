/*
 * Requests Android runtime permissions and delivers the outcome to a PermissionListener.
 * requestPermission goes straight to permissionGranted below Android 6.0, or when every permission
 * is already held. Otherwise it adds a headless RequestFragment, which asks for the permissions in
 * onCreate. When the result arrives, the fragment calls one listener method and removes itself.
 * The listener and the array are placed in the fragment's fields before the commit. A fragment
 * recreated by the system therefore has neither, and it removes itself without asking.
 */
package com.quadevan.libary.util.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * 动态权限申请：通过一个无界面的Fragment申请并回调结果
 */
public class PermissionsUtil {
    private static final String TAG = "PermissionsUtil";
    /**
     * Shared by the fragment's request and its result check; results carrying any other code are
     * ignored.
     */
    private static final int REQUEST_CODE = 64;

    /**
     * 是否已拥有全部权限
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        // An empty array contains no missing permission, so it returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限，结果回调给listener（全部同意 → permissionGranted，否则 permissionDenied）
     */
    public static void requestPermission(Activity activity, PermissionListener listener, String[] permissions) {
        // Below 6.0, permissions are granted at install time, so in this branch the listener is
        // called synchronously before this method returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermission(activity, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        if (activity instanceof FragmentActivity) {
            // The fields are filled before the commit. commitAllowingStateLoss lets the add
            // proceed even after the activity saved its state, and the request itself starts
            // later, when the transaction runs onCreate.
            RequestFragment fragment = new RequestFragment();
            fragment.listener = listener;
            fragment.permissions = permissions;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, TAG).commitAllowingStateLoss();
        } else {
            // 非FragmentActivity无法接收结果，只发起申请
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    /**
     * 无界面Fragment，添加后发起申请，收到结果后回调并移除自己
     */
    public static class RequestFragment extends Fragment {
        /**
         * Set only by requestPermission and cleared after the first result, so at most one
         * callback fires per fragment.
         */
        private PermissionListener listener;
        private String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // 重建后的实例没有回调，直接移除
                remove();
                return;
            }
            // Calling the fragment's requestPermissions routes the result to this fragment's
            // onRequestPermissionsResult, not to the activity.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            // Starts false for an empty result array, which the platform returns when the request
            // is interrupted, so that case is reported as denied. Example: the results GRANTED,
            // DENIED set granted to false on the second entry.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                // Passes back the array stored at request time, not the perms array delivered with
                // the result.
                listener.permissionGranted(permissions);
            } else {
                listener.permissionDenied(permissions);
            }
            // Cleared before removal, so a repeated result delivery stops at the null check.
            listener = null;
            remove();
        }

        private void remove() {
            // getFragmentManager is null once the fragment is detached, and in that case nothing
            // is removed.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
