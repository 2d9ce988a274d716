// Stand-in for the host download module's task callback.
package com.iqiyi.video.download.filedownload.callback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

public interface FileDownloadCallback {
    void onAbort(FileDownloadObject object);

    void onComplete(FileDownloadObject object);

    void onDownloading(FileDownloadObject object);

    void onError(FileDownloadObject object);

    void onStart(FileDownloadObject object);
}
