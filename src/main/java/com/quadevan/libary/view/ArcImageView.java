/*
 * Clips the image to a shape whose bottom edge is a curve that rises toward the middle. The arc
 * depth comes from the arcHeight attribute in pixels and defaults to 0, which keeps the bottom
 * edge straight.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.quadevan.libary.R;

public class ArcImageView extends AppCompatImageView {
    private static final String TAG = "ArcImageView";

    private int mArcHeight = 0;

    public ArcImageView(Context context) {
        this(context, null);
    }

    public ArcImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ArcImageView);
        mArcHeight = array.getDimensionPixelSize(R.styleable.ArcImageView_arcHeight, 0);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, getHeight());
        // The quadratic curve passes halfway between its end points and the control point. Its
        // middle therefore sits mArcHeight above the bottom: for h=200 and arc 20, control y=160
        // and middle y=180.
        path.quadTo(getWidth() / 2, getHeight() - mArcHeight * 2, getWidth(), getHeight());
        path.lineTo(getWidth(), 0);
        path.close();

        canvas.clipPath(path);

        super.onDraw(canvas);
    }
}
