// Stand-in for Fresco's SimpleDraweeView: an ImageView that decodes its controller's URI in the background and shows it.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;

public class SimpleDraweeView extends ImageView {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private DraweeController controller;

    /**
     * Constructs even if Fresco was never initialized, unlike Fresco's view, which throws
     * NullPointerException when Fresco.initialize has not run.
     */
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setController(final DraweeController newController) {
        controller = newController;
        final Uri uri = newController == null ? null : newController.getUri();
        if (uri == null) return;
        final Context context = getContext();
        ImagePipeline.EXECUTOR.execute(() -> {
            final Bitmap bitmap = ImagePipeline.decode(context, uri, null, Bitmap.Config.ARGB_8888);
            if (bitmap != null) MAIN.post(() -> {
                if (controller == newController) setImageBitmap(bitmap);
            });
        });
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder().setUri(uri).build());
    }

    public void setImageURI(String uri) {
        setImageURI(uri == null ? null : Uri.parse(uri));
    }
}
