// Stand-in for MagicIndicator's LinePagerIndicator: a line under the selected title that follows the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** Line as wide as the title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** Line as wide as the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private final float lineHeight;
    private int mode = MODE_MATCH_EDGE;
    private Integer[] colors;
    private List<Rect> titleBounds = new ArrayList<>();
    private List<Rect> contentBounds = new ArrayList<>();
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /** The line's colour; with several, page i uses colors[i % n]. */
    public void setColors(Integer... colors) {
        this.colors = colors;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds) {
        this.titleBounds = titleBounds;
        this.contentBounds = contentBounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Rect> list = mode == MODE_WRAP_CONTENT ? contentBounds : titleBounds;
        if (list.isEmpty()) {
            return;
        }
        int cur = Math.min(position, list.size() - 1);
        int next = Math.min(cur + 1, list.size() - 1);
        Rect a = list.get(cur), b = list.get(next);
        float left = a.left + (b.left - a.left) * positionOffset;
        float right = a.right + (b.right - a.right) * positionOffset;
        line.set(left, getHeight() - lineHeight, right, getHeight());
        // With several colours this stub switches colour at page boundaries, while
        // MagicIndicator's LinePagerIndicator blends the two pages' colours as the pager scrolls.
        paint.setColor(colors == null || colors.length == 0 ? 0xFF000000 : colors[cur % colors.length]);
        // Corners are rounded by half the line height here, while MagicIndicator rounds them by
        // its round radius, which is 0 unless set.
        canvas.drawRoundRect(line, lineHeight / 2, lineHeight / 2, paint);
    }
}
