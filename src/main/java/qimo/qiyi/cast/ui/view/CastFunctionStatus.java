/*
 * Answers the cast panel's feature questions by reading live player state from the CastDataCenter
 * singleton and device capability flags from the CastManager singleton. Ten of the methods forward
 * one call unchanged. getLanguageText, getPlaySpeed and isDolbyOn combine several reads, and
 * checkFunctionDisabled turns a feature name plus a current status into a small result code. No
 * state is kept beyond the two singleton references, so each call reflects whatever the singletons
 * hold at that moment.
 */
package qimo.qiyi.cast.ui.view;

import java.util.List;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.dlan.model.IdLabel;
import cast.util.DlnaLog;

public class CastFunctionStatus {
    public static final String TAG = "qa";
    private final CastDataCenter playerInfo = CastDataCenter.getInstance();
    private final CastManager capability = CastManager.getInstance();

    public int getCurrentRate() {
        return this.playerInfo.getDanmaState();
    }

    public String getLanguageText() {
        // Returns the label of the first entry whose id equals the current audio track. An empty
        // list or no match gives an empty string. The list must not be null, since isEmpty is
        // called on it directly.
        List<IdLabel> list = this.playerInfo.getDeviceList();
        if (!list.isEmpty()) {
            final int audioTrack = this.playerInfo.getAudioTrack();
            for (IdLabel label : list) {
                if (label.getId() != audioTrack) {
                    continue;
                }
                return label.getLabel();
            }
        }
        return "";
    }

    public int getPlaySpeed() {
        // Gives -1 as the not-available value when play speed is unsupported or isCtype3 is true;
        // otherwise it returns the data center's speed value.
        if (this.supportsPlaySpeed() && !this.playerInfo.isCtype3()) {
            return this.playerInfo.getPlaySpeed();
        }
        return -1;
    }

    public boolean isDongleType() {
        return this.capability.isAudioTrackAvailable();
    }

    public boolean isSpeakerTypeFlag() {
        return this.capability.isAudioTrackSupport();
    }

    public boolean supportsBarrage() {
        return this.capability.isDanmakuSupport();
    }

    public boolean isDolbyOn() {
        if (!this.capability.isQimoProtocol()) {
            return false;
        }
        int resolution = 0;
        if (this.playerInfo.getQimo() != null) {
            resolution = this.playerInfo.getQimo().getResolution();
        }
        this.playerInfo.normalizeCode(resolution);
        int supportedCode = this.playerInfo.mapToSupportedCode(resolution);
        // A -1 from the mapping means there is no supported code, which gives false. Otherwise
        // Dolby counts as on only when the resolution is its own mapped code, so a resolution that
        // maps to a different code also yields false. With no qimo object the resolution checked
        // is 0.
        if (supportedCode == -1) {
            return false;
        }
        return resolution == supportedCode;
    }

    public boolean supportsDolby() {
        return this.capability.isDolbySupport();
    }

    public boolean isEarphoneOn() {
        return this.playerInfo.isNeedRePush();
    }

    public boolean supportsEarphone() {
        return this.capability.isEarphoneSupport();
    }

    public boolean isMultiViewSupported() {
        return this.capability.isMultiViewAvailable();
    }

    public boolean isCastCapableFlag() {
        return this.capability.isMultiViewSupport();
    }

    public boolean supportsPlaySpeed() {
        return this.capability.isPlaySpeedSupport();
    }

    public int checkFunctionDisabled(String function, int status) {
        DlnaLog.logDebug(TAG, new Object[]{"checkFunctionDisabled:", function, " # CurrentStatus:", status});
        // The name is matched by hash first and then confirmed with equals, so a different string
        // with the same hash still leaves index at -1. A null name throws NullPointerException
        // here.
        int hashCode = function.hashCode();


        int index = -1;
        if (hashCode != -741261320) {
            if (hashCode != 66213176) {
                if (hashCode == 115246419 && function.equals("PlaySpeed")) {
                    index = 2;
                }
            } else if (function.equals("Dolby")) {
                index = 1;
            }
        } else if (function.equals("Earphone")) {
            index = 0;
        }


        // All three names share one rule. Status 1 returns 0, and a zero feature bitmap returns -1.
        // Otherwise the result is 0 when the feature is available, else 2 for Earphone and
        // PlaySpeed or 4 for Dolby.
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    // Any name other than Earphone, Dolby or PlaySpeed is reported as 0, whatever
                    // the status.
                    return 0;
                }
                if (status == 1) {
                    return 0;
                }
                if (!this.playerInfo.isFeatureBitmapZero()) {
                    if (this.capability.isPlaySpeedAvailable()) {
                        return 0;
                    }
                    return 2;
                }

                return -1;
            }
            if (status == 1) {
                return 0;
            }
            if (!this.playerInfo.isFeatureBitmapZero()) {
                if (this.capability.isDolbyAvailable()) {
                    return 0;
                }
                return 4;
            }

            return -1;
        }
        if (status == 1) {
            return 0;
        }
        if (!this.playerInfo.isFeatureBitmapZero()) {
            if (this.capability.isEarphoneAvailable()) {
                return 0;
            }
            return 2;
        }

        return -1;
    }
}
