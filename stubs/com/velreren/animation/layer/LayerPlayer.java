// Stand-in for the host's layer animation player: renders nothing, the animation ends at once and its end handler runs.
package com.velreren.animation.layer;

import android.view.ViewGroup;

import com.velreren.animation.layer.model.Animation;

public class LayerPlayer {
    private IActionHandler endHandler;

    public LayerPlayer rootView(ViewGroup root) {
        return this;
    }

    public LayerPlayer animation(Animation animation) {
        return this;
    }

    public LayerPlayer onEndPlay(IActionHandler handler) {
        endHandler = handler;
        return this;
    }

    public void play() {
        if (endHandler != null) endHandler.handleAction(null);
    }

    public void playIn(ViewGroup parent, Animation animation) {
    }

    public void cancelAll() {
    }
}
