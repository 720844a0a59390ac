// Stand-in for MagicIndicator's IPagerIndicator: the mark under the selected tab title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The stub's onPositionDataProvide takes two lists of Rect, while MagicIndicator's takes one list
 * of PositionData.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Where the titles are, in the navigator's coordinates: each title's whole bounds and the
     * bounds of its text.
     */
    void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds);
}
