package qimo.cast.action;

import android.text.TextUtils;

import app.cast.CastDataCenter;

import com.velreren.switcher.SwitchCenter;

import hessian.Qimo;

/**
 * Cast configuration, read only: the video state the calling plug-in reports (asked through
 * CastActionPluginProcessor, which answers its defaults when no plug-in called), and the cast
 * switches of the remote configuration ("1" on, "0" off, unset gives the default).
 */
public final class ConfigHelper {
    private ConfigHelper() {
    }

    /** Seconds; 0 when the caller sets none. */
    public static int getCastTimeout() {
        return CastActionPluginProcessor.queryInt3802();
    }

    public static String getCtype() {
        return CastActionPluginProcessor.queryString3807();
    }

    public static Qimo getOfflineQimo() {
        return CastActionPluginProcessor.queryQimo3804();
    }

    public static int getOfflineDuration() {
        return CastActionPluginProcessor.queryInt3801();
    }

    public static int getConfiguredDuration() {
        return CastActionPluginProcessor.queryInt3801();
    }

    public static int getOfflinePlayTime() {
        return CastActionPluginProcessor.queryInt3805();
    }

    public static boolean getSubtitleOn() {
        return CastActionPluginProcessor.queryBoolean3806();
    }

    public static boolean getPlayingAd() {
        return CastActionPluginProcessor.queryBoolean3811();
    }

    /** Only the game-live plug-in reports its ad state. */
    public static boolean isPlayingAd() {
        return CastDataCenter.getInstance().isGameLivePlugin() && getPlayingAd();
    }

    public static boolean getBuffering() {
        return CastActionPluginProcessor.queryFlag3803();
    }

    public static boolean isCastEnabled() {
        return isSwitchOn("kQYCastEnable", true);
    }

    public static boolean isDanmakuConfigured() {
        return isSwitchOn("kQYCastDanmaku", false);
    }

    /** Grey out devices that cannot cast. */
    public static boolean isDeviceCheckEnabled() {
        return isSwitchOn("kQYCastDeviceCheck", false);
    }

    public static boolean isExtendEnabled() {
        return isSwitchOn("kQYCastExtend", false);
    }

    public static boolean isPreviewConfigured() {
        return isSwitchOn("kQYCastPreview", true);
    }

    public static boolean isVipCheckEnabled() {
        return isSwitchOn("kQYCastVipCheck", true);
    }

    private static boolean isSwitchOn(String key, boolean defaultValue) {
        String value = SwitchCenter.reader().getValueForMQiyiAndroidTech(key);
        return TextUtils.isEmpty(value) ? defaultValue : "1".equals(value);
    }
}
