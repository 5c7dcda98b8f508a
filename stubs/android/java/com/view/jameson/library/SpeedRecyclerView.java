// Stand-in for the jameson card-gallery SpeedRecyclerView: a RecyclerView whose flings travel half as far, so a swipe moves about one card.
package com.view.jameson.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SpeedRecyclerView extends RecyclerView {
    private static final float FLING_FACTOR = 0.5f;

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * FLING_FACTOR), (int) (velocityY * FLING_FACTOR));
    }
}
