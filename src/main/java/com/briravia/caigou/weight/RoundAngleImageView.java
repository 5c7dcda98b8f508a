/*
 * The corner radius is computed once, from the display density. Each onDraw rebuilds a
 * rounded-rect path the size of the view and clips the canvas to it, but only around the
 * ImageView's own drawing; the canvas is restored afterwards.
 */
package com.briravia.caigou.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose four corners are clipped round (5dp radius); the background is left as it is.
 */
public class RoundAngleImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RoundAngleImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 5dp in pixels, e.g. 10 px at density 2.
        radius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // The path is rebuilt on each draw, so it follows any change in the view's size.
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving and restoring to this count keeps the clip from affecting later drawing on the
        // same canvas.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
