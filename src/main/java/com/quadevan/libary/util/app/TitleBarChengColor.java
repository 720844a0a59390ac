/*
 * Fades a title bar's background in as a NestedScrollView scrolls past a header view. startCheng
 * waits for layout to measure the fade distance as header height minus title bar height. It then
 * installs a scroll listener that maps the vertical offset to alpha: transparent at the top,
 * proportional within that distance, and opaque beyond it. The overloads differ only in the
 * colour, white or the caller's RGB.
 */
package com.quadevan.libary.util.app;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewTreeObserver;

public class TitleBarChengColor {
    /**
     * Scroll distance over which the fade runs; it stays 0 until the first layout pass, and only
     * the layout listeners set it.
     */
    private int imageHeight;
    private View title_view_parent;
    private View headView;
    private NestedScrollView scrollView;

    public TitleBarChengColor(View headView, NestedScrollView scrollView, View title_view_parent) {
        this.headView = headView;
        this.scrollView = scrollView;
        this.title_view_parent = title_view_parent;
    }


    /**
     * Requires API 23 because View.setOnScrollChangeListener was added there; calling it replaces
     * any scroll listener already on the view.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startCheng() {
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 布局完成后计算标题栏渐变的滚动距离
                imageHeight = headView.getHeight() - title_view_parent.getHeight();
                // Removing itself after the first call means imageHeight is measured once, so
                // later changes to the header's size are not picked up.
                headView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Before layout finishes, imageHeight is 0, so any positive offset goes straight
                // to the opaque branch. That also rules out a division by zero below.
                if (scrollY <= 0) {
                    title_view_parent.setBackgroundColor(Color.argb(0, 0, 0, 0));
                } else if (scrollY > 0 && scrollY <= imageHeight) {
                    // Example: a 600 px header and a 100 px title bar give imageHeight 500;
                    // scrollY 250 gives scale 0.5 and alpha 127.5, truncated to 127, a half-opaque
                    // bar.
                    float scale = (float) scrollY / imageHeight;
                    float alpha = (255 * scale);
                    title_view_parent.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                } else {
                    // Also reached when the title bar is taller than the header, since imageHeight
                    // is then negative and no positive offset fits the middle branch.
                    title_view_parent.setBackgroundColor(Color.argb(255, 255, 255, 255));
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startCheng(int R, int G, int B) {
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 布局完成后计算标题栏渐变的滚动距离
                imageHeight = headView.getHeight() - title_view_parent.getHeight();
                headView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY <= 0) {
                    // At the top the colour is transparent black rather than the chosen RGB, which
                    // looks the same because alpha is 0.
                    title_view_parent.setBackgroundColor(Color.argb(0, 0, 0, 0));
                } else if (scrollY > 0 && scrollY <= imageHeight) {
                    float scale = (float) scrollY / imageHeight;
                    float alpha = (255 * scale);
                    title_view_parent.setBackgroundColor(Color.argb((int) alpha, R, G, B));
                } else {
                    title_view_parent.setBackgroundColor(Color.argb(255, R, G, B));
                }
            }
        });
    }

}
