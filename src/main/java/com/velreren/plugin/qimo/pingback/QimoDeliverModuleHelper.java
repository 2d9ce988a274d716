/*
 * Sends pingback URLs through QimoPingback, either unchanged or with a shared set of query
 * parameters added first. The parameters come from the app context, the device and the network
 * state. getDragonPublicParams collects them into a new map, and hashmapToUrl joins that map onto
 * the URL. The context overload of deliverQimoPingbackUrl runs both steps and then sends the
 * result.
 */
package com.velreren.plugin.qimo.pingback;

import cast.util.DlnaLog;
import cast.pingback.PingbackManager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velreren.baselib.net.NetWorkTypeUtils;
import com.velreren.baselib.utils.StringUtils;
import com.velreren.baselib.utils.device.DeviceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.velreren.context.QyContext;
import org.velreren.context.utils.ApkInfoUtil;

public class QimoDeliverModuleHelper {
    public static final String TAG = "QimoDeliverModuleHelper";


    /**
     * The public parameters go after any query the URL already has, so url may come with or
     * without its own parameters.
     */
    public static void deliverQimoPingbackUrl(final Context context, final String url) {
        String startRealPingbackUrl = hashmapToUrl(url, getDragonPublicParams(context));
        new QimoPingback(startRealPingbackUrl).send();
    }

    /**
     * Returns a new map on each call. The "v" entry uses the huidu version when it is non-empty
     * and falls back to the client version from the context when it is null or empty.
     */
    public static HashMap<String, String> getDragonPublicParams(Context context) {
        String huiduVersion = QyContext.getHuiduVersion();
        HashMap<String, String> mpublicParams = new HashMap<String, String>();
        // 设置pf为2和202
        mpublicParams.put("pf", ApkInfoUtil.isQiyiPackage(context) ? "2" : "202");
        // 设置Dragon P
        mpublicParams.put("p", "22");
        mpublicParams.put("p1", QimoPingbackUtils.getPingbackP1Code());
        mpublicParams.put("u", QimoPingbackUtils.getQyId(context));
        mpublicParams.put("pu", QimoPingbackUtils.getUserId());
        mpublicParams.put("mkey", QyContext.getAppChannelKey());
        mpublicParams.put("bzid", PingbackManager.getBizType());
        if (TextUtils.isEmpty(huiduVersion)) {
            String clientVersion = QyContext.getClientVersion(context);
            mpublicParams.put("v", clientVersion);
            DlnaLog.logDebug(TAG, "huidu version = null; v = " + clientVersion);
        } else {
            mpublicParams.put("v", huiduVersion);
            DlnaLog.logDebug(TAG, "huidu version = " + huiduVersion);
        }
        mpublicParams.put("os", getOSVersion());
        // Only ua_model goes through StringUtils.encoding; every other value is used as it is.
        mpublicParams.put("ua_model", StringUtils.encoding(DeviceUtil.getMobileModel()));
        mpublicParams.put("net", NetWorkTypeUtils.getNetWorkType(context));
        return mpublicParams;
    }

    /**
     * 获取OS版本号
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns url unchanged when params is null. Otherwise each entry becomes key=value, and null
     * or empty values give an empty value. Entries follow HashMap iteration order, not insertion
     * order, and nothing here is URL-encoded.
     */
    public static String hashmapToUrl(String url, HashMap<String, String> params) {
        if (params != null) {
            StringBuilder stringBuilder = new StringBuilder(url);
            if (url.contains("?")) {
                stringBuilder.append('&');
            } else {
                stringBuilder.append('?');
            }
            Iterator<?> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry) iter.next();
                String key = entry.getKey().toString();
                String val = TextUtils.isEmpty((CharSequence) entry.getValue()) ? "" : entry.getValue().toString();
                stringBuilder.append(key);
                stringBuilder.append('=');
                stringBuilder.append(val);
                stringBuilder.append('&');
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        }
        return url;
    }

    /**
     * Sends url as given, without the public parameters.
     */
    public static void deliverQimoPingbackUrl(String url) {
        new QimoPingback(url).send();
    }

}
