// Stand-in for Fresco's CloseableReference: a shared, reference-counted handle; a Bitmap is recycled when the last one closes.
package com.facebook.common.references;

import android.graphics.Bitmap;

public final class CloseableReference<T> {
    private final T value;
    private final int[] count;
    private boolean closed;

    private CloseableReference(T value, int[] count) {
        this.value = value;
        this.count = count;
    }

    public static <T> CloseableReference<T> of(T value) {
        return value == null ? null : new CloseableReference<>(value, new int[]{1});
    }

    /**
     * Neither get() nor clone() checks for a closed reference here, while Fresco throws
     * IllegalStateException from both once the reference is closed.
     */
    public T get() {
        return value;
    }

    public synchronized boolean isValid() {
        return !closed;
    }

    @Override
    public CloseableReference<T> clone() {
        synchronized (count) {
            count[0]++;
        }
        return new CloseableReference<>(value, count);
    }

    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        synchronized (count) {
            if (--count[0] == 0 && value instanceof Bitmap) ((Bitmap) value).recycle();
        }
    }

    public static <T> CloseableReference<T> cloneOrNull(CloseableReference<T> ref) {
        return ref != null && ref.isValid() ? ref.clone() : null;
    }

    public static void closeSafely(CloseableReference<?> ref) {
        if (ref != null) ref.close();
    }
}
