/*
 * Callback that LoopRunnable calls with the index returned by LoopView.getSelectItem.
 */
package com.quadevan.libary.data;

public interface LoopListener {
    void onItemSelect(int index);
}
