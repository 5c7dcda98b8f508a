// Stand-in for the jameson card-gallery CardAdapterHelper: sizes each card so it fills the list's width less a strip of each neighbour.
package com.view.jameson.library;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A card is as wide as the list less 2 x (SIDE_DP + GAP_DP) and cards are GAP_DP apart; with the
 * list's side padding set by CardScaleHelper, a centred card shows SIDE_DP of each neighbour.
 */
public class CardAdapterHelper {
    static final int SIDE_DP = 15;
    static final int GAP_DP = 10;

    /** Sets the card width from the parent's width (left as it is while the parent has no width). */
    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        int width = parent.getWidth() - 2 * dp(itemView, SIDE_DP + GAP_DP);
        if (width <= 0) {
            return;
        }
        RecyclerView.LayoutParams lp = layoutParams(itemView);
        lp.width = width;
        itemView.setLayoutParams(lp);
    }

    /** Sets the gaps beside the card (half the gap each side, the same at every position). */
    public void onBindViewHolder(View itemView, int position, int itemCount) {
        int half = dp(itemView, GAP_DP) / 2;
        RecyclerView.LayoutParams lp = layoutParams(itemView);
        lp.leftMargin = half;
        lp.rightMargin = half;
        itemView.setLayoutParams(lp);
    }

    private static RecyclerView.LayoutParams layoutParams(View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp instanceof RecyclerView.LayoutParams) {
            return (RecyclerView.LayoutParams) lp;
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        if (lp != null) {
            return new RecyclerView.LayoutParams(lp);
        }
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    static int dp(View view, int value) {
        return (int) (value * view.getResources().getDisplayMetrics().density + 0.5f);
    }
}
