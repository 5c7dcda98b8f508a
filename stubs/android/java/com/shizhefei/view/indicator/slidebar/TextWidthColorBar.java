// Stand-in for shizhefei ViewPagerIndicator's TextWidthColorBar: a coloured line at the indicator's bottom, as wide as the selected tab's text.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

/** The width follows the tab's text (the whole tab when it is not a TextView); height is in pixels. */
public class TextWidthColorBar implements ScrollBar {
    private final View mIndicatorView;
    private final int mHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** indicator: the indicator view this bar is drawn in. */
    public TextWidthColorBar(Context context, Indicator indicator, int color, int height) {
        mIndicatorView = (View) indicator;
        mHeight = height;
        mPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas, View tab, View next, float offset) {
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        float width = barWidth(tab);
        if (next != null) {
            center += ((next.getLeft() + next.getRight()) / 2f - center) * offset;
            width += (barWidth(next) - width) * offset;
        }
        int bottom = mIndicatorView.getHeight();
        canvas.drawRect(center - width / 2, bottom - mHeight, center + width / 2, bottom, mPaint);
    }

    private static float barWidth(View tab) {
        if (tab instanceof TextView) {
            TextView textView = (TextView) tab;
            return Math.min(tab.getWidth(), textView.getPaint().measureText(textView.getText().toString()));
        }
        return tab.getWidth();
    }
}
