// Stand-in for SmartRefreshLayout 1.x: a layout holding one content child, refresh on pull-down, load more on pull-up.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0, PULL_DOWN = 1, REFRESHING = 2, PULL_UP = 3, LOADING = 4;

    private final TextView header, footer;
    private final int barHeight, touchSlop;
    private boolean enableRefresh = true, enableLoadMore = false, loadMoreSetByHand = false;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int state = IDLE;
    private float downY, lastY;
    private int offset; // >0: header shown by that many px; <0: footer shown
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header and footer are fixed text bars built here, and none can be set on this stub,
        // while the library takes replaceable header and footer views such as its classic header.
        header = makeBar(context, "下拉刷新");
        footer = makeBar(context, "上拉加载更多");
        addView(header);
        addView(footer);
    }

    private TextView makeBar(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setBackgroundColor(Color.parseColor("#EEEEEE"));
        tv.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        return tv;
    }

    /** The first child that is not the header or footer: the content. */
    private View getContent() {
        // Header and footer children given in XML are not recognised. The first other child is
        // taken as content, and any further children are neither measured nor laid out, whereas
        // the library treats a three-child layout as header, content and footer.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != header && v != footer) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        int w = 0, h = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            w = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            h = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int barW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int barH = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
        header.measure(barW, barH);
        footer.measure(barW, barH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        View content = getContent();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        header.layout(0, -barHeight, width, 0);
        footer.layout(0, height, width, height + barHeight);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- touch: pull down at the top to refresh, pull up at the bottom to load more ----

    private static boolean canScroll(View v, int direction) {
        if (v == null || v.getVisibility() != VISIBLE) {
            return false;
        }
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (canScroll(g.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pulls are found only by intercepting touches. The library also takes part in nested
     * scrolling with a nested-scrolling child, which this stub does not.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || state == REFRESHING || state == LOADING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPullIfNeeded(ev.getY());
            default:
                return false;
        }
    }

    /** Starts a pull once the finger has moved past the touch slop toward an end the content can't scroll to. */
    private boolean startPullIfNeeded(float y) {
        float dy = y - downY;
        View content = getContent();
        if (dy > touchSlop && enableRefresh && !canScroll(content, -1)) {
            state = PULL_DOWN;
        } else if (dy < -touchSlop && enableLoadMore && !canScroll(content, 1)) {
            state = PULL_UP;
        } else {
            return false;
        }
        lastY = y;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch (e.g. an empty list): follow it ourselves.
                downY = lastY = ev.getY();
                return isEnabled() && state == IDLE;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE && !startPullIfNeeded(ev.getY())) {
                    return true;
                }
                if (state != PULL_DOWN && state != PULL_UP) {
                    return false;
                }
                int next = offset + (int) ((ev.getY() - lastY) / 2);
                lastY = ev.getY();
                if (state == PULL_DOWN) {
                    next = Math.max(0, Math.min(next, barHeight * 2));
                    header.setText(next >= barHeight ? "释放立即刷新" : "下拉刷新");
                } else {
                    next = Math.min(0, Math.max(next, -barHeight * 2));
                    footer.setText(-next >= barHeight ? "释放立即加载" : "上拉加载更多");
                }
                moveTo(next);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN) {
                    if (offset >= barHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        state = IDLE;
                        animateTo(0);
                    }
                    return true;
                } else if (state == PULL_UP) {
                    if (-offset >= barHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startLoadMore();
                    } else {
                        state = IDLE;
                        animateTo(0);
                    }
                    return true;
                }
                return false;
            default:
                return state == PULL_DOWN || state == PULL_UP;
        }
    }

    private void startRefresh() {
        state = REFRESHING;
        header.setText("正在刷新...");
        animateTo(barHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = LOADING;
        footer.setText("正在加载...");
        animateTo(-barHeight);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void moveTo(int value) {
        offset = value;
        scrollTo(0, -value);
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (offset == target) {
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        loadMoreSetByHand = true;
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Setting a listener turns load-more on, unless setEnableLoadMore was called before. */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSetByHand && listener != null) {
            enableLoadMore = true;
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == REFRESHING) {
            state = IDLE;
            header.setText(success ? "刷新完成" : "刷新失败");
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == LOADING) {
            state = IDLE;
            footer.setText(success ? "加载完成" : "加载失败");
            animateTo(0);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != IDLE) {
            return false;
        }
        startRefresh();
        return true;
    }
}
