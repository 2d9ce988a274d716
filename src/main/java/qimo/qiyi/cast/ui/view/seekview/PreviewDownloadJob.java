/*
 * Player job that queues downloads for each preview image of a PreviewImage that is not yet on
 * disk. Each missing index gets a FileDownloadAgent task that is grouped under the preview's
 * pre_img_url, allowed over mobile data and given no callback.
 */
package qimo.qiyi.cast.ui.view.seekview;

import com.iqiyi.video.download.filedownload.extern.FileDownloadAgent;

import java.io.File;

import cast.util.DlnaLog;
import org.teldetix.video.jobmanager.PlayerJob;
import org.teldetix.video.mode.PreviewImage;
import org.velreren.context.QyContext;
import org.velreren.video.module.download.exbean.FileDownloadObject;

public class PreviewDownloadJob extends PlayerJob {
    private PreviewImage previewImage;

    protected PreviewDownloadJob(int id,PreviewImage previewImage) {
        super(id);
        this.previewImage = previewImage;
    }

    public Object onRun(Object[] objectArr) {
        // A null preview queues nothing.
        if(this.previewImage==null){
            return null;
        }
        // preview image indices start at 1
        for (int i = 0; i < this.previewImage.indexSize; i++) {
            // Failures are caught per index, so one bad entry does not stop the rest; with
            // indexSize 3, an error at index 2 still lets index 3 be queued.
            try {
                File file = new File(this.previewImage.getSaveImgPath(i+1));
                DlnaLog.logVerbose("previewImg", "add download task check is exists : ", file.exists(), " url---> ", file.getAbsolutePath());
                // Existing files are skipped, so rerunning the job only fetches what is missing.
                if (!file.exists()) {
                    FileDownloadObject fileDownloadObject = new FileDownloadObject(this.previewImage.getImageUrl(i+1), this.previewImage.getSaveImgName(i+1), this.previewImage.getSaveImgPath(i+1));
                    fileDownloadObject.setGroupName("play_preimg_"+this.previewImage.pre_img_url);
                    fileDownloadObject.getDownloadConfig().allowedInMobile = true;
                    fileDownloadObject.getDownloadConfig().type= 11;
                    FileDownloadAgent.addFileDownloadTask(QyContext.getAppContext(), fileDownloadObject, null);
                    DlnaLog.logVerbose("previewImg", "add download task : url---> ", fileDownloadObject.getDownloadUrl(), " path --->", fileDownloadObject.getDownloadPath());
                }

            } catch (Exception e) {
                DlnaLog.logThrowable("previewImg", e);
            }
        }
        return null;
    }
}
