/*
 * ImageView whose drawing is clipped to a rounded rectangle with 5dp corners, rebuilt from the
 * view's current size on every draw.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆角ImageView（圆角半径5dp）
 */
public class RectFImageView extends AppCompatImageView {
    private Path path = new Path();
    private RectF rectF = new RectF();
    private float radius;

    public RectFImageView(Context context) {
        this(context, null);
    }

    public RectFImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectFImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 5dp is converted to pixels once: density 3 gives a 15px corner radius.
        radius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path and rect are reused fields, so onDraw allocates nothing; reset clears the last
        // shape, and rebuilding on each draw follows any change in size.
        path.reset();
        rectF.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        // The background is drawn before onDraw, so only the image is clipped to the rounded
        // shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
