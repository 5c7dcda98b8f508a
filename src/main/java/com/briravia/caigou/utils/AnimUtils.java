/*
 * Static helpers that animate or build animations for a view. anim1, anim2, anim3 and rotation1
 * start their animation immediately. moveToViewBottom and moveToViewLocation only return a 500 ms
 * TranslateAnimation, which the caller must start.
 */
package com.briravia.caigou.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtils {
    //翻转动画
    public static void anim3(View view) {
        AnimatorSet animatorSet_rev = new AnimatorSet();//组合动画
        //ObjectAnimator ofFloat(Object target, String propertyName, float ... values)
        //这里的values是不定参数。
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationX", 0.0F, 180.0F);
        animator.setDuration(2000);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "rotationX", 120.0F, 0.0F);
        animator1.setDuration(2000);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "rotationY", 0.0F, 180.0F);
        animator2.setDuration(2000);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, "rotationY", 120.0F, 0.0F);
        animator3.setDuration(2000);
        animatorSet_rev.play(animator).before(animator1);
        animatorSet_rev.play(animator2).before(animator3);
        animatorSet_rev.start();
    }

    //180度翻转
    public static void anim1(View view) {
        final RotateAnimation ani1 = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // A new animation starts with fill-after off, so the toggle turns it on and the view stays
        // rotated 180 degrees around its center after the second.
        ani1.setFillAfter(!ani1.getFillAfter());
        ani1.setDuration(1000);
        view.startAnimation(ani1);
    }

    //上移展示动画
    public static void anim2(View view, float toYDelta) {
        AnimatorSet animatorSet_rev = new AnimatorSet();//组合动画
        // The view starts at twice toYDelta and decelerates up to 0.9 px over one second; for
        // example, 100 starts it 200 px below. The AnimatorSet above is not used.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 2 * toYDelta, 0.9f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000);
        animator.start();

    }
    //隐藏动画
    public static TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }
    //显示动画
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }
    //匀速无限旋转
    public static void rotation1(View view) {
        ObjectAnimator mCircleAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        // With 60 000 ms per turn and a linear interpolator, the view rotates at a steady rate of
        // one full turn per minute, restarting from 0 forever.
        mCircleAnimator.setDuration(60000);
        mCircleAnimator.setInterpolator(new LinearInterpolator());
        mCircleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mCircleAnimator.setRepeatMode(ValueAnimator.RESTART);
        mCircleAnimator.start();
    }
}
