/*
 * Callback invoked when an add-to-shopping-cart control is clicked.
 */
package com.briravia.caigou.listener;

public interface CartInterface{
    void addShoppingCartClicked();
}
