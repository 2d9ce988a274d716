/*
 * Receives the result of a player-info request for one tvId/albumId pair. It turns that result
 * into a PreviewInfo stored in CastDataCenter.currentPlayInfo, then passes it to the optional
 * listener. On success the preview image comes from the response and is also handed to
 * PreviewImageManager for download. On failure it falls back to an image built from the data
 * center's download object, or clears the info when there is none.
 */
package app.cast;

import cast.util.DlnaLog;

import app.cast.dlan.model.PreviewInfo;

import com.iqiyi.video.qyplayersdk.vplay.IVPlay;
import com.iqiyi.video.qyplayersdk.vplay.VPlayResponse;

import org.teldetix.video.mode.PreviewImage;
import org.velreren.context.QyContext;
import org.velreren.video.module.download.exbean.DownloadObject;

import qimo.cast.action.DeviceEventListener;
import qimo.cast.action.PreviewImageManager;

class PreviewImageCallback implements IVPlay.IVPlayCallback {

    final CastDataCenter dataCenter;
    final String tvId;
    final String albumId;
    final DeviceEventListener listener;

    PreviewImageCallback(CastDataCenter dataCenter, String tvId, String albumId, DeviceEventListener listener) {
        this.dataCenter = dataCenter;
        this.tvId = tvId;
        this.albumId = albumId;
        this.listener = listener;
    }

    @Override
    public void onFail(int code, Object obj) {
        DlnaLog.logWarning("CastDataCenter", "request vPlay all info fail.");
        DownloadObject downloadObj = dataCenter.getDownloadObject();
        if (downloadObj != null) {
            PreviewImage previewImage = dataCenter.buildPreviewImage(downloadObj);
            // currentPlayInfo is assigned before the listener runs, so a listener that reads it
            // from the data center sees the same value it receives.
            dataCenter.currentPlayInfo = new PreviewInfo(tvId, albumId, previewImage);
            if (listener != null) {
                listener.onPreviewInfo(dataCenter.currentPlayInfo);
            }
        } else {
            dataCenter.currentPlayInfo = null;
            if (listener != null) {
                listener.onPreviewInfo(null);
            }
        }
    }

    @Override
    public void onSuccess(VPlayResponse response) {
        PreviewImage previewImage = response.getPlayerVideoInfo().getPreViewImg();
        dataCenter.currentPlayInfo = new PreviewInfo(tvId, albumId, previewImage);
        if (listener != null) {
            listener.onPreviewInfo(dataCenter.currentPlayInfo);
        }
        // The download starts only on the success path, after the listener has been notified.
        PreviewImageManager.getInstance().downloadPreviewImage(QyContext.getAppContext(), previewImage);
    }
}
