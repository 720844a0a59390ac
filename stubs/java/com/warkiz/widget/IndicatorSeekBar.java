// Stand-in for IndicatorSeekBar 2.x (com.warkiz.widget): a seek bar with ticks, tick texts and a text over the thumb.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    // Layout attributes (app:isb_*, see res/values/stub_ui.xml); without them a 4-step 0..100 bar.
    private int ticksCount = 4;
    private float min = 0, max = 100, progress = 0;
    private CharSequence[] tickTexts;
    private String indicatorTextFormat;
    private OnSeekChangeListener listener;
    private boolean touching;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
        // Only these five isb_ attributes are read; the library's other isb_ attributes, such as
        // its colour and size settings, are ignored here, so setting them in a layout has no
        // effect.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("isb_ticks_count".equals(name)) {
                    ticksCount = attrs.getAttributeIntValue(i, ticksCount);
                } else if ("isb_min".equals(name)) {
                    min = attrs.getAttributeFloatValue(i, min);
                } else if ("isb_max".equals(name)) {
                    max = attrs.getAttributeFloatValue(i, max);
                } else if ("isb_progress".equals(name)) {
                    progress = attrs.getAttributeFloatValue(i, progress);
                } else if ("isb_tick_texts_array".equals(name)) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    if (res != 0) {
                        tickTexts = context.getResources().getTextArray(res);
                    }
                }
            }
        }
        progress = snap(progress);
    }

    /** Text shown over the thumb while it is dragged; "${TICK_TEXT}" and "${PROGRESS}" are filled in. */
    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        invalidate();
    }

    /** Moves the thumb; with ticks it goes to the nearest tick. Does not call the listener. */
    public void setProgress(float progress) {
        this.progress = snap(progress);
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float snap(float value) {
        value = Math.max(min, Math.min(max, value));
        if (ticksCount < 2 || max <= min) {
            return value;
        }
        return min + tickIndex(value) * (max - min) / (ticksCount - 1);
    }

    private int tickIndex(float value) {
        if (ticksCount < 2 || max <= min) {
            return 0;
        }
        return Math.round((value - min) / (max - min) * (ticksCount - 1));
    }

    private String tickText(int index) {
        if (tickTexts != null && index < tickTexts.length) {
            return tickTexts[index].toString();
        }
        return String.valueOf(Math.round(min + index * (max - min) / Math.max(1, ticksCount - 1)));
    }

    // ---- geometry: [indicator text] [track with thumb] [tick texts] ----

    private float thumbRadius() {
        return 8 * density;
    }

    private float textHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius() + 8 * density;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius() - 8 * density;
    }

    private float trackY() {
        return getPaddingTop() + textHeight() * 1.5f + thumbRadius();
    }

    private float xOf(float value) {
        float fraction = max > min ? (value - min) / (max - min) : 0;
        return trackLeft() + (trackRight() - trackLeft()) * fraction;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the text over the thumb, the thumb, and the tick texts when there are some.
        int wanted = (int) (getPaddingTop() + textHeight() * 1.5f + thumbRadius() * 2
                + (tickTexts != null ? textHeight() * 1.5f : thumbRadius()) + getPaddingBottom());
        wanted = Math.max(wanted, getSuggestedMinimumHeight());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = trackY(), left = trackLeft(), right = trackRight(), thumbX = xOf(progress);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3 * density);
        // Track, tick, thumb and text colours are fixed in this stub, where the library takes them
        // from its colour attributes and setters.
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(0xFF2D4B81);
        canvas.drawLine(left, y, thumbX, y, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; ticksCount >= 2 && i < ticksCount; i++) {
            float x = left + (right - left) * i / (ticksCount - 1);
            paint.setColor(x <= thumbX ? 0xFF2D4B81 : 0xFFBBBBBB);
            canvas.drawCircle(x, y, 3 * density, paint);
            if (tickTexts != null) {
                paint.setColor(0xFF666666);
                canvas.drawText(tickText(i), x, y + thumbRadius() + textHeight() * 1.2f, paint);
            }
        }
        paint.setColor(0xFF2D4B81);
        canvas.drawCircle(thumbX, y, thumbRadius(), paint);
        if (touching && indicatorTextFormat != null) {
            String text = indicatorTextFormat.replace("${TICK_TEXT}", tickText(tickIndex(progress)))
                    .replace("${PROGRESS}", String.valueOf(Math.round(progress)));
            paint.setColor(0xFF333333);
            canvas.drawText(text, thumbX, y - thumbRadius() - textHeight() * 0.4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                touching = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }

    private void seekTo(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width > 0 ? (x - trackLeft()) / width : 0;
        float value = snap(min + fraction * (max - min));
        boolean changed = value != progress;
        progress = value;
        invalidate();
        if (changed && listener != null) {
            SeekParams params = new SeekParams(this);
            params.progressFloat = progress;
            params.thumbPosition = tickIndex(progress);
            listener.onSeeking(params);
        }
    }
}
