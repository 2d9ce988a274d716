// Stand-in for Fresco's ImageRequestBuilder: collects the options of an ImageRequest.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequestBuilder {
    final Uri sourceUri;
    BasePostprocessor postprocessor;
    ImageDecodeOptions decodeOptions;
    ResizeOptions resizeOptions;
    boolean progressiveRendering;

    private ImageRequestBuilder(Uri uri) {
        sourceUri = uri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequestBuilder setPostprocessor(BasePostprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    public ImageRequestBuilder setImageDecodeOptions(ImageDecodeOptions options) {
        this.decodeOptions = options;
        return this;
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions options) {
        this.resizeOptions = options;
        return this;
    }

    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        this.progressiveRendering = enabled;
        return this;
    }

    /**
     * A null source URI passes through unchecked here, while Fresco's builder rejects a missing
     * source with an exception.
     */
    public ImageRequest build() {
        return new ImageRequest(this);
    }
}
