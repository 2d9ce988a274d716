/*
 * Animates the bottom edge of the panel's landscape view from the landscape height to the portrait
 * height over 500 ms. When the animation ends, AnimationEndHandler swaps to the half panel.
 */
package qimo.qiyi.cast.ui.view;

import android.content.Context;

import com.velreren.animation.layer.LayerEngine;
import com.velreren.animation.layer.animation.builder.ChangeBoundsBuilder;
import com.velreren.animation.layer.model.Animation;

class PanelShowRunnable implements Runnable {
    final CastPanelManager panel;
    final Context context;
    
    PanelShowRunnable(CastPanelManager panel, Context context) {
        this.panel = panel;
        this.context = context;
    }
    
    @Override
    public void run() {
        Animation animation =
                new ChangeBoundsBuilder(panel.landView).startBottom(panel.getLandHeight())
                        .endBottom(panel.getPortraitHeight()).duration(500).build();
        // Passes itself to the handler so the handler can reach the CastPanelManager through its
        // owner field.
        LayerEngine.getInstance().newPlayer(context).rootView(panel.landView).animation(animation)
                .onEndPlay(new AnimationEndHandler(PanelShowRunnable.this))
                .play();
    }
}
