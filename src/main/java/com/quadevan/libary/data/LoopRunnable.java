/*
 * When run, passes the selected index from the static LoopView.getSelectItem to the view's
 * loopListener.
 */
package com.quadevan.libary.data;

final class LoopRunnable
        implements Runnable {
    LoopRunnable(LoopView loopView) {
        this.loopView = loopView;
    }

    public final void run() {
        loopView.loopListener.onItemSelect(LoopView.getSelectItem(loopView));
    }

    final LoopView loopView;
}
