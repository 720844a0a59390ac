/*
 * Draws a vertical wheel of items centred in the view and turns drags and flings into a scroll
 * offset that finally snaps to one item. Dragging updates totalScrollY through the GestureDetector
 * and redraws. A fling starts a Timer running a LoopTimerTask every 20 ms, which is handed this
 * view and the Timer. Lifting the finger without a fling sends message 2000 at once. Message 2000
 * runs settle, which rounds the offset to a whole item, stores selectedItem and, when a listener
 * is set, posts a LoopRunnable.
 */
package com.quadevan.libary.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Timer;

/**
 * 滚轮选择器：arrayList 为条目，positon 为初始条目，totalScrollY 为相对初始条目的滚动距离，
 * 条目高度为 lineSpacingMultiplier * textHeight（行距倍数 × 文字高度）。惯性滚动由 LoopTimerTask 完成，
 * 停止后对齐到最近的条目并通过 LoopRunnable 回调 loopListener。
 */
public class LoopView extends View {
    /**
     * 1000：重绘；2000：滚动结束，对齐条目并回调
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so messages sent from the Timer thread still
            // invalidate and settle on the UI thread.
            if (msg.what == 1000) {
                invalidate();
            } else if (msg.what == 2000) {
                settle();
            }
        }
    };
    /**
     * Pixels scrolled away from item positon; positive values bring later items to the centre.
     */
    int totalScrollY;
    boolean isLoop;
    /**
     * Index of the item at the centre when totalScrollY is 0; clamp and indexOf both count from
     * it.
     */
    int positon;
    /**
     * Each item takes this many text heights, so items are spaced at twice the text height.
     */
    float lineSpacingMultiplier = 2.0F;
    float textHeight;
    List<?> arrayList;
    LoopListener loopListener;

    private int selectedItem;
    private Paint paint;
    private Timer timer;
    private GestureDetector gestureDetector;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // Sets a 16sp text size in pixels using the display's scaledDensity.
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full height of a text line.
        textHeight = fm.descent - fm.ascent;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous Y minus the current Y, so dragging upward gives a
                // positive value and advances to later items.
                totalScrollY = clamp((int) (totalScrollY + distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Any running fling timer is cancelled first so only one fling animation runs.
                cancelTimer();
                timer = new Timer();
                timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0, 20);
                return true;
            }
        });
    }

    /**
     * 当前选中的条目
     */
    static int getSelectItem(LoopView loopView) {
        return loopView.selectedItem;
    }

    private int itemHeight() {
        // Keeping the height at least 1 means the divisions in clamp, settle and onDraw never
        // divide by zero, for example when textHeight is 0.
        return Math.max(1, (int) (lineSpacingMultiplier * textHeight));
    }

    private int clamp(int scrollY) {
        if (isLoop || arrayList == null || arrayList.isEmpty()) {
            return scrollY;
        }
        // Example: positon 2, 5 items, itemH 40 gives a range of -80 to 80, from the first item
        // centred to the last.
        int min = -positon * itemHeight();
        int max = (arrayList.size() - 1 - positon) * itemHeight();
        return Math.max(min, Math.min(max, scrollY));
    }

    private int indexOf(int offset) {
        int size = arrayList.size();
        int index = positon + offset;
        if (isLoop) {
            // The double modulo keeps negative values in range: size 5 and index -1 give ((-1 % 5)
            // + 5) % 5 = 4.
            index = ((index % size) + size) % size;
        }
        // Without looping the index can fall outside the list; onDraw skips those rows.
        return index;
    }

    private void settle() {
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }
        int itemH = itemHeight();
        // Example: totalScrollY 55 with itemH 40 is 1.375, which rounds to 1 and snaps to 40; -55
        // rounds to -1 and snaps to -40.
        int offset = Math.round((float) totalScrollY / itemH);
        totalScrollY = clamp(offset * itemH);
        // After clamping, totalScrollY is an exact multiple of itemH, so this division has no
        // remainder.
        selectedItem = indexOf(Math.round((float) totalScrollY / itemH));
        invalidate();
        if (loopListener != null) {
            // Posted, not called, so the listener runs after this message and its invalidate have
            // finished.
            post(new LoopRunnable(this));
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }
        int itemH = itemHeight();
        // floor rather than truncation keeps negative scrolls right: totalScrollY -10 with itemH
        // 40 gives base -1 and remainder 30, so item positon sits 10 px below the centre.
        int base = (int) Math.floor((float) totalScrollY / itemH);
        int remainder = totalScrollY - base * itemH;
        float centerY = getHeight() / 2F;
        // Rows drawn on each side of the centre: height 200 and itemH 40 give 200/40/2+1 = 3, so i
        // runs from -3 to 3.
        int visible = getHeight() / itemH / 2 + 1;
        for (int i = -visible; i <= visible; i++) {
            int index = indexOf(base + i);
            if (index < 0 || index >= arrayList.size()) {
                continue;
            }
            float y = centerY + i * itemH - remainder;
            // Only the row within half an item of the centre is drawn dark; the others are grey.
            paint.setColor(Math.abs(y - centerY) < itemH / 2F ? Color.parseColor("#333333") : Color.parseColor("#AFAFAF"));
            // Shifting the baseline by -(ascent+descent)/2 centres the glyphs vertically on y.
            canvas.drawText(String.valueOf(arrayList.get(index)), getWidth() / 2F, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any fling animation that is still running.
            cancelTimer();
        }
        boolean flung = gestureDetector.onTouchEvent(event);
        // When the gesture detector did not consume the release as a fling, message 2000 snaps to
        // the nearest item at once.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !flung) {
            handler.sendEmptyMessage(2000);
        }
        return true;
    }
}
