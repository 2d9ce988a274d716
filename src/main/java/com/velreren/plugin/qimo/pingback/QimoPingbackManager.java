/*
 * Turns a map of cast event fields into pingback URLs and passes them to QimoDeliverModuleHelper
 * for sending. deliverPingback picks the URL layout by action id. Push success and push failure
 * use the same endpoint and most of the same fields, and differ in result, ec and the extra error
 * fields. The R4634 and device search actions build short URLs of their own. The static push
 * source set through setPushSource goes into every later push success or failure URL until it is
 * replaced. getCtype supplies the content type when the map has none.
 */
package com.velreren.plugin.qimo.pingback;

import cast.util.DlnaLog;
import app.cast.CastDataCenter;
import qimo.cast.action.ConfigHelper;

import android.net.Uri;
import android.text.TextUtils;

import com.velreren.plugin.qimo.ToolsUtil;

import java.util.HashMap;

import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.player.exbean.PlayerExBean;

/**
 * 手机助手发送pingbak的处理类，该类负责整理发送pingback需要用到的字段和家里pingback的公共字段
 */
public class QimoPingbackManager {
    public static final String TAG = "QimoPingbackManager";

    //pingback的参数
    public static final int ACTION_QIMO_DELIVER_PUSHSUCCESS = 1;
    public static final int ACTION_QIMO_DELIVER_PUSHFAILEDSEND = 2;
    public static final int ACTION_QIMO_PINGBACK_R4634 = 4;
    public static final int ACTION_QIMO_SEARCH_DEVICE_PINGBACK = 5;

    //推送失败返回信息
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_NULL = 400001;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_EMPTY = 400002;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_STRING_NULL = 400003;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_RESULT_FALSE = 400004;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_RESULT_OTHER = 400005;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_NO_RESULT = 400006;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_FAIL = 400007;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_DEVICE_NULL = 400008;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_ACTION_NULL = 400009;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_FAIL_DEVICE = 400010;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_FAIL_REMOVE = 400011;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE_EXCEPTION = 400012;
    public static final int QIMO_PUSH_FAILED_ERROR_CODE = 400000;

    /**
     * Base address for the push and device search URLs; the R4634 URL uses its own fixed address.
     */
    private static final String PINGBACK_ADDR = "http://msg.pingback.example/v5";

    /**
     * Static, so one value is shared by all callers. Null leaves pushsource out, while an empty
     * string still adds an empty pushsource key.
     */
    private static String sPushSource;

    public static String getPushSource() {
        return sPushSource;
    }

    public static void setPushSource(String source) {
        sPushSource = source;
    }


    /**
     * Returns at once on an empty map, sending and logging nothing. Each URL is built in full and
     * logged before it is sent. The push and search URLs go through the context overload, which
     * adds the public parameters after them.
     */
    public static void deliverPingback(int actionId, HashMap<String, String> pingbackData) {
        if (pingbackData.isEmpty()) {
            return;
        }
        DlnaLog.logDebug("QimoPingbackManager", "QimoPingbackManager # pushSuccess ");
        int timeUse;
        StringBuilder pingbackUrl;
        String url = "";
        switch (actionId) {
            case ACTION_QIMO_DELIVER_PUSHSUCCESS: {
                // "ms" must be absent, empty or an integer string, because parseInt throws on
                // anything else. Absent or empty counts as 0.
                timeUse = Integer.parseInt(!TextUtils.isEmpty(pingbackData.get("ms")) ? pingbackData.get("ms") : "0");//ms
                String aId = pingbackData.get("aid");//albumid
                String tId = pingbackData.get("tid");//tvid
                String cType = pingbackData.get("type");
                String psdeTp = pingbackData.get("psdetp");
                String xyTp = pingbackData.get("xytp");
                String ec = pingbackData.get("errorcode");
                String ma = Uri.encode(pingbackData.get("ma"));
                String na = Uri.encode(pingbackData.get("na"));
                String deviceVersion = pingbackData.get("deviceversion");
                String streamProtocolName = pingbackData.get("stream");
                String hu = QimoPingbackUtils.getHu();
                String c1 = pingbackData.get("c1");
                String qimoNum = pingbackData.get("qimoNum");
                String dlnaNum = pingbackData.get("dlnaNum");
                String dlnarNum = pingbackData.get("dlnarNum");
                String llbNum = pingbackData.get("llbNum");
                String lldcheck = pingbackData.get("lldcheck");
                String foundTime = pingbackData.get("foundTm");

                String filefmt = pingbackData.get("filefmt");

                // A missing type is filled in from getCtype before it is passed to ToolsUtil, so
                // the default error code depends on the resolved type.
                if (TextUtils.isEmpty(cType))
                    cType = getCtype();
                if (TextUtils.isEmpty(ec)) {
                    ec = ToolsUtil.getDefaultErrorCode(xyTp, cType);
                }

                // Success pingback: result=0, "ec" stays empty and the code goes in "ecd". Values
                // other than ma and na are not encoded, and a null map entry appears as the literal
                // text "null".
                pingbackUrl = new StringBuilder(PINGBACK_ADDR);
                // tm1 is whole seconds by integer division: an "ms" of "2500" gives tm1=2 and
                // "999" gives tm1=0.
                pingbackUrl.append("/mbd/sjzs?")
                        .append("t=").append("2ndscreen_050909")
                        .append("&action=").append("3")
                        .append("&hu=").append(hu)
                        .append("&result=").append("0")
                        .append("&xytp=").append(xyTp)
                        .append("&psdetp=").append(psdeTp)
                        .append("&aid=").append(aId)
                        .append("&qpid=").append(tId)
                        .append("&type=").append(cType)
                        .append("&ec=").append("")
                        .append("&ecd=").append(ec)
                        .append("&ma=").append(ma)
                        .append("&na=").append(na)
                        .append("&deviceversion=").append(deviceVersion)
                        .append("&tm1=").append(timeUse / 1000);

                // A stream of "-1" is treated like a missing one, so the key is still sent with an
                // empty value. c1 below follows the same rule.
                if (TextUtils.isEmpty(streamProtocolName) || "-1".equals(streamProtocolName)) {
                    pingbackUrl.append("&stream=");
                } else {
                    pingbackUrl.append("&stream=").append(streamProtocolName);
                }

                if (TextUtils.isEmpty(c1) || "-1".equals(c1)) {
                    pingbackUrl.append("&c1=");
                } else {
                    pingbackUrl.append("&c1=").append(c1);
                }
                if (sPushSource != null) {
                    pingbackUrl.append("&pushsource=").append(sPushSource);
                }

                // These optional counts and checks are added only when non-empty, unlike stream
                // and c1, which always appear.
                if (!TextUtils.isEmpty(qimoNum)) {
                    pingbackUrl.append("&qimoNum=").append(qimoNum);
                }
                if (!TextUtils.isEmpty(dlnaNum)) {
                    pingbackUrl.append("&dlnaNum=").append(dlnaNum);
                }
                if (!TextUtils.isEmpty(foundTime)) {
                    pingbackUrl.append("&foundTm=").append(foundTime);
                }
                if (!TextUtils.isEmpty(dlnarNum)) {
                    pingbackUrl.append("&dlnarNum=").append(dlnarNum);
                }
                if (!TextUtils.isEmpty(llbNum)) {
                    pingbackUrl.append("&llbNum=").append(llbNum);
                }
                if (!TextUtils.isEmpty(lldcheck)) {
                    pingbackUrl.append("&lldcheck=").append(lldcheck);
                }
                if (!TextUtils.isEmpty(filefmt)) {
                    pingbackUrl.append("&filefmt=").append(filefmt);
                }
                url = pingbackUrl.toString();
                DlnaLog.logDebug(TAG, "deliver PushSuccessSend: " + url);
                // The URL already contains '?', so the public parameters are joined to it with
                // '&'.
                QimoDeliverModuleHelper.deliverQimoPingbackUrl(QyContext.getAppContext(), url);
            }
            break;
            // Uses the same optional fields and rules as the success case. The differences are
            // result=1, a fixed ec of 2 with the resolved code in ecd, and errordesc, ucd and
            // upnpdesc appended unencoded.
            case ACTION_QIMO_DELIVER_PUSHFAILEDSEND: {
                timeUse = Integer.parseInt(!TextUtils.isEmpty(pingbackData.get("ms")) ? pingbackData.get("ms") : "0");//ms
                String ec = pingbackData.get("errorcode");
                String errorDesc = pingbackData.get("errordesc");
                String ucd = pingbackData.get("ucd");
                String upnpDesc = pingbackData.get("upnpdesc");
                String na = Uri.encode(pingbackData.get("na"));
                String ma = Uri.encode(pingbackData.get("ma"));
                String aId = pingbackData.get("aid");//albumid
                String tId = pingbackData.get("tid");//tvid
                String cType = pingbackData.get("type");
                String psdeTp = pingbackData.get("psdetp");
                String xyTp = pingbackData.get("xytp");
                String deviceVersion = pingbackData.get("deviceversion");
                String streamProtocolName = pingbackData.get("stream");
                String hu = QimoPingbackUtils.getHu();
                String c1 = pingbackData.get("c1");
                String qimoNum = pingbackData.get("qimoNum");
                String dlnaNum = pingbackData.get("dlnaNum");
                String dlnarNum = pingbackData.get("dlnarNum");
                String llbNum = pingbackData.get("llbNum");
                String lldcheck = pingbackData.get("lldcheck");
                String foundTime = pingbackData.get("foundTm");

                String filefmt = pingbackData.get("filefmt");

                if (TextUtils.isEmpty(cType))
                    cType = getCtype();
                // As in the success case, the default code is worked out from the protocol type
                // and the resolved content type.
                if (TextUtils.isEmpty(ec)) {
                    ec = ToolsUtil.getDefaultErrorCode(xyTp, cType);
                }
                pingbackUrl = new StringBuilder(PINGBACK_ADDR);
                pingbackUrl.append("/mbd/sjzs?")
                        .append("t=").append("2ndscreen_050909")
                        .append("&action=").append("3")
                        .append("&hu=").append(hu)
                        .append("&result=").append("1")
                        .append("&ec=").append("2")
                        .append("&ecd=").append(ec)
                        .append("&errordesc=").append(errorDesc)
                        .append("&ucd=").append(ucd)
                        .append("&upnpdesc=").append(upnpDesc)
                        .append("&na=").append(na)
                        .append("&ma=").append(ma)
                        .append("&xytp=").append(xyTp)
                        .append("&psdetp=").append(psdeTp)
                        .append("&aid=").append(aId)
                        .append("&qpid=").append(tId)
                        .append("&type=").append(cType)
                        .append("&deviceversion=").append(deviceVersion)
                        .append("&tm1=").append(timeUse / 1000);

                if (TextUtils.isEmpty(streamProtocolName) || "-1".equals(streamProtocolName)) {
                    pingbackUrl.append("&stream=");
                } else {
                    pingbackUrl.append("&stream=").append(streamProtocolName);
                }

                if (TextUtils.isEmpty(c1) || "-1".equals(c1)) {
                    pingbackUrl.append("&c1=");
                } else {
                    pingbackUrl.append("&c1=").append(c1);
                }

                // Uses the same static source as the success case, so both kinds of push report
                // whatever was set last.
                if (sPushSource != null) {
                    pingbackUrl.append("&pushsource=").append(sPushSource);
                }

                if (!TextUtils.isEmpty(qimoNum)) {
                    pingbackUrl.append("&qimoNum=").append(qimoNum);
                }
                if (!TextUtils.isEmpty(dlnaNum)) {
                    pingbackUrl.append("&dlnaNum=").append(dlnaNum);
                }
                if (!TextUtils.isEmpty(foundTime)) {
                    pingbackUrl.append("&foundTm=").append(foundTime);
                }
                if (!TextUtils.isEmpty(dlnarNum)) {
                    pingbackUrl.append("&dlnarNum=").append(dlnarNum);
                }
                if (!TextUtils.isEmpty(llbNum)) {
                    pingbackUrl.append("&llbNum=").append(llbNum);
                }
                if (!TextUtils.isEmpty(lldcheck)) {
                    pingbackUrl.append("&lldcheck=").append(lldcheck);
                }
                if (!TextUtils.isEmpty(filefmt)) {
                    pingbackUrl.append("&filefmt=").append(filefmt);
                }
                url = pingbackUrl.toString();
                DlnaLog.logDebug(TAG, "deliver PushFailSend: " + url);
                QimoDeliverModuleHelper.deliverQimoPingbackUrl(QyContext.getAppContext(), url);
            }
            break;
            case ACTION_QIMO_PINGBACK_R4634: {
                // "spent" must be a numeric string; a missing entry makes parseLong throw.
                // Dividing by 1000F keeps the fraction, so 2500 gives tm=2.5, unlike the
                // whole-second tm1 of the push URLs.
                long startTime = Long.parseLong(pingbackData.get("spent"));
                url = "http://msg.pingback.example/yb?t=11&ct=16040701_smpush&pf=3&f=39&p1="
                        + QimoPingbackUtils.getYingBangP1Code() + "&tm=" + startTime / 1000F;
                DlnaLog.logDebug(TAG, "deliver Pingback R4634: " + url);
                // The one-argument overload sends this URL without the public parameters.
                QimoDeliverModuleHelper.deliverQimoPingbackUrl(url);
            }
            break;
            case ACTION_QIMO_SEARCH_DEVICE_PINGBACK: {
                String searchFailStr = pingbackData.get("searchFailedStr");
                // searchFailedStr becomes the whole query word for word, so it must already be a
                // formatted query string. A missing entry puts the text "null" there.
                url = PINGBACK_ADDR + "/mbd/tpss?" + searchFailStr;
                DlnaLog.logDebug(TAG, "deliver Search Device Pingback: " + url);
                QimoDeliverModuleHelper.deliverQimoPingbackUrl(QyContext.getAppContext(), url);
            }
            break;
            // Any other id, 3 among them, sends nothing.
            default:
                DlnaLog.logError(TAG, "deliver ActionId is wrong");
                break;
        }
    }

    /**
     * Returns the content type used for the type field of the push URLs. When a caller package is
     * recorded it comes from ConfigHelper. Otherwise the host player module is asked for it, and
     * the reply is cast to String.
     */
    public static String getCtype() {
        String type = "";
        if (CastDataCenter.getInstance().hasCallerPackage()) {
            type = ConfigHelper.getCtype();
        } else {
            // 509: content type query sent to the host player module
            type = (String) ModuleManager.getInstance().getPlayerModule().getDataFromHostProcessModule(
                    PlayerExBean.obtain(509));
        }
        return type;
    }

}
