/*
 * Queues background jobs for the preview sprite sheets of one PreviewImage: cleaning its cache
 * directory, downloading the full set, or fetching a single sheet. Setting the image gives it a
 * basePath under the app cache. The last single-sheet job is remembered so that it can be
 * cancelled before another starts.
 */
package qimo.qiyi.cast.ui.view.seekview;

import android.content.Context;

import com.iqiyi.video.download.filedownload.callback.FileDownloadCallback;

import java.io.File;

import org.teldetix.video.mode.PreviewImage;
import org.velreren.basecore.jobquequ.JobManagerUtils;

public class PreviewLoader {

    private Context context;
    public final String basePath;
    private PreviewImage previewImage;
    private SingleImageDownloadJob currentJob;

    public PreviewLoader(Context context){
        this.context = context;
        // The path ends with a separator, so file names can be appended directly, as
        // deletePreviewFiles does.
        basePath = this.context.getCacheDir().getAbsolutePath()
                + File.separator +"app" + File.separator
                + "player" + File.separator
                + "preImg" + File.separator;
    }

    /**
     * A null argument keeps the previous image, so the job methods either keep using it or stay
     * no-ops.
     */
    public void setPreviewImage(PreviewImage previewImage){
        if(previewImage != null){
            this.previewImage = previewImage;
            this.previewImage.basePath(basePath);
        }
    }

    public void generatePreviewImages(){
        if(previewImage == null){
            return;
        }
        PreviewDownloadJob job = new PreviewDownloadJob(1001, previewImage);
        JobManagerUtils.addJobInBackground(job);
    }

    public void cancelJob(){
        if(null != currentJob){
            currentJob.cancel();
            currentJob = null;
        }
    }

    public void deletePreviewFiles(){
        if(previewImage == null){
            return;
        }

        CacheCleanJob job = new CacheCleanJob(1001, previewImage.mBasePath);
        // The file at mBasePath plus mBaseName is kept while the rest of that directory is
        // cleaned.
        job.addKeepPath(previewImage.mBasePath + previewImage.mBaseName);
        JobManagerUtils.addJobInBackground(job);
    }

    /**
     * This overwrites currentJob without cancelling it, so callers that want one download at a
     * time call cancelJob first, as PreviewPopupWindow.refreshPreview does.
     */
    public void startDownload(int smallIndex, int category, FileDownloadCallback callback){
        currentJob = new SingleImageDownloadJob(category, smallIndex, previewImage, callback);
        JobManagerUtils.addJobInBackground(currentJob);
    }
}
