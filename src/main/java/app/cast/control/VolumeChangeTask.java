/*
 * Turns a step count into volume commands sent through CastCommandRouter, choosing the form by the
 * active protocol. DLNA gets one command of delta times 5, while Qimo gets one 5-unit command per
 * step. For any other protocol nothing is sent.
 */
package app.cast.control;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import cast.util.DlnaLog;

class VolumeChangeTask implements Runnable {
    final TouchProcessor owner;
    final int delta;

    VolumeChangeTask(TouchProcessor owner, int delta) {
        this.owner = owner;
        this.delta = delta;
    }

    public void run() {
        boolean command;
        if (CastManager.getInstance().isDlnaProtocol()) {
            int level = CastDataCenter.getInstance().getTimeoutSeconds();
            int volumeDelta = delta * 5;
            // The command is skipped with a warning when the value from getTimeoutSeconds is 100
            // and the change is positive, or is 0 and the change is negative; delta 2 gives 10,
            // which is sent unless that value is 100.
            if ((level != 100 || volumeDelta <= 0) && (level != 0 || volumeDelta >= 0)) {

                CastCommandRouter.getInstance().changeVolume(volumeDelta, new ChangeVolumeResultListener(this));
            } else {
                DlnaLog.logWarning(TouchProcessor.TAG, "changeVolume # volume:", level, ",volumeDelta:", volumeDelta, ",ignore!");
            }
        } else if (CastManager.getInstance().isQimoProtocol()) {
            // The direction is the sign of delta. Then |delta| separate 5-unit commands are sent,
            // e.g. -3 sends three.
            command = delta <= 0;
            // A delta of zero gives a count of zero, so the loop sends nothing.
            int count = Math.abs(delta);
            int vol = 0;
            while (vol < count) {
                vol++;
                CastCommandRouter.getInstance().changeVolume(command ? -5 : 5,
                        new ChangeVolumeRepeatListener(this));
            }
        }
    }
}
