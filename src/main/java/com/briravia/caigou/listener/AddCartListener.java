/*
 * Callback pair reporting whether adding an item to the cart succeeded.
 */
package com.briravia.caigou.listener;

public interface AddCartListener {
    void onAddCartSuccess();
    void onAddCartFail();
}
