/*
 * Gives MagicIndicator's CommonNavigator one colour-changing title per string, plus a line
 * indicator under the selected title. Tapping a title moves the bound ViewPager to that index.
 * setData changes the caller's list in place. An optional background colour set with setBgColor
 * replaces the default grey behind the indicator.
 */
package com.telvefen.lawyerclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quadevan.libary.util.tools.ScreenUtil;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class MyCommonNavigatorAdapter extends CommonNavigatorAdapter {

    private List<String> data;
    private ViewPager viewPager;
    private int bgColor;

    public MyCommonNavigatorAdapter(List<String> data, ViewPager viewPager) {
        this.data = data;
        this.viewPager = viewPager;
    }

    /**
     * Clears and refills the list that was passed to the constructor, so that list must be
     * changeable.
     */
    public void setData(List<String> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero titles.
        return data == null ? 0 : data.size();
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the string cannot be parsed.
     */
    public void setBgColor(String sHex) {
        bgColor = Color.parseColor(sHex);
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
        simplePagerTitleView.setNormalColor(Color.parseColor("#FF666666"));
        simplePagerTitleView.setSelectedColor(Color.parseColor("#FF2D4B81"));
        simplePagerTitleView.setText(data.get(index));

        int[] widHei = ScreenUtil.getScreenDisplay(context);
        // Five or fewer titles share the first value from ScreenUtil.getScreenDisplay equally. For
        // example, 1080 / 4 gives 270 for each of four titles. With six or more titles, each keeps
        // its natural width.
        if (data.size() <= 5) {
            simplePagerTitleView.setWidth(widHei[0] / data.size());
        }

        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is final and captured, so each title always selects its own page.
                viewPager.setCurrentItem(index);
            }
        });

        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setColors(Color.parseColor("#FF2D4B81"));
        indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
        // Zero is the default when setBgColor was never called. A colour that parses to 0, such as
        // "#00000000", also falls back to the grey.
        if (bgColor == 0) {
            indicator.setBackgroundColor(Color.parseColor("#efefef"));
        } else {
            indicator.setBackgroundColor(bgColor);
        }

        return indicator;
    }
}
