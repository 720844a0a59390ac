// Stand-in for IndicatorSeekBar 2.x's SeekParams: what onSeeking reports.
package com.warkiz.widget;

/**
 * Lacks the library's progress, fromUser and tickText fields.
 */
public class SeekParams {

    public IndicatorSeekBar seekBar;
    /** The progress, between the bar's min and max. */
    public float progressFloat;
    /** Index of the tick the thumb is on, 0 for the first. */
    public int thumbPosition;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
