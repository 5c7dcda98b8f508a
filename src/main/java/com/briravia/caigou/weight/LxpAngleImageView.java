package com.briravia.caigou.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rounded-corner ImageView under a second name; it draws exactly like RoundAngleImageView.
 */
public class LxpAngleImageView extends RoundAngleImageView {

    public LxpAngleImageView(Context context) {
        super(context);
    }

    public LxpAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LxpAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
