/*
 * Static forwarders used by the player panel. Each getter reads the CastDataCenter or CastManager
 * singleton at call time. It returns the value unchanged, except isMuted and hasNoRateChoice,
 * which derive a result from it. Several names differ from the data they return: getCurrentVideoId
 * returns getCastTitle, and isLiveStream returns isBuffering, so go by the target call.
 */
package cast.devicelist.callbacks;

import app.cast.CastDataCenter;
import app.cast.CastManager;

import hessian.Qimo;

import java.util.List;

/**
 * Player panel reads and writes of the shared cast data, named as the panel uses them: live state
 * and popularity text, failure text, icon position, status bar offset, error and state codes.
 */
final class CastEventListener {
    private static String rcValue = "";
    private static boolean uploadRcFlag;

    private CastEventListener() {
    }

    /**
     * Fetched on each call rather than stored, so this class holds no instance.
     */
    private static CastDataCenter data() {
        return CastDataCenter.getInstance();
    }

    static Qimo getQimo() {
        return data().getQimo();
    }

    static Qimo getActiveQimo() {
        return data().copyQimo();
    }

    static String getTvId() {
        return data().getAvatarLiveId();
    }

    static String getAlbumId() {
        return data().getAlbumId();
    }

    static String getCurrentVideoId() {
        return data().getCastTitle();
    }

    static String getChannelName() {
        return data().getDeviceName();
    }

    static int getTotalTime() {
        return data().getDuration();
    }

    static int getCurrentPosition() {
        return data().getPlayTime();
    }

    static int getPlayerState() {
        return data().getCastState();
    }

    static int getErrorCode() {
        return data().getSourceCode();
    }

    static int getStatusBarHeight() {
        return data().getStatusBarHeight();
    }

    /**
     * Negated: a playing video gives false, and anything else gives true.
     */
    static boolean isMuted() {
        return !data().isVideoPlaying();
    }

    /**
     * Asks CastManager about the protocol only; the data center is not consulted.
     */
    static boolean isCasting() {
        return CastManager.getInstance().isDlnaProtocol();
    }

    static boolean isCastingVideo() {
        return data().isCastingLocal();
    }

    static boolean isCastActive() {
        return data().isGameLivePlugin();
    }

    static boolean isDolbyEnabled() {
        return data().isEnableFeature();
    }

    static boolean isLiveStream() {
        return data().isBuffering();
    }

    static boolean isRemoteReady() {
        return data().isSubtitleOn();
    }

    // true when the device offers no resolution to switch to
    static boolean hasNoRateChoice() {
        // The Qimo protocol is tested first and uses getSupportedCodes, DLNA uses getRateOptions,
        // and any other protocol gives null. Example: DLNA with an empty option list returns true,
        // and so does having neither protocol.
        CastManager manager = CastManager.getInstance();
        List<?> codes = manager.isQimoProtocol() ? data().getSupportedCodes()
                : manager.isDlnaProtocol() ? data().getRateOptions() : null;
        return codes == null || codes.isEmpty();
    }

    static String formatResolution(int rate, boolean fullLabel) {
        return data().getRateLabel(rate, fullLabel);
    }

    static void setDanmakuEnabled(boolean enabled) {
        data().setEnableFeature(enabled);
    }

    static void setRecoveryState(int state) {
        data().setRetryCount(state);
    }

    static void setRcValue(String value) {
        rcValue = value;
    }

    static void setUploadRcFlag(boolean upload) {
        uploadRcFlag = upload;
    }
}
