/*
 * Callback reporting the clicked child view and its position in a FlowTagLayout.
 */
package com.briravia.caigou.listener;

import android.view.View;

import com.briravia.caigou.weight.FlowTagLayout;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
