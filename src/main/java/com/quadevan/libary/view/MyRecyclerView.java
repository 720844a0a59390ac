/*
 * A RecyclerView that picks its own layout manager from XML attributes during construction. All
 * constructors chain to the three-argument one. It first reads direction, isNest and gridColums
 * from the styled attributes, then uses direction to build a vertical list, a horizontal list, a
 * grid or a staggered grid. For the list and grid modes, setting isNest turns off the view's own
 * nested scrolling so that an outer scroll container does the scrolling.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.quadevan.libary.R;

public class MyRecyclerView extends RecyclerView {
    //展示方向
    private int direction;
    //父控件是否是NestedScrollView
    private boolean isNest;
    //展示列数
    private int gridColums;


    public MyRecyclerView(Context context) {
        // With null attrs every attribute takes its default, which gives a vertical single-column
        // list.
        this(context, null);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes must be read before initView, which switches on direction and uses
        // gridColums.
        initParment(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 读取自定义属性
     */
    private void initParment(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MyRecyclerView);
        // Defaults when an attribute is absent: direction 1 (vertical list), isNest false,
        // gridColums 3.
        direction = mTypedArray.getInt(R.styleable.MyRecyclerView_direction, 1);
        isNest = mTypedArray.getBoolean(R.styleable.MyRecyclerView_isNest, false);
        gridColums = mTypedArray.getInt(R.styleable.MyRecyclerView_gridColums, 3);
        // recycle hands the TypedArray back to the framework, so it must not be read after this
        // line.
        mTypedArray.recycle();

    }

    /**
     * 根据方向设置布局管理器
     */
    private void initView(Context context) {

        // A direction outside 1 to 4 matches no case, so no layout manager is set here and one
        // must be supplied later before items can be laid out.
        switch (direction) {
            case 1://竖向单列布局
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                if (isNest) {
                    //相关优化
                    layoutManager.setSmoothScrollbarEnabled(true);
                    // Turning off nested scrolling lets an enclosing NestedScrollView handle the
                    // fling. Fixed size tells the view that adapter changes do not change its own
                    // size.
                    setNestedScrollingEnabled(false);
                    setHasFixedSize(true);
                }

                setLayoutManager(layoutManager);
                break;
            case 2://横向单列布局
                LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
                layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                if (isNest) {
                    //相关优化
                    layoutManager2.setSmoothScrollbarEnabled(true);
                    setNestedScrollingEnabled(false);
                    setHasFixedSize(true);
                }

                setLayoutManager(layoutManager2);
                break;
            case 3://网格布局
                // gridColums is the span count, so the default 3 places items three to a row.
                GridLayoutManager layoutManager3 = new GridLayoutManager(context, gridColums);
                if (isNest) {
                    //相关优化
                    layoutManager3.setSmoothScrollbarEnabled(true);
                    setNestedScrollingEnabled(false);
                    setHasFixedSize(true);
                }
                setLayoutManager(layoutManager3);
                break;
            case 4://瀑布流
                // The staggered grid does not check isNest, so nested scrolling stays on in this
                // mode.
                setLayoutManager(new StaggeredGridLayoutManager(gridColums, StaggeredGridLayoutManager.VERTICAL));
                break;
        }

    }
}
