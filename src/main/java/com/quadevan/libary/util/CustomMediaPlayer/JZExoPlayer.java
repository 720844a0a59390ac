package com.quadevan.libary.util.CustomMediaPlayer;

import cn.jzvd.JZMediaSystem;

/**
 * 视频播放内核（饺子播放器的JZMediaInterface）。
 * ExoPlayer不可用，播放交给JZMediaSystem，即 android.media.MediaPlayer。
 */
public class JZExoPlayer extends JZMediaSystem {
}
