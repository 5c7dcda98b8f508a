/*
 * Callback that receives the index of the banner that was clicked.
 */
package com.briravia.caigou.listener;

public interface BannerClickListener {
    void onClicked(int bannerIndex);
}
