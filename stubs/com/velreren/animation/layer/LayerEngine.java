// Stand-in for the host's layer animation engine: the factory of LayerPlayers.
package com.velreren.animation.layer;

import android.content.Context;

public class LayerEngine {
    private static final LayerEngine INSTANCE = new LayerEngine();

    public static LayerEngine getInstance() {
        return INSTANCE;
    }

    public LayerPlayer newPlayer(Context context) {
        return new LayerPlayer();
    }
}
