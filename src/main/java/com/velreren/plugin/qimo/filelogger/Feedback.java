/*
 * Uploads a captured log as a feedback report in two HTTP steps. sendFeedback first sends a GET to
 * the feedback server to get a ticket. postFeedback then POSTs a form with that ticket, device and
 * user identifiers, and the log text. getFinalFeedbackLog builds that text from a JSON block of
 * device parameters plus the log's tail. The caller's ISendFeedbackCallback gets successd only
 * after the POST answers, and failed if either request reports an error. The user-agent header is
 * built once and cached in a static field shared by all instances.
 */
package com.velreren.plugin.qimo.filelogger;

import android.content.Context;
import android.os.Build;

import com.velreren.plugin.qimo.DebugLog;
import com.velreren.plugin.qimo.ToolsUtil;
import com.velreren.plugin.qimo.pingback.QimoPingbackUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.ApkUtil;
import org.velreren.basecore.utils.CommonUtils;
import org.velreren.basecore.utils.DeviceUtil;
import org.velreren.context.QyContext;
import org.velreren.context.constants.AppConstants;
import org.velreren.context.utils.ApkInfoUtil;
import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;

/**
 * 意见反馈的功能
 * 
 */
public class Feedback {
    public static final String TAG = Feedback.class.getSimpleName();
    private static final String FEEDBACK_HOST = "https://feedback.videoapp.example";
    private static final String FEEDBACK_TYPE = "投屏问题";
    /**
     * This limit is counted in characters of the log string, not in bytes: 524,288.
     */
    private static final int LOG_MAX_PRINT_SIZE = 512 * 1024;
    /**
     * Stays empty until getUserAgent first builds it; every later request then reuses it.
     */
    private static String sUserAgent = "";
    

    /**
     * Fetches a ticket first, then posts the feedback with the log.
     */
    public void sendFeedback(final Context context, final String log, final ISendFeedbackCallback callback) {
        DebugLog.i(TAG, "sendFeedback");
        // The host can be replaced through the qimo.feedback.host system property. postFeedback
        // does the same lookup, so both calls reach one server.
        Request<Object> request = new Request.Builder().url(System.getProperty("qimo.feedback.host", FEEDBACK_HOST) + "/f/b/p.html").method(Request.Method.GET).build(Object.class);
        request.sendRequest(new IHttpCallback<Object>() {
            @Override
            public void onResponse(Object _feedbackargs) {
                // The whole response, turned into a string, becomes the ticket for the POST.
                String ticket = _feedbackargs.toString();
                // In this flow the email is always empty and the phone is a fixed value.
                postFeedback(context, ticket, "", "10000000000", log, callback);
            }

            @Override
            public void onErrorResponse(HttpException httpException) {
                // If the ticket request fails, the flow ends here and no POST is sent.
                callback.failed();
            }
        });
    }
    
    private void postFeedback(Context context, String ticket, String email, String phone, String log, final ISendFeedbackCallback callback) {
        // Tablet package builds send a different entry_class than phone builds. The fb_applog
        // value, the trimmed and wrapped log, is built on the calling thread before the request
        // goes out.
        Request<Object> request = new Request.Builder().url(System.getProperty("qimo.feedback.host", FEEDBACK_HOST) + "/f/b/s.html")
                .method(Request.Method.POST)
                .addHeader("user-agent", getUserAgent(context))
                .addParam("email", email)
                .addParam("ticket", ticket)
                .addParam("entry_class", ApkInfoUtil.isQiyiHdPackage(context) ? "yidongGPad" : "yidongGPhone")
                .addParam("fb_class", FEEDBACK_TYPE)
                .addParam("qypid", "02022001010000000000")
                .addParam("phone", phone)
                .addParam("content", "")
                .addParam("user_id", QimoPingbackUtils.getUserId())
                .addParam("player_version", QyContext.getClientVersion(context))
                .addParam("qyid", QimoPingbackUtils.getQyId(context))
                .addParam("device_name", QimoPingbackUtils.getQyId(context))
                .addParam("fb_applog", getFinalFeedbackLog(context, log))
                .build(Object.class);
        request.sendRequest(new IHttpCallback<Object>() {
            @Override
            public void onResponse(Object _feedbackargs) {
                callback.successd();
            }

            @Override
            public void onErrorResponse(HttpException httpException) {
                callback.failed();
            }
        });
    }

    /**
     * log must not be null. Only the tail is kept, so a
     * 524,290-char log yields chars 2 to 524,289, which is 524,288 chars.
     */
    public static String getFinalFeedbackLog(Context context, String log) {
        String logs = log;
        if (logs.length() > LOG_MAX_PRINT_SIZE) {
            logs = logs.substring(logs.length() - LOG_MAX_PRINT_SIZE);
        }

        StringBuffer stringBuffer = new StringBuffer();
        // The result is laid out as: device JSON, a separator line, an empty line, the log tail,
        // then a closing separator.
        stringBuffer.append(getFeedbackPublicParameters(context).toString());
        stringBuffer.append("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
        stringBuffer.append("\n").append(logs);
        stringBuffer.append("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");

        return stringBuffer.toString();
    }

    private static JSONObject getFeedbackPublicParameters(Context context) {
        JSONObject pubFeedbackPara = new JSONObject();
        try {
            pubFeedbackPara.put("model", android.os.Build.MANUFACTURER + " "
                    + android.os.Build.MODEL);
            pubFeedbackPara.put("os", android.os.Build.VERSION.RELEASE);
            pubFeedbackPara.put("app_v", ApkUtil.getVersionName(context));
            pubFeedbackPara.put("channel", AppConstants.param_mkey_phone);
            pubFeedbackPara.put("qyid", QimoPingbackUtils.getQyId(context));
            pubFeedbackPara.put("uid", QimoPingbackUtils.getUserId());
            // This ticket field holds the current date-time string, not the server ticket from
            // sendFeedback.
            pubFeedbackPara.put("ticket", CommonUtils.getCurrentDateTime());
            pubFeedbackPara.put("aqyid", QimoPingbackUtils.getQyId(context));
            pubFeedbackPara.put("plugin_version", ToolsUtil.getVersionName(context));
        } catch (JSONException e) {
            // If a put fails, the object keeps the fields added before it and is still returned.
            e.printStackTrace();
        }
        return pubFeedbackPara;
    }

    private static String getUserAgent(Context context) {
        try {
            synchronized (Feedback.class) {
                // The check runs inside the class lock, so callers arriving together for the first
                // time build the string only once.
                if (null == sUserAgent || sUserAgent.length() == 0) {
                    sUserAgent = "QIYIVideo/" + ApkUtil.getVersionName(context) + " (Gphone;" + context.getPackageName() + ";Android " + DeviceUtil.getOSVersionInfo() + ";" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ";aqyid" + QimoPingbackUtils.getQyId(context) + ") Corejar";

                }
            }
            DebugLog.v(TAG, "agentInfo = ", sUserAgent);
        } catch (Exception e) {
            // Any failure is printed, and whatever value sUserAgent holds, possibly empty, is
            // returned.
            e.printStackTrace();
        }

        return sUserAgent;
    }
}
