// Stand-in for the host's layer animation engine: builder of a bottom-edge move animation.
package com.velreren.animation.layer.animation.builder;

import android.view.ViewGroup;

import com.velreren.animation.layer.model.Animation;

public class ChangeBoundsBuilder {
    public ChangeBoundsBuilder(ViewGroup view) {
    }

    public ChangeBoundsBuilder startBottom(int px) {
        return this;
    }

    public ChangeBoundsBuilder endBottom(int px) {
        return this;
    }

    public ChangeBoundsBuilder duration(long ms) {
        return this;
    }

    public Animation build() {
        return new Animation();
    }
}
