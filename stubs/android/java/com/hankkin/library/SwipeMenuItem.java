// Stand-in for hankkin RefreshSwipeMenuListView's SwipeMenuItem: title, colours and width of one menu button.
package com.hankkin.library;

import android.content.Context;

public class SwipeMenuItem {
    private int mBackground;
    private int mWidth;
    private String mTitle;
    private int mTitleSize;
    private int mTitleColor;

    /** The context is not needed by this stand-in. */
    public SwipeMenuItem(Context context) {
    }

    /** drawableRes: a drawable (or colour) resource for the button's background. */
    public void setBackground(int drawableRes) {
        mBackground = drawableRes;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        mWidth = width;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Size in sp. */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    int getBackground() {
        return mBackground;
    }

    int getWidth() {
        return mWidth;
    }

    String getTitle() {
        return mTitle;
    }

    int getTitleSize() {
        return mTitleSize;
    }

    int getTitleColor() {
        return mTitleColor;
    }
}
