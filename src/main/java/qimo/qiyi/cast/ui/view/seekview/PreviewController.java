/*
 * Holds a PreviewLoader bound to one PreviewImage. Its release() queues a background cache-clean
 * job and then a job that downloads the full preview set, both through that loader.
 */
package qimo.qiyi.cast.ui.view.seekview;

import android.content.Context;

import org.teldetix.video.mode.PreviewImage;

public class PreviewController {

    private PreviewLoader previewLoader;

    public PreviewController(Context context, PreviewImage previewImage){
        previewLoader = new PreviewLoader(context);
        previewLoader.setPreviewImage(previewImage);
    }

    public void release(){
        // delete cache path
        previewLoader.deletePreviewFiles();
        // generate preview image
        previewLoader.generatePreviewImages();
    }
}
