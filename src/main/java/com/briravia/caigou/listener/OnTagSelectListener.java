/*
 * Callback delivering a FlowTagLayout's current selection as a list of integers.
 */
package com.briravia.caigou.listener;

import com.briravia.caigou.weight.FlowTagLayout;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
