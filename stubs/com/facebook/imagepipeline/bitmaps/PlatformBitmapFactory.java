// Stand-in for Fresco's PlatformBitmapFactory: makes new mutable bitmaps behind CloseableReferences.
package com.facebook.imagepipeline.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.facebook.common.references.CloseableReference;

public class PlatformBitmapFactory {

    public CloseableReference<Bitmap> createBitmap(int width, int height, Bitmap.Config config) {
        return CloseableReference.of(Bitmap.createBitmap(width, height, config));
    }

    public CloseableReference<Bitmap> createBitmap(Bitmap source, int x, int y, int width, int height) {
        if (x < 0 || y < 0 || x + width > source.getWidth() || y + height > source.getHeight())
            throw new IllegalArgumentException("region outside the source bitmap");
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        new Canvas(bitmap).drawBitmap(source, new Rect(x, y, x + width, y + height), new Rect(0, 0, width, height), null);
        return CloseableReference.of(bitmap);
    }
}
