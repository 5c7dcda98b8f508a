/*
 * One-method listener that receives an item position and a goods id.
 */
package com.briravia.caigou.adapter.classify;

public interface SearchItemCallback {
    void searchItemClick(int position,int goodsId);
}
