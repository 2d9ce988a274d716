// Stand-in for the host app's router intent: a route URL with extras.
package org.velreren.video.router.intent;

import android.os.Bundle;

import java.io.Serializable;

public class QYIntent {
    private final String url;
    private final Bundle extras = new Bundle();

    public QYIntent(String url) {
        this.url = url;
    }

    public QYIntent withParams(String key, Object value) {
        extras.putSerializable(key, (Serializable) value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Bundle getExtras() {
        return extras;
    }
}
