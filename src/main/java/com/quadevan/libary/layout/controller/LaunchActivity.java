/*
 * Shows a launch screen that either sends a first-time user to a guide page or counts down before
 * moving on. initView reads a stored "install" flag. On the first launch it sets the flag and
 * calls LeadPage. On later launches it starts a worker thread. That thread sleeps one second per
 * step and posts the seconds left to a UI Handler, which passes them to updataText. When the count
 * reaches zero it calls onFinish. onDestroy interrupts the thread so the countdown stops with the
 * screen.
 */
package com.quadevan.libary.layout.controller;

import android.os.Handler;
import android.os.Message;

import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.util.cache.SharedUtils;

/**
 * 项目启动界面
 */

public abstract class LaunchActivity extends BaseActivity {
    private boolean installed;  //是否已安装过（非首次启动）
    private Thread timeThread;
    private Handler handler;
    private final int TIME_MESSAGER = 1;

    @Override
    public void initView() {
        super.initView();
        // The flag defaults to false, so a fresh install, with nothing stored yet, takes the
        // LeadPage branch.
        installed = (boolean) SharedUtils.getParam("install", false);
        // The handler must exist before the thread is created and started, because run() calls
        // handler.obtainMessage on every step.
        initHandler();
        initTimeThead();
        if (!installed) {
            // The flag is written before LeadPage runs, so every later launch takes the countdown
            // branch instead.
            SharedUtils.setParam("install", true);
            LeadPage();
        } else {
            timeThread.start();
        }
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        // A Handler built without a Looper argument binds to the thread that creates it, here the
        // thread running initView, so handleMessage runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == TIME_MESSAGER) {
                    updataText("" + msg.arg1);
                }
            }
        };
    }

    /**
     * 初始化倒计时线程
     */
    private void initTimeThead() {
        timeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Trace: after 1 s it posts "3", after 2 s "2", after 3 s "1", and after 4 s (i =
                // 0) it calls onFinish, so the screen lasts about four seconds.
                for (int i = 3; i >= 0; i--) {
                    try {
                        Thread.sleep(1000);
                        Message m = handler.obtainMessage();
                        m.what = TIME_MESSAGER;
                        m.arg1 = i;
                        // Zero is never posted, so updataText only ever receives 3, 2 and 1.
                        if (i >= 1) {
                            handler.sendMessage(m);
                        }
                        if (i == 0) {
                            // onFinish is called directly on this worker thread, not through the
                            // handler, so subclasses must not touch views there without switching
                            // threads.
                            onFinish();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // 界面已销毁，停止倒计时
                        return;
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting wakes Thread.sleep with InterruptedException, and the catch block then
        // returns, so onFinish is not called after the screen is gone.
        timeThread.interrupt();
    }

    /**
     * 完成倒计时
     */
    protected abstract void onFinish();

    /**
     * 倒计时更新界面
     *
     * @param num
     */
    protected void updataText(String num) {

    }

    /**
     * 第一次安装跳转页面
     */
    protected abstract void LeadPage();
}
