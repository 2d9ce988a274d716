/*
 * Translates each cast operation into calls on the CastServiceProxy singleton, using CastManager
 * for the connected device and CastDataCenter for capability checks. Some methods hand the
 * callback to the proxy to answer, while changePosition, changeVolume, sendSeekingCommand,
 * syncSwipeSeek and stop report their result themselves right after issuing proxy actions. Seek
 * and stop branch on whether the connected device is castable: castable devices get direct
 * commands, and others are driven by relative seek actions and back navigation. Resolution
 * requests are converted to a cast code and then may be swapped for a variant the device lists as
 * supported.
 */
package app.cast.control;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import hessian.Qimo;

import java.util.List;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.context.QyContext;
import org.velreren.context.utils.UrlAppendCommonParamTool;
import org.velreren.video.module.icommunication.ModuleManager;

import qimo.qiyi.cast.processor.CastServiceProxy;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.playback.FakeTimeManager;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;

/**
 * class to handle all requests that will send to device
 */
class CastActionHandler
        implements CastOperations {
    private static final String TAG
            = "J";

    /**
     * Singletons captured once in the constructor: every device command goes through castService,
     * deviceState supplies the connected device, and settings supplies the capability checks.
     */
    private final CastServiceProxy castService;
    private final CastManager deviceState;
    private final CastDataCenter settings;

    CastActionHandler() {
        castService = CastServiceProxy.getInstance();
        deviceState = CastManager.getInstance();
        settings = CastDataCenter.getInstance();
    }

    @Override
    public void pushVideoList(@NonNull List<QimoVideoListItem> videoList, @NonNull IQimoResultListener callback) {
        // An empty list is answered with SUCCESS here and never reaches the proxy.
        if (videoList.isEmpty()) {
            DlnaLog.logDebug(TAG, "pushVideoList # ignore empty list");
            callback.onQimoResult(QimoActionBaseResult.SUCCESS);
            return;
        }
        DlnaLog.logDebug(TAG, "pushVideoList # num=", videoList.size(), ".");
        // Each item is stamped with the current global passCopyright value before the push,
        // overwriting whatever value the item carried.
        int passCopyright = UrlAppendCommonParamTool.mPassCopyright;
        for (QimoVideoListItem item : videoList) {
            item.passCopyright = passCopyright;
        }
        castService.pushVideoList(videoList, callback);
    }

    @Override
    public void changeEarphone(boolean checked, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "changeEarphone # ", checked);
        // checked selects start and unchecked selects stop; the proxy receives the callback and
        // answers it.
        if (checked) {
            DlnaLog.logDebug(TAG, "earphoneStart#");
            castService.earphoneStart(callback);
        } else {
            DlnaLog.logDebug(TAG, "earphoneStop #");
            castService.earphoneStop(callback);
        }
    }

    @Override
    public void getPlayState(@NonNull IQimoResultListener callback) {
    }

    @Override
    public void changePlaySpeed(int position, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "changePlaySpeed # ", position);
        castService.changePlaySpeed(position, callback);
    }

    @Override
    public void changePosition(int position, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "changePosition # ", String.valueOf(position));
        // Only the sign picks the direction and the magnitude is passed on, so -10 becomes
        // actionSeek(10, false); zero sends nothing but still reports SUCCESS.
        if (position > 0) {
            castService.actionSeek(position, true);
        } else if (position < 0) {
            castService.actionSeek(-position, false);
        }
        callback.onQimoResult(QimoActionBaseResult.SUCCESS);
    }

    @Override
    public void changeVolume(int volumeDelta, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "changeVolume # ", String.valueOf(volumeDelta));
        // Only the sign of volumeDelta matters: +5 and +1 both send one raise action, and zero
        // sends nothing but still reports SUCCESS.
        if (volumeDelta > 0) {
            castService.actionVolume(true);
        } else if (volumeDelta < 0) {
            castService.actionVolume(false);
        }
        callback.onQimoResult(QimoActionBaseResult.SUCCESS);
    }

    @Override
    public void changeAudioTrack(int audioTrackId, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "changeAudioTrack # ", String.valueOf(audioTrackId));
        castService.changeAudioTrack(audioTrackId, callback);
    }

    @Override
    public void changeView(int position, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "changeView # ", String.valueOf(position));
        // When settings.isCtype3() is false, the request gets RESULT_UNSUPPORTED without
        // contacting the proxy.
        if (!settings.isCtype3()) {
            callback.onQimoResult(CastCommandRouter.RESULT_UNSUPPORTED);
        } else {
            castService.changeView(position, callback);
        }
    }

    @Override
    public void changeResolution(int resolution, @NonNull IQimoResultListener callback) {
        // The incoming value is first converted to a cast code, then possibly replaced by a
        // supported variant, and finally sent as a string.
        int castCode = CastDataCenter.toCastCodeDefault(resolution);
        DlnaLog.logDebug(TAG, "changeResolutoin # ", castCode);
        int realCode = this.resolveResolution(castCode);
        DlnaLog.logDebug(TAG, "changeResolutoin # ", realCode);
        castService.changeResolution(String.valueOf(realCode), callback);
    }

    @Override
    public void getSkipEnabled(@NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "getSkipEnabled # ");
        castService.skipQuery_V2(callback);
    }

    @Override
    public void seek(int time, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "castSeek # ms ", String.valueOf(time));
        QimoDevicesDesc desc = deviceState.getConnectedDevice();
        // Without a connected device the request is answered with RESULT_NO_DEVICE.
        if (desc == null) {
            DlnaLog.logWarning(TAG, "castSeek # device is null!");

            callback.onQimoResult(CastCommandRouter.RESULT_NO_DEVICE);
        } else {
            // Castable devices receive the absolute target directly; other devices only receive
            // relative seek actions.
            if (DeviceUtils.isCastable(desc)) {
                DlnaLog.logDebug(TAG, "castSeek # seek ", String.valueOf(time));
                castService.seekAccurate_V2(time, callback);
            } else {
                // The relative move is the target minus the time currently shown: a target of 30
                // with a shown time of 20 gives 10, so the distance is 10000.0f forward, while a
                // target of 15 gives -5, so the distance is 5000.0f backward.
                int timeDelta = time - FakeTimeManager.getInstance().getShowTime();
                DlnaLog.logDebug(TAG, "castSeek # touchDis", String.valueOf(timeDelta));
                float distance = Math.abs(timeDelta) * 1000.0f;
                castService.actionSeek(distance, timeDelta > 0);
                DlnaLog.logDebug(TAG, "current device is old device actionProgress is used!! amount=", distance);
            }
        }
    }

    @Override
    public void getPosition(@NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "castGetPosition # ");
        castService.getPosition_V2(callback);
    }

    @Override
    public void pause(@NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "castPause # ");
        // Both pause and play send the same actionClick command to the proxy.
        castService.actionClick();
    }

    @Override
    public void play(@NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "castPlay # ");
        castService.actionClick();
    }

    @Override
    public void pushQimo(@NonNull Qimo qimo, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "castPush # castVideo ", qimo);
        if (TextUtils.isEmpty(qimo.getLocalPath())) {
            castService.push_V2(qimo, callback);
        } else {
            String qiyiId = QyContext.getQiyiId(QyContext.getAppContext());
            UserInfo mUserInfo = (UserInfo) ModuleManager
                    .getInstance().getPassportModule()
                    .getDataFromModule(PassportExBean.obtain(101));
            // egcode stays null when the user info has no login response.
            String egcode = null;
            if (mUserInfo.getLoginResponse() != null) {
                egcode = mUserInfo.getLoginResponse().cookie_qencry;
            }
            int passCopyright = UrlAppendCommonParamTool.mPassCopyright;
            // The Qimo's resolution is rewritten in place to its cast code, so the caller's object
            // is changed by the push.
            qimo.setResolution(CastDataCenter.toCastCodeDefault(qimo.getResolution()));
            castService.pushLocalVideo(qimo, "", qiyiId, egcode, passCopyright, callback);
        }
    }

    @Override
    public void sendSeekingCommand(int progress, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "sendSeekingCommand # commandId:", String.valueOf(progress));
        // Only 0, 1 and -1 are valid command ids; any other value reports FAIL without contacting
        // the device.
        switch (progress) {
            case 0:
                castService.seekingFinish();
                callback.onQimoResult(QimoActionBaseResult.SUCCESS);
                break;
            case 1:
                castService.seekingForward();
                callback.onQimoResult(QimoActionBaseResult.SUCCESS);
                break;
            case -1:
                castService.seekingBackward();
                callback.onQimoResult(QimoActionBaseResult.SUCCESS);
                break;
            default:
                DlnaLog.logWarning(TAG, "sendSeekingCommand # Unknow CommandId:", progress);
                callback.onQimoResult(QimoActionBaseResult.FAIL);
        }
    }

    @Override
    public void syncSwipeSeek(int timeMs, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "syncSwipeSeek # newPosition:", String.valueOf(timeMs));
        castService.syncSeeking(timeMs);
        callback.onQimoResult(QimoActionBaseResult.SUCCESS);
    }

    @Override
    public void stop(@NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "castStop # ");
        QimoDevicesDesc douDescription = deviceState.getConnectedDevice();
        // Same device check as in seek: with no connected device the request is answered with
        // RESULT_NO_DEVICE.
        if (douDescription == null) {
            DlnaLog.logWarning(TAG, "castSeek # device is null!");

            callback.onQimoResult(CastCommandRouter.RESULT_NO_DEVICE);
        } else {
            if (DeviceUtils.isCastable(douDescription)) {
                // For dongles a goBack follows the stop; other castable devices only receive the
                // stop.
                if (DeviceUtils.isDongleType(douDescription)) {
                    DlnaLog.logDebug(TAG, "new Dongle quit!");
                    castService.stopPlayingForNewTV();
                    castService.goBack();
                } else {
                    DlnaLog.logDebug(TAG, "new TV quit!");
                    castService.stopPlayingForNewTV();
                }
                callback.onQimoResult(QimoActionBaseResult.SUCCESS);
            } else {
                DlnaLog.logDebug(TAG, "not new TV quit!");
                // Non-castable devices receive two goBack commands 500 ms apart on the calling
                // thread and are then disconnected; if the sleep is interrupted, the second goBack
                // is skipped but the disconnect still happens.
                castService.goBack();
                try {
                    Thread.sleep(500);
                    castService.goBack();
                } catch (InterruptedException e) {
                    DlnaLog.logThrowable(TAG, e);
                }
                castService.disconnect();
                callback.onQimoResult(QimoActionBaseResult.SUCCESS);
            }
        }
    }

    @Override
    public void changeDanmaku(boolean isChecked, @NonNull IQimoResultListener callback) {
        DlnaLog.logDebug(TAG, "changeDanmaku # ", isChecked);
        castService.setDanmaku(isChecked, callback);
    }

    // Maps a resolution code to a variant the device reports as supported.
    private int resolveResolution(int code) {
        List<Integer> codes = settings.getSupportedCodes();
        // When no supported list is known, the converted code is used unchanged.
        if (codes == null || codes.isEmpty()) {
            return code;
        }
        // For codes that isHdrRate accepts, 98 becomes 97 and 60 becomes 55, in each case only
        // when the replacement is listed as supported.
        if (CastDataCenter.isHdrRate(code)) {
            if ((code == 98) && codes.contains(97)) {
                return 97;
            }
            if (code == 60 && codes.contains(55)) {
                return 55;
            }
        }
        // For code 93, which must also pass isSdRate, 5 is preferred over 18; if neither is
        // listed, 93 is kept.
        if (CastDataCenter.isSdRate(code)) {
            if (code == 93 && codes.contains(5)) {
                return 5;
            }
            if (code == 93 && codes.contains(18)) {
                return 18;
            }
        }

        // Codes outside these cases, and codes whose replacement is not listed, are returned
        // unchanged.
        return code;
    }
}
