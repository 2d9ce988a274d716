/*
 * Receives the result of a volume-up command and only logs that it was sent; neither the result
 * object nor the owner controller is used.
 */
package app.cast.playback;

import cast.util.DlnaLog;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class VolumeUpResultListener implements IQimoResultListener
{
    final QimoCastController owner;
    
    VolumeUpResultListener(QimoCastController owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onQimoResult(QimoActionBaseResult result)
    {
        DlnaLog.logDebug(QimoCastController.TAG, " onKeyVolumeChange up command is send success");
    }
}
