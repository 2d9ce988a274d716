// Stand-in for the host's layer animation engine: builder of a circular reveal/hide animation.
package com.velreren.animation.layer.animation.builder;

import android.view.ViewGroup;

import com.velreren.animation.layer.model.Animation;

public class CircularRevealBuilder {
    public CircularRevealBuilder(ViewGroup view) {
    }

    public CircularRevealBuilder centerX(int px) {
        return this;
    }

    public CircularRevealBuilder centerY(int px) {
        return this;
    }

    public CircularRevealBuilder zoomOut(boolean zoomOut) {
        return this;
    }

    public CircularRevealBuilder duration(long ms) {
        return this;
    }

    public Animation build() {
        return new Animation();
    }
}
