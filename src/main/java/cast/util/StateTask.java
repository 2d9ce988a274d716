/*
 * Singleton Runnable that requests the play state through the cast router and leaves the reply to
 * StateResultListener. It uses the same guard as PositionTask: the package-visible running flag is
 * set for each request and cleared by the listener, and the third run that finds it still set
 * forces it clear.
 */
package cast.util;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.control.CastCommandRouter;

import org.teldetix.video.qimo.listener.IQimoResultListener;

public class StateTask
        implements Runnable {

    static final String TAG = "t";

    private static final class InstanceHolder {
        private static final StateTask INSTANCE = new StateTask();
    }

    public static StateTask getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private StateTask() {
    }

    private int waitCount = 0;
    boolean running = false;
    private final IQimoResultListener listener = new StateResultListener(this);

    /**
     * Package-visible so the listener can read the Qimo and store the video state.
     */
    final CastDataCenter player = CastDataCenter.getInstance();

    private boolean shouldGetState() {
        // Unlike position polling, state polling needs local casting and the DLNA protocol, but
        // not a playing state.
        final boolean should = this.player.isCastingLocal() && CastManager.getInstance().isDlnaProtocol();
        DlnaLog.logDebug(TAG, " shoudDoGetStateThisTime # shouldDo:", should, "!");
        return should;
    }

    @Override
    public void run() {
        if (running) {
            DlnaLog.logDebug(TAG, " mGetStateTask # wait");
            waitCount += 1;
            if (waitCount >= 3) {
                DlnaLog.logDebug(TAG, " mGetStateTask # wait to reset!");
                running = false;
            }
            return;
        } else {
            waitCount = 0;
        }

        if (!shouldGetState()) {
            DlnaLog.logWarning(TAG, " mGetStateTask # shoud NOT Do!");
            return;
        }

        DlnaLog.logDebug(TAG, " mGetStateTask # run");
        running = true;
        CastCommandRouter.getInstance().castGetPlayState(listener);
    }

}
