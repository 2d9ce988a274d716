// Stand-in for Fresco's ResizeOptions: the wanted decode size and the largest allowed bitmap side.
package com.facebook.imagepipeline.common;

public class ResizeOptions {
    public final int width;
    public final int height;
    public final float maxBitmapSize;

    public ResizeOptions(int width, int height) {
        this(width, height, 2048f);
    }

    public ResizeOptions(int width, int height, float maxBitmapSize) {
        this.width = width;
        this.height = height;
        this.maxBitmapSize = maxBitmapSize;
    }
}
