package com.briravia.caigou.utils;

import android.support.v7.widget.RecyclerView;

/**
 * Snaps a ScrollZoomLayoutManager list so that, when a scroll comes to rest, the item nearest the
 * middle is moved exactly to the middle.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

    /** Set once the snap for the current rest has been started, so it is not started twice. */
    private boolean mAutoSet = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof ScrollZoomLayoutManager)) {
            mAutoSet = true;
            return;
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (!mAutoSet) {
                int dx = ((ScrollZoomLayoutManager) layoutManager).getOffsetToCenter();
                mAutoSet = true;
                if (dx != 0) {
                    recyclerView.smoothScrollBy(dx, 0);
                }
            }
        } else {
            mAutoSet = false;
        }
    }
}
