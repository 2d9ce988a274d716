/*
 * Singleton Runnable that asks the cast router for the playback position and leaves the reply to
 * PositionResultListener. The running flag, shared with that listener, keeps at most one request
 * outstanding: it is set before each request and cleared when the reply arrives. If no reply
 * comes, the third run that finds the flag still set clears it, so the run after that can send
 * again.
 */
package cast.util;

import app.cast.CastDataCenter;
import app.cast.control.CastCommandRouter;

import org.teldetix.video.qimo.listener.IQimoResultListener;

public class PositionTask
        implements Runnable {

    static final String TAG = "r";

    private static final class InstanceHolder {
        private static final PositionTask INSTANCE = new PositionTask();
    }

    public static PositionTask getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private int waitCount = 0;
    boolean running = false;

    private final IQimoResultListener listener = new PositionResultListener(this);
    private final CastDataCenter player = CastDataCenter.getInstance();

    final boolean isPlayingState() {
        final int state = this.player.getCastState();
        // States 2 and 0 both count as playing, and the listener uses this same check.
        return ((state == 2) || (state == 0));
    }

    private boolean shouldGetPosition() {
        // A request needs local casting, a playing cast state and a video state of 1.
        boolean shouldDo = this.player.isCastingLocal() &&
                this.isPlayingState() && (this.player.getVideoState() == 1);
        DlnaLog.logDebug(TAG, " shoudDoGetPositionThisTime # shouldDo:", shouldDo, "!");
        return shouldDo;
    }

    @Override
    public void run() {
        if (running) {
            DlnaLog.logDebug(TAG, " mGetPositionTask # wait");
            waitCount += 1;
            if (waitCount >= 3) {
                DlnaLog.logDebug(TAG, " mGetPositionTask # wait to reset!");
                running = false;
            }
            return;
        } else {
            // Any run that finds no request pending resets the wait counter.
            waitCount = 0;
        }

        if (!shouldGetPosition()) {
            DlnaLog.logWarning(TAG, " mGetPositionTask # shoud NOT Do!");
            return;
        }

        DlnaLog.logDebug(TAG, " mGetPositionTask # run");
        running = true;
        CastCommandRouter.getInstance().castGetPosition(listener);
    }

}
