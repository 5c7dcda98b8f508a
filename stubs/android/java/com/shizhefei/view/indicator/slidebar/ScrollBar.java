// Stand-in for shizhefei ViewPagerIndicator's ScrollBar: what FixedIndicatorView draws under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;
import android.view.View;

public interface ScrollBar {
    /** Draws on the indicator's canvas under tab, moved offset (0..1) of the way to next (null when tab is the last). */
    void draw(Canvas canvas, View tab, View next, float offset);
}
