package qimo.qiyi.cast.ui.view.seekview;

import com.iqiyi.video.download.filedownload.callback.FileDownloadCallback;
import com.iqiyi.video.download.filedownload.extern.FileDownloadAgent;

import java.io.File;

import cast.util.DlnaLog;
import org.teldetix.video.jobmanager.PlayerJob;
import org.teldetix.video.mode.PreviewImage;
import org.velreren.context.QyContext;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Downloads one preview image. Progress is reported only through the given callback.
 */
public class SingleImageDownloadJob extends PlayerJob {
    private PreviewImage previewImage;
    private  final int  index;
    private FileDownloadCallback callback;
    private FileDownloadObject downloadObject;

    /**
     * index goes straight to the PreviewImage getters, without the +1 that PreviewDownloadJob
     * adds.
     */
    protected SingleImageDownloadJob(int id,int index,PreviewImage previewImage,FileDownloadCallback callback) {
        super(id);
        this.previewImage = previewImage;
        this.index= index;
        this.callback = callback;
    }
    @Override
    public void cancel(){
        super.cancel();
        FileDownloadAgent.deleteFileDownloadTask(downloadObject );
        this.downloadObject =null;
        this.callback=null;
        this.previewImage=null;
    }
    public Object onRun(Object[] objectArr) {
        if(this.previewImage==null){
            return null;
        }
        File file = new File(this.previewImage.getSaveImgPath(index));
        DlnaLog.logVerbose("previewImg", "add download task check is exists : ", file.exists(), " url---> ", file.getAbsolutePath());
        // An image already on disk is not queued again, and the callback is not called for it.
        if (!file.exists()) {
            downloadObject = new FileDownloadObject(this.previewImage.getImageUrl(index), this.previewImage.getSaveImgName(index), this.previewImage.getSaveImgPath(index));
            downloadObject.setGroupName("play_preimg_"+this.previewImage.pre_img_url);
            // This priority is set here but not in PreviewDownloadJob.
            downloadObject.getDownloadConfig().priority=10;
            downloadObject.getDownloadConfig().allowedInMobile = true;
            // The downloading, start, error and abort callbacks are turned off, which leaves
            // completion as the event the callback receives.
            downloadObject.getDownloadConfig().setNeedDownloadingCallback(false);
            downloadObject.getDownloadConfig().setNeedStartCallback(false);
            downloadObject.getDownloadConfig().setNeedErrorCallback(false);
            downloadObject.getDownloadConfig().setNeedAbortCallback(false);
            downloadObject.getDownloadConfig().type= 11;
            FileDownloadAgent.addFileDownloadTask(QyContext.getAppContext(), downloadObject, callback);
            if(downloadObject!=null) DlnaLog.logVerbose("previewImg", "add download task : url---> ", downloadObject.getDownloadUrl(), " path --->", downloadObject.getDownloadPath());

        }

        return null;
    }
}
