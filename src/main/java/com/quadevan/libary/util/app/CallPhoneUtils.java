/*
 * Wraps a Context to confirm a phone number in a dialog and, on confirm, open the dialer with that
 * number filled in; getObj is the only way to create one.
 */
package com.quadevan.libary.util.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话
 */
public class CallPhoneUtils {
    private Context context;

    private CallPhoneUtils(Context context) {
        this.context = context;
    }

    public static CallPhoneUtils getObj(Context context) {
        return new CallPhoneUtils(context);
    }

    /**
     * 弹窗确认后拨打电话
     */
    public void showDialogPhone(final String phone) {
        // An AlertDialog needs a context that can host a window, such as an Activity.
        new AlertDialog.Builder(context)
                .setMessage(phone)
                .setNegativeButton("取消", null)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callPhone(phone);
                    }
                })
                .show();
    }

    /**
     * 打开拨号界面并填入号码
     */
    public void callPhone(String phone) {
        // ACTION_DIAL only fills in the dialer and does not place the call, so no CALL_PHONE
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets the dialer start even when the stored context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
