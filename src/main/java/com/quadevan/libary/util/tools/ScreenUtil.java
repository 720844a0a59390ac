/*
 * Converts dp to pixels and reports the display size, both from the display metrics of the
 * context's resources.
 */
package com.quadevan.libary.util.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽高（px），[0]宽 [1]高
     */
    public static int[] getScreenDisplay(Context context) {
        // The values are the current metrics of these resources, so they can differ after rotation
        // or when system bars are excluded.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
