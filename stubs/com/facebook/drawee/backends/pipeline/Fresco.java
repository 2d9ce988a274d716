// Stand-in for Fresco's entry point: holds the pipeline made from the given config.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {
    private static volatile ImagePipeline pipeline;

    public static synchronized void initialize(Context context, ImagePipelineConfig config) {
        pipeline = new ImagePipeline(context, config);
    }

    public static boolean hasBeenInitialized() {
        return pipeline != null;
    }

    public static ImagePipeline getImagePipeline() {
        // Returns null before initialize, where Fresco throws because its pipeline factory is not
        // initialized.
        return pipeline;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
