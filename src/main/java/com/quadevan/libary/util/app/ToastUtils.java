/*
 * Shows messages through one shared Toast built from the application context, so a new message
 * replaces the current text instead of queueing another toast.
 */
package com.quadevan.libary.util.app;

import android.content.Context;
import android.widget.Toast;

import com.quadevan.libary.base.MyApplication;

/**
 * 全局的 Toast  只出现一次  不重复
 */
public class ToastUtils {
    private static Toast mToast;

    public static void showToast(String text, int duration) {
        Context context = MyApplication.getContext();
        if (mToast == null) {
            //第一次显示 mToast == null
            mToast = Toast.makeText(context, text, duration);
        } else {
            //有toast对象 不为空
            mToast.setText(text);
            // duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void showToast(int resId, int duration) {
        showToast(MyApplication.getContext().getString(resId), duration);
    }
}
