/*
 * Listens for a foreground-entry broadcast and, when its action matches, logs the reason extra and
 * posts a ResetRunnable to the job queue, which later calls the owning controller's
 * onShowTransitioning outside the receiver callback.
 */
package app.cast.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cast.util.DlnaLog;

import org.velreren.basecore.jobquequ.JobManagerUtils;

class EnterForegroundReceiver extends BroadcastReceiver
{
    final QimoCastController owner;
    
    EnterForegroundReceiver(QimoCastController owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        if ("org.velreren.video.action.ENTER_FOREGROUND".equals(intent.getAction())) 
        {
            String reason = intent.getStringExtra("reason");
            DlnaLog.logDebug(QimoCastController.TAG, " ACTION_ENTER_FOREGROUND # reason:", reason);
            // The runnable keeps a reference to this receiver so it can reach the controller.
            JobManagerUtils.postRunnable(new ResetRunnable(EnterForegroundReceiver.this), QimoCastController.TAG + ".ACTION_ENTER_FOREGROUND");
        }
    }
}
