package com.briravia.caigou.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rounded-corner ImageView under a second name; it draws exactly like RoundAngleImageView.
 */
public class RoundAngleImageView1 extends RoundAngleImageView {

    public RoundAngleImageView1(Context context) {
        super(context);
    }

    public RoundAngleImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundAngleImageView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
