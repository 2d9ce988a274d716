// Stand-in for the host app's remote image view: an ImageView that loads http(s) URLs on a worker thread.
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QiyiDraweeView extends ImageView {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private volatile String current;

    public QiyiDraweeView(Context context) {
        super(context);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String url) {
        current = url;
        if (url == null || url.isEmpty()) {
            setImageDrawable(null);
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            setImageURI(Uri.parse(url));
        } else {
            LOADER.execute(() -> {
                Bitmap bmp = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    try (InputStream in = c.getInputStream()) {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        c.disconnect();
                    }
                } catch (Exception e) {
                    Log.w("QiyiDraweeView", "image load failed: " + url + ": " + e);
                }
                final Bitmap result = bmp;
                post(() -> {
                    if (url.equals(current) && result != null) setImageBitmap(result);
                });
            });
        }
    }
}
