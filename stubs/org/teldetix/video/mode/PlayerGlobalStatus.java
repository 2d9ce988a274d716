// Stand-in for the host app's PlayerGlobalStatus: the player's application context, set by the host.
package org.teldetix.video.mode;

import android.content.Context;

public class PlayerGlobalStatus {
    public static Context playerGlobalContext;
}
