/*
 * Popup window that can be shown centred above an anchor view, with a helper that attaches click
 * listeners to views inside its content.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow：可显示在锚点View的正上方
 */
public class MyPopWindow extends PopupWindow {

    public MyPopWindow(View contentView, int width, int height) {
        // The final true makes the window focusable, so it takes key and touch focus while it is
        // shown.
        super(contentView, width, height, true);
    }

    /**
     * 显示在anchor的上方，水平居中对齐
     */
    public void showUp(Context context, View anchor) {
        View content = getContentView();
        // The content has no size until it is shown, so it is measured with UNSPECIFIED to get its
        // natural size.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A positive width or height given to the constructor is used as is; WRAP_CONTENT (-2) or
        // MATCH_PARENT (-1) falls back to the measured size.
        int popWidth = getWidth() > 0 ? getWidth() : content.getMeasuredWidth();
        int popHeight = getHeight() > 0 ? getHeight() : content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: an anchor at x=100, y=800 with width 200 and a popup of 120×300 is shown at
        // (140, 500), with its bottom edge on the anchor's top.
        showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + (anchor.getWidth() - popWidth) / 2, location[1] - popHeight);
    }

    /**
     * 弹窗内某个View的点击事件
     */
    public void setOnclickLisener(int id, View.OnClickListener listener) {
        // The id is looked up inside the popup's content view, not in the activity.
        getContentView().findViewById(id).setOnClickListener(listener);
    }
}
