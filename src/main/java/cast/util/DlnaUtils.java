/*
 * Static helpers for a screen-casting module: they read remote switch values through
 * SwitchCenter.reader(), persist module state, compare Qimo items, and format durations and
 * titles. Most persisted values live in the DataStorage named "mmkv_dlanmodule", which the
 * module's getters and setters open by name on each call, so a value written by one method is seen
 * by its paired reader. The current device's manufacturer, name and protocol go to
 * SharedPreferencesFactory instead. Switch readers turn missing values into fixed defaults. The
 * llb methods build on one normalized block value, "0", "1" or "2", which gates the hide and
 * degrade switches, and device black and white lists are regex rules from a switch applied to
 * manufacturer, name and model name.
 */
package cast.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.iqiyi.datastorage.DataStorage;
import com.iqiyi.datastorage.DataStorageManager;
import com.velreren.baselib.utils.NumConvertUtils;
import com.velreren.baselib.utils.StringUtils;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;
import com.velreren.switcher.SwitchCenter;

import hessian.Qimo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Pattern;

import org.cybergarage.upnp.Device;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.velreren.basecore.io.FileUtils;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;
import org.velreren.context.utils.PlatformUtil;
import org.velreren.video.module.api.download.IDownloadApi;
import org.velreren.video.module.api.player.IPlayerApi;
import org.velreren.video.module.download.exbean.DownloadObject;
import org.velreren.video.module.v2.ModuleManager;

/**
 * Holds no instance state; each method reads switches or storage again when called, so a changed
 * remote switch takes effect on the next call.
 */
public class DlnaUtils {
    /**
     * Log tag passed to every DlnaLog call here and to the job posted by postDlnaPrint.
     */
    private static final String TAG = "p";

    /**
     * Returns false unconditionally, so callers that check it always proceed as enabled.
     */
    public static boolean isDisabled() {
        return false;
    }

    /**
     * Appends one raw log string to dlna.txt under the internal "dlna" data directory with no
     * separator added, so callers must supply their own line breaks. IO errors are printed and
     * swallowed, and the caller is never told that a write failed.
     */
    static void appendToDlnaLogFile(Context ctx, String log) {
        RandomAccessFile rfile = null;
        try {
            // the log file is recreated once it grows beyond 99 KB
            long maxFileSize = 101376L;
            // The parent directory is created below because RandomAccessFile cannot create missing
            // directories.
            String filePath = StorageCheckor.getInternalDataFilesDir(ctx, "dlna") + "/dlna.txt";
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }

            // Mode "rw" creates the file when it is absent, so after a delete the next open starts
            // at length 0.
            rfile = new RandomAccessFile(filePath, "rw");

            long fileSize = rfile.length();
            // The test is strictly greater, so a file of exactly 101376 bytes (99 × 1024) still
            // takes one more append before it is reset.
            if (fileSize > maxFileSize) {
                FileUtils.deleteFile(new File(filePath));
                // The recursive call reopens the path, so the entry that triggered the reset is
                // written to the new file rather than dropped.
                appendToDlnaLogFile(ctx, log);
                return;
            }

            // Seeking to the current length makes the write an append instead of overwriting the
            // start of the file.
            rfile.seek(fileSize);
            // writeBytes keeps only the low eight bits of each char, so each char becomes one byte
            // and characters above 255 are not stored as written.
            rfile.writeBytes(log);
        } catch (IOException e) {
            ExceptionUtils.printStackTrace(e);
        } finally {
            try {
                if (rfile != null) {
                    rfile.close();
                }
            } catch (IOException e2) {
                ExceptionUtils.printStackTrace(e2);
            }
        }
    }

    /**
     * The same reference, including both null, means unchanged; exactly one null means changed;
     * otherwise the getViewId() values are compared with !=.
     */
    public static boolean isViewIdChanged(Qimo oldQimo, Qimo newQimo) {
        if (oldQimo == newQimo) {
            return false;
        } else if (oldQimo == null || newQimo == null) {
            return true;
        } else {
            return oldQimo.getViewId() != newQimo.getViewId();
        }
    }

    /**
     * Like isViewIdChanged but on tv_id, compared with the null-safe TextUtils.equals, so two Qimo
     * objects that both have a null tv_id count as unchanged.
     */
    public static boolean isTvIdChanged(Qimo oldQimo, Qimo newQimo) {
        if (oldQimo == newQimo) {
            return false;
        } else if (oldQimo == null || newQimo == null) {
            return true;
        } else {
            return !TextUtils.equals(oldQimo.tv_id, newQimo.tv_id);
        }
    }

    /**
     * Wraps the content in a LogWriteTask and posts it through JobManagerUtils under TAG with the
     * name "DlnaModulePrint"; the task, not this call, does the work.
     */
    public static void postDlnaPrint(String content) {
        JobManagerUtils.post(new LogWriteTask(content), 500, 0L, TAG, "DlnaModulePrint");
    }

    /**
     * Builds the download cache key "albumId~tvId" and returns the cached DownloadObject, or null
     * when the entry is absent or of another type.
     */
    public static DownloadObject getDownloadObject(String albumId, String tvId) {
        String id;
        // An empty tvId or "0" puts the album id on both sides: albumId "123" with tvId "0" gives
        // "123~123", while tvId "456" gives "123~456".
        if (TextUtils.isEmpty(tvId) || tvId.equals("0")) {
            id = albumId + "~" + albumId;
        } else {
            id = albumId + "~" + tvId;
        }
        Object downloadObject = ModuleManager.getModule("download", IDownloadApi.class).getObjectFromCache("DOWNLOAD", id);
        DownloadObject result = null;
        if (downloadObject instanceof DownloadObject) {
            result = (DownloadObject) downloadObject;
        }
        DlnaLog.logInfo(TAG, "; retrieve download data, albumId = ", albumId + ", tvId = ", tvId + ", result = ", result);
        return result;
    }

    /**
     * Widens to long and delegates, so the value is in milliseconds, as for the long overload.
     */
    public static String formatDuration(int duration){
        return formatDuration(duration * 1L);
    }

    /**
     * Returns null when the cast_signal value is empty; otherwise returns the pieces
     * StringUtils.split yields for the value with "_".
     */
    public static String[] getLimitLldSignal() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_mp4", "cast_signal");
        DlnaLog.logWarning(TAG, " getLimitLldSignal result is : ", result);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return StringUtils.split("_", result);
    }

    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * 格式化时长
     * @param duration 时长（毫秒）
     * @return 格式化后的时长字符串
     */
    public static String formatDuration(long duration){
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        // Integer division drops the sub-second remainder, so 65999 ms becomes 65 s and prints
        // "01:05".
        duration /= 1000;
        long second = duration % 60;
        long minute = (duration / 60) % 60;
        // Hours do not wrap at 24: 3725000 ms gives 3725 s, hour 1, minute 2 and second 5, printed
        // as "01:02:05", and 90000000 ms gives "25:00:00".
        long hour = duration / (60 * 60);
        String timerStr;
        if (hour > 0) {
            //格式为00:00:00
            timerStr = formatter.format("%02d:%02d:%02d", hour, minute, second).toString();
        } else {
            //格式为00:00
            timerStr = formatter.format("%02d:%02d", minute, second).toString();
        }
        formatter.close();
        return timerStr;
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Accepts only non-zero integers with no leading zero and an optional minus: "-12" and "7"
        // pass, while "0", "007", "+5" and "1.5" fail, as do empty and null. The pattern is
        // compiled on every call.
        Pattern pattern = Pattern.compile("^-?[1-9]\\d*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 以固定间隔来反复show一个Toast
     *
     * @param toast     待show的Toast
     * @param showTime  反复show的总时长
     */
    public static void showToastRepeatedly(Toast toast, int showTime) {
        // A null toast returns before any Timer is created, so no thread is started.
        if (toast == null) {
            return;
        }
        // 以2s为间隔，显示 Toast
        final Timer timer = new Timer();
        // showTime is in milliseconds. With 5000, the show task runs at 0, 2000 and 4000 ms,
        // before the cancel task runs at 5000 ms. Each call starts one new Timer thread, which the
        // cancel task ends.
        timer.schedule(new ToastShowTask(toast), 0, 2000);

        // 以showTime为显示时长,取消上面的Timer
        timer.schedule(new ToastCancelTask(toast, timer), showTime);
    }

    /**
     * True when the normalized block value is "1" or "2", or when it is "0" and the degrade switch
     * is on. isLlbExperienceDegradeSwitch and isLlbHideSwitch each read the block switch again, so
     * one call reads it up to three times.
     */
    public static boolean isLlbLimitAbility() {
        boolean isLlbExperienceDegrade = isLlbExperienceDegradeSwitch();
        boolean isLlbBlock = !isLlbBlockSwitchResultContinue();
        DlnaLog.logDebug(TAG, " isLlbLimitAbility isLlbExperienceDegrade: ",
            isLlbExperienceDegrade, ",isLlbBlock: ", isLlbBlock);
        return isLlbBlock || isLlbExperienceDegrade;
    }

    /**
     * Returns false whenever the block value is not "0". Otherwise it returns true when the hide
     * switch is on, and else true only when bi_ab/llb_enable is exactly "1", so a missing value
     * means off.
     */
    public static boolean isLlbExperienceDegradeSwitch() {
        if (!isLlbBlockSwitchResultContinue()) {
            DlnaLog.logWarning(TAG, " getLlbExperienceDegradeSwitch return false by !isLlbBlockSwitchResultContinue.");
            return false;
        }

        if (isLlbHideSwitch()) {
            DlnaLog.logWarning(TAG, " getLlbExperienceDegradeSwitch return true by getLlbHideSwitch.");
            return true;
        }

        String result = SwitchCenter.reader().getValue("bi_ab", "llb_enable");
        if (TextUtils.isEmpty(result)) {
            DlnaLog.logError(TAG, " getLlbExperienceDegradeSwitch result is null ");
        } else {
            DlnaLog.logError(TAG, " getLlbExperienceDegradeSwitch result is : ", result);
        }
        if ("1".equals(result)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false whenever the block value is not "0"; otherwise true only when bi_ab/llb_hide
     * is exactly "1".
     */
    public static boolean isLlbHideSwitch() {
        if (!isLlbBlockSwitchResultContinue()) {
            DlnaLog.logWarning(TAG, " getLlbHideSwitch return false by !isLlbBlockSwitchResultContinue.");
            return false;
        }

        String result = SwitchCenter.reader().getValue("bi_ab", "llb_hide");
        if (TextUtils.isEmpty(result)) {
            DlnaLog.logError(TAG, " getLlbHideSwitch result is null ");
        } else {
            DlnaLog.logError(TAG, " getLlbHideSwitch result is : ", result);
        }
        if ("1".equals(result)) {
            return true;
        }
        return false;
    }

    /**
     * "Continue" is the normalized "0", which also covers a missing or unrecognized switch value.
     */
    public static boolean isLlbBlockSwitchResultContinue() {
        return TextUtils.equals(getLlbBlockSwitch(), "0");
    }

    public static boolean isLlbBlockSwitchResult1() {
        return TextUtils.equals(getLlbBlockSwitch(), "1");
    }

    public static boolean isLlbBlockSwitchResult2() {
        return TextUtils.equals(getLlbBlockSwitch(), "2");
    }

    /**
     * Normalizes kQYCastLlbBlock to one of "0", "1" or "2": empty gives "0", "1" and "2" pass
     * through, and any other value, such as "3" or " 1" with a space, becomes "0".
     */
    private static String getLlbBlockSwitch() {
        String result = SwitchCenter.reader().getValueForMQiyiAndroidTech("kQYCastLlbBlock");
        if (TextUtils.isEmpty(result)) {
            DlnaLog.logError(TAG, " getLlbBlockSwitch result is null ");
            return "0";
        }
        DlnaLog.logWarning(TAG, " getLlbBlockSwitch result is:", result);

        String finialResult = "0";
        switch (result) {
            case "1":
            case "2":
                finialResult = result;
                break;
            default:
                break;
        }
        return finialResult;
    }

    /**
     * Uses the remote hint text when it is non-empty, else the packaged string resource read
     * through QimoApplication's context; the button text below falls back the same way.
     */
    public static String getLlbBlockHint() {
        String result = SwitchCenter.reader().getValue("resource.projection_screen.cast_llb_text");
        DlnaLog.logWarning(TAG, " getLlbBlockHint result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return QimoApplication.getContext().getString(R.string.dlanmodule_device_panel_llb_block_hint);
    }

    public static String getLlbBlockHintButtonText() {
        String result = SwitchCenter.reader().getValue("resource.projection_screen.cast_llb_btn");
        DlnaLog.logWarning(TAG, " getLlbBlockHintButtonText result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return QimoApplication.getContext().getString(R.string.player_cast_cant_get_token_confirmed);
    }

    /**
     * The cast_mishare value acts as a minimum client version. Empty or "0" turns the feature off;
     * otherwise it opens when that version is at or below the running client's version.
     */
    public static boolean getShouldOpenMiSdk() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_mp4", "cast_mishare");
        DlnaLog.logWarning(TAG, " getShouldOpenMiSdk result is : ", result);
        if (TextUtils.isEmpty(result) || "0".equals(result)) {
            return false;
        }
        String appv = QyContext.getClientVersion(QyContext.getAppContext());
        DlnaLog.logWarning(TAG, " getShouldOpenMiSdk result is : ", result, " appv is : ", appv);
        // Versions are compared part by part as ints. For example, switch "12.5.0" is below
        // client "12.10.0", so it opens. An unparseable or missing part reads as 0.
        if (compareVersion(result, appv) <= 0) {
            // An equal version opens too, and "12.5" equals "12.5.0" because missing parts read as
            // 0. A null client version reads as all zeros, so any non-zero switch version such as
            // "1.0" compares greater and the feature stays off.
            return true;
        }
        return false;
    }

    /**
     * Returns -1, 0 or 1 by comparing dot-separated parts as ints from the left, padding the
     * shorter version with zeros; the first differing part decides. A null or empty version has no
     * parts and so equals "0" or "0.0".
     */
    private static int compareVersion(String v1, String v2) {
        String[] p1 = TextUtils.isEmpty(v1) ? new String[0] : v1.split("\\.");
        String[] p2 = TextUtils.isEmpty(v2) ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            int n1 = i < p1.length ? NumConvertUtils.toInt(p1[i].trim(), 0) : 0;
            int n2 = i < p2.length ? NumConvertUtils.toInt(p2[i].trim(), 0) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Null until an id has been remembered; addRememberRate and isInRememberRateList both go
     * through this reader.
     */
    public static Set<String> getRememberRateSet() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getStringSet("should_remember_rate", null);
    }

    //<editor-fold desc="获取服务器动态配置">
    public static boolean isUserDlnaDevice() {
        // The value is trimmed before the checks. An empty value or "1" means supported, and
        // anything else, such as "0" or "true", means not supported.
        String result = SwitchCenter.reader().getValueForSwitchKey("qy_lite_tech", "qimotv_dlna_supported").trim();
        DlnaLog.logWarning(TAG, " userDlnaDevice  ", result);
        if (TextUtils.isEmpty(result)) {
            return true;
        }
        if (!result.equals("1")) {
            return false;
        }
        return true;
    }

    /**
     * Each ad getter reads one key of the cast_device_ad resource and turns a null or empty value
     * into "", so callers always get a non-null string. The dongle getters read the keys ending in
     * 1, and the qiyiguo getters read those ending in 2.
     */
    public static String getDongleAdImageUrl() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_device_ad", "cast_ad_pic1_2x");
        DlnaLog.logWarning(TAG, " getDongleAdImageUrl result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }

    public static String getDongleAdJumpUrl() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_device_ad", "cast_ad_url1");
        DlnaLog.logWarning(TAG, " getDongleAdJumpUrl result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }

    public static String getQiyiguoAdImageUrl() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_device_ad", "cast_ad_pic2_2x");
        DlnaLog.logWarning(TAG, " getQiyiguoAdImageUrl result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }

    public static String getQiyiguoAdJumpUrl() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_device_ad", "cast_ad_url2");
        DlnaLog.logWarning(TAG, " getQiyiguoAdJumpUrl result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }

    public static String getDongleAdBlock() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_device_ad", "cast_ad_block1");
        DlnaLog.logWarning(TAG, " getDongleAdBlock result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }


    public static String getQiyiguoAdBlock() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_device_ad", "cast_ad_block2");
        DlnaLog.logWarning(TAG, " getQiyiguoAdBlock result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }

    public static String getDongleAdRpage() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_device_ad", "cast_ad_rpage1");
        DlnaLog.logWarning(TAG, " getDongleAdRpage result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }

    public static String getDongleAdRseat() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_device_ad", "cast_ad_rseat1");
        DlnaLog.logWarning(TAG, " getDongleAdRseat result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }


    public static String getQiyiguoAdRpage() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_device_ad", "cast_ad_rpage2");
        DlnaLog.logWarning(TAG, " getQiyiguoAdRpage result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }

    public static String getQiyiguoAdRseat() {
        String result = SwitchCenter.reader().getValueForResourceKey("cast_device_ad", "cast_ad_rseat2");
        DlnaLog.logWarning(TAG, " getQiyiguoAdRseat result is : ", result);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }

    //</editor-fold>

    //<editor-fold desc="缓存部分">

    public static boolean isDlnaPush4KAbilityDisabled() {
        // Inverted switch: an empty or "0" cast_qxd value reports the ability as disabled, and any
        // other value, such as "1", reports it as enabled.
        String result = SwitchCenter.reader().getValue("bi_ab", "cast_qxd");
        if (TextUtils.isEmpty(result)) {
            DlnaLog.logError(TAG, " getDlnaPush4KAbilitySwitch result is null ");
        } else {
            DlnaLog.logError(TAG, " getDlnaPush4KAbilitySwitch result is : ", result);
        }
        if (TextUtils.isEmpty(result) || "0".equals(result)) {
            return true;
        }
        return false;
    }

    public static String getStream() {
        // The stream, c1, aid and qpid getters default to "" when the key was never written, so an
        // empty string means unset.
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getString("stream", "");
    }

    public static void setStream(String stream) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("stream", stream);
    }

    public static String getC1() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getString("c1", "");
    }

    public static void setC1(String c1) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("c1", c1);
    }

    public static String getAid() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getString("aid", "");
    }

    public static void setAid(String aid) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("aid", aid);
    }

    public static String getQpid() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getString("qpid", "");
    }

    public static void setQpid(String qpid) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("qpid", qpid);
    }

    /**
     * No setter here writes "xytp"; setCurrentDevice stores the device type category under it, so
     * this returns "" until a device has been set.
     */
    public static String getXytp() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getString("xytp", "");
    }

    public static long getVtm() {
        // vtm defaults to 0 when unset, while tm2 and tm3 default to -1.
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getLong("vtm", 0);
    }

    public static void setVtm(long vtm) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("vtm", vtm);

    }

    public static String getTvidTitleJson() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getString("tvidTitleJson", "");
    }

    public static void setTvidTitleJson(@NonNull String json) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("tvidTitleJson", json);
    }

    public static long getTm2() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getLong("tm2", -1);
    }

    public static void setTm3(long tm3) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("tm3", tm3);
    }

    public static long getTm3() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getLong("tm3", -1);
    }

    /**
     * Removes tm2, tm3 and vtm, so afterwards getTm2 and getTm3 return -1 and getVtm returns 0.
     */
    public static void clearTimeValues() {
        DataStorage dataStorage = DataStorageManager.getDataStorage("mmkv_dlanmodule");
        if (dataStorage.contains("tm2")) {
            dataStorage.removeValue("tm2");
        }
        if (dataStorage.contains("tm3")) {
            dataStorage.removeValue("tm3");
        }
        if (dataStorage.contains("vtm")) {
            dataStorage.removeValue("vtm");
        }
    }

    public static void setTm2(long tm2) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("tm2", tm2);
    }


    public static void setAvatarLiveId(String liveId) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("avatarLiveId", liveId);
    }

    /**
     * 获取用户码率设置
     *
     * @return 用户码率设置，未设置时返回-1。
     */
    public static int getDlnaStream() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getInt("dlnaStream", -1);
    }

    /**
     * 设置用户码率
     *
     * @param stream 需要设置的码率
     */
    public static void setDlnaStream(int stream) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("dlnaStream", stream);
    }

    public static boolean isDlnaStreamNeedVip() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getBoolean("isDlnaStreamNeedVip", false);
    }

    public static void setDlnaStreamNeedVip(boolean isDlnaStreamNeedVip) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("isDlnaStreamNeedVip", isDlnaStreamNeedVip);
    }

    /**
     * As with dlnaStream, -1 means no value has been stored.
     */
    public static int getQimoStream() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getInt("qimoStream", -1);
    }

    public static void setQimoStream(int stream) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("qimoStream", stream);
    }

    /**
     * Read-modify-write of the remembered set: a missing set starts empty, a duplicate id leaves
     * the contents unchanged, and the whole set is written back on each call. isInRememberRateList
     * looks up device.uuid, so only a uuid added here can later match.
     */
    public static void addRememberRate(String udid) {
        Set<String> set = getRememberRateSet();
        if (set == null) {
            set = new HashSet<>();
        }
        set.add(udid);
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("should_remember_rate", set);
    }

    /**
     * Writes manufacturer, name and protocol code to SharedPreferences and the type category to
     * "xytp". A null device only logs, which leaves the previous values in place.
     */
    public static void setCurrentDevice(QimoDevicesDesc device) {
        if (device != null) {
            SharedPreferencesFactory.set(QyContext.getAppContext(), "Current_Device_Manufacturer", device.manufacturer);
            SharedPreferencesFactory.set(QyContext.getAppContext(), "Current_Device_Name", device.name);
            SharedPreferencesFactory.set(QyContext.getAppContext(), "Current_Protocol", DeviceUtils.getDeviceTypeCode(device));
            DataStorageManager.getDataStorage("mmkv_dlanmodule").put("xytp", DeviceUtils.getTypeCategory(device));
        } else {
            DlnaLog.logWarning(TAG, " setCurrentDeviceManufacturer device is null ");
        }
    }

    public static String getCurrentDeviceManufacturer() {
        // Returns "" when setCurrentDevice has never stored a device.
        return SharedPreferencesFactory.get(QyContext.getAppContext(), "Current_Device_Manufacturer", "");
    }

    public static String getCurrentDeviceName() {
        return SharedPreferencesFactory.get(QyContext.getAppContext(), "Current_Device_Name", "");
    }

    /**
     * Ignores the device and returns 2 for every input.
     */
    public static int getDefaultProtocolType(QimoDevicesDesc device) {
        return 2;
    }

    /**
     * False for a null device, when nothing has been remembered yet, or when the device's uuid is
     * not in the set.
     */
    public static boolean isInRememberRateList(QimoDevicesDesc device) {
        if (device == null) {
            return false;
        }
        String uuid = device.uuid;
        Set<String> uuidList = getRememberRateSet();
        if (uuidList != null && uuidList.contains(uuid)) {
            DlnaLog.logWarning(TAG, " isInRememberRateList result is true ");
            return true;
        }
        return false;
    }

    public static int getDeviceUpcType(QimoDevicesDesc dev) {
        // 0: unknown, 1: supported, 2: not supported
        int result = 0;
        // Only speaker-type devices can get a non-zero result; a null or non-speaker device stays
        // 0.
        if (dev != null && DeviceUtils.isSpeakerType(dev)) {
            String deviceUpc = dev.getUpc();
            if (TextUtils.equals("UNKNOW", deviceUpc)) {
                result = 0;
            } else {
                result = 2;
                try {
                    Long upcValue = Long.parseLong(deviceUpc);
                    // % binds tighter than &, so this tests the bit of value 2 in the last decimal
                    // digit; for a non-negative upc, the digits 2, 3, 6 and 7 mean supported.
                    // "1236" ends in 6 (6 & 2 = 2) and gives 1, while "1235" ends in 5 and gives
                    // 2. A null or non-numeric upc makes parseLong throw NumberFormatException,
                    // which is swallowed, leaving 2.
                    if ((upcValue % 10L & 2) == 2) {
                        result = 1;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return result;
    }

    //</editor-fold>

    //<editor-fold desc="SP 部分">

    public static boolean shouldCheckSmallWindowExist() {
        // These tip flags default to false when never written, so each tip reads as not yet shown
        // until its setter stores true.
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getBoolean("shouldCheckSmallWindowExist", false);
    }

    public static void setShouldCheckSmallWindowExist(boolean should) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("shouldCheckSmallWindowExist", should);
    }

    public static boolean hasShowExpandMainPanelTip() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getBoolean("hasShowExpandMainPanelTip", false);
    }

    public static void setHasShowExpandMainPanelTip(boolean hasShow) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("hasShowExpandMainPanelTip", hasShow);
    }

    public static boolean hasShowSeekBarAndPlayNextTip() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getBoolean("hasShowSeekBarAndPlayNextTip", false);
    }

    public static void setHasShowSeekBarAndPlayNextTip(boolean hasShow) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("hasShowSeekBarAndPlayNextTip", hasShow);
    }


    public static boolean hasShowChangeControlModelTip() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getBoolean("hasShowChangeControlModelTip", false);
    }

    public static void setHasShowChangeControlModelTip(boolean hasShow) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("hasShowChangeControlModelTip", hasShow);
    }


    public static boolean hasShowDeviceHelpGuide() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getBoolean("hasShowDeviceHelpGuide", false);
    }

    public static void setHasShowDeviceHelpGuide(boolean hasShow) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("hasShowDeviceHelpGuide", hasShow);
    }


    public static void setTvIdsShowedMultiViewTip(String tvIds) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("tvIdsShowedMultiViewTip", tvIds);
    }

    public static String getTvIdsShowedMultiViewTip() {
        String tvIds = DataStorageManager.getDataStorage("mmkv_dlanmodule").getString("tvIdsShowedMultiViewTip", "");
        DlnaLog.logWarning(TAG, " getTvIdsShowedMultiViewTip #  tvIds is:", tvIds);
        return tvIds;
    }

    /**
     * Only one entry is kept: each call overwrites the previous "tvId|viewId" pair, so the last
     * tvId set wins. An empty tvId is ignored and leaves the old entry in place.
     */
    public static void setLastDlnaViewId(String tvId, int viewId) {
        if (TextUtils.isEmpty(tvId)) {
            DlnaLog.logWarning(TAG, " setLastDlnaViewId #  tvid is Empty, ignore!");
            return;
        }
        // For tvId "123" and viewId 2, the stored value is "123|2".
        String value = tvId + "|" + viewId;
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("currentViewId", value);
    }

    /**
     * Returns -1 for an empty tvId or when the stored entry belongs to another tvId. Otherwise it
     * converts the text after the first "|" with NumConvertUtils.toInt, using -1 as the default.
     */
    public static int getLastDlnaViewId(String tvId) {
        if (TextUtils.isEmpty(tvId)) {
            DlnaLog.logWarning(TAG, " getLastDlnaViewId #  tvid is Empty, return -1!");
            return -1;
        }

        String value = DataStorageManager.getDataStorage("mmkv_dlanmodule").getString("currentViewId", "");
        // Matching on the prefix tvId + "|" keeps a shorter id from matching a longer one: with
        // "123|2" stored, "123" yields 2 but "12" yields -1.
        if (value.startsWith(tvId + "|") && value.contains("|")) {
            int viewId = NumConvertUtils.toInt(value.substring(value.indexOf("|") + 1), -1);
            DlnaLog.logWarning(TAG, " getLastDlnaViewId #  viewId is:", viewId);
            return viewId;
        }

        DlnaLog.logWarning(TAG, " getLastDlnaViewId # tvid is:", tvId, ",value is:", value, ", return -1!");
        return -1;
    }

    public static boolean hasPushVideo() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getBoolean("hasPushVideo", false);
    }

    public static void setHasPushVideo(boolean value) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("hasPushVideo", value);
    }

    public static void setLastErrorInfo(String info) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("lastErrorInfo", info);
    }

    public static void setPushFinished(boolean finished) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("pushFinished", finished);
    }

    /**
     * Defaults to 0 when the count was never stored.
     */
    public static int getKeyPanelShowCount() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getInt("keyPanelShowCount", 0);
    }

    public static void setKeyPanelShowCount(int value) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("keyPanelShowCount", value);
    }

    public static String getConfigCurrentDevice() {
        return DataStorageManager.getDataStorage("mmkv_dlanmodule").getString("Config_Current_Deivce", "");
    }

    public static void setConfigCurrentDevice(String config) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("Config_Current_Deivce", config);
    }

    //</editor-fold>

    //<editor-fold desc="获取设备黑名单白名单">
    public static boolean isShouldHideDevice(QimoDevicesDesc device) {
        // The two checks here share matchDeviceRule and differ only in the switch key they read;
        // the method-name string only labels the log lines.
        return matchDeviceRule(device, "kQYCastSpecialHidden", "isShouldHideDeviceSwitch");
    }

    public static boolean isOnlySupportMp4Device(QimoDevicesDesc device) {
        return matchDeviceRule(device, "kQYCastOnlyMp4Support", "isOnlySupportMp4DeviceSwitch");
    }

    /**
     * Copies the UPnP device's friendly name, manufacturer and model name into a temporary
     * QimoDevicesDesc so the shared rule matcher can be used. A null device gives false.
     */
    public static boolean isLldBlackListDevice(Device deviceInfo) {
        if (deviceInfo == null) {
            DlnaLog.logError(TAG, " isLldBlackListDeviceSwitch device is null ");
            return false;
        }
        QimoDevicesDesc device = new QimoDevicesDesc();
        device.name = deviceInfo.getFriendlyName();
        device.manufacturer = deviceInfo.getManufacture();
        device.modelname = deviceInfo.getModelName();
        return matchDeviceRule(device, "kQYCastLldBlack", "isLldBlackListDeviceSwitch");
    }

    public static boolean isLldWhiteListDevice(Device deviceInfo) {
        if (deviceInfo == null) {
            DlnaLog.logError(TAG, " isLldWhiteListDeviceSwitch device is null ");
            return false;
        }
        QimoDevicesDesc device = new QimoDevicesDesc();
        device.name = deviceInfo.getFriendlyName();
        device.manufacturer = deviceInfo.getManufacture();
        device.modelname = deviceInfo.getModelName();
        return matchDeviceRule(device, "kQYCastLldWhite", "isLldWhiteListDeviceSwitch");
    }

    /**
     * The switch value is a list of rules separated by "`", and the device matches when every
     * regex of any one rule matches. methodName only prefixes the log lines.
     */
    private static boolean matchDeviceRule(QimoDevicesDesc device, String key, String methodName) {
        if (device == null) {
            DlnaLog.logError(TAG, methodName, " device is null ");
            return false;
        }

        if (TextUtils.isEmpty(key)) {
            DlnaLog.logError(TAG, methodName, " switchKey is empty ");
            return false;
        }
        String manufacturer = device.manufacturer;
        String name = device.name;
        String modelname = device.modelname;
        // An empty manufacturer or name returns false before the switch is read, so such devices
        // never match any list.
        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            DlnaLog.logError(TAG, methodName, " ma or na is empty ");
            return false;
        }
        DlnaLog.logError(TAG, methodName, " ma:", manufacturer, ",na:", name, ",mdNa:", modelname);
        String result = SwitchCenter.reader().getValueForMQiyiAndroidTech(key);
        if (TextUtils.isEmpty(result)) {
            DlnaLog.logError(TAG, methodName, " result is null ");
            return false;
        }
        DlnaLog.logWarning(TAG, methodName, " result is:", result);

        // rules are separated by '`', each rule is "manufacturerRegex;nameRegex[;modelNameRegex]"
        String[] rules = result.split("`", 0);
        // split with limit 0 drops trailing empty strings, so "A;B`" gives one rule. An empty rule
        // in the middle, as in "A;B``C;D", splits to one part and makes the method return false.
        DlnaLog.logError(TAG, methodName, " result split length:", rules.length);
        boolean is = false;
        for (String rule : rules) {
            String[] regexs = rule.split(";", 0);
            // A malformed rule ends the whole check with false, so the rules after it are never
            // tried. Only a rule matched before it can still give true, because the loop breaks on
            // the first match.
            if (regexs.length != 2 && regexs.length != 3) {
                DlnaLog.logError(TAG, methodName, " rule split length:", regexs.length);
                return false;
            }

            String regex0 = regexs[0];
            String regex1 = regexs[1];
            String regex2 = "";
            // Pattern.matches must cover the whole string and is case-sensitive: "Foo.*" matches
            // "FooBar" but not "foobar" or "xFooBar". A malformed regex throws
            // PatternSyntaxException, which is not caught here.
            boolean maMatch = Pattern.matches(regex0, manufacturer);
            boolean naMatch = Pattern.matches(regex1, name);
            boolean mdNaMatch = true;
            if (regexs.length == 3) {
                regex2 = regexs[2];
                // A two-part rule accepts any model name. In a three-part rule a null model name
                // is matched as "", so ".*" still accepts it.
                mdNaMatch = Pattern.matches(regex2, modelname == null ? "" : modelname);
            }
            DlnaLog.logError(TAG, methodName, " regex0:", regex0, ",maMatch:", maMatch,
                ",regex1:", regex1, ",naMatch:", naMatch, ",regex2:", regex2, ",mdNaMatch:", mdNaMatch);

            is = maMatch && naMatch && mdNaMatch;
            if (is) {
                DlnaLog.logError(TAG, methodName, " return ture");
                break;
            }
        }
        return is;
    }
    //</editor-fold>

    public static Map<String, String> getEffectiveLibPaths(List<String> availableSo) {
        // Delegates to the player module's getEffectiveLibPath with the given library names.
        return ModuleManager.getModule("player", IPlayerApi.class).getEffectiveLibPath(availableSo);
    }

    /**
     * True only when the string has at least two chars and ends in "01": "101" and "01" pass,
     * while "1", "" and null fail.
     */
    public static boolean isEndingWith01(String str) {
        if (!TextUtils.isEmpty(str) && str.length() >= 2) {
            String endSubStr = str.substring(str.length() - 2);
            return "01".equals(endSubStr);
        }
        return false;

    }


    /**
     * Parses the text from String.valueOf, so an Integer 5 or the string "5" gives 5. "1.0", " 7"
     * with a space, and a Long beyond int range all fall back to defaultResult.
     */
    public static int parseIntOrDefault(Object value, int defaultResult) {
        if (value == null) {
            return defaultResult;
        }
        String strValue = String.valueOf(value);
        int intValue;
        try {
            intValue = Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            intValue = defaultResult;
        }
        return intValue;

    }

    public static String getPlatformCode() {
        return PlatformUtil.getPlatformCode(QyContext.getAppContext());
    }

    public static void setBiTvIp(String ip) {
        DataStorageManager.getDataStorage("mmkv_dlanmodule").put("BI_TV_IP", ip);
    }

    /**
     * Shortens a title to a display width, keeping the last parenthesized suffix whole when it
     * starts after position 0. An empty title or a non-positive length returns the title
     * unchanged.
     */
    public static String abbreviateTitle(String title, int length) {
        if (!TextUtils.isEmpty(title) && length > 0) {
            int olpos = title.lastIndexOf("(");
            if (olpos <= 0) {
                title = truncateByWidth(title, length);
            } else {
                String name = title.substring(0, olpos);
                String ol = title.substring(olpos);
                int nameLength = length - ol.length();
                // nameLength subtracts the suffix's char count, not its display width.
                // "abcdefgh(12)" with length 8 keeps "(12)", truncates "abcdefgh" to width 4 as
                // "abc..." and returns "abc...(12)". If the suffix fills the width, as with
                // "ab(123456)" and length 5, only the suffix is truncated, giving "(123...".
                title = nameLength <= 0 ? truncateByWidth(ol, length) : (truncateByWidth(name, nameLength) + ol);
            }
        }
        return title;
    }

    /**
     * 按宽度截取字符串 最后一个字母如果显示一半会取前一个，往前取length+1个进行判断
     *
     * @param text
     * @param length 这里的长度是指显示宽度，字符码不大于255的字符宽度为1，其它字符为2
     * @return String
     */
    public static String truncateByWidth(String text, int length) {
        // ellipsisLength ends as the count of chars kept before "..."; the char that reaches the
        // width limit is dropped.
        int ellipsisLength = 0;
        int width = 0;
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        int i = 0;
        for (; i < text.length(); i++) {
            int code = Character.codePointAt(text, i);
            // Chars above 255 count as width 2. A character outside the Basic Multilingual Plane
            // is visited at both of its chars: the high one yields the full code point and the low
            // one a surrogate value, so each adds 2.
            if (code < 0 || code > 255) {
                width += 2;
            } else {
                width++;
            }

            // For narrow chars the width lands exactly on length, and the char at that index is
            // not kept: "abcdef" with length 4 gives "abc...".
            if (length == width) {
                ellipsisLength = i;
            } else if (code >= 255 && (length + 1) == width) {
                ellipsisLength = i;
            }
        }
        // Text whose whole width fits, including a width equal to length, is returned unchanged
        // without "...".
        return (width > length) ? text.substring(0, ellipsisLength) + "..." : text;
    }
}
