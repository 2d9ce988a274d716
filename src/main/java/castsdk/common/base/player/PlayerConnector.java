package castsdk.common.base.player;

import qimo.cast.action.ObserverRegistry;

/**
 * Binds the host's local player to the cast session while the cast control replaces it, and
 * unbinds it when casting ends; the player side hears each change once.
 */
public final class PlayerConnector {
    private static boolean sBound = false;

    private PlayerConnector() {
    }

    public static synchronized void bind() {
        if (!sBound) {
            sBound = true;
            ObserverRegistry.setPlayerBound(true);
        }
    }

    public static synchronized void unbind() {
        if (sBound) {
            sBound = false;
            ObserverRegistry.setPlayerBound(false);
        }
    }
}
