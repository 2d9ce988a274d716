/*
 * Implements CastOperations for a DLNA connection. Transport commands (play, pause, stop, seek,
 * volume, position, state) go to the shared CastServiceProxy, and commands this controller does
 * not carry out answer CastCommandRouter.RESULT_UNSUPPORTED at once. Resolution and view changes
 * save the play time, edit the session's Qimo and push it again through pushQimo. pushQimo either
 * sends the Qimo straight away or first asks CastRequestProcessor for a URL. PushResultListener,
 * UrlFetchCallback and ViewChangeListener then report to the caller's listener and start playback
 * once a push succeeds. All state comes from the three singletons held in the fields.
 */
package app.cast.control;

import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import hessian.Qimo;

import java.util.List;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.basecore.eventbus.MessageEventBusManager;

import qimo.qiyi.cast.processor.CastServiceProxy;

import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.dlna.url.CastRequestProcessor;
import app.cast.playback.FakeTimeManager;
import app.cast.dlan.model.BitrateType;
import app.event.DlnaMessageEvent;

class CastController implements CastOperations {
    /**
     * Sends every DLNA command; UrlFetchCallback also pushes through this field directly.
     */
    final CastServiceProxy castService = CastServiceProxy.getInstance();
    /**
     * Supplies the connected device, which decides whether MP4 is requested and is attached to
     * error pingbacks.
     */
    final CastManager deviceStore = CastManager.getInstance();
    static final String TAG = "D";
    /**
     * Holds the current Qimo, play time, duration, rate codes and the value changeVolume treats as
     * the current volume; PushResultListener and UrlFetchCallback read it too.
     */
    final CastDataCenter playerSession = CastDataCenter.getInstance();

    public void play(@NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "castPlay # ");
        this.castService.dlnaPlay(qimoResultListener);
    }

    public void stop(@NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "castStop # ");
        this.castService.dlnaStop(qimoResultListener);
    }

    /**
     * Saves the play time before editing the Qimo so the re-pushed video can resume from it.
     */
    public void changeResolution(int resolution, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "changeResolution # ", String.valueOf(resolution));
        this.playerSession.savePlayTime();
        Qimo qimo = this.playerSession.getQimo();
        qimo.setResolution(resolution);
        // An empty URL fails URLUtil.isValidUrl, so pushQimo takes the branch that fetches a fresh
        // URL for the new resolution instead of resending the old one.
        qimo.setM3u8Url("");
        this.pushQimo(qimo, qimoResultListener);
    }

    public void changeView(int viewId, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "changeView # ", String.valueOf(viewId));
        // View switching is offered only when the session reports isCtype3; otherwise the caller
        // gets the unsupported result and nothing is pushed.
        if (!this.playerSession.isCtype3()) {
            qimoResultListener.onQimoResult(CastCommandRouter.RESULT_UNSUPPORTED);
        } else {
            // The wrapper passes the push result to the caller and, on success, sends the new view
            // id as a separate action.
            ViewChangeListener viewChangeListener = new ViewChangeListener(this, qimoResultListener, viewId);
            this.playerSession.savePlayTime();
            Qimo qimo = this.playerSession.getQimo();
            qimo.setViewId(viewId);
            qimo.setM3u8Url("");
            this.pushQimo(qimo, viewChangeListener);
        }
    }

    public void changeVolume(int volumeDelta, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "changeVolume # ", String.valueOf(volumeDelta));
        // The delta is added to the value stored under getTimeoutSeconds and clamped to 0..100,
        // e.g. 90 + 20 = 110 becomes 100 and 5 - 10 = -5 becomes 0.
        int newVolume = volumeDelta + this.playerSession.getTimeoutSeconds();
        if (newVolume < 0) {
            newVolume = 0;
        } else if (newVolume > 100) {
            newVolume = 100;
        }

        // The clamped value is stored before it is sent, so the next delta builds on it whether or
        // not the device accepts it.
        this.playerSession.setTimeoutSeconds(newVolume);
        this.setVolume(newVolume, qimoResultListener);
    }

    public void sendSeekingCommand(int commandCode, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "sendSeekingCommand # code:", String.valueOf(commandCode));
        qimoResultListener.onQimoResult(CastCommandRouter.RESULT_UNSUPPORTED);
    }

    public void syncSwipeSeek(int seekPosition, IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "syncSwipeSeek # newPosition:", String.valueOf(seekPosition));
        qimoResultListener.onQimoResult(CastCommandRouter.RESULT_UNSUPPORTED);
    }

    public void getPosition(@NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "castGetPosition #  ");
        this.castService.dlnaGetPosition(qimoResultListener);
    }

    public void pause(@NonNull IQimoResultListener iQimoResultListener) {
        DlnaLog.logDebug(TAG, "castPause # ");
        this.castService.dlnaPause(iQimoResultListener);
    }


    public void pushQimo(@NonNull Qimo qimo, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "castPush # castvideo ", qimo);
        PushResultListener pushListener = new PushResultListener(this, qimoResultListener, qimo);
        // The Qimo is pushed as it is only when it already carries a valid URL and the session's
        // isConnected is false; otherwise a URL is fetched first.
        if (URLUtil.isValidUrl(qimo.getM3u8Url()) && !this.playerSession.isConnected()) {
            this.castService.dlnaPush(qimo, pushListener);
        } else {
            QimoDevicesDesc device = this.deviceStore.getConnectedDevice();
            boolean rs = DeviceUtils.shouldRequestMp4(device);
            // MP4 is considered only when the device asks for it and is not in the remembered-rate
            // list.
            if (rs && !DlnaUtils.isInRememberRateList(device)) {
                rs = true;
            } else {
                rs = false;
            }

            if (rs) {
                // MP4 is only requested for a resolution in the rate list, or BS_High when the list is empty
                if (this.playerSession.getRateCodes().isEmpty()) {
                    rs = qimo.getResolution() == BitrateType.BS_High.getValue();
                } else {
                    rs = this.playerSession.getRateCodes().contains(qimo.getResolution());
                }
            }

            DlnaLog.logWarning(TAG, " castPush isRequestMp4 is : ", rs);
            // When the device asks for MP4 but the request ends up not using it, event 15 is
            // posted on the event bus before the URL is fetched.
            if (!rs && DeviceUtils.shouldRequestMp4(device)) {
                MessageEventBusManager.getInstance().post(new DlnaMessageEvent(15));
            }
            // The MP4 decision goes with the URL request; UrlFetchCallback pushes with
            // pushListener on success, so play still follows a successful push.
            CastRequestProcessor.getInstance().getUrlAndUpdateDataCenter(qimo, rs, new UrlFetchCallback(this, qimoResultListener, pushListener));
        }
    }

    public void changePlaySpeed(int playSpeed, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "changePlaySpeed # ", String.valueOf(playSpeed));
        qimoResultListener.onQimoResult(CastCommandRouter.RESULT_UNSUPPORTED);
    }

    /**
     * The delta is applied to the time shown by FakeTimeManager, not to a position read from the
     * device.
     */
    public void changePosition(int timeDelta, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "changePosition # ", String.valueOf(timeDelta));
        int position = FakeTimeManager.getInstance().getShowTime();
        int duration = FakeTimeManager.getInstance().getShowDuration();
        position += timeDelta;
        // Example: shown time 5000 with delta -8000 gives -3000, which becomes 0; a result past
        // the shown duration becomes the duration, and seek may lower it further.
        if (position < 0) {
            position = 0;
        } else if (position > duration) {
            position = duration;
        }

        this.seek(position, qimoResultListener);
    }

    public void setVolume(int percent, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "castSetVolume #  percent ", percent, "");
        this.castService.dlnaSetVolume(percent, qimoResultListener);
    }

    public void changeAudioTrack(int trackIndex, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "changeAudioTrack # ", String.valueOf(trackIndex));
        qimoResultListener.onQimoResult(CastCommandRouter.RESULT_UNSUPPORTED);
    }

    public void changeEarphone(boolean enable, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "changeEarphone # ", enable);
        qimoResultListener.onQimoResult(CastCommandRouter.RESULT_UNSUPPORTED);
    }

    public void getSkipEnabled(@NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "getSkipEnabled # ");
        qimoResultListener.onQimoResult(CastCommandRouter.RESULT_UNSUPPORTED);
    }

    public void pushVideoList(@NonNull List<QimoVideoListItem> videoList, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "pushVideoList # ", String.valueOf(videoList.size()));
        qimoResultListener.onQimoResult(CastCommandRouter.RESULT_UNSUPPORTED);
    }

    public void getPlayState(@NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "castGetPlayState #  ");
        this.castService.dlnaGetState(qimoResultListener);
    }

    public void seek(int position, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "castSeek #  ms ", position);
        // Example: duration 60000 gives 57000, so a seek to 59000 is sent as 57000; when the
        // duration is 3000 or less the fallback is not positive and the position is sent
        // unchanged.
        int duration = this.playerSession.getDuration();
        int seekMargin = 3000;
        // Seeks past the last 3 seconds fall back to that point
        int fallbackPosition = duration - seekMargin;
        if (fallbackPosition > 0 && position > fallbackPosition) {
            DlnaLog.logDebug(TAG, "castSeek #  ms fallback to:", fallbackPosition);
            position = fallbackPosition;
        }

        this.castService.dlnaSeek(position, qimoResultListener);
    }

    public void changeDanmaku(boolean enable, @NonNull IQimoResultListener qimoResultListener) {
        DlnaLog.logDebug(TAG, "changeDanmaku # ", enable);
        qimoResultListener.onQimoResult(CastCommandRouter.RESULT_UNSUPPORTED);
    }


}
