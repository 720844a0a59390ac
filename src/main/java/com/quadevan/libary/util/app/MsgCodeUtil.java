/*
 * Runs a 60-second resend countdown on a TextView. startTime disables the view and shows the
 * remaining seconds on each tick. When the countdown ends, the original text and enabled state
 * come back, and an optional listener is told at start and end.
 */
package com.quadevan.libary.util.app;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码重发倒计时（60秒），倒计时期间按钮不可点击
 */
public class MsgCodeUtil {
    private static final long TOTAL_TIME = 60 * 1000;
    private TextView textView;
    private CharSequence defaultText;
    private CountDownTimer timer;
    private MsgCodeStatusLisener msgCodeStatusLisener;

    public MsgCodeUtil(TextView textView) {
        this.textView = textView;
        // The text is captured at construction and restored in onFinish, so text set later is not
        // what comes back.
        this.defaultText = textView.getText();
    }

    public void setMsgCodeStatusLisener(MsgCodeStatusLisener msgCodeStatusLisener) {
        this.msgCodeStatusLisener = msgCodeStatusLisener;
    }

    /**
     * 开始倒计时
     */
    public void startTime() {
        // Restarting cancels the old timer so two countdowns never write to the view at once.
        if (timer != null) {
            timer.cancel();
        }
        textView.setEnabled(false);
        if (msgCodeStatusLisener != null) {
            msgCodeStatusLisener.start();
        }
        timer = new CountDownTimer(TOTAL_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59500 ms left gives (59500+999)/1000 = 60, and 1 ms gives 1, so a
                // tick never shows 0.
                textView.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                textView.setEnabled(true);
                textView.setText(defaultText);
                if (msgCodeStatusLisener != null) {
                    msgCodeStatusLisener.end();
                }
            }
        };
        timer.start();
    }

    public interface MsgCodeStatusLisener {
        /**
         * Called before the first tick; end is called after the text has been restored.
         */
        void start();

        void end();
    }
}
