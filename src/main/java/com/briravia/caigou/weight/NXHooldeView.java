/*
 * The two setters only store points (setStartPosition also puts the dot at the start).
 * startBeizerAnimation derives one fixed control point from them and runs an 800 ms animator from
 * 0 to 1; each update moves curX and curY along the curve and requests a redraw, and onDraw paints
 * the dot from those two fields. If either position is missing, the animation never starts and the
 * view is not removed.
 */
package com.briravia.caigou.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Add-to-cart effect: a red dot flies on a curve (a quadratic Bezier arching above both points)
 * from the start to the end position, in window coordinates, and then removes itself from its
 * parent. Add it to the window's decor view before startBeizerAnimation.
 */
public class NXHooldeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private Point startPosition;
    private Point endPosition;
    private float curX;
    private float curY;

    public NXHooldeView(Context context) {
        this(context, null);
    }

    public NXHooldeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        // The radius is 8dp in pixels, e.g. 24 px at density 3.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setStartPosition(Point startPosition) {
        this.startPosition = startPosition;
        curX = startPosition.x;
        curY = startPosition.y;
    }

    public void setEndPosition(Point endPosition) {
        this.endPosition = endPosition;
    }

    public void startBeizerAnimation() {
        if (startPosition == null || endPosition == null) {
            return;
        }
        final float controlX = (startPosition.x + endPosition.x) / 2f;
        // The control point lies midway across and 200 px above the higher point (smaller y), e.g.
        // start (100,900) and end (700,300) give a control point of (400,100).
        final float controlY = Math.min(startPosition.y, endPosition.y) - 200;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float u = 1 - t;
                // This is the quadratic Bezier u²·start + 2tu·control + t²·end, which gives the
                // start at t=0 and the end at t=1. With the example points at t=0.5, x = 25 + 200
                // + 175 = 400.
                curX = u * u * startPosition.x + 2 * t * u * controlX + t * t * endPosition.x;
                curY = u * u * startPosition.y + 2 * t * u * controlY + t * t * endPosition.y;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The dot is removed only from a ViewGroup parent; with any other parent it stays
                // at the end point.
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(NXHooldeView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // curX and curY are the top-left of the dot's bounding square, so the centre is shifted by
        // one radius right and down.
        canvas.drawCircle(curX + radius, curY + radius, radius, paint);
    }
}
