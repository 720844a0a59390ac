/*
 * Switches status bar icons and text between dark and light on Android 6.0 and later by toggling
 * the light status bar flag; on earlier versions it returns without any change.
 */
package com.quadevan.libary.util.app;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏文字颜色
 */
public class StatuUtils {

    /**
     * @param dark true 状态栏黑色文字、图标；false 白色（6.0以上有效）
     */
    public static void setStatusBarDarkFont(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // LAYOUT_FULLSCREEN is always OR-ed in, so this call also lets content draw under the
        // status bar; LAYOUT_STABLE is not added here.
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
