/*
 * When run, passes the wheel view's current item index to its customOnItemSelectedListener, which
 * must already be non-null.
 */
package com.dorsabex.pickerview.lib;

/**
 *  将当前选中项通知给选中事件监听器
 */

final class CustomOnItemSelectedRunnable implements Runnable {

    final TypeCustomWheelView loopView;

    CustomOnItemSelectedRunnable(TypeCustomWheelView loopview) {
        loopView = loopview;
    }

    @Override
    public final void run() {
        loopView.customOnItemSelectedListener.onItemSelected(loopView.getCurrentItem());
    }
}
