/*
 * Callback carrying a good id, spec id and quantity to add to the cart.
 */
package com.briravia.caigou.listener;

import android.support.annotation.NonNull;

public interface CountryGoodsInterface {
    void addShoppingCart(@NonNull String goodId, @NonNull String goodSpecId, @NonNull int goodNum);
}
