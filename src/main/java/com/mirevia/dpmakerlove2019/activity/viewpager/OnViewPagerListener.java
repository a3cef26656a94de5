/*
 * Callbacks that ViewPagerLayoutManager fires as pages attach, leave the window and settle.
 */
package com.mirevia.dpmakerlove2019.activity.viewpager;

/**
 * Page events of {@link ViewPagerLayoutManager}.
 */
public interface OnViewPagerListener {

    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
