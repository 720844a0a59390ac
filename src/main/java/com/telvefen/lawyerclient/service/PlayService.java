/*
 * A bound service that loops ring audio from the app's assets through one MediaPlayer. Callers
 * bind, take the MyBinder, and call startPlay and stopPlay on it. Every start posts a timeout on
 * the service's Handler. After RING_TIME the timeout stops the audio and, for outgoing calls,
 * tells the registered CallEnvenLisener. onDestroy stops playback and cancels any pending timeout.
 */
package com.telvefen.lawyerclient.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * 铃声播放服务：拨出时的回铃音(boda.mp3)和来电铃声(laidian.mp3)，一分钟无人应答后停止
 */
public class PlayService extends Service {
    /**
     * Sixty seconds, in milliseconds, for the timeout that startPlay posts.
     */
    private static final long RING_TIME = 60 * 1000;
    private final MyBinder binder = new MyBinder();
    private final Handler handler = new Handler();
    private MediaPlayer player;
    private CallEnvenLisener lisener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.stopPlay();
        super.onDestroy();
    }

    public class MyBinder extends Binder {

        /**
         * 循环播放assets里的铃声
         *
         * @param fileName assets文件名
         * @param isCall   拨出电话：超时未应答时通知CallEnvenLisener
         */
        public void startPlay(String fileName, final boolean isCall) {
            // Releases any previous player and cancels its pending timeout, so only one sound and
            // one timeout exist at a time.
            stopPlay();
            player = new MediaPlayer();
            try (AssetFileDescriptor fd = getAssets().openFd(fileName)) {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                player.setLooping(true);
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops first, so the listener sees the audio already released.
                    stopPlay();
                    if (isCall && lisener != null) {
                        lisener.CallStop();
                    }
                }
            }, RING_TIME);
        }

        public void stopPlay() {
            // Passing null removes every callback on this handler, which here means the pending
            // timeout.
            handler.removeCallbacksAndMessages(null);
            if (player != null) {
                player.release();
                player = null;
            }
        }

        public void setCallEnvenLisener(CallEnvenLisener callEnvenLisener) {
            lisener = callEnvenLisener;
        }
    }

    public interface CallEnvenLisener {
        void CallStop();
    }
}
