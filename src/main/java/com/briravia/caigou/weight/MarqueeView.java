package com.briravia.caigou.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Vertical text marquee: the lines are shown in pages of a few lines each, and startPlay scrolls
 * the pages upwards one after another, every 3 seconds, in a loop.
 */
public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        super(context);
        init();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    /**
     * Replaces the shown lines; linesPerPage lines (at least one) share each page.
     */
    public void setData(Context context, List<String> list, int linesPerPage) {
        stopFlipping();
        removeAllViews();
        int perPage = Math.max(linesPerPage, 1);
        LinearLayout page = null;
        for (int i = 0; i < list.size(); i++) {
            if (i % perPage == 0) {
                page = new LinearLayout(context);
                page.setOrientation(LinearLayout.VERTICAL);
                page.setGravity(Gravity.CENTER_VERTICAL);
                addView(page);
            }
            TextView line = new TextView(context);
            line.setText(list.get(i));
            line.setSingleLine(true);
            line.setEllipsize(TextUtils.TruncateAt.END);
            page.addView(line);
        }
    }

    /**
     * Starts the loop; with a single page nothing moves.
     */
    public void startPlay() {
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
