// Stand-in for jdsjlzx LRecyclerView's OnItemClickListener: row clicks reported by LRecyclerViewAdapter.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    /** position is the index into the wrapped adapter's data (no header rows are counted). */
    void onItemClick(View view, int position);
}
