/*
 * Builds and sends screen-cast statistics reports, and collects the identity fields such reports
 * use: device id, area mode, fingerprint, user id, account tier code and platform code.
 * sendUsedTimePingback fills a fixed parameter map and passes it to paresePingbackMapAndBuildUrl,
 * which picks a base URL by PingbackUrlType and appends URL-encoded values. The URL goes to
 * QimoDeliverModuleHelper, and a second device event report goes to PingbackManager. Everything is
 * static and stateless, so any method may be called on its own in any order.
 */
package com.velreren.plugin.qimo.pingback;

import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.pingback.PingbackManager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.velreren.baselib.utils.StringUtils;
import com.velreren.plugin.qimo.QimoDevicesDescInPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.velreren.context.QyContext;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.provider.QyContextProvider;
import org.velreren.context.utils.ApkInfoUtil;
import org.velreren.video.module.api.IFingerPrintApi;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.v2.ModuleManager;

/**
 * @Title        : QimoPingbackUtils.java
 * @Package      : com.velreren.plugin.qimo.pingback
 * @Description  : 获取投屏需要的信息
 */
public class QimoPingbackUtils {
    private static final String TAG = QimoPingbackUtils.class.getSimpleName();
    private static final String PLATFORM_ID_PHONE_QIYI = "2_22_222";
    private static final String PLATFORM_ID_PAD_QIYI = "2_21_212";
    private static final String PLATFORM_ID_PHONE_PPS = "202_22_222";
    private static final String PLATFORM_ID_PHONE_GPLAY = "2_22_334";
    public static final String VALUE_CAST_ACTION = "3";
    public static final String VALUE_TYPE_CAST_TIME = "cast_time";
    public static final String PINGBACK_URL_ALT = "http://msg.stats.example/v5/alt/act?";

    public static final String PLAYER_CAST_FIAL_PINGBACK_URL = "http://msg.stats.example/v5/mbd/sjzs?";

    /**
     * Chooses which base URL paresePingbackMapAndBuildUrl prefixes: CAST_ALT maps to
     * PINGBACK_URL_ALT, CAST to PLAYER_CAST_FIAL_PINGBACK_URL.
     */
    public enum PingbackUrlType {
        CAST_ALT,
        CAST;
    }

    public static String getQyId(Context context) {
        String qyId = (String) QyContextProvider.obtain(context, "common/qyid");
        // Normalises a missing or empty provider value to "" so callers never get null here.
        if (TextUtils.isEmpty(qyId)) {
            qyId = "";
        }

        return qyId;
    }

    public static String getMod(Context context) {
        AreaMode areaMode = (AreaMode) QyContextProvider.obtain(context, "areamode");
        // Taiwan mode gives a "tw_" prefix and otherwise "cn_", and the traditional flag picks the
        // "_t" or "_s" suffix; for example Taiwan with traditional off gives "tw_s".
        if (areaMode.isTaiwanMode()) {
            return areaMode.isTraditional() ? "tw_t" : "tw_s";
        } else {
            return areaMode.isTraditional() ? "cn_t" : "cn_s";
        }
    }

    public static String getDfp() {
        IFingerPrintApi iFingerPrintApi = ModuleManager.getModule("fingerprint", IFingerPrintApi.class);
        // Returns "" both when the fingerprint module is not registered and when it has no cached
        // value, so the result is never null.
        if (iFingerPrintApi == null) {
            return "";
        }

        String lDfp = iFingerPrintApi.getCachedDfp();
        if (lDfp == null) {
            lDfp = "";
        }

        return lDfp;
    }

    public static String getUserId() {
        ICommunication passportCommunication = org.velreren.video.module.icommunication.ModuleManager.getInstance().getPassportModule();
        String userId = (String) passportCommunication.getDataFromModule(PassportExBean.obtain(103));
        return userId;
    }

    public static String getHu() {
        ICommunication passportCommunication = org.velreren.video.module.icommunication.ModuleManager.getInstance().getPassportModule();
        boolean aLogin = (boolean) passportCommunication.getDataFromHostProcessModule(PassportExBean.obtain(113));
        boolean vipOK = (boolean) passportCommunication.getDataFromHostProcessModule(PassportExBean.obtain(107));
        boolean goldVipOK = (boolean) passportCommunication.getDataFromHostProcessModule(PassportExBean.obtain(108));
        boolean expVipOK = (boolean) passportCommunication.getDataFromHostProcessModule(PassportExBean.obtain(112));
        boolean eliteVipOK = (boolean) passportCommunication.getDataFromHostProcessModule(PassportExBean.obtain(111));
        boolean vipExpire = (boolean) passportCommunication.getDataFromHostProcessModule(PassportExBean.obtain(227));

        String hu;
        // Checks run in a fixed order, so vipExpire overrides every other flag. Among valid VIP
        // states, gold wins over exp, exp over elite, and the fallback is "1". A non-VIP user gets
        // "0" if aLogin is set and "-1" otherwise; for example vipOK with expVipOK and eliteVipOK
        // both true gives "4".
        if (vipExpire) {
            hu = "5";
        } else if (vipOK) {
            hu = goldVipOK ? "3" : (expVipOK ? "4" : (eliteVipOK ? "2" : "1"));
        } else {
            hu = aLogin ? "0" : "-1";
        }

        return hu;
    }

    public static String getYingBangP1Code(){
        String result;
        final Context context = QyContext.getAppContext();
        boolean result_5_3 = false;
        result_5_3 = ApkInfoUtil.isQiyiHdPackage(context);
        // The HD package check runs first, so a package that also passes the PPS or Glay check
        // still gets "212". Both the PPS branch and the final fallback give "222", so only HD and
        // Glay packages differ from the default.
        if (result_5_3) {
            result = "212";
        } else {
            boolean result_5_2_1 = ApkInfoUtil.isPpsPackage(context);
            if (result_5_2_1) {
                result = "222";
            } else {
                boolean result_5_2_2 = ApkInfoUtil.isGlayPackage(context);
                result = result_5_2_2 ? "334" : "222";
            }
        }
        return result;
    }

    public static String getPingbackP1Code() {
        return "2_22_119";
    }

    public static final String KEY_T = "t";
    public static final String KEY_CAST_PSDETP = "psdetp";
    public static final String KEY_CAST_RESULT = "result";
    public static final String KEY_CAST_EC = "ec";
    public static final String KEY_CAST_ECD = "ecd";
    public static final String KEY_CAST_ERRORCODE_DESC = "errordesc";
    public static final String KEY_CAST_XYTP = "xytp";
    public static final String KEY_CAST_MA = "ma";
    public static final String KEY_CAST_NA = "na";
    public static final String KEY_CAST_TYPE = "type";
    public static final String KEY_CAST_AID = "aid";
    public static final String KEY_CAST_TVID = "qpid";
    public static final String KEY_CAST_ACTION = "action";
    public static final String KEY_CAST_STREAM = "stream";
    public static final String KEY_CAST_TM2 = "tm2";
    public static final String KEY_CAST_TM3 = "tm3";
    public static final String KEY_CAST_VTM = "vtm";
    public static final String KEY_CAST_PUSH_SOURCE = "pushsource";
    public static final String KEY_CAST_CHANNEL_ID = "c1";
    public static final String KEY_CAST_TVTYPE = "tvType";

   /**
    * 1、播放时长上报
    */
   public static void sendUsedTimePingback(QimoDevicesDescInPlugin deviceDesc, String channelId, String type, String aid, String qpid, String stream) {
       // A play-time report always has result "0", empty error fields and "0" for the tm2, tm3,
       // vtm, push source and tvType fields. Only the device details and the caller's channel,
       // type, aid, qpid and stream vary.
       HashMap<String, String> paramMap = new HashMap<String, String>();
       paramMap.put(KEY_CAST_XYTP, DeviceUtils.getTypeCategory(deviceDesc));
       paramMap.put(KEY_CAST_PSDETP, DeviceUtils.getDeviceTypeCode(deviceDesc));
       paramMap.put(KEY_CAST_RESULT, "0");
       paramMap.put(KEY_CAST_EC, "");
       paramMap.put(KEY_CAST_ECD, "");
       paramMap.put(KEY_CAST_ERRORCODE_DESC, "");
       paramMap.put(KEY_CAST_CHANNEL_ID, channelId);
       paramMap.put(KEY_CAST_MA, DeviceUtils.getManufacturer(deviceDesc));
       paramMap.put(KEY_CAST_NA, DeviceUtils.getFriendlyName(deviceDesc));
       paramMap.put(KEY_CAST_TYPE, type);
       paramMap.put(KEY_CAST_AID, aid);
       paramMap.put(KEY_CAST_TVID, qpid);
       paramMap.put(KEY_CAST_ACTION, VALUE_CAST_ACTION);
       // t is set to "cast_time" and action to "3"; these are the fields that mark this report as
       // play time rather than a failure report on the same CAST endpoint.
       paramMap.put(KEY_T, VALUE_TYPE_CAST_TIME);
       paramMap.put(KEY_CAST_PUSH_SOURCE, "0");
       paramMap.put(KEY_CAST_STREAM, stream);
       paramMap.put(KEY_CAST_TVTYPE, "0");
       paramMap.put(KEY_CAST_TM2, "0");
       paramMap.put(KEY_CAST_TM3, "0");
       paramMap.put(KEY_CAST_VTM, "0");
       String url = paresePingbackMapAndBuildUrl(PingbackUrlType.CAST, paramMap);
       // If the URL cannot be built, the method returns here, so the device event report below is
       // skipped as well.
       if (TextUtils.isEmpty(url)) {
           DlnaLog.logWarning(TAG, " sendUsedTimePingback # url is empty");
           return;
       }

       QimoDeliverModuleHelper.deliverQimoPingbackUrl(QyContext.getAppContext(), url);

       /** also report the cast time as a device event pingback */
       HashMap<String, String> Extras = new HashMap<String, String>();
       // Reuses the same aid, qpid, channel and stream under the device event keys fatherid, r, c1
       // and ra, with every timing field at "0".
       Extras.put("fatherid", aid);
       Extras.put("r", qpid);
       Extras.put("c1", channelId);
       Extras.put("ra", stream);
       Extras.put("tm", "0");
       Extras.put("bgtm", "0");
       Extras.put("vtm", "0");
       Extras.put("s2", "");
       Extras.put("s3", "");
       Extras.put("s4", "");
       PingbackManager.sendDeviceEventPingback(deviceDesc, Extras);
    }

    private static String paresePingbackMapAndBuildUrl(PingbackUrlType type, HashMap<String, String> mParamMap) {
        // An empty map or a null type gives "", which sendUsedTimePingback treats as nothing to
        // send.
        if (StringUtils.isEmpty(mParamMap) || type == null) {
            DlnaLog.logWarning(TAG, " paresePingbackMapAndBuildUrl # paramMap is empty || type == null");
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Types are compared by ordinal, so adding a PingbackUrlType constant without a branch
        // here sends it to the invalid-type path and returns "".
        if (type.ordinal() == PingbackUrlType.CAST_ALT.ordinal()) {
            sb.append(PINGBACK_URL_ALT);
        } else if (type.ordinal() == PingbackUrlType.CAST.ordinal()) {
            sb.append(PLAYER_CAST_FIAL_PINGBACK_URL);
        } else {
            DlnaLog.logWarning(TAG, " paresePingbackMapAndBuildUrl # type is invaild");
            return "";
        }
        // Entries come out in HashMap order, so parameter order in the URL is not fixed. Only
        // values pass through Uri.encode and keys are appended raw, so keys must already be
        // URL-safe; for example {na="TV 1"} gives base + "na=TV%201".
        Iterator iter = mParamMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry iteratorEntry = (Map.Entry) iter.next();
            String key = (String) iteratorEntry.getKey();
            String value = (String) iteratorEntry.getValue();

            sb.append(key);
            sb.append("=");
            sb.append(Uri.encode(value));

            // Adds "&" only between pairs, so the URL never ends with a separator.
            if (iter.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }
}
