/*
 * Handles volume key presses during casting. In cast model it forwards each key to
 * QimoCastController; during local DLNA playback it changes the connected receiver's volume
 * directly. Both paths first read a remote switch, and which switch is read depends on whether
 * cast mode is in the foreground. Every key that passes the switch is reported as a pingback. All
 * decisions read the shared CastDataCenter singleton held in castState, and the speaker path also
 * writes its stepped level back there.
 */
package cast.volume;

import app.cast.CastDataCenter;
import app.cast.playback.QimoCastController;

import cast.pingback.PingbackManager;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

import com.velreren.switcher.SwitchCenter;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;

import qimo.qiyi.cast.processor.CastServiceProxy;

public class VolumeController {
    static final String TAG = "b";
    private static CastDataCenter castState = CastDataCenter.getInstance();

    /**
     * Entry point for keys from the player. It acts only in cast model and skips the local-casting
     * and re-push checks that adjustVolume performs before branching.
     */
    public static void onVolumeKey(boolean isUp) {

        if (!castState.isCastModel()) {
            DlnaLog.logDebug(TAG, " onVolumeKeyFromPlayer # NOT Cast Model!");
            return;
        }

        if (isKeyVolumeAvailable()) {
            QimoCastController.getInstance().onKeyVolumeChange(isUp);
            reportVolumeKey(isUp);
        } else
            DlnaLog.logDebug(TAG, " onVolumeKeyFromPlayer # isKeyVolumeControlAvailable: fasle!");

    }

    /**
     * Foreground here means cast model is on and no ad is showing, so an ad during cast model
     * counts as background.
     */
    private static boolean isCastModeForeground() {
        boolean isCastModel = castState.isCastModel();
        boolean isForeground = !castState.isAdOn();
        DlnaLog.logDebug(TAG, " VolumeControl # isCastModel:", isCastModel,
                ",isForeground:", isForeground);
        return (isCastModel && isForeground);
    }

    /**
     * The switch value is parsed with a default of 1, and only a result of 1 enables volume keys.
     * For example, "0" disables them, while a value that falls back to the default keeps them
     * enabled.
     */
    private static boolean isForegroundVolumeEnabled() {
        String value = SwitchCenter.reader().getValueForMQiyiAndroidTech("kQYCastSystemVolumeForground");
        int result = DlnaUtils.parseIntOrDefault(value, 1);
        DlnaLog.logDebug(TAG, " VolumeControl Foreground # value:", value, ",result:", result);
        return result == 1;
    }

    /**
     * Picks which switch governs the key: the foreground switch when isCastModeForeground holds,
     * otherwise the background switch.
     */
    private static boolean isKeyVolumeAvailable() {
        if (isCastModeForeground()) {
            return isForegroundVolumeEnabled();
        } else {
            return isBackgroundVolumeEnabled();
        }
    }

    /**
     * Requires local casting to be active and no pending re-push before branching on cast model;
     * if either check fails, the key is dropped without a pingback.
     */
    public static void adjustVolume(boolean isUp) {
        DlnaLog.logDebug(TAG, " adjustVolume isUp is : ", String.valueOf(isUp));
    
        if (!castState.isCastingLocal()) {
            DlnaLog.logDebug(TAG, " adjustVolume isDlnaInUse is  false ");
            return;
        }
    
        if (castState.isNeedRePush()) {
            DlnaLog.logDebug(TAG, " adjustVolume earphone is  on ");
            return;
        }
    
        if (castState.isCastModel()) {
            if (isKeyVolumeAvailable()) {
                QimoCastController.getInstance().onKeyVolumeChange(isUp);
                reportVolumeKey(isUp);
            } else
                DlnaLog.logDebug(TAG, " adjustVolume isKeyVolumeControlAvailable: fasle!");
        } else {
            //  local play device adjust
            QimoVideoDesc video = CastServiceProxy.getInstance().getVideoOfDevices();
            if (video == null) {
                DlnaLog.logError(TAG, " adjustVolume  video is null ");
                return;
            }
            // In the local branch a key is honoured only while the device's video state is 1 or 2.
            // Any other state, or no video at all, drops the key without reporting it.
            int play_status = video.state;
            if (play_status != 1 && play_status != 2) {
                DlnaLog.logError(TAG, " adjustVolume  video is not play ");
                return;
            }
            if (isKeyVolumeAvailable()) {
                changeDeviceVolume(isUp);
                reportVolumeKey(isUp);
            } else
                DlnaLog.logDebug(TAG, " adjustVolume isKeyVolumeControlAvailable: fasle!");
        }
    }

    /**
     * Tags the pingback as cast_front or cast_back using the same foreground test as the switch
     * choice, evaluated again at report time.
     */
    private static void reportVolumeKey(boolean isUp) {
        String type = "cast_front";
        String key_action = isUp ? "vol_up" : "vol_down";
        if (isCastModeForeground())
            type = "cast_front";
        else
            type = "cast_back";
        PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 20, null, type, "phone_key", key_action, null);
    }

    /**
     * Returns early in cast model, so it acts only for local playback, which is the only branch of
     * adjustVolume that calls it.
     */
    private static void changeDeviceVolume(boolean isUp) {
        DlnaLog.logDebug(TAG, " actionUpOrDownVolume isUp is : ", isUp);
        if (castState.isCastModel()) {
            DlnaLog.logDebug(TAG, " actionUpOrDownVolume QYDlanModule is hide");
            return;
        }
        //get the receiver
        QimoDevicesDesc connectedDeviceDesc = CastServiceProxy.getInstance().getConnectedDevice();
        if (connectedDeviceDesc == null) {
            DlnaLog.logWarning(TAG, " actionUpOrDownVolume device is null");
            return;
        }
        // Speaker-type receivers get an absolute level, while other devices get a relative up or
        // down action.
        if (DeviceUtils.isSpeakerType(connectedDeviceDesc)) {
            //step the volume by 10 and clamp it to 0..100
            int increment = isUp ? 10 : -10;
            // The current level is read from castState.getTimeoutSeconds and stepped by 10. For
            // example, 95 plus 10 gives 105, which clamps to 100; 5 minus 10 clamps to 0. The
            // clamped value is stored back before it is sent.
            int curTotalVolume = castState.getTimeoutSeconds() + increment;

            if (curTotalVolume < 0) {
                curTotalVolume = 0;
            } else if (curTotalVolume > 100) {
                curTotalVolume = 100;
            }
            castState.setTimeoutSeconds(curTotalVolume);
            // The stored level is already updated when this call is made; the listener only logs
            // the returned error code.
            CastServiceProxy.getInstance().dlnaSetVolume(curTotalVolume, new VolumeResultListener());
        } else {
            CastServiceProxy.getInstance().actionVolume(isUp);
        }
    }

    /**
     * Same parsing and default as the foreground switch, but reads the background key.
     */
    private static boolean isBackgroundVolumeEnabled() {
        String value = SwitchCenter.reader().getValueForMQiyiAndroidTech("kQYCastSystemVolumeBackground");
        int result = DlnaUtils.parseIntOrDefault(value, 1);
        DlnaLog.logDebug(TAG, " VolumeControl Background # value:", value, ",result:", result);
        return result == 1;
    }
}
