/*
 * Stand-in for ViewPagerIndicator (com.zhpan.indicator, used by BannerViewPager): how an
 * IndicatorView draws its sliders. Sizes are pixels; -1 means the default.
 */
package com.zhpan.indicator.option;

public class IndicatorOptions {
    public static final int STYLE_CIRCLE = 0;

    public int indicatorStyle = STYLE_CIRCLE;
    public int slideMode;
    public int normalColor = 0x8C6C6D72;
    public int checkedColor = 0x8C18171C;
    /**
     * This one width applies to every slider, where the library keeps separate normal and checked
     * widths.
     */
    public int sliderWidth = -1;
    public int sliderGap = -1;
    public int pageSize;
    public int currentPosition;

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }
}
