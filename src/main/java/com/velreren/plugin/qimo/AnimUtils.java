/*
 * Runs two kinds of view animation: a resource animation started together with setting the view's
 * final visibility, and a 300 ms height animation between zero and the target height fixed at
 * creation. The height animation writes each frame's value into the view's layout params, so the
 * view must already have layout params when it starts.
 */
package com.velreren.plugin.qimo;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

/**
 * View animations of the push screen: a view animation with a final visibility, and a height
 * expand / collapse between 0 and a target height.
 */
public class AnimUtils {
    private static final long DURATION_MS = 300;
    private final int mTargetHeight;

    private AnimUtils(int targetHeight) {
        mTargetHeight = targetHeight;
    }

    public static AnimUtils newInstance(int targetHeight) {
        return new AnimUtils(targetHeight);
    }

    public static void animation(Activity activity, View view, int animResId, int visibility) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, animResId));
        // The visibility is applied at once, not when the animation ends.
        view.setVisibility(visibility);
    }

    public void startAnim(View view, AnimatorListenerAdapter listener) {
        animateHeight(view, 0, mTargetHeight, listener);
    }

    public void endAnim(View view, AnimatorListenerAdapter listener) {
        animateHeight(view, mTargetHeight, 0, listener);
    }

    private void animateHeight(final View view, int from, int to, AnimatorListenerAdapter listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // setLayoutParams asks for a new layout, so each frame's height is drawn, e.g.
                // stepping from 0 toward the target over 300 ms.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        // The start height is set and the view shown before starting, so an expand does not flash
        // at full size; a collapse leaves the view visible at height 0 unless the listener hides
        // it.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = from;
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        animator.start();
    }
}
