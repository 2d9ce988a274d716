/*
 * Fresco postprocessor that cuts a rectangle, given as fractions of the decoded bitmap's size, out
 * of each image and shows the piece on a CastDraweView with rounded corners. process posts a
 * Bitmap to a main-looper handler that holds the view weakly. The handler wraps it in a
 * RoundedBitmapDrawable, using the constructor's bmpSize as the corner radius. setCropRatios must
 * be called before processing, since all four ratios default to 0. Crop failures are logged,
 * reported to the client module and replaced by a 1x1 bitmap.
 */
package qimo.qiyi.cast.ui.view.seekview;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.RequiresApi;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

import java.lang.ref.WeakReference;

import cast.util.DlnaLog;
import org.velreren.video.module.api.client.IClientApi;
import org.velreren.video.module.v2.ModuleManager;

public class CropPostprocessor extends BasePostprocessor {
    private float ratioLeft;
    private float ratioTop;
    private float ratioWidth;
    private float ratioHeight;
    private CropResultHandler handler;
    /**
     * Sent as arg1, and used by the handler as the corner radius in pixels.
     */
    private int position = 0;

    public CropPostprocessor(CastDraweView view,int bmpSize) {
        this.handler = new CropResultHandler(new WeakReference<CastDraweView>(view));
        this.position=bmpSize;

    }

    public void setCropRatios(float l, float t, float w, float h) {
        this.ratioLeft = l;
        this.ratioTop = t;
        this.ratioWidth = w;
        this.ratioHeight = h;
    }

    /**
     * Crops the region given by the ratios and hands a copy of it to the view on the main thread.
     */
    @RequiresApi(api = 19)
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        // Fractions are truncated to whole pixels: ratioLeft 0.25 on an 800-wide bitmap gives left
        // 200, and ratioWidth 0.5 gives renderWidth 400.
        int left = (int) (ratioLeft * width);
        int top = (int) (ratioTop * height);

        int renderWidth = (int) (ratioWidth * width);
        int renderHeight = (int) (ratioHeight * height);
        CloseableReference<Bitmap> bitmapRef = null;
        try {
            if(bitmapFactory != null) {
                bitmapRef = bitmapFactory.createBitmap(sourceBitmap, left, top, renderWidth, renderHeight);
                Bitmap bmp;
                if (bitmapRef != null) {
                    bmp = bitmapRef.get();
                    if(!bmp.isRecycled()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            bmp.setPremultiplied(true);
                            Message msg = Message.obtain();
                            // A separate copy is posted because bitmapRef is closed in the finally
                            // block once this method returns.
                            msg.obj = Bitmap.createBitmap(bmp);
                            msg.arg1 = this.position;
                            this.handler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.obj = bmp;
                            msg.arg1 = this.position;
                            this.handler.sendMessage(msg);
                        }
                    }
                }
                // The clone gives the caller its own reference, and the finally block then
                // releases the local one.
                return CloseableReference.cloneOrNull(bitmapRef);

            }else{
                return  null;
            }
        } catch (Exception e) {
            DlnaLog.logThrowable("CutProcess", e);
            // The message records the crop rectangle and the source size, so a bad ratio can be
            // traced.
            String error = e.toString() + " " + left + " " + top + " " + renderWidth + " " + renderHeight + " " + width + " " + height;
            IClientApi api = ModuleManager.getModule("qiyi_client", IClientApi.class);
            api.sendImageError(error);

            if(bitmapFactory!=null) {
                // A 1x1 bitmap is returned in place of the failed crop, so the pipeline still gets
                // a result.
                bitmapRef = bitmapFactory.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                return  CloseableReference.cloneOrNull(bitmapRef);
            }else{
                return null;
            }
        } finally {
            CloseableReference.closeSafely(bitmapRef);
        }
    }

    private static class CropResultHandler extends Handler {
        /**
         * Held weakly so that a pending message does not keep a detached view alive.
         */
        private WeakReference<CastDraweView> viewRef;

        public CropResultHandler(WeakReference<CastDraweView> ref) {
            super(Looper.getMainLooper());
            this.viewRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj != null && msg.obj instanceof Bitmap) {
                    SimpleDraweeView drawView = this.viewRef.get();
                    Bitmap currentBmp = (Bitmap) msg.obj;
                    int radius = msg.arg1;
                    if (drawView != null) {
                        if (!currentBmp.isRecycled()) {
                            // Inset 0 keeps the whole bitmap, and arg1 becomes the corner radius.
                            drawView.setImageDrawable(new RoundedBitmapDrawable(currentBmp, radius, 0));
                        }
                    }
                }
            } catch (Exception e) {
                DlnaLog.logThrowable("CutProcess", e);
            }
        }
    }
}
