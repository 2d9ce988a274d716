/*
 * Builds underscore-separated cast error codes and turns them into user-facing failure text.
 * buildFullErrorCode joins the package code, device type category, action code and raw error code.
 * getResultErrorCode derives such a code from an action result. reportResultError either shows
 * server text directly or passes the code to showFailedDescription. That method picks a message
 * from the code's segments, falls back to getPushFailedDescription for a non-numeric last segment,
 * and publishes the result as the cast title in CastDataCenter. Some codes also set the
 * multi-angle flag in CastDataCenter as a side effect.
 */
package app.cast.state;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.baselib.utils.NumConvertUtils;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.velreren.context.QyContext;
import org.velreren.context.utils.ApkInfoUtil;

/**
 * 异常推送错误提示信息
 */
public class ErrorDescriptions {

    /**
     * Returns null when the context or the code is missing. The context is only checked for null,
     * because the string itself comes from QimoApplication's context. The last underscore segment
     * selects the resource, and the whole code is passed as its format argument.
     */
    public static String getPushFailedDescription(Context context, String errorCode) {
        if (context == null) {
            return null;
        }

        if (TextUtils.isEmpty(errorCode)) {
            return null;
        }
        String failedDescription;
        String errorType = null;
        // split drops trailing empty strings, so a code made only of underscores, such as "___",
        // yields a zero-length array, which the next check catches.
        String[] strArr = errorCode.split("_");
        if (strArr.length == 0) {
            return null;
        }

        errorType = strArr[strArr.length - 1];
        // ST0501, ST0502 and Q00501 also set the multi-angle flag before the message is chosen.
        // Any unlisted segment gets the same generic resource that A00301 and A00302 use.
        switch (errorType) {
            case "ST0701":
            case "ST0702":
            case "ST0703":
            case "ST0514":
                failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_cast_push_drm_failed, errorCode);
                break;
            case "ST0501":
                CastDataCenter.getInstance().setMultiAngle(true);
                failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_cast_push_failed_platform_invaild, errorCode);
                break;
            case "ST0502":
                CastDataCenter.getInstance().setMultiAngle(true);
                failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_cast_push_failed_area_invaild, errorCode);
                break;
            case "ST0709":
                failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_cast_push_unlock_episode_failed, errorCode);
                break;
            case "A00301":
            case "A00302":
                failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_push_failed, errorCode);
                break;
            case "Q00501":
                CastDataCenter.getInstance().setMultiAngle(true);
                failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_cast_has_login_too_much, errorCode);
                break;
            default:
                failedDescription = QimoApplication.getContext()
                        .getString(R.string.dlanmodule_cast_main_panel_state_push_failed, errorCode);
                break;
        }
        return failedDescription;
    }

    /**
     * Starts from the generic push-failed text and replaces it only when a later rule applies. The
     * paths end by storing the text as the cast title, except when a non-numeric last segment has
     * a second-to-last segment other than "1"; that case returns without touching the title.
     */
    public static void showFailedDescription(Context context, String errorCode) {


        String failedDescription = QimoApplication.getContext()
                .getString(R.string.dlanmodule_cast_main_panel_state_push_failed, errorCode);
        if (TextUtils.isEmpty(errorCode)) {
            DlnaLog.logError(" determineFailedDescription errorCode is null ");

        } else {
            DlnaLog.logError(" determineFailedDescription errorCode is : ", errorCode);

            String[] strArr = errorCode.split("_");
            // The second segment is the device type category slot that buildFullErrorCode fills;
            // when it is 5 or 6, the generic text is kept as the title.
            if (strArr.length > 1) {
                String errorModule = strArr[1];
                if (isQimoErrorModule(errorModule)) {  //第2段是5或者6
                    DlnaLog.logError(" determineFailedDescription is qimo error ");
                    CastDataCenter.getInstance().setCastTitle(failedDescription);
                    return;
                }

            }


            // A numeric last segment is bucketed by its leading digit through integer division:
            // 304120 / 100000 = 3 picks the third branch. Values below 100000 give 0 and values of
            // 600000 or more give 6 or more, so they keep the generic text; the 999999 fallback
            // gives 9.
            if (strArr.length > 0 && DlnaUtils.isNumeric(strArr[strArr.length - 1])) {
                String lastSection = strArr[strArr.length - 1];
                int errorCodeInt = NumConvertUtils.toInt(lastSection, 999999);

                int firstValue = errorCodeInt / 100000; //得到第一个数字

                if (firstValue == 1) { //网络错误
                    failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_push_failed_http_error, errorCode);

                } else if (firstValue == 2) { //参数错误
                    failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_push_failed_parameter_error, errorCode);

                } else if (firstValue == 3) { //wifi 错误
                    failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_push_failed_wifi_error, errorCode);

                } else if (firstValue == 4) { //UPNP错误
                    failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_push_failed_upnp_error, errorCode);

                } else if (firstValue == 5) { //逻辑错误
                    failedDescription = QimoApplication.getContext().getString(R.string.dlanmodule_push_failed_logic_error, errorCode);

                }

            } else if (strArr.length > 1) {  //err部分不是数字


                // Only codes whose second-to-last segment is "1", the action code that
                // getResultErrorCode passes, go on to the lookup table.
                if (!strArr[strArr.length - 2].equals("1")) {
                    return;
                }

                String failedDescriptionTmp = getPushFailedDescription(context, errorCode);

                // A null or empty lookup result keeps the generic text.
                if (!TextUtils.isEmpty(failedDescriptionTmp)) {

                    failedDescription = failedDescriptionTmp;
                }

            }


        }
        CastDataCenter.getInstance().setCastTitle(failedDescription);

    }


    /**
     * Overload that turns an integer error code into its decimal string first.
     */
    public static String buildFullErrorCode(int errorCode, QimoDevicesDesc device, String actionCode) {
        return buildFullErrorCode(String.valueOf(errorCode), device, actionCode);
    }


    /**
     * Produces package_category_action_error. For example, a PPS build with action "1" and error
     * 304120 gives a code that starts with "5_" and ends with "_1_304120".
     */
    public static String buildFullErrorCode(String errorCode, QimoDevicesDesc device, String actionCode) {

        StringBuffer buffer = new StringBuffer();

        buffer.append(getPackageCode());
        buffer.append("_");
        buffer.append(DeviceUtils.getTypeCategory(device));
        buffer.append("_");
        buffer.append(actionCode);
        buffer.append("_");
        buffer.append(errorCode);

        DlnaLog.logWarning(" getFullErrorCode ", buffer);

        return buffer.toString();
    }

    /**
     * 获取包的code
     * 5 PPS包
     * 4 HD包
     * 1 其他
     */
    private static String getPackageCode() {
        String packageCode = "1";

        // PPS is checked first, so it wins if both checks pass.
        if (ApkInfoUtil.isPpsPackage(QyContext.getAppContext())) {
            packageCode = "5";
        } else if (ApkInfoUtil.isQiyiHdPackage(QyContext.getAppContext())) {
            packageCode = "4";
        }

        return packageCode;
    }


    /**
     * A string result with a colon at exactly index 12 supplies its 12-character prefix as the
     * full code. Otherwise the code is built from the numeric error code (999999 for a null
     * result), the connected device and action code "1".
     */
    public static String getResultErrorCode(QimoActionBaseResult actionResult) {


        if (actionResult instanceof QimoActionStringResult) {
            String resultString = ((QimoActionStringResult) actionResult).getResultString();

            if (!TextUtils.isEmpty(resultString) && resultString.indexOf(":") == 12) {

                //例子： A00200130412:open fail.你的投屏失败了～
                return resultString.substring(0, 12);
            }

        }

        int errorCodeInt = actionResult == null ? 999999 : actionResult.getErrorCode();

        return buildFullErrorCode(errorCodeInt, CastManager.getInstance().getConnectedDevice(), "1");

    }


    public static void reportResultError(QimoActionBaseResult actionResult) {

        String errorCode = getResultErrorCode(actionResult);

        // Integer division isolates the leading digit, for example 630506 / 100000 = 6; such
        // string results show the server text instead of a looked-up message.
        if (actionResult instanceof QimoActionStringResult && actionResult.getErrorCode() / 100000 == 6) {

            String resultString = ((QimoActionStringResult) actionResult).getResultString();
            if (!TextUtils.isEmpty(resultString)) { //"A00200630506:你的会员账号未激活"
                String returnErrorDesc = resultString;
                // The code prefix is stripped only when the colon sits at index 12: substring(13)
                // skips the 12-character code and the colon. Otherwise the whole string is shown.
                if (resultString.indexOf(":") == 12) {
                    returnErrorDesc = resultString.substring(13);
                }

                // The full error code is appended in parentheses after the text.
                CastDataCenter.getInstance().setCastTitle(returnErrorDesc + "(" + errorCode + ")");

                return;
            }

        }

        showFailedDescription(QyContext.getAppContext(), errorCode);

    }

    private static boolean isQimoErrorModule(String errorModule) {

        if (TextUtils.isEmpty(errorModule)) {
            return false;
        }

        //第2段是5或者6
        return "5".equals(errorModule) || "6".equals(errorModule);


    }


    /**
     * Only ST0701, ST0702 and ST0703 count. ST0514, which shares their message in
     * getPushFailedDescription, returns false here.
     */
    public static boolean isDrmError(String errorCode) {


        if (TextUtils.isEmpty(errorCode)) {
            return false;
        }

        String[] errorArr = errorCode.split("_");

        String errorType = errorArr[errorArr.length - 1];
        switch (errorType) {
            case "ST0701":
            case "ST0702":
            case "ST0703":
                return true;

            default:
                break;
        }

        return false;
    }


}
