// Stand-in for the host's layer animation engine: builder of a particle effect animation.
package com.velreren.animation.layer.animation.builder;

import android.view.View;

import com.velreren.animation.layer.model.Animation;

public class ParticleSystemBuilder {
    public ParticleSystemBuilder(View container) {
    }

    public Animation build() {
        return new Animation();
    }
}
