// Stand-in for Fresco's PipelineDraweeControllerBuilder: holds the URI and options for a controller.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public class PipelineDraweeControllerBuilder {
    private Uri uri;
    private boolean autoPlayAnimations;
    private Object callerContext;

    public PipelineDraweeControllerBuilder setCallerViewContext(Object callerContext) {
        this.callerContext = callerContext;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        this.autoPlayAnimations = autoPlay;
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(String uri) {
        return setUri(uri == null ? null : Uri.parse(uri));
    }

    /**
     * Only the URI reaches the controller; the auto-play flag and caller context are dropped,
     * unlike Fresco, which applies both.
     */
    public DraweeController build() {
        final Uri built = uri;
        return () -> built;
    }
}
