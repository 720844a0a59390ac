/*
 * Feeds a ViewPager from a caller-owned list of fragments; FragmentStatePagerAdapter saves and
 * destroys the state of off-screen pages.
 */
package com.telvefen.lawyerclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.List;

public class PagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mList;
    public PagerAdapter(FragmentManager fm,List<Fragment> list) {
        super(fm);
        this.mList=list;
    }

    /**
     * Refills the same list in place; passing that list itself would clear it and leave it empty.
     */
    public void setDatas(List<Fragment> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        // Logs the size on every count query.
        Log.v("map","count="+mList.size());
        return mList.size();
    }
}
