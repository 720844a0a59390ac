/*
 * Finishes the given activity and the activities below it in the current task that share its
 * affinity.
 */
package com.quadevan.libary.util.app;

import android.app.Activity;

/**
 * 退出应用
 */
public class DoubleClickExitApp {

    /**
     * 结束当前任务栈中的所有Activity
     */
    public static void ExitApp(Activity activity) {
        activity.finishAffinity();
    }
}
