package com.mirevia.dpmakerlove2019.activity.viewpager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager that snaps one full page at a time and reports page events: init when a
 * page is attached alone, release when a page leaves the window, selected when scrolling settles
 * on a single page.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    private RecyclerView mRecyclerView;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (mRecyclerView == view) {
            return;
        }
        mRecyclerView = view;
        mPagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (mOnViewPagerListener != null && getChildCount() == 1) {
                    mOnViewPagerListener.onInitComplete();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A page scrolled out is still a child here, the first one when the swipe went
                // forward; a page that a layout dropped from its scrap is no child and not reported.
                int index = mRecyclerView.indexOfChild(view);
                if (mOnViewPagerListener != null && index >= 0) {
                    mOnViewPagerListener.onPageRelease(index == 0, getPosition(view));
                }
            }
        });
    }

    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        // No page is kept laid out off screen, so a settled pager holds just the page it shows.
        extraLayoutSpace[0] = 0;
        extraLayoutSpace[1] = 0;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state != RecyclerView.SCROLL_STATE_IDLE || mOnViewPagerListener == null || getChildCount() != 1) {
            return;
        }
        View page = mPagerSnapHelper.findSnapView(this);
        if (page != null) {
            int position = getPosition(page);
            mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
        }
    }
}
