/*
 * Completes a video's details before casting: on success it copies the fetched name onto the
 * captured video, and in both outcomes it requests the play URL and updates the data center with
 * the restart flag.
 */
package app.cast.control;

import app.dlna.cast.listener.DashListener;
import app.dlna.url.CastRequestProcessor;
import cast.util.DlnaLog;

import hessian.Qimo;

class VideoInfoCallback implements DashListener {
    final DlnaCastController owner;
    final Qimo qimo;
    final boolean restart;

    VideoInfoCallback(DlnaCastController dlnaCastController, Qimo qimo, boolean restart) {
        owner = dlnaCastController;
        this.qimo = qimo;
        this.restart = restart;
    }

    @Override
    public void onSuccess(Qimo qimo) {
        DlnaLog.logWarning(DlnaCastController.TAG, " complementVideoInfo requestVPlayData success ");
        // Only the name is taken from the response; the captured object is what gets passed on, so
        // other fields of the response are dropped.
        this.qimo.setVideoName(qimo.getVideoName());
        CastRequestProcessor.getInstance().getUrlAndUpdateDataCenter(this.qimo, restart, null);
    }

    @Override
    public void onFailed(String s) {
        DlnaLog.logWarning(DlnaCastController.TAG, " complementVideoInfo errorCode is ", s);
        // Failure still continues to the URL request, using the video as it was captured.
        CastRequestProcessor.getInstance().getUrlAndUpdateDataCenter(this.qimo, restart, null);
    }
}
