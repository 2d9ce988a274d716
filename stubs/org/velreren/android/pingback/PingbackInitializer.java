// Stand-in for the host app's pingback set-up: registers the business's common parameters and returns its manager.
package org.velreren.android.pingback;

import android.content.Context;

import org.velreren.android.pingback.context.AbsParameterDelegate;
import org.velreren.android.pingback.params.GlobalParameterAppender;

public class PingbackInitializer {
    private final AbsParameterDelegate delegate;

    public PingbackInitializer(Context context, String bizKey, AbsParameterDelegate delegate) {
        this.delegate = delegate;
    }

    public IPingbackManager initAndGet() {
        GlobalParameterAppender.getInstance().setDelegate(delegate);
        return pingback -> {
            if (!pingback.hasParameterAppender()) pingback.setParameterAppender(GlobalParameterAppender.getInstance());
            pingback.send();
        };
    }
}
