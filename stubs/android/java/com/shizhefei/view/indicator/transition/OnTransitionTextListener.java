// Stand-in for shizhefei ViewPagerIndicator's OnTransitionTextListener: blends each tab's text colour and size between unselected and selected.
package com.shizhefei.view.indicator.transition;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

/** Acts on tabs that are TextViews; colour and size change only once set. Sizes are in sp. */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {
    private boolean mColorSet;
    private int mSelectColor;
    private int mUnSelectColor;
    private boolean mSizeSet;
    private float mSelectSize;
    private float mUnSelectSize;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        mColorSet = true;
        mSelectColor = selectColor;
        mUnSelectColor = unSelectColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        mSizeSet = true;
        mSelectSize = selectSize;
        mUnSelectSize = unSelectSize;
        return this;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        if (mColorSet) {
            textView.setTextColor(blend(mUnSelectColor, mSelectColor, selectPercent));
        }
        if (mSizeSet) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mUnSelectSize + (mSelectSize - mUnSelectSize) * selectPercent);
        }
    }

    private static int blend(int from, int to, float fraction) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            result |= (Math.round(a + (b - a) * fraction) & 0xff) << shift;
        }
        return result;
    }
}
