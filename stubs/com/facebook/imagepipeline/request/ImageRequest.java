// Stand-in for Fresco's ImageRequest: the source URI and how to decode and postprocess it.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequest {
    private final Uri sourceUri;
    private final BasePostprocessor postprocessor;
    private final ImageDecodeOptions decodeOptions;
    private final ResizeOptions resizeOptions;
    private final boolean progressiveRendering;

    ImageRequest(ImageRequestBuilder b) {
        sourceUri = b.sourceUri;
        postprocessor = b.postprocessor;
        decodeOptions = b.decodeOptions;
        resizeOptions = b.resizeOptions;
        progressiveRendering = b.progressiveRendering;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public BasePostprocessor getPostprocessor() {
        return postprocessor;
    }

    /**
     * Null when the builder was given no decode options; Fresco's request would instead carry
     * ImageDecodeOptions.defaults().
     */
    public ImageDecodeOptions getImageDecodeOptions() {
        return decodeOptions;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public boolean getProgressiveRenderingEnabled() {
        return progressiveRendering;
    }
}
