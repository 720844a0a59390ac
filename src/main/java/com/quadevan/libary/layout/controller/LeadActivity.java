/*
 * Shows a swipeable guide built from ImageViews that the subclass supplies. initView binds the
 * ViewPager and the button from activity_lead. The subclass must then call initViewPage with its
 * images, because that call needs viewPager to be set. Page changes show the button only on the
 * last page, and clicking it calls insertMain.
 */
package com.quadevan.libary.layout.controller;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quadevan.libary.R;
import com.quadevan.libary.base.activity.BaseActivity;

import java.util.List;

/**
 * 导航页Demo
 */

public abstract class LeadActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private List<ImageView> mList;
    private MyAdapter adapter;
    private Button button;

    @Override
    public int findViewByLayout() {
        return R.layout.activity_lead;
    }

    @Override
    public void initView() {
        super.initView();
        setStateColor(true);
        setImmerseLayout();
        // Both ids must exist in activity_lead, otherwise these fields stay null and the calls
        // below fail.
        viewPager = findViewById(R.id.view_page);
        button = findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    /**
     * Call this only after initView, since viewPager is assigned there. The adapter reads this
     * same list object on every call.
     */
    protected void initViewPage(List<ImageView> mList) {
        this.mList = mList;
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With three images, only position 2 shows the button. Any visibility before the first
        // page change comes from the layout.
        if (position == mList.size() - 1) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The adapter reads the outer mList directly, so the page count and page views always reflect
     * the list passed to initViewPage.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView instances are reused on every pass. A view can have only one
            // parent, so it is detached from any old container before addView, which would
            // otherwise throw.
            View view = mList.get(position);
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view found by position, not the object key. The two are the same view,
            // because instantiateItem returns it.
            container.removeView(mList.get(position));
        }

    }

    @Override
    public void onClick(View v) {
        // Only the guide's own button leads on to the main screen. Other views registered with
        // this listener are ignored.
        if (v.getId() == R.id.button) {
            insertMain();
        }
    }

    /**
     * 跳转到主界面
     */
    protected abstract void insertMain();
}
