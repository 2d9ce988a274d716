/*
 * Drawable that paints a bitmap into its bounds with rounded corners, inset equally on every side.
 * A clamped BitmapShader fills a rounded rectangle. Whenever the bounds change, a matrix stretches
 * the inset bitmap area onto the inset bounds, ignoring the aspect ratio.
 */
package qimo.qiyi.cast.ui.view.seekview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

    protected final RectF imageRect;
    /**
     * Empty until the first bounds change, so nothing is drawn before then.
     */
    protected final RectF drawRect = new RectF();
    protected final int inset;
    protected final float radius;
    protected final BitmapShader shader;
    protected final Paint paint;

    public RoundedBitmapDrawable(Bitmap bitmap, int radius, int inset) {
        this.radius = radius;
        this.inset = inset;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imageRect = new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(drawRect, radius, radius, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
        Matrix matrix = new Matrix();
        // FILL scales each axis separately: a 160x90 bitmap in 320x240 bounds with inset 0 is
        // scaled 2x across and about 2.67x down.
        matrix.setRectToRect(imageRect, drawRect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

}
