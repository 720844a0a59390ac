/*
 * Helps dismiss the soft keyboard when a touch lands outside the focused EditText:
 * isShouldHideInput tests the touch against the view's bounds, and hideSoftInput closes the
 * keyboard for a window token.
 */
package com.quadevan.libary.util.app;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 点击输入框以外的区域隐藏软键盘
 */
public class HideInputUtil {

    /**
     * 当前焦点是EditText且点击位置不在它上面时返回true
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            // The bounds are in window coordinates, so the event's X and Y must be in window
            // coordinates as well.
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(IBinder token, Context context) {
        // A null token, for example when no view has focus, does nothing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
