/*
 * Draws text and bitmaps on a Canvas, positioned by a Gravity-style anchor at (x, y), and converts
 * dip to pixels with the app context. Text is aligned by setting the Paint's horizontal align and
 * moving the baseline; a bitmap is aligned by shifting its top-left corner.
 */
package cast.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.velreren.baselib.utils.ui.UIUtils;

import org.velreren.context.QyContext;

public class DrawUtils {
    public DrawUtils() {
    }

    // align takes android.view.Gravity combinations (CENTER, LEFT|CENTER_VERTICAL, TOP|RIGHT, ...)
    public static void drawTextAligned(@NonNull Canvas canvas, @NonNull String text, float x, float y, int align, @NonNull Paint paint) {
        float pos;
        switch(align) {
            case Gravity.CENTER:
                paint.setTextAlign(Paint.Align.CENTER);
                // Ascent is negative and descent positive, so half their summed magnitude moves
                // the baseline to center the glyphs on y; ascent -28 and descent 7 give 21, so y
                // grows by 10.5.
                pos = Math.abs(paint.ascent() + paint.descent());
                y += pos / 2.0F;
                break;
            case Gravity.LEFT | Gravity.CENTER_VERTICAL:
                paint.setTextAlign(Paint.Align.LEFT);
                pos = Math.abs(paint.ascent() + paint.descent());
                y += pos / 2.0F;
                break;
            case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
                paint.setTextAlign(Paint.Align.RIGHT);
                pos = Math.abs(paint.ascent() + paint.descent());
                y += pos / 2.0F;
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.TOP:
                paint.setTextAlign(Paint.Align.CENTER);
                // Here y is the top edge; adding the ascent magnitude puts the baseline below it,
                // so the glyphs start at y.
                y += Math.abs(paint.ascent());
                break;
            case Gravity.LEFT | Gravity.TOP:
                paint.setTextAlign(Paint.Align.LEFT);
                y += Math.abs(paint.ascent());
                break;
            case Gravity.RIGHT | Gravity.TOP:
                paint.setTextAlign(Paint.Align.RIGHT);
                y += Math.abs(paint.ascent());
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM:
                paint.setTextAlign(Paint.Align.CENTER);
                // Here y is the bottom edge; the baseline moves up by the descent, so descenders
                // end at y.
                y -= Math.abs(paint.descent());
                break;
            case Gravity.LEFT | Gravity.BOTTOM:
                paint.setTextAlign(Paint.Align.LEFT);
                y -= Math.abs(paint.descent());
                break;
            case Gravity.RIGHT | Gravity.BOTTOM:
                paint.setTextAlign(Paint.Align.RIGHT);
                y -= Math.abs(paint.descent());
                break;
            // Any other value draws left-aligned with y as the baseline.
            default:
                paint.setTextAlign(Paint.Align.LEFT);
        }

        canvas.drawText(text, x, y, paint);
        // The paint belongs to the caller, so its align is set back to LEFT after drawing.
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * (x, y) is the anchor; each case moves it to the bitmap's top-left corner before drawing.
     */
    public static void drawBitmapAligned(@NonNull Canvas canvas, @NonNull Bitmap bitmap, float x, float y, int align, Paint paint) {
        switch(align) {
            case Gravity.CENTER:
                // Integer division applies: a 101-pixel width shifts x by 50.
                x -= (float)(bitmap.getWidth() / 2);
                y -= (float)(bitmap.getHeight() / 2);
                break;
            case Gravity.LEFT | Gravity.CENTER_VERTICAL:
                y -= (float)(bitmap.getHeight() / 2);
                break;
            case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
                x -= (float)bitmap.getWidth();
                y -= (float)(bitmap.getHeight() / 2);
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.TOP:
                x -= (float)(bitmap.getWidth() / 2);
                break;
            case Gravity.RIGHT | Gravity.TOP:
                x -= (float)bitmap.getWidth();
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM:
                x -= (float)(bitmap.getWidth() / 2);
                y -= (float)bitmap.getHeight();
                break;
            case Gravity.LEFT | Gravity.BOTTOM:
                y -= (float)bitmap.getHeight();
                break;
            case Gravity.RIGHT | Gravity.BOTTOM:
                x -= (float)bitmap.getWidth();
                y -= (float)bitmap.getHeight();
                break;
            // Unlisted values, including LEFT|TOP, draw with (x, y) as the top-left corner.
            default:
        }

        canvas.drawBitmap(bitmap, x, y, paint);
    }

    public static int dipToPx(float value) {
        return UIUtils.dip2px(QyContext.getAppContext(), value);
    }
}
