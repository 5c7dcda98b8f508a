/*
 * Callback run when a picker view closes, given an untyped Object.
 */
package com.dorsabex.pickerview.listener;

/**
 * pickerview关闭事件监听
 */

public interface CustomOnDismissListener {
    void onDismiss(Object o);
}
