/*
 * Gives every RecyclerView item an equal inset of mSpace on all four sides. Each constructor
 * converts its int or float spacing with MyUtil.dip2px and keeps the adapter so the item count can
 * be read.
 */
package com.briravia.caigou.weight;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.briravia.caigou.utils.MyUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int mSpace;
    RecyclerView.Adapter mAdapter;

    public SpaceItemDecoration(Context context,RecyclerView.Adapter adapter, int space) {
        mSpace = MyUtil.dip2px(context,space);
        mAdapter=adapter;
    }
    public SpaceItemDecoration(Context context,RecyclerView.Adapter adapter, float space) {
        mSpace = MyUtil.dip2px(context,space);
        mAdapter=adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,RecyclerView.State state) {
        // The count comes from the stored adapter, not from parent.getAdapter.
        int itemCount = mAdapter.getItemCount();
        int pos = parent.getChildAdapterPosition(view);
        // Both branches set the same insets. The only difference is that the last item, for
        // example position 4 of 5, also writes its position to the log.
        if (pos!=itemCount-1){
            outRect.right = mSpace;
            outRect.left = mSpace;
            outRect.top = mSpace;
            outRect.bottom = mSpace;
        }else{
            outRect.right = mSpace;
            outRect.left = mSpace;
            outRect.top = mSpace;
            outRect.bottom = mSpace;
            Log.d("SpaceItemDecoration:",pos+".....");
        }
    }
}
