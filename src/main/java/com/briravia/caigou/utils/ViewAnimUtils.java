package com.briravia.caigou.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Card flip for the goods cards that show a front and a back face.
 */
public class ViewAnimUtils {

    /**
     * Turns view about its vertical axis: in the first duration ms it turns edge-on (90 degrees
     * times direction, so -1 turns the other way), in the next duration ms it comes back flat from
     * the opposite side. Callers swap the faces after duration ms, while the card is edge-on.
     */
    public static void flip(View view, int duration, int direction) {
        float distance = 8000 * view.getResources().getDisplayMetrics().density;
        view.setCameraDistance(distance);
        ObjectAnimator turnAway = ObjectAnimator.ofFloat(view, "rotationY", 0f, 90f * direction);
        turnAway.setDuration(duration);
        turnAway.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator turnBack = ObjectAnimator.ofFloat(view, "rotationY", -90f * direction, 0f);
        turnBack.setDuration(duration);
        turnBack.setInterpolator(new DecelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(turnAway, turnBack);
        set.start();
    }
}
