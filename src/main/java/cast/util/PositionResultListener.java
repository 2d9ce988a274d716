/*
 * Callback for a position request made by PositionTask. It clears the task's running flag first,
 * then accepts only a successful QimoActionPositionResult with a non-negative position. When the
 * cast state counts as playing, the position goes to FakeTimeManager, and under the DLNA protocol
 * to PushNextManager as well.
 */
package cast.util;

import app.cast.CastManager;
import app.cast.playback.FakeTimeManager;
import app.cast.playback.PushNextManager;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionPositionResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class PositionResultListener
        implements IQimoResultListener {

    final PositionTask owner;

    PositionResultListener(PositionTask owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        DlnaLog.logDebug(PositionTask.TAG, " onQimoResult # getPosition result: ", result);
        // The flag is cleared before any check, so every reply, even a failed or malformed one,
        // lets the next PositionTask run send a new request.
        owner.running = false;
        if (result == null) {
            DlnaLog.logWarning(PositionTask.TAG, " onQimoResult # getPosition result null,ignore!");
            return;
        }

        if (!(result.isSuccess())) {
            int code = result.getErrorCode();
            DlnaLog.logWarning(PositionTask.TAG, " onQimoResult # getPosition fialed,", "code:", code);
            return;
        }

        if (!(result instanceof QimoActionPositionResult)) {
            DlnaLog.logWarning(PositionTask.TAG, " onQimoResult # getPosition result NOT PositionResult,ignore!");
            return;
        }

        int position = (int) (((QimoActionPositionResult) result).getPosition());
        DlnaLog.logDebug(PositionTask.TAG, " onQimoResult # getPosition", String.valueOf(position));
        if (position < 0) {
            DlnaLog.logWarning(PositionTask.TAG, " onQimoResult # getPosition result < 0,ignore!");
            return;
        }

        // The state is read again here, since it may have changed while the request was in flight.
        if (owner.isPlayingState()) {
            DlnaLog.logDebug(PositionTask.TAG, " onQimoResult # getPosition update position!");
            FakeTimeManager.getInstance().updatePlayTime(position);
            if (CastManager.getInstance().isDlnaProtocol()) {
                PushNextManager.getInstance().onPositionGot(position);
            }
        }
    }

}
