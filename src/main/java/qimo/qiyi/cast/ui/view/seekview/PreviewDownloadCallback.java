package qimo.qiyi.cast.ui.view.seekview;

import com.iqiyi.video.download.filedownload.callback.FileDownloadCallback;

import cast.util.DlnaLog;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Download listener for preview images that logs every lifecycle event. On completion, it
 * refreshes the owning PreviewPopupWindow if the finished file is the one for the window's current
 * position. The refresh is posted to the preview image view, so it runs on that view's thread.
 */
class PreviewDownloadCallback implements FileDownloadCallback {
    final PreviewPopupWindow owner;
    PreviewDownloadCallback(PreviewPopupWindow owner){
        this.owner=owner;
    }

    @Override
    public void onAbort(FileDownloadObject fileDownloadObject) {
        DlnaLog.logVerbose("previewImg", "add download task callback onAbort: url---> " + fileDownloadObject.getDownloadUrl(), "path --->", fileDownloadObject.getDownloadPath());
    }

    @Override
    public void onComplete(FileDownloadObject fileDownloadObject) {
        DlnaLog.logVerbose("previewImg", "add download task callback onComplete: url---> ", fileDownloadObject.getDownloadUrl(), "path --->", fileDownloadObject.getDownloadPath());
        // currentPosition is in milliseconds, and dividing by 1000 gives seconds, so 65400 ms
        // looks up the index for second 65.
        int index = owner.previewImage.getIndex(owner.currentPosition/1000);
       // Completed files for other positions are only logged.
       if(owner.previewImage.getSaveImgPath(index).equals(fileDownloadObject.getDownloadPath())){
            // With no view there is nothing to refresh and no thread to post to.
            if(owner.previewImageView!=null){
               owner.previewImageView.post(new RefreshRunnable(this));
            }
       }
    }

    @Override
    public void onDownloading(FileDownloadObject fileDownloadObject) {
        DlnaLog.logVerbose("previewImg", "add download task callback onDownloading: url---> ", fileDownloadObject.getDownloadUrl(), "path --->", fileDownloadObject.getDownloadPath());
    }

    @Override
    public void onError(FileDownloadObject fileDownloadObject) {
        DlnaLog.logVerbose("previewImg", "add download task callback onError: url---> ", fileDownloadObject.getDownloadUrl(), "path --->", fileDownloadObject.getDownloadPath());

    }

    @Override
    public void onStart(FileDownloadObject fileDownloadObject) {
        DlnaLog.logVerbose("previewImg", "add download task callback onStart: url---> ", fileDownloadObject.getDownloadUrl(), "path --->", fileDownloadObject.getDownloadPath());

    }
}
