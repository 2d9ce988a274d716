// Stand-in for the host app's toast helpers: Android toasts, shown on the main thread.
package org.velreren.basecore.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    public static void defaultToast(Context context, String text) {
        defaultToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void defaultToast(Context context, int resId) {
        defaultToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void defaultToast(Context context, int resId, int duration) {
        if (context != null) defaultToast(context, context.getString(resId), duration);
    }

    public static void defaultToast(Context context, String text, int duration) {
        if (context == null || text == null) return;
        Runnable show = () -> Toast.makeText(context, text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
