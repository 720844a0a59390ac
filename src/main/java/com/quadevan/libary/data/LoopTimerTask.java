/*
 * One step of a LoopView scroll, run again and again by the given Timer, which this task cancels
 * when motion ends. Each run moves loopView.totalScrollY by the velocity, clamps it when isLoop is
 * false, slows the velocity by 20 and posts 1000 to the handler; once speed is 20 or less it posts
 * 2000 instead.
 */
package com.quadevan.libary.data;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {

    LoopTimerTask(LoopView loopView, float initialVelocity, Timer timer) {
        this.loopView = loopView;
        this.initialVelocity = initialVelocity;
        this.timer = timer;
        // sentinel: velocity not yet initialized
        velocity = 2.147484E09F;
    }

    public final void run() {
        if (velocity == 2.147484E09F) {
            // The first run sets velocity from initialVelocity capped at ±2000: 3500 becomes 2000
            // and -2600 becomes -2000.
            if (Math.abs(initialVelocity) > 2000F) {
                if (initialVelocity > 0.0F)
                    velocity = 2000F;
                else
                    velocity = -2000F;
            } else {
                velocity = initialVelocity;
            }
        }
        if (Math.abs(velocity) >= 0.0D && Math.abs(velocity) <= 20D) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // velocity / 100, truncated: 2000 gives 20 pixels, and any magnitude under 100 gives 0.
        int dy = (int)(velocity * 10F / 1000F);
        loopView.totalScrollY = loopView.totalScrollY - dy;
        if (!loopView.isLoop) {
            // Item height is lineSpacingMultiplier * textHeight; positon 3 with height 40 gives a
            // lower bound of -120.
            if (loopView.totalScrollY <= (int)(-loopView.positon * (loopView.lineSpacingMultiplier * loopView.textHeight))) {
                // After the decay below, 40 becomes 20, so the next run stops without moving.
                velocity = 40F;
                loopView.totalScrollY = (int)(-loopView.positon * (loopView.lineSpacingMultiplier * loopView.textHeight));
            } else
            if (loopView.totalScrollY >= (int)((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.lineSpacingMultiplier * loopView.textHeight))) {
                loopView.totalScrollY = (int)((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.lineSpacingMultiplier * loopView.textHeight));
                velocity = -40F;
            }
        }
        if (velocity < 0.0F)
            velocity = velocity + 20F;
        else
            velocity = velocity - 20F;
        loopView.handler.sendEmptyMessage(1000);
    }

    final LoopView loopView;
    final float initialVelocity;
    final Timer timer;
    float velocity;
}
