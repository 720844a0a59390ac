/*
 * Sizes a ViewPager to the height of its current page and lets callers switch swiping off. On each
 * measure pass it asks the adapter for the current item, treats it as a Fragment, and measures
 * that fragment's view with the given width and no height limit. It then passes the result to the
 * normal ViewPager measure as an exact height. Both touch methods check the isCanScroll flag, set
 * through setScanScroll, before any ViewPager touch handling runs.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MeasureHightViewPager extends ViewPager {
    //是否能滑动
    private boolean isCanScroll = true;

    public MeasureHightViewPager(Context context) {
        super(context);


    }

    public MeasureHightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With no pages there is no fragment to size, so the incoming specs are used unchanged. An
        // adapter must be attached before the first measure pass, because it is read here without
        // a null check.
        if (this.getAdapter().getCount() <= 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            int index = this.getCurrentItem();
            //取出当前页的Fragment；在一次更新中取出并提交，以免之后populate再建一个
            this.getAdapter().startUpdate(this);
            // The cast requires an adapter whose items are Fragments.
            Fragment fragment = (Fragment) this.getAdapter().instantiateItem(this, index);
            this.getAdapter().finishUpdate(this);
            int height = 0;
            //获取uI
            View view = fragment.getView();
            // The view is null until the fragment has created it, and then the height stays 0 for
            // this pass.
            if (view != null) {
                //测量view的宽高
                view.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height += view.getMeasuredHeight();
            }
            //以当前页的高度作为viewpager的高度
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }


    }



    //设置是否能滑动
    public void setScanScroll(boolean isCanScroll) {

        this.isCanScroll = isCanScroll;

    }

    @Override

    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // With scrolling off, the short circuit skips the ViewPager logic entirely. Touches then
        // go to the children, and onTouchEvent below refuses them too, so no drag ever starts.
        return isCanScroll && super.onInterceptTouchEvent(ev);

    }

    @Override

    public boolean onTouchEvent(MotionEvent ev) {

        return isCanScroll && super.onTouchEvent(ev);

    }
}
