// Stand-in for MagicIndicator's IPagerTitleView: one tab title, told when it is selected or being scrolled to/from.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The pager is moving away from this title; leavePercent goes 0 to 1. */
    void onLeave(int index, int totalCount, float leavePercent);

    /** The pager is moving onto this title; enterPercent goes 0 to 1. */
    void onEnter(int index, int totalCount, float enterPercent);
}
