/*
 * Receives the vplay answer for VPlayManager.requestVPlayData and turns it into a cast video for
 * the DashListener. Failure reports error code "200038" whatever code the library gives. Success
 * builds the video from the album and video info, using the resolution captured when the request
 * was made.
 */
package app.dlna.url;

import com.iqiyi.video.qyplayersdk.model.PlayerAlbumInfo;
import com.iqiyi.video.qyplayersdk.model.PlayerVideoInfo;
import com.iqiyi.video.qyplayersdk.vplay.IVPlay;
import com.iqiyi.video.qyplayersdk.vplay.VPlayResponse;

import cast.util.DlnaLog;

import app.dlna.cast.listener.DashListener;

import hessian.Qimo;

class VPlayCallback implements IVPlay.IVPlayCallback {
    final VPlayManager owner;
    final DashListener listener;
    final int resolution;

    VPlayCallback(VPlayManager owner, DashListener listener, int resolution) {
        this.owner = owner;
        this.listener = listener;
        this.resolution = resolution;
    }

    public void onFail(int code, Object msg) {
        DlnaLog.logError(VPlayManager.TAG, "requestVPlayData request vPlay info fail. code is : ", code);
        listener.onFailed("200038");
    }

    public void onSuccess(VPlayResponse response) {
        PlayerVideoInfo playerVideoInfo = response.getPlayerVideoInfo();
        PlayerAlbumInfo playerAlbumInfo = response.getPlayerAlbumInfo();
        // constructQimo returns null when either info is missing, and that null is passed to
        // onSuccess as is.
        Qimo qimo = owner.constructQimo(playerAlbumInfo, playerVideoInfo, resolution);
        listener.onSuccess(qimo);
    }
}
