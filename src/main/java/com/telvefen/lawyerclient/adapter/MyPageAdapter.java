/*
 * PagerAdapter over a fixed list of prebuilt page views. It also keeps two lists, paths and
 * boolean types, which only its getters use. instantiateItem reuses the same View objects each
 * time, moving them into the container. stopPlay looks at the first child of each page and pauses
 * playback for every page except the one given.
 */
package com.telvefen.lawyerclient.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quadevan.libary.view.MyVideo;

import java.util.List;

public class MyPageAdapter extends PagerAdapter {

    private List<View> mList;
    private List<String> path;
    private List<Boolean> type;

    public MyPageAdapter(Context context, List<View> list, List<String> path, List<Boolean> type) {
        super();
        this.mList = list;
        this.path = path;
        this.type = type;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the View itself, as returned by instantiateItem.
        return view == object;
    }

    //配置item
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mList.get(position);
        ViewGroup parent = (ViewGroup) view.getParent();
        // A View can have only one parent, and addView throws IllegalStateException if it still
        // has one, so the reused view is detached first.
        if (parent != null) parent.removeView(view);
        container.addView(view);

        return view;
    }

    public List<String> getPath() {
        return path;
    }

    public List<Boolean> getType() {
        return type;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view by position; the View object stays in mList for later reuse.
        container.removeView(mList.get(position));
    }

    public List<View> getItemView(){
        return mList;
    }

    /**
     * 暂停视频播放
     * @param position 不需要暂停的item
     */
    public void stopPlay(int position) {
        for (int i = 0; i < mList.size(); i++) {
            // Every page must be a RelativeLayout, or this cast throws ClassCastException; only
            // its first child is checked for a video.
            RelativeLayout layout = (RelativeLayout) mList.get(i);
            View view = layout.getChildAt(0);
            if (position != i && view instanceof MyVideo) {
                MyVideo videoView = (MyVideo) view;

                if (videoView.isPlaying()) {
                    // If any page other than position has a playing video, this calls the static
                    // MyVideo.goOnPlayOnPause rather than a method on videoView.
                    MyVideo.goOnPlayOnPause();
                }
            }
        }
    }

}
