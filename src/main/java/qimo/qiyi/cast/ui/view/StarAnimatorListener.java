/*
 * Copies each animated float into StarDrawable.alpha and invalidates the drawable, so each frame
 * redraws every star with the new global factor.
 */
package qimo.qiyi.cast.ui.view;

import android.animation.ValueAnimator;

class StarAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final StarDrawable drawable;

    StarAnimatorListener(StarDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.drawable.alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.drawable.invalidateSelf();
    }
}
