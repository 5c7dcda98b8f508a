// Stand-in for shizhefei ViewPagerIndicator's Indicator: a row of tabs that follows a pager (see FixedIndicatorView).
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

public interface Indicator {
    /** Replaces the tabs with one view per position of the adapter. */
    void setAdapter(IndicatorAdapter adapter);

    /** Called when the user taps a tab other than the selected one. */
    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int item);

    /** The pager is positionOffset (0..1) of the way from page position to the next one. */
    void onPageScrolled(int position, float positionOffset);

    interface OnTransitionListener {
        /** selectPercent: 1 for the selected tab, 0 for the others, in between while the pager moves. */
        void onTransition(View view, int position, float selectPercent);
    }

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    abstract class IndicatorAdapter {
        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);
    }
}
