/*
 * Callback for a play-state request made by StateTask. It clears the task's running flag, then
 * acts only on a successful QimoActionStateResult. The state goes to PushNextManager, fills in the
 * title and resolution of the current Qimo if that Qimo has no video name yet, and is then stored
 * as the video state in CastDataCenter.
 */
package cast.util;

import android.text.TextUtils;

import com.velreren.baselib.utils.StringUtils;

import hessian.Qimo;

import app.cast.playback.PushNextManager;

import org.teldetix.video.qimo.businessdata.CastVideoState;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStateResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class StateResultListener
        implements IQimoResultListener {

    final StateTask owner;

    StateResultListener(StateTask owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        DlnaLog.logDebug(StateTask.TAG, " onQimoResult # getState result: ", result);
        // The flag is cleared first, so a failed or malformed reply still lets the next StateTask
        // run ask again.
        owner.running = false;
        if (result == null) {
            DlnaLog.logWarning(StateTask.TAG, " onQimoResult # getState result null,ignore!");
            return;
        }

        if (!(result.isSuccess())) {
            int code = result.getErrorCode();
            DlnaLog.logWarning(StateTask.TAG, " onQimoResult # getState fialed,", "code:", code);
            return;
        }

        if (!(result instanceof QimoActionStateResult)) {
            DlnaLog.logWarning(StateTask.TAG, " onQimoResult # getState result NOT StateResult,ignore!");
            return;
        }

        CastVideoState state = ((QimoActionStateResult) result).getState();
        DlnaLog.logDebug(StateTask.TAG, " onQimoResult # getState", state);

        PushNextManager.getInstance().onVideoStateGot(state);

        Qimo qimo = owner.player.getQimo();
        // Title and resolution are copied only when a Qimo exists and its name is still empty, so
        // a name that is already set is never overwritten.
        if ((qimo != null) && TextUtils.isEmpty(qimo.getVideoName())) {
            qimo.setVideoName(state.title);
            qimo.setResolution(StringUtils.toInt(state.rate, 4));
        }

        // The video state stored here is what PositionTask compares with 1 before it requests a
        // position.
        owner.player.setVideoState(state.state);
    }

}
