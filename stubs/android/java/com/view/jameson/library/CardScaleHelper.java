// Stand-in for the jameson card-gallery CardScaleHelper: snaps a horizontal card list to the centred card and shrinks the cards beside it.
package com.view.jameson.library;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Used with CardAdapterHelper's card sizes. Once attached, the list gets side padding of
 * SIDE_DP + GAP_DP / 2 (drawn into, so neighbours show), stops with a card centred, scales a
 * card's height from 1 (centred) down to SIDE_SCALE (one card width or more away), and brings
 * the card at the current item position to the centre.
 */
public class CardScaleHelper {
    private static final float SIDE_SCALE = 0.9f;

    private RecyclerView mRecyclerView;
    private int mCurrentItemPos;

    /** The card to centre; applied at once when attached, else on attaching. */
    public void setCurrentItemPos(int currentItemPos) {
        mCurrentItemPos = currentItemPos;
        if (mRecyclerView != null) {
            scrollToCurrent();
        }
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        int side = CardAdapterHelper.dp(recyclerView, CardAdapterHelper.SIDE_DP)
                + CardAdapterHelper.dp(recyclerView, CardAdapterHelper.GAP_DP) / 2;
        recyclerView.setPadding(side, recyclerView.getPaddingTop(), side, recyclerView.getPaddingBottom());
        recyclerView.setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scaleCards();
            }
        });
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scaleCards();
            }
        });
        scrollToCurrent();
    }

    private void scrollToCurrent() {
        final RecyclerView recyclerView = mRecyclerView;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(mCurrentItemPos, 0);
                }
            }
        });
    }

    private void scaleCards() {
        int center = mRecyclerView.getWidth() / 2;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            float fraction = Math.min(1f, distance / child.getWidth());
            child.setScaleY(1f - (1f - SIDE_SCALE) * fraction);
        }
    }
}
