/*
 * A JzvdStd video player that plays through JZExoPlayer and can report whether it is playing. Both
 * constructors install the same media interface.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

import com.quadevan.libary.util.CustomMediaPlayer.JZExoPlayer;

public class MyVideo extends JzvdStd {


    public MyVideo(Context context) {
        super(context);
        setMediaInterface(new JZExoPlayer());
    }

    public MyVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMediaInterface(new JZExoPlayer());
    }


    /**
     * 播放状态
     */
    public boolean isPlaying() {
        // Only the playing state returns true; any other value of currentState returns false.
        return currentState == CURRENT_STATE_PLAYING;
    }


}
