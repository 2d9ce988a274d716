/*
 * Base loader whose initialize and load both throw, so subclasses must override both. attach
 * stores the first context and initializes only then.
 */
package qimo.qiyi.cast.ui.view.seekview;

import android.content.Context;

public class ImageLoader {
    protected Context context;
    public void attach(Context context)
    {
        if (this.context == null) {
            this.context = context;
            initialize();
        }
    }

    public void initialize() {
        throw new NullPointerException();
    }
    public void load(CastDraweView view, String url) {
        throw new NullPointerException();
    }
}
