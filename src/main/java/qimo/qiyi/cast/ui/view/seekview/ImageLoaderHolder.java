/*
 * Lazily created, process-wide holder of one FrescoImageLoader. The context argument is ignored:
 * the loader uses PlayerGlobalStatus.playerGlobalContext and is initialized once, when the holder
 * is first requested.
 */
package qimo.qiyi.cast.ui.view.seekview;

import android.content.Context;

import org.teldetix.video.mode.PlayerGlobalStatus;

public class ImageLoaderHolder {

    private static ImageLoaderHolder instance;
    private ImageLoader loader;

    private ImageLoaderHolder(Context context) {
        loader = new FrescoImageLoader(PlayerGlobalStatus.playerGlobalContext);
        loader.initialize();
    }

    public static ImageLoaderHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHolder(context);
        }
        return instance;
    }

    public void load(CastDraweView view, String url) {
        if (loader != null) loader.load(view, url);
    }
}
