// Stand-in for Fresco's ImageDecodeOptions: the bitmap config to decode into.
package com.facebook.imagepipeline.common;

import android.graphics.Bitmap;

public class ImageDecodeOptions {
    public final Bitmap.Config bitmapConfig;

    private ImageDecodeOptions(Builder builder) {
        bitmapConfig = builder.bitmapConfig;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        public Builder setBitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public ImageDecodeOptions build() {
            return new ImageDecodeOptions(this);
        }
    }
}
