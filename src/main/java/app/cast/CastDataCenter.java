/*
 * Holds the state of a cast session in one process-wide instance: the current Qimo video, play
 * position and duration, speed, danmaku and cast state, device and view lists, caller package,
 * push source, and the rate codes the device reports. Setters for observable values write the
 * field and then pass the old and new values to PlayerEventDispatcher. List setters replace
 * contents in the same final list objects, so lists handed out earlier show the new contents.
 * Static helpers translate rate codes between two numbering schemes and sort them into groups. The
 * instance helpers normalizeCode and mapToSupportedCode read the list that setSupportedCodes
 * loaded, and loadVPlay fetches preview data for a video unless the cached result already matches
 * its ids.
 */
package app.cast;

import cast.util.DlnaLog;
import cast.util.DlnaUtils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cast.dlan.model.IdLabel;
import app.cast.dlan.model.PreviewInfo;
import app.cast.playback.PlayerEventDispatcher;
import app.vip.VipPassportAdapter;

import com.iqiyi.video.qyplayersdk.vplay.VPlayHelper;
import com.iqiyi.video.qyplayersdk.vplay.VPlayParam;
import com.velreren.baselib.utils.CollectionUtils;
import com.velreren.plugin.qimo.ICallerPackageNameChangedListener;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import hessian.Qimo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teldetix.video.mode.PreviewImage;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.context.QyContext;
import org.velreren.video.module.download.exbean.DownloadObject;

import qimo.cast.action.ConfigHelper;
import qimo.cast.action.DeviceEventListener;

/**
 * Only one instance exists, because the constructor is private and getInstance returns the
 * holder's copy. Four settings (castKind, debugMode, selectedRate and lastRateCode) are static;
 * the rest belong to that instance.
 */
public class CastDataCenter {
    private static final String TAG = "CastDataCenter";

    /**
     * Starts at 2. setCastKind replaces it and also resets selectedRate to -1.
     */
    private static int castKind = 2;
    private static boolean debugMode;
    /**
     * -1 means no rate is chosen. Every setCastKind call puts it back to -1.
     */
    private static int selectedRate = -1;
    private static int lastRateCode;

    private int mediaCount;
    private int videoIndex;
    /**
     * This field is package-private, so other classes in app.cast can read or replace it directly.
     * loadVPlay sets it to null when both ids are empty, and isSameVideo compares against it.
     */
    PreviewInfo currentPlayInfo;
    private String qimoWhere;
    /**
     * The reference is weak, so storing the Activity here does not keep it alive. getActivity can
     * return null once the Activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private String castTitle;
    private int playMode;
    private String deviceName;
    private String deviceId;
    private String castVersion;
    private String videoTitle;
    private int sourceType;
    private String albumId;
    private boolean fullscreen;
    private int videoState;
    private int connectMode;
    private int sourceCode;
    /**
     * Created on the first recordUuid call with a non-empty uuid. It counts how many times each
     * uuid has been recorded.
     */
    private HashMap<String, Integer> uuidCounts;
    private ICallerPackageNameChangedListener callerListener;
    private Qimo qimoInfo;
    private int playIndex;
    /**
     * setVideoList replaces the contents under this list's own lock. getVideoList returns this
     * same list, not a copy.
     */
    private final List<QimoVideoListItem> videoList = new ArrayList<>();
    /**
     * The list is copy-on-write, so setSupportedCodes can remove entries while iterating over it,
     * and isContainer always scans a consistent snapshot.
     */
    private final List<Integer> supportedCodes = new CopyOnWriteArrayList<>();
    /**
     * Holds the IdLabel entries parsed by updateDeviceList. getDeviceList returns this live list.
     */
    private final List<IdLabel> deviceList = new Vector<>();
    /**
     * Maps a view id to its display name. An empty name makes getViewName fall back to a numbered
     * default.
     */
    private final HashMap<Integer, String> viewNames = new HashMap<>();
    /**
     * 100 is the starting value, and getSpeedLabel has dedicated labels for 100, 125, 150 and 200.
     */
    private int playSpeed = 100;
    private long statusBarHeight = 0L;
    // bit flags checked by supportFlag
    private long featureBitmap = 0L;
    private int lastPlayTime = 0;
    private int playTime = 0;
    private int duration = 0;
    private int castState = 0;
    private boolean castModel = false;
    private boolean connected = false;
    private boolean localPlay = false;
    private boolean pushing = false;
    private boolean adPlaying = false;
    private boolean subtitleOn = false;
    private boolean autoPlay = true;
    /**
     * Starts at 4. setDanmaState reports every write to the dispatcher.
     */
    private int danmaState = 4;
    private String pushSource = "";
    private String castDetail = "";
    /**
     * Starts at 30, the same number getDefaultTimeout falls back to. Only setTimeoutSeconds
     * changes it; it is not loaded from the config.
     */
    private int timeoutSeconds = 30;
    private boolean dlnaReady = false;
    private boolean enableFeature = true;
    private boolean pendingLoad = false;
    private boolean needRePush = false;
    private boolean hasSubtitle = false;
    private boolean playingAd = false;
    private boolean buffering = false;
    private boolean live = false;
    /**
     * Counts down push-list rounds. markNeedRePushList sets it to 3, countDownPushList subtracts
     * 1, and isNeedPushList is true while the count stays above 0.
     */
    private int pushListCount = 0;
    private boolean havePushList = true;
    private boolean multiAngle = false;
    private int sliceIndex = 0;
    private boolean inCasting = false;
    private boolean localMode = false;
    private boolean inAd = false;
    private boolean bossRestricted = false;
    private boolean pushListEnabled = false;
    /**
     * isRetryExceeded compares this count with 3.
     */
    private int connectRetryCount = 0;
    private int videoCount = 0;
    private final List<RateOption> rateOptions = new CopyOnWriteArrayList<>();
    private final List<Integer> rateCodes = new CopyOnWriteArrayList<>();
    private String callerPackage = null;
    private String sessionId = "";
    private String playUrl = "";
    private String liveId = "";
    private String avatarLiveId = "";
    private String subtitleLang = "";
    private String videoName = "";
    /**
     * A single helper is reused for every loadVPlay request.
     */
    private final VPlayHelper vplayHelper = new VPlayHelper(1);
    /**
     * Receives every change report made by the setters below.
     */
    private final PlayerEventDispatcher eventNotifier = PlayerEventDispatcher.getInstance();

    private CastDataCenter() {
    }

    /**
     * The holder class is initialized only on the first getInstance call. JVM class initialization
     * runs once even when threads race, so exactly one CastDataCenter is ever built.
     */
    private static class InstanceHolder {
        private static final CastDataCenter instance = new CastDataCenter();
    }

    public static CastDataCenter getInstance() {
        return InstanceHolder.instance;
    }

    public static int toCastCodeDefault(int newCode) {
        // With info set to -1, the two cases of toCastCode that depend on info take their default
        // branch: 600 gives 5 and 800 gives 10.
        return toCastCode(newCode, -1);
    }

    /**
     * For example, a feature bitmap of 6 makes supportPlaySpeed and supportDolby true and supportEarphone
     * false.
     */
    private boolean supportFlag(long flag) {
        // Any shared bit is enough. A flag can combine several bits, and a flag of 0 is always
        // false.
        return (flag & featureBitmap) != 0L;
    }

    public boolean supportEarphone() {
        return supportFlag(1L);
    }

    public boolean supportPlaySpeed() {
        return supportFlag(2L);
    }

    public boolean supportDolby() {
        return supportFlag(4L);
    }

    public boolean isFeatureBitmapZero() {
        // True until setFeatureBitmap is called with a nonzero value. While it is true, every
        // support check returns false.
        return featureBitmap == 0L;
    }

    public void setFeatureBitmap(long featureBitmap) {
        this.featureBitmap = featureBitmap;
    }

    public void setStatusBarHeight(long statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    // 0 means unset
    public int getStatusBarHeight() {
        return (int) statusBarHeight;
    }

    public int getCastKind() {
        return castKind;
    }

    // also drops the selected rate
    public void setCastKind(int kind) {
        castKind = kind;
        // Changing the cast kind invalidates the chosen rate, so the rate is reset to -1 even when
        // the same kind is set again.
        selectedRate = -1;
    }

    public void setSelectedRate(int selectedRate) {
        // The field is static, so the chosen rate belongs to the class rather than to the
        // instance.
        CastDataCenter.selectedRate = selectedRate;
    }

    public int getSelectedRate() {
        return selectedRate;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setLastRateCode(int lastRateCodeCast) {
        lastRateCode = lastRateCodeCast;
    }

    public int getLastRateCode() {
        return lastRateCode;
    }

    public static int toCastCode(int targetCode, int info) {
        // Maps the listed codes from 100 to 850 into the codes the rest of this class uses. info
        // decides two cases: toCastCode(600, 2) is 55, while toCastCode(600, 0) is 5. Codes that
        // are not listed come back unchanged, so toCastCode(15, x) is 15.
        switch (targetCode) {
            case 100:
                return 96;
            case 200:
                return 1;
            case 300:
                return 2;
            case 400:
                return 3;
            case 500:
                return 4;
            case 600:
                return info == 2 ? 55 : 5;
            case 610:
                return 93;
            case 650:
            case 700:
                return 5;
            case 800:
                return info == 2 ? 60 : 10;
            case 850:
                return 10;
            default:
                return targetCode;
        }
    }

    public static int toQimoRate(int code) {
        // Maps in the opposite direction, folding variant codes onto the value of their base: 4,
        // 14 and 17 all give 500. toQimoRate(toCastCode(600, 2)) is 600. However, 650 and 700 both
        // become 5 and come back as 600, and 850 becomes 10 and comes back as 800. Codes that are
        // not listed pass through unchanged.
        switch (code) {
            case 1:
                return 200;
            case 2:
            case 20:
            case 21:
                return 300;
            case 3:
                return 400;
            case 4:
            case 14:
            case 17:
                return 500;
            case 5:
            case 15:
            case 18:
            case 55:
            case 97:
                return 600;
            case 10:
            case 16:
            case 19:
            case 60:
            case 98:
                return 800;
            case 93:
                return 610;
            case 96:
                return 100;
            default:
                return code;
        }
    }

    public int getViewId() {
        // Returns -1 when no video is set.
        return null == qimoInfo ? -1 : qimoInfo.getViewId();
    }

    public Qimo getQimo() {
        return qimoInfo;
    }

    public String getTvId() {
        return null == qimoInfo ? null : qimoInfo.getTv_id();
    }

    public long getSeekTime() {
        return qimoInfo == null ? 0L : qimoInfo.getSeekTime();
    }

    public void setSeekTime(long seekTime) {
        // Without a current video the seek time is dropped silently, and getSeekTime returns 0.
        if (qimoInfo != null) {
            qimoInfo.setSeekTime(seekTime);
        }
    }

    public int getAudioTrack() {
        Qimo qimo = getQimo();
        return qimo == null ? -1 : qimo.getAudioTrack();
    }

    /**
     * The return type is a boxed Boolean, but the value is never null. It is false without a
     * video; otherwise it is whether ctype is exactly the string "3".
     */
    public Boolean isCtype3() {
        if (null == qimoInfo) {
            return false;
        } else {
            return "3".equals(qimoInfo.getCtype());
        }
    }

    public void setPlaySpeed(int speed) {
        int old = this.playSpeed;
        this.playSpeed = speed;
        // The dispatcher is called on every write, with a flag that says whether the value
        // actually changed. Listeners can use the flag to tell repeated writes apart.
        eventNotifier.notifyPlaySpeedChanged(old != this.playSpeed, old, speed);
    }

    public int getPlaySpeed() {
        return playSpeed;
    }

    public void setAutoPlay(boolean autoPlay) {
        boolean old = this.autoPlay;
        this.autoPlay = autoPlay;
        // The change is reported through the dispatcher's notifyNetworkStateChanged, with the same
        // changed flag and old and new values as the other setters.
        eventNotifier.notifyNetworkStateChanged(old != this.autoPlay, old, autoPlay);
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    public void setDanmaState(int danmaState) {
        DlnaLog.logDebug(TAG, " setDanmaState ", danmaState, "");
        int old = this.danmaState;
        this.danmaState = danmaState;
        eventNotifier.notifyDanmakuStateChanged(old != this.danmaState, old, danmaState);
    }

    public int getDanmaState() {
        DlnaLog.logDebug(TAG, " getDanmaState ", danmaState, "");
        return this.danmaState;
    }

    public void setCastState(int castState) {
        DlnaLog.logDebug(TAG, " setCastState ", castState, "");
        int old = this.castState;
        this.castState = castState;
        eventNotifier.notifyCastStateChanged(this.castState != old, old, this.castState);
    }

    public int getCastState() {
        return castState;
    }

    public void setCastVersion(String str) {
        castVersion = str;
    }

    public String getCastVersion() {
        return castVersion;
    }

    public void setCastDetail(String castDetail) {
        this.castDetail = castDetail;
    }

    public String getCastDetail() {
        return castDetail;
    }

    public void setPushSource(String pushSource) {
        DlnaLog.logDebug(TAG, " setPushSource:", pushSource);
        this.pushSource = pushSource;
    }

    public String getPushSource() {
        DlnaLog.logDebug(TAG, " getPushSource: ", pushSource);
        return this.pushSource;
    }

    public void setQimo(Qimo info, String where) {
        // info must not be null, because its toString runs for the log before anything else. The
        // previous video is passed to notifyCurrentVideoChanged even when the same object is set
        // again.
        DlnaLog.logDebug(TAG, "setQimo a: ", info.toString(), " where : ", where);
        Qimo oldQimo = this.qimoInfo;
        this.qimoInfo = info;
        // where is stored only so that getQimoWhere can return it.
        qimoWhere = where;
        eventNotifier.notifyCurrentVideoChanged(oldQimo, info);
    }

    public String getQimoWhere() {
        return qimoWhere;
    }

    // copy of the current qimo carrying the current play position
    public Qimo copyQimo() {
        if (qimoInfo == null) {
            return null;
        }
        // Builds a fresh object from the album id and tv id. Only the fields set below carry over
        // to the copy.
        Qimo qimo = new Qimo.Builder(qimoInfo.getAlbum_id(), qimoInfo.getTv_id()).build();
        // The seek time comes from the current playTime, not from the stored seek time, so the
        // copy resumes at the present position. After savePlayTime this value is 0.
        qimo.setSeekTime(playTime);
        qimo.setResolution(qimoInfo.getResolution());
        qimo.setVideoName(qimoInfo.getVideoName());
        qimo.setpListId(qimoInfo.getpListId());
        qimo.setChannel_id(qimoInfo.getChannel_id());
        qimo.setProgram_id(qimoInfo.getProgram_id());
        qimo.setBoss(qimoInfo.getBoss());
        qimo.setCtype(qimoInfo.getCtype());
        qimo.setLocalPath(qimoInfo.getLocalPath());
        qimo.setAudioTrack(qimoInfo.getAudioTrack());
        qimo.setViewId(qimoInfo.getViewId());
        return qimo;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPlayUrl() {
        return this.playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getAvatarLiveId() {
        return avatarLiveId;
    }

    public void setAvatarLiveId(String avatarLiveId) {
        this.avatarLiveId = avatarLiveId;
    }

    public boolean isAvatarLive() {
        // True for any non-empty id. The field starts as "", so this starts out false.
        return !TextUtils.isEmpty(avatarLiveId);
    }

    public String getRseat() {
        // Returns the value stored by setSubtitleLang.
        return subtitleLang;
    }

    public void setSubtitleLang(String subtitleLang) {
        this.subtitleLang = subtitleLang;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String name) {
        videoName = name;
    }

    public boolean hasCallerPackage() {
        // False for null, for an empty string, or for the literal "player". Any other caller
        // string counts.
        return !TextUtils.isEmpty(callerPackage) && !"player".equals(callerPackage);
    }

    // first value of the enabled rate option with the given code, only for the dlna protocol
    public int getRateValue(int code) {
        // The result stays 0 unless the cast manager reports the dlna protocol. The first enabled
        // option with a matching code and a non-empty values array wins. An enabled match whose
        // values are null or empty is skipped, and the search continues. Example: with options
        // {code 5, disabled, [8]} and {code 5, enabled, [12, 3]}, code 5 gives 12.
        int top = 0;
        if (CastManager.getInstance().isDlnaProtocol() && getRateOptions() != null) {
            for (CastDataCenter.RateOption option : getRateOptions()) {
                if (option.code == code && option.isEnabled()) {
                    int[] ints = option.getValues();
                    if (ints != null && ints.length > 0) {
                        return ints[0];
                    }
                }
            }
            return top;
        }
        return top;
    }

    /**
     * One rate entry. label and code are public fields; enabled, index and values are reached
     * through accessors. A new option has code 1, is disabled, has index 0 and has no values, so
     * getRateValue ignores it until setEnabled(true) and setValues are called.
     */
    public static class RateOption {
        public String label;
        public int code;
        private boolean enabled;
        private int index;
        private int[] values;

        public RateOption() {
            label = "";
            code = 1;
            enabled = false;
            index = 0;
            values = null;
        }

        /**
         * Returns the stored array itself, so changes to it show through the option.
         */
        public int[] getValues() {
            return this.values;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public void setIndex(int value) {
            this.index = value;
        }

        public void setEnabled(boolean value) {
            this.enabled = value;
        }

        public void setValues(int[] value) {
            this.values = value;
        }
    }

    public String getCallerPackage() {
        return callerPackage;
    }

    public void setCallerPackage(String newCallerPackage) {
        DlnaLog.logDebug(TAG, "setCallerPackageName # new caller:", newCallerPackage);
        String oldCallerPackage = callerPackage;
        callerPackage = newCallerPackage;
        // Only a real change reaches the listener. TextUtils.equals treats two nulls as equal, so
        // null to "x" notifies but "x" to "x" does not. When no listener is set, the value still
        // changes.
        if (!TextUtils.equals(oldCallerPackage, newCallerPackage) && null != callerListener) {
            callerListener.onCallerPackageNameChanged(oldCallerPackage, newCallerPackage);
        }
    }

    public void setCallerListener(ICallerPackageNameChangedListener listener) {
        this.callerListener = listener;
    }

    public DownloadObject getDownloadObject() {
        if (qimoInfo == null) {
            return null;
        }
        // Returns null without a current video. Otherwise the object is looked up by that video's
        // album id and tv id.
        return DlnaUtils.getDownloadObject(qimoInfo.getAlbum_id(), qimoInfo.getTv_id());
    }

    public void setPlayMode(int newPlayMode) {
        playMode = newPlayMode;
    }

    public void setSourceCode(int sourceCode) {
        this.sourceCode = sourceCode;
    }

    public int getSourceCode() {
        return sourceCode;
    }

    public boolean hasMultipleViews() {
        // Needs two or more views; a single entry does not count.
        return viewNames.size() > 1;
    }

    public List<Integer> getSortedViewKeys() {
        // Returns null rather than an empty list when there are no views.
        if (viewNames.isEmpty()) {
            return null;
        }
        List<Integer> sortedViews = new ArrayList<>(viewNames.keySet());
        // Sorted by ascending id, which is the order toViewsJson also uses.
        Collections.sort(sortedViews);
        return sortedViews;
    }

    public String getViewName(int key) {
        // Has three outcomes. An unknown id gives "". A stored non-empty name is returned as is.
        // Otherwise the result is the cast_view_prefix string followed by the id, so id 2 stored
        // with "" reads as the prefix plus "2".
        if (!viewNames.containsKey(key)) {
            return "";
        }
        String name = viewNames.get(key);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return QimoApplication.getContext().getString(R.string.cast_view_prefix) + key;
    }

    /**
     * Codes are grouped the same way as isSdRate, isHdrRate and isFourKRate. A code outside every
     * group, such as 1 or 96, logs a warning and gets the generic rate name whatever fullLabel
     * says.
     */
    public String getRateLabel(int rate, boolean fullLabel) {
        if (rate == 3 || rate == 4 || rate == 14 || rate == 17) {
            return fullLabel ? QimoApplication.getContext().getString(R.string.qimo_rate_cq) : QimoApplication.getContext().getString(R.string.qimo_simple_rate_cq);
        } else if (rate == 5 || rate == 93 || rate == 15 || rate == 18) {
            return fullLabel ? QimoApplication.getContext().getString(R.string.qimo_rate_1080) : QimoApplication.getContext().getString(R.string.qimo_simple_rate_1080);
        } else if (rate == 55 || rate == 60 || rate == 97 || rate == 98) {
            return fullLabel ? QimoApplication.getContext().getString(R.string.qimo_rate_4k_hdr) : QimoApplication.getContext().getString(R.string.qimo_simple_rate_4k_hdr);
        } else if (rate == 10 || rate == 16 || rate == 19) {
            return fullLabel ? QimoApplication.getContext().getString(R.string.qimo_rate_4k) : QimoApplication.getContext().getString(R.string.qimo_simple_rate_4k);
        } else if (rate == 2 || rate == 20 || rate == 21) {
            return fullLabel ? QimoApplication.getContext().getString(R.string.qimo_rate_gq) : QimoApplication.getContext().getString(R.string.qimo_simple_rate_gq);
        } else {
            DlnaLog.logWarning(TAG, "Dlan rate not match use default rate ", rate);
            return QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_rate_name);
        }
    }

    public String getSpeedLabel(int speed) {
        // Speeds other than 100, 125, 150 and 200, such as 75, get the generic speed label.
        switch (speed) {
            case 100:
                return QimoApplication.getContext().getString(R.string.player_speed_cast_normal);
            case 125:
                return QimoApplication.getContext().getString(R.string.player_speed_cast_one_point_25);
            case 150:
                return QimoApplication.getContext().getString(R.string.player_speed_cast_one_point_5);
            case 200:
                return QimoApplication.getContext().getString(R.string.player_speed_cast_two);
            default:
                return QimoApplication.getContext().getString(R.string.player_speed_cast_normal_speed);
        }
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    // configured timeout, 30 when not configured
    public int getDefaultTimeout() {
        int s = ConfigHelper.getCastTimeout();
        return s == 0 ? 30 : s;
    }

    public void resetPushList() {
        DlnaLog.logDebug("PLAYER_CAST", "CastDataCenter", ":donePushList");
        pushListCount = 0;
    }

    public void markNeedRePushList() {
        DlnaLog.logInfo("PLAYER_CAST", "CastDataCenter", ":setNeedRePushList");
        // Arms three rounds. After this call, isNeedPushList stays true through two
        // countDownPushList calls and turns false on the third.
        pushListCount = 3;
    }

    public void countDownPushList() {
        DlnaLog.logDebug("PLAYER_CAST", "CastDataCenter", ":countDownNeedPushList");
        // The count has no floor at 0. Extra calls drive it negative, which still reads as no
        // need, and resetPushList brings it back to 0.
        pushListCount--;
    }

    public boolean isNeedPushList() {
        return pushListCount > 0;
    }

    public boolean isHavePushList() {
        return havePushList;
    }

    public void setHavePushList(boolean havePushList) {
        DlnaLog.logDebug("PLAYER_CAST", "CastDataCenter", ":setHavePushList:", havePushList);
        this.havePushList = havePushList;
    }

    public boolean isPushListEnabled() {
        return pushListEnabled;
    }

    public void setPushListEnabled(boolean enable) {
        this.pushListEnabled = enable;
    }

    public boolean isGameLivePlugin() {
        // Compares the whole caller package string; a null caller gives false.
        return "com.velreren.game.live.plugin".equals(callerPackage);
    }

    public boolean isXyatyPlugin() {
        return "com.xyaty.XAPlugin".equals(callerPackage);
    }

    public boolean isPushAssistant() {
        // pushSource starts as "", so none of these source checks match until setPushSource is
        // called.
        return TextUtils.equals(pushSource, "pushAssistant");
    }

    public boolean isQimoIconSource() {
        return TextUtils.equals(pushSource, "qimoIcon");
    }

    public boolean isSearchVoiceSource() {
        return TextUtils.equals(pushSource, "searchVoice");
    }

    public boolean isVipMaskSource() {
        return TextUtils.equals(pushSource, "vipMask");
    }

    public boolean isVideoNextSource() {
        return TextUtils.equals(pushSource, "videoNext");
    }

    public List<Integer> getRateCodes() {
        // Returns the live list, not a copy, so its contents change when the matching setter runs.
        return rateCodes;
    }

    public List<Integer> getSupportedCodes() {
        return supportedCodes;
    }

    public boolean isContainer(int supportCode) {
        if (supportedCodes != null) {
            // A linear scan over the current snapshot. Each element is unboxed for the ==
            // comparison, so values are compared, not object identity.
            for (Integer code : supportedCodes) {
                if (code == supportCode) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<IdLabel> getDeviceList() {
        return deviceList;
    }

    public List<QimoVideoListItem> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<QimoVideoListItem> list) {
        // The clear and the refill both run under the list's lock. A null list leaves the list
        // empty and logs a warning.
        synchronized (this.videoList) {
            this.videoList.clear();
            if (list != null) {
                DlnaLog.logDebug(TAG, " setQimoVideoList List size is : ", String.valueOf(list.size()));
                this.videoList.addAll(list);
            } else {
                DlnaLog.logWarning(TAG, " setQimoVideoList List null!");
            }
        }
    }

    public void setRateCodes(List<Integer> rateCodes) {
        // The old contents are cleared before addAll runs, so a null argument throws only after
        // the list is already empty. The same order applies in setRateOptions and
        // setSupportedCodes.
        this.rateCodes.clear();
        this.rateCodes.addAll(rateCodes);
    }

    public void setRateOptions(List<RateOption> rateOptions) {
        this.rateOptions.clear();
        this.rateOptions.addAll(rateOptions);
    }

    public List<RateOption> getRateOptions() {
        return rateOptions;
    }

    public void setSupportedCodes(List<Integer> rateCodes) {
        this.supportedCodes.clear();
        this.supportedCodes.addAll(rateCodes);
        // After copying, removes 96, 100, 200 and 1. The loop walks a snapshot of the
        // copy-on-write list, so removing inside it is allowed. value is an Integer, so
        // remove(Object) is called rather than remove by index, and each hit removes one
        // occurrence, which clears duplicates too: [1, 4, 5, 96, 1] becomes [4, 5].
        if (!supportedCodes.isEmpty()) {
            for (Integer value : supportedCodes) {
                if (value == 96 || value == 100 || value == 200 || value == 1) {
                    supportedCodes.remove(value);
                }
            }
        }
        // Listeners are told even when the list ends up empty or unchanged.
        this.eventNotifier.notifyResolutionChanged();
    }

    public void updateDeviceList(List<String> deviceList) {
        // Old entries are dropped first, so a null or empty input leaves no devices. Listeners are
        // notified on both paths.
        this.deviceList.clear();
        if (CollectionUtils.isEmpty(deviceList)) {
            this.eventNotifier.notifyDeviceListChanged();
            return;
        }
        for (String device : deviceList) {
            // Strings for which IdLabel.parse returns null are skipped without a log.
            IdLabel idLabel = IdLabel.parse(device);
            if (idLabel != null) {
                this.deviceList.add(idLabel);
            }
        }
        this.eventNotifier.notifyDeviceListChanged();
    }

    // folds the variant codes 14..21 onto their base rate
    public static int getAlternateCode(int code) {
        switch (code) {
            case 14:
            case 17:
                return 4;
            case 15:
            case 18:
                return 5;
            case 16:
            case 19:
                return 10;
            case 20:
            case 21:
                return 2;
            default:
                return code;
        }
    }

    public static boolean isHdrRate(int currentCode) {
        // These are the same four codes that getRateLabel gives the HDR labels.
        return currentCode == 55 || currentCode == 60 || currentCode == 97 || currentCode == 98;
    }

    public static boolean isSdRate(int currentCode) {
        // Code 5 also appears in isLowRate, and 93 also appears in isHighRate.
        return currentCode == 5 || currentCode == 15 || currentCode == 18 || currentCode == 93;
    }

    public void setDuration(int duration) {
        int old = this.duration;
        this.duration = duration;
        eventNotifier.notifyDurationChanged(old != this.duration, old, duration);
    }

    public int getDuration() {
        return this.duration;
    }

    public void savePlayTime() {
        // Moves the position aside and sets playTime to zero directly, so no position event fires.
        // consumePlayTime hands out the saved value once.
        lastPlayTime = this.playTime;
        this.playTime = 0;
    }

    public int getPlayTime() {
        return this.playTime;
    }

    public int consumePlayTime() {
        // Returns the saved position and clears it, so a second call returns 0.
        int time = lastPlayTime;
        lastPlayTime = 0;
        return time;
    }

    // clamps the position to 0..duration
    public void setPlayTime(int time) {
        // A duration of 0 or less turns off the upper bound. Example: with duration 120, 150
        // becomes 120 and -5 becomes 0; with duration 0, 150 stays 150.
        int duration = getDuration();
        if (time < 0) {
            DlnaLog.logWarning(TAG, " setCurrentPlayTime # newPosition:", time, " < 0 ");
            time = 0;
        } else if (time > duration && duration > 0) {
            DlnaLog.logWarning(TAG, " setCurrentPlayTime # newPosition:", time, " > duration: ", duration);
            time = duration;
        }
        int oldPos = playTime;
        playTime = time;
        // The dispatcher receives the clamped value, not the value that was passed in.
        eventNotifier.notifyPositionChanged(oldPos != time, oldPos, time);
    }

    public boolean isVideoPlaying() {
        // Only state 1 counts as playing.
        return videoState == 1;
    }

    public boolean isCastModel() {
        return castModel;
    }

    public void setCastModel(boolean val) {
        DlnaLog.logDebug(TAG, " setCastModel: val is ", val);
        boolean x = this.castModel;
        this.castModel = val;
        eventNotifier.notifyDlanModelChanged(x != val, x, val);
    }

    public boolean isPushing() {
        return pushing;
    }

    public void setPushing(boolean pushing) {
        this.pushing = pushing;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean tv) {
        this.connected = tv;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int state) {
        DlnaLog.logDebug(" setCurrentVideoState video state is ", String.valueOf(state));
        int oldState = videoState;
        this.videoState = state;
        eventNotifier.notifyPlayStateChanged(this.videoState != oldState, oldState, state);
    }

    public boolean isNeedRePush() {
        return needRePush;
    }

    public void setNeedRePush(boolean needRePush) {
        boolean old = this.needRePush;
        this.needRePush = needRePush;
        // The change is reported through notifyEarphoneStateChanged, with the changed flag and
        // both values.
        eventNotifier.notifyEarphoneStateChanged(old != this.needRePush, old, needRePush);
    }

    public boolean isPendingLoad() {
        return pendingLoad;
    }

    public void setPendingLoad(boolean isPendingLoad) {
        this.pendingLoad = isPendingLoad;
    }

    public boolean isEnableFeature() {
        return enableFeature;
    }

    public void setEnableFeature(boolean enableFeature) {
        this.enableFeature = enableFeature;
    }

    public boolean isFullscreen() {
        return this.fullscreen;
    }

    public void setFullscreen(boolean fs) {
        this.fullscreen = fs;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    public Activity getActivity() {
        // Returns null when setActivity was never called or when the Activity has been collected.
        if (null == activityRef) {
            DlnaLog.logDebug(TAG, "mWeakReferenceActivity is null!");
            return null;
        }
        return activityRef.get();
    }

    public void setActivity(@NonNull Activity activity) {
        // Each call replaces the reference; the previous one is not kept.
        this.activityRef = new WeakReference<>(activity);
    }

    public String getCastTitle() {
        return castTitle;
    }

    public void setCastTitle(String s) {
        castTitle = s;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String t) {
        videoTitle = t;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setSubtitleOn(boolean subtitleOn) {
        this.subtitleOn = subtitleOn;
    }

    public boolean isSubtitleOn() {
        return this.subtitleOn;
    }

    public boolean isPlayingAd() {
        return playingAd;
    }

    public void setPlayingAd(boolean ad) {
        this.playingAd = ad;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public void setSliceIndex(int sliceIndex) {
        this.sliceIndex = sliceIndex;
    }

    public int getSliceIndex() {
        return sliceIndex;
    }

    public boolean isAdOn() {
        return inAd;
    }

    public void setAdOn(boolean inAd) {
        this.inAd = inAd;
    }

    // set while the dash reply says the video is restricted to VIP users
    public void setBossRestricted(boolean restricted) {
        this.bossRestricted = restricted;
    }

    public boolean isPushBlocked() {
        return bossRestricted;
    }

    public boolean isLiveOnPlayMode() {
        // Needs both the matching caller package and playMode 1, which is set by setPlayMode.
        return isGameLivePlugin() && playMode == 1;
    }

    public void setDlnaReady(boolean dlanReady) {
        this.dlnaReady = dlanReady;
    }

    public boolean isDlnaReady() {
        return this.dlnaReady;
    }

    public void setMediaCount(int mediacount) {
        this.mediaCount = mediacount;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public int getPlayIndex() {
        // A negative stored index reads as 0.
        return Math.max(playIndex, 0);
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public boolean hasSubtitle() {
        return hasSubtitle;
    }

    public void setHasSubtitle(boolean hasSubtitle) {
        this.hasSubtitle = hasSubtitle;
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    public void setAdPlaying(boolean adPlaying) {
        this.adPlaying = adPlaying;
    }

    public void setVideoIndex(int index) {
        videoIndex = index;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public boolean isInCasting() {
        return inCasting;
    }

    public void setInCasting(boolean inCasting) {
        this.inCasting = inCasting;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isLocalMode() {
        return localMode;
    }

    public void setOperateDeviceTag(boolean isLocal) {
        // Sets localMode, which isLocalMode reads back.
        this.localMode = isLocal;
    }

    public boolean isMultiAngle() {
        return multiAngle;
    }

    public void setMultiAngle(boolean multiAngle) {
        this.multiAngle = multiAngle;
    }

    public PreviewInfo getCurrentPlayInfo() {
        return currentPlayInfo;
    }

    public static int getStreamType(int code) {
        // toCastCode produces 55 and 60 only from 600 and 800 with info 2, and this method returns
        // 2 for exactly those two codes. Every other code gives -1.
        if (code == 55 || code == 60) {
            return 2;
        }
        return -1;
    }

    public void setRetryCount(int count) {
        this.connectRetryCount = count;
    }

    public boolean isRetryExceeded() {
        // True from the third increment onward, until setRetryCount lowers the count again.
        return connectRetryCount >= 3;
    }

    public void incrementRetryCount() {
        connectRetryCount++;
    }

    public boolean isCastingLocal() {
        // True when either castModel or localPlay is set.
        return castModel || localPlay;
    }

    public boolean isLocalPlayOn() {
        return localPlay;
    }

    public void setLocalPlay(boolean localPlay) {
        this.localPlay = localPlay;
    }

    public int getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(int connectMode) {
        this.connectMode = connectMode;
    }

    public static boolean isFourKRate(int value) {
        // 60 and 98 are also in isHdrRate. isFourKCandidate is this same set without those two.
        return value == 10 || value == 16 || value == 19 || value == 60 || value == 98;
    }

    // a supported code for the requested one, or -1
    public int mapToSupportedCode(int code) {
        // Maps a base code or second variant to the first variant, which is one of 14, 15, 16, 20,
        // 97 or 98. Those six codes return themselves without checking supportedCodes. The others
        // return their first variant only when supportedCodes holds it, and -1 otherwise. Example:
        // with supportedCodes [15], both 5 and 18 give 15, while 4 gives -1.
        switch (code) {
            case 14:
            case 15:
            case 16:
            case 20:
            case 97:
            case 98:
                return code;
            case 4:
            case 17:
                if (isContainer(14)) {
                    return 14;
                }
                return -1;
            case 5:
            case 18:
                if (isContainer(15)) {
                    return 15;
                }
                return -1;
            case 10:
            case 19:
                if (isContainer(16)) {
                    return 16;
                }
                return -1;
            case 2:
            case 21:
                if (isContainer(20)) {
                    return 20;
                }
                return -1;
            case 55:
                if (isContainer(97)) {
                    return 97;
                }
                return -1;
            case 60:
                if (isContainer(98)) {
                    return 98;
                }
                return -1;
            default:
                return -1;
        }
    }

    // codes that map onto themselves, with 20 moved to the end
    public List<Integer> normalizeCodeList(List<Integer> codes) {
        // Only codes that mapToSupportedCode returns unchanged survive. Among real codes that
        // means only 14, 15, 16, 20, 97 and 98, though -1 also maps to itself and is kept.
        // Example: [4, 20, 14, 97, 20] gives [14, 97, 20]. Repeats of 20 collapse to one, while
        // other repeats stay.
        List<Integer> normalized = new ArrayList<>();
        if (codes != null) {
            boolean have20 = false;
            for (Integer code : codes) {
                // The Integer code is unboxed here, so the comparison is by value.
                if (mapToSupportedCode(code) == code) {
                    if (code == 20) {
                        have20 = true;
                        continue;
                    }
                    normalized.add(code);
                }
            }
            if (have20) {
                normalized.add(20);
            }
        }
        return normalized;
    }

    public List<Integer> filterSupportedCodes(List<Integer> codes) {
        // Keeps the codes that normalizeCode returns unchanged: the base codes listed there, plus
        // -1. The variant codes 14, 15, 16, 20, 97 and 98 never map to themselves, so they are
        // always dropped, as are unlisted codes such as 200. Example: [5, 15, 96, 200] gives [5,
        // 96].
        List<Integer> filtered = new ArrayList<>();
        if (codes != null) {
            for (Integer code : codes) {
                if (normalizeCode(code) == code) {
                    filtered.add(code);
                }
            }
        }
        return filtered;
    }

    public int normalizeCode(int rate) {
        // Works in the opposite direction from mapToSupportedCode. A first variant falls back to
        // its base if supportedCodes holds the base, otherwise to its second variant if present,
        // otherwise to -1. Example: with supportedCodes [18], 15 gives 18; with [5, 18], 15 gives
        // 5. Base codes and second variants pass through without any check.
        switch (rate) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 55:
            case 60:
            case 93:
            case 17:
            case 18:
            case 19:
            case 21:
            case 96:
                return rate;
            case 14:
                if (isContainer(4)) {
                    return 4;
                }
                if (isContainer(17)) {
                    return 17;
                }
                return -1;
            case 15:
                if (isContainer(5)) {
                    return 5;
                }
                if (isContainer(18)) {
                    return 18;
                }
                return -1;
            case 16:
                if (isContainer(10)) {
                    return 10;
                }
                if (isContainer(19)) {
                    return 19;
                }
                return -1;
            case 20:
                if (isContainer(2)) {
                    return 2;
                }
                if (isContainer(21)) {
                    return 21;
                }
                return -1;
            case 97:
                if (isContainer(55)) {
                    return 55;
                }
                return -1;
            case 98:
                if (isContainer(60)) {
                    return 60;
                }
                return -1;
            default:
                return -1;
        }
    }

    public static int toTranslatedCode(int code) {
        // A fixed table into another numbering; for example, 15 gives 21 and 18 gives 20. Codes
        // that are not listed, including -1, pass through unchanged.
        switch (code) {
            case 1:
                return 4;
            case 2:
                return 7;
            case 3:
                return 11;
            case 4:
                return 15;
            case 5:
                return 19;
            case 10:
                return 26;
            case 55:
                return 29;
            case 60:
                return 31;
            case 93:
                return 22;
            case 14:
                return 17;
            case 15:
                return 21;
            case 16:
                return 28;
            case 17:
                return 16;
            case 18:
                return 20;
            case 19:
                return 27;
            case 20:
                return 13;
            case 21:
                return 12;
            case 96:
                return 1;
            case 97:
                return 30;
            case 98:
                return 32;
            default:
                return code;
        }
    }

    public boolean isFourKCandidate(int rate) {
        return rate == 10 || rate == 16 || rate == 19;
    }

    public static boolean is4kOnlyRate(int rate) {
        // Only 10 counts, not its variants 16 and 19.
        return rate == 10;
    }

    /**
     * 5 also counts as FHD in isSdRate.
     */
    public static boolean isLowRate(int rate) {
        return rate == 0 || rate == 1 || rate == 2 || rate == 5;
    }

    public static boolean isHighRate(int rate) {
        // 93 is also in isSdRate, so the two groups overlap on that code.
        return rate == 10 || rate == 16 || rate == 19 || rate == 55 || rate == 60 || rate == 93
                || rate == 97 || rate == 98;
    }

    public void loadVPlay(String albumId, String tvId, DeviceEventListener listener) {
        // When both ids are empty, the cached info is dropped and the listener receives null at
        // once. A single non-empty id is enough to go on.
        if (TextUtils.isEmpty(albumId) && TextUtils.isEmpty(tvId)) {
            currentPlayInfo = null;
            if (listener != null) {
                listener.onPreviewInfo(null);
            }
            return;
        }

        // If the cached info matches, the listener is answered directly with it and no request is
        // made.
        if (isSameVideo(albumId, tvId)) {
            if (listener != null) {
                listener.onPreviewInfo(currentPlayInfo);
            }
            return;
        }
        VPlayParam vplayParam = new VPlayParam.Builder()
                .albumId(albumId)
                .tvId(tvId)
                .contentType("1,2,3")
                .needCommonParam(true)
                .passportAdapter(VipPassportAdapter.getInstance())
                .build();
        // The listener, this instance and both ids are handed to PreviewImageCallback along with
        // the request.
        vplayHelper.requestVPlay(QyContext.getAppContext(), vplayParam, new PreviewImageCallback(this, albumId, tvId, listener));
    }

    public PreviewImage buildPreviewImage(DownloadObject downloadObject) {
        if (downloadObject == null) {
            return null;
        } else {
            PreviewImage previewImg = new PreviewImage();
            // videoDuration is cast to int for the image's duration. initIndexSize runs last,
            // after every other field has been set.
            previewImg.preImgUrl(downloadObject.preImgUrl).rule(downloadObject.preImgRule).interval(downloadObject.preImgInterval).duration((int) downloadObject.videoDuration).initIndexSize();
            return previewImg;
        }
    }

    public boolean isSameVideo(String albumId, String tvId) {
        if (currentPlayInfo == null) {
            return false;
        } else {
            // The info's url is matched against tvId and its id against albumId. TextUtils.equals
            // counts two nulls as equal.
            return TextUtils.equals(currentPlayInfo.getUrl(), tvId) && TextUtils.equals(currentPlayInfo.getId(), albumId);
        }
    }

    // a uuid seen three times or more is remembered
    public void recordUuid(final String uuid) {
        // Keeps a count per uuid. The first call stores 1, the second 2, and the third stores 3
        // and calls DlnaUtils.addRememberRate. Because the test is >= 3, every later call for that
        // uuid calls it again. Null or empty uuids are only logged.
        if (!TextUtils.isEmpty(uuid)) {
            if (uuidCounts == null) {
                uuidCounts = new HashMap<>();
            }
            if (uuidCounts.containsKey(uuid)) {
                Integer value = uuidCounts.get(uuid);
                // A key that maps to null restarts its count at 1.
                if (value == null) {
                    uuidCounts.put(uuid, 1);
                    return;
                }
                value += 1;
                uuidCounts.put(uuid, value);
                if (value >= 3) {
                    DlnaUtils.addRememberRate(uuid);
                }
            } else {
                uuidCounts.put(uuid, 1);
            }
        } else {
            DlnaLog.logDebug(TAG, "uuid is null!");
        }
    }

    public static boolean isSpecialCode(int code) {
        // Codes in the isFourKRate group count only while DlnaUtils.isDlnaPush4KAbilityDisabled
        // returns false, so 16 is special in that case and not otherwise. 96, 100, 200, 1, 610,
        // 650 and 93 count unconditionally.
        return code == 96 ||
                code == 100 ||
                code == 200 ||
                code == 1 ||
                code == 610 ||
                code == 650 ||
                code == 93 ||
                (isFourKRate(code) && !DlnaUtils.isDlnaPush4KAbilityDisabled());
    }

    public void setViewNames(@NonNull HashMap<Integer, String> viewNames) {
        // The replacement and the notification both happen under the map's lock, so listeners run
        // while the lock is held.
        synchronized (this.viewNames) {
            this.viewNames.clear();
            this.viewNames.putAll(viewNames);
            this.eventNotifier.notifyMultiViewListChanged();
        }
    }

    // entries are "id|name"
    public void updateViewNames(List<String> val) {
        // Each entry splits at its first "|": "3|Left" maps 3 to "Left", "2|a|b" maps 2 to "a|b",
        // and "5|" stores an empty name. Entries without "|", or whose part before it is not an
        // int, such as "|x" or "abc|x", are logged and skipped. When an id repeats, the later
        // entry wins. The whole map is replaced, so a null or empty list clears all views.
        HashMap<Integer, String> viewMap = new HashMap<>();

        if (!CollectionUtils.isEmpty(val)) {
            for (String str : val) {
                if (!TextUtils.isEmpty(str) && str.contains("|")) {
                    int sepPos = str.indexOf("|");
                    try {
                        int id = Integer.parseInt(str.substring(0, sepPos));
                        String name = str.substring(sepPos + 1);
                        viewMap.put(id, name);
                        DlnaLog.logDebug(TAG, "updateViewNameMap # add:", str);
                    } catch (NumberFormatException e) {
                        DlnaLog.logDebug(TAG, "updateViewNameMap # NumberFormatException:", str);
                    }
                } else {
                    DlnaLog.logDebug(TAG, "updateViewNameMap # ignore:", str);
                }
            }
        }
        setViewNames(viewMap);
    }

    public String toViewsJson() {
        // Returns "" when there are no views. This check also means getSortedViewKeys cannot
        // return null below.
        if (viewNames.isEmpty()) {
            return "";
        }
        List<Integer> keys = getSortedViewKeys();

        // The output is ordered by id, for example [{"id":1,"name":"A"},{"id":2,"name":"B"}]. If a
        // JSONException occurs, it is printed and the object is still added to the array.
        JSONArray jarray = new JSONArray();
        for (Integer key : keys) {
            JSONObject viewObj = new JSONObject();
            try {
                viewObj.put("id", key);
                viewObj.put("name", viewNames.get(key));
            } catch (JSONException e) {
                ExceptionUtils.printStackTrace(e);
            }
            jarray.put(viewObj);
        }
        return jarray.toString();
    }
}
