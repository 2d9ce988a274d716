/*
 * Counts down toward a timeout for QimoCastController: each tick from CountDownTimerHelper is
 * subtracted from 5, and once nothing remains the controller's live flag is cleared and a
 * DlnaMessageEvent is posted.
 */
package app.cast.playback;

import cast.util.CountDownTimerHelper;
import cast.util.DlnaLog;

import app.event.DlnaMessageEvent;

import org.velreren.basecore.eventbus.MessageEventBusManager;

class CountDownCallback implements CountDownTimerHelper.CountDownListener
{
    final QimoCastController owner;
    
    CountDownCallback(QimoCastController owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onCountDown(int tick)
    {
        int count = 5 - tick;
        DlnaLog.logDebug(QimoCastController.TAG, " CountDownRunnable # Count:", tick, ",Remian:", count);
        // Fires on tick 5 and on any later tick, e.g. tick 6 gives -1.
        if (count <= 0)
        {
            DlnaLog.logError(QimoCastController.TAG, " CountDownRunnable # timeout, do callback");
            owner.playerState.setLive(false);

            MessageEventBusManager.getInstance().post( new DlnaMessageEvent(11));
        }
    }
}
