// Stand-in for Fresco's ImagePipelineConfig: holds the settings given to its builder.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.listener.RequestListener;

import java.util.Collections;
import java.util.Set;

public class ImagePipelineConfig {
    public final Context context;
    public final Set<RequestListener> requestListeners;
    public final Bitmap.Config bitmapsConfig;
    public final boolean downsampleEnabled;

    private ImagePipelineConfig(Builder b) {
        context = b.context;
        requestListeners = b.requestListeners;
        bitmapsConfig = b.bitmapsConfig;
        downsampleEnabled = b.downsampleEnabled;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private Set<RequestListener> requestListeners = Collections.emptySet();
        private Bitmap.Config bitmapsConfig = Bitmap.Config.ARGB_8888;
        private boolean downsampleEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setRequestListeners(Set<RequestListener> listeners) {
            requestListeners = listeners;
            return this;
        }

        public Builder setBitmapsConfig(Bitmap.Config config) {
            bitmapsConfig = config;
            return this;
        }

        public Builder setDownsampleEnabled(boolean enabled) {
            downsampleEnabled = enabled;
            return this;
        }

        /**
         * This only copies the settings; Fresco's build also fills in default caches, executors
         * and the other parts the pipeline needs.
         */
        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
