/*
 * Makes a GridView take its full content height, so all rows are laid out inside a scrolling
 * parent.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Gridview高度自适应
 */
public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits, so
        // AT_MOST with it lets the grid grow to its full height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
