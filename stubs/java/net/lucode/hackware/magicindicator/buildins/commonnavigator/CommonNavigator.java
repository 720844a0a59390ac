// Stand-in for MagicIndicator's CommonNavigator: a scrollable row of the adapter's title views over its indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends HorizontalScrollView {

    private final FrameLayout container;
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private final List<Rect> titleBounds = new ArrayList<>();
    private final List<Rect> contentBounds = new ArrayList<>();
    private int currentIndex;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        container = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(titleContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        titleContainer.removeAllViews();
        if (indicator instanceof View) {
            container.removeView((View) indicator);
        }
        indicator = null;
        int count = adapter == null ? 0 : adapter.getCount();
        if (currentIndex >= count) {
            currentIndex = Math.max(0, count - 1);
        }
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (i == currentIndex) {
                    title.onSelected(i, count);
                } else {
                    title.onDeselected(i, count);
                }
            }
        }
        if (adapter != null) {
            indicator = adapter.getIndicator(getContext());
            if (indicator instanceof View) {
                // Behind the titles and as wide as the whole row.
                container.addView((View) indicator, 0, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (indicator != null) {
                indicator.onPageScrolled(currentIndex, 0, 0);
            }
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        titleBounds.clear();
        contentBounds.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            Rect bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            Rect content = new Rect(bounds);
            // This stub gets content bounds only from TextView titles, measuring their text as one
            // line with the view's paint; every other title gets its full bounds. The library asks
            // titles that implement IMeasurablePagerTitleView for their content edges instead.
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                Paint paint = tv.getPaint();
                int textWidth = (int) paint.measureText(tv.getText().toString());
                Paint.FontMetrics fm = paint.getFontMetrics();
                int textHeight = (int) (fm.descent - fm.ascent);
                content.left = bounds.centerX() - textWidth / 2;
                content.right = content.left + textWidth;
                content.top = bounds.centerY() - textHeight / 2;
                content.bottom = content.top + textHeight;
            }
            titleBounds.add(bounds);
            contentBounds.add(content);
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(titleBounds, contentBounds);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleContainer.getChildCount();
        if (position < count && titleContainer.getChildAt(position) instanceof IPagerTitleView) {
            ((IPagerTitleView) titleContainer.getChildAt(position)).onLeave(position, count, positionOffset);
        }
        if (position + 1 < count && titleContainer.getChildAt(position + 1) instanceof IPagerTitleView) {
            ((IPagerTitleView) titleContainer.getChildAt(position + 1)).onEnter(position + 1, count, positionOffset);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = titleContainer.getChildAt(i);
            if (v instanceof IPagerTitleView) {
                if (i == position) {
                    ((IPagerTitleView) v).onSelected(i, count);
                } else {
                    ((IPagerTitleView) v).onDeselected(i, count);
                }
            }
        }
        if (position < titleBounds.size()) {
            // Keep the selected title in view, centred when the row is wider than the screen.
            Rect r = titleBounds.get(position);
            smoothScrollTo(r.centerX() - getWidth() / 2, 0);
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
