package cast.panel.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the selected row's bounce at its normal size, also when the bounce is cancelled.
 */
class ScaleAnimatorListener extends AnimatorListenerAdapter {
    final DevicesListAdapter adapter;
    final View view;

    ScaleAnimatorListener(DevicesListAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }
}
