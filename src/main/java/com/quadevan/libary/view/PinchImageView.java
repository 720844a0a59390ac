/*
 * ImageView that zooms with a two-finger pinch by setting its own view scale and pivot, clamped
 * between 1x and 4x. Every touch event goes to a ScaleGestureDetector first. Once a pinch starts,
 * the normal click and long-press handling receives a synthetic cancel, and the rest of that
 * gesture is consumed, so a pinch never ends in a click. The zoom level stays between gestures
 * until it is pinched back.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 双指缩放的ImageView（1到4倍，以双指中心为缩放中心），单击、长按照常回调
 */
public class PinchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private ScaleGestureDetector scaleDetector;
    /**
     * The zoom level is kept between gestures; it is always between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    /**
     * True from the moment a pinch starts until the next ACTION_DOWN.
     */
    private boolean scaling;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each callback multiplies by the factor since the previous callback, then clamps:
                // at 3.5x, a factor of 1.2 gives 4.2, which is stored as 4.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // The pivot at the fingers' focus point keeps that point roughly in place while
                // the view scales.
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Reset on each new gesture, so a fresh touch can be a click again.
            scaling = false;
        }
        scaleDetector.onTouchEvent(event);
        // Runs once per pinch, at the first event where the detector reports that a scale is in
        // progress.
        if (!scaling && scaleDetector.isInProgress()) {
            // 开始缩放后本次手势不再当作单击、长按
            scaling = true;
            // A copy of the event with its action set to CANCEL makes ImageView drop its pressed
            // state and any pending long press; the copy comes from a pool, so it is recycled.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // During a pinch, every event is consumed here; otherwise ImageView's own handling
        // decides.
        return scaling || super.onTouchEvent(event);
    }
}
