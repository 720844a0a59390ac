/*
 * Shows the image inside an oval outline that clips all drawing, through the view outline API;
 * this API is why every constructor needs API 21. Border width and color are read from XML
 * attributes into fields.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.quadevan.libary.R;

public class CircularImagView extends AppCompatImageView {
    private Paint mPaint;
    private int radius;
    private int borderWidth;
    private int borderColor;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircularImagView(Context context) {
        this(context, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircularImagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircularImagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView(Context context, @Nullable AttributeSet attrs) {
        mPaint = new Paint();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircularImagView);
        // getDimension returns a float in pixels, and the cast drops the fraction, so 2.5px
        // becomes 2; with no attribute set the width is 0.
        borderWidth = (int) array.getDimension(R.styleable.CircularImagView_borderwidth, 0);
        // The default of 0 is a fully transparent color.
        borderColor = array.getColor(R.styleable.CircularImagView_borderColor, 0);
        array.recycle();

        // Without this call the outline would shape only the shadow and the image would still draw
        // as a full rectangle.
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval fills the measured box, so a square view shows a circle and a 200x100
                // view shows a wide ellipse.
                outline.setOval(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
        });
    }
}
