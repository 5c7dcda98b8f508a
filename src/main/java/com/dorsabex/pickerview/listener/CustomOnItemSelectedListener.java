/*
 * Callback that receives the int index of the selected wheel item.
 */
package com.dorsabex.pickerview.listener;

/**
 * 滚动停止时条目选择事件监听
 */

public interface CustomOnItemSelectedListener {
    void onItemSelected(int index);
}
