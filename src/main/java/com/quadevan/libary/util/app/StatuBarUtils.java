/*
 * Makes the status bar transparent so activity content draws beneath it, and can push a given view
 * down by the status bar height. The overload that takes a view first calls the window-only
 * overload. It then adds the bar height to the view's top padding and to a fixed layout height. It
 * also moves vertically centred RelativeLayout children down by half the height. The height comes
 * from the platform dimen resource and is 0 when that resource is absent. Padding is added to the
 * existing value, so calling this twice on one view shifts it twice.
 */
package com.quadevan.libary.util.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 沉浸式状态栏：状态栏透明，内容延伸到状态栏下面
 */
public class StatuBarUtils {

    /**
     * 沉浸式状态栏，并给view顶部加上状态栏高度的padding（固定高度的view同时加高，居中的子view下移，内容不被裁掉）
     *
     * @param isDark 状态栏文字、图标是否为黑色
     */
    public static void setImmerseLayout(Activity activity, View view, boolean isDark) {
        // The window flags are set first; the view adjustments below only make room for the bar
        // that now overlaps the content.
        setImmerseLayout(activity, isDark);
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBar = getStatusBarHeight(activity);
            // Adds to the existing top padding rather than replacing it, so the layout's own
            // padding is kept under the bar.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBar,
                    view.getPaddingRight(), view.getPaddingBottom());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Only a fixed positive height is grown. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
            // negative and skipped, and a wrap-content view already grows with its padding.
            if (lp != null && lp.height > 0) {
                lp.height += statusBar;
                view.setLayoutParams(lp);
            }
            // RelativeLayout 居中子view时不算padding：下移半个状态栏，居中在内容区
            if (view instanceof RelativeLayout) {
                RelativeLayout group = (RelativeLayout) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    int[] rules = ((RelativeLayout.LayoutParams) child.getLayoutParams()).getRules();
                    if (rules[RelativeLayout.CENTER_VERTICAL] != 0 || rules[RelativeLayout.CENTER_IN_PARENT] != 0) {
                        // Example: with a 72px status bar, padding moves the content area down
                        // 72px, so its centre moves 36px and each centred child is translated
                        // 36px.
                        child.setTranslationY(child.getTranslationY() + statusBar / 2f);
                    }
                }
            }
        }
    }

    /**
     * 沉浸式状态栏（不处理padding）
     */
    public static void setImmerseLayout(Activity activity, boolean isDark) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the translucent flag is cleared and the window draws its own bar
            // background, so the bar colour can be set to transparent.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            // Existing flags are kept. LAYOUT_FULLSCREEN lets content extend under the bar, and
            // LAYOUT_STABLE keeps the insets fixed when the bars change.
            int flags = decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // The light status bar flag exists only from Android 6.0; below that, isDark has no
            // effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isDark) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }
            decor.setSystemUiVisibility(flags);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has only the translucent flag, so isDark is ignored on this path.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏高度（px）
     */
    private static int getStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the framework has no dimen with this name, and the height
        // is then reported as 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
