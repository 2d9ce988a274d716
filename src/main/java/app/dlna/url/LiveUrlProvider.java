/*
 * Builds and signs the live-stream query, sends it, and turns the reply into a playable m3u8 URL
 * plus the list of selectable rates, fetching an extra access token when the reply asks for one.
 * getLiveVideoUrl sends the request with a LiveUrlCallback, which posts a LiveUrlResponseTask that
 * calls parseStreams and, for boss 2, getBossToken. parseStreams writes into the shared
 * CastDataCenter and into the passed Qimo (view id, m3u8 URL, resolution). Each failure is
 * reported twice: through deliverDashRequestError and through the RateCallback's onError.
 */
package app.dlna.url;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.velreren.baselib.security.MD5Algorithm;

import hessian.Qimo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.context.ProtectWrapper;
import org.velreren.context.QyContext;
import org.velreren.context.mode.ModeContext;
import org.velreren.net.Request;
import org.velreren.net.Response;
import org.velreren.net.cache.Cache;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleManager;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.state.ErrorDescriptions;
import app.vip.BossPlatformUtils;
import cast.util.DlnaLog;

public class LiveUrlProvider extends DashRequestBase {

    /**
     * Shared data center: parseStreams replaces its view names and rate options on every call, and
     * LiveUrlResponseTask stores the tokenised Qimo in it.
     */
    final CastDataCenter cache = CastDataCenter.getInstance();

    private LiveUrlProvider() {
        super();
    }

    /**
     * Holds the single instance; it is created when getInstance first touches this class, and JVM
     * class initialisation makes that happen once even with concurrent callers.
     */
    private static final class SingletonHolder {
        private static final LiveUrlProvider INSTANCE = new LiveUrlProvider();
    }

    public static LiveUrlProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the full request URL, or null when video is null or its tv id is empty;
     * getLiveVideoUrl turns that null into error 200100. Each query value is appended as it is, in
     * a fixed order.
     */
    public String buildLiveUrlParams(Qimo video, QimoDevicesDesc desc) {
        if (video == null) {
            DlnaLog.logError(TAG, "buildLiveUrlParams video is null ");
            return null;
        }
        String tvid = video.getTv_id();
        if (TextUtils.isEmpty(tvid)) {
            DlnaLog.logError(TAG, "buildLiveUrlParams tvid is null ");
            return null;
        }
        // Host comes from the qimo.live.host system property, falling back to the built-in default
        // when it is unset.
        StringBuffer urlBuilder = new StringBuffer(System.getProperty("qimo.live.host", "http://live-stream.example"));
        // v is "1" only when the account reports a valid VIP.
        String vstp = account.isVipValid() ? "1" : "0";
        String userId = account.getUserId();
        // Millisecond timestamp, so calls in different milliseconds build different queries and
        // different vf values.
        String ts = String.valueOf(System.currentTimeMillis());
        String k_uid = QyContext.getQiyiId(QyContext.getAppContext());
        String rateVers = "APP_SCREEN_DEFAULT";
        // k_ft1 carries the base bitrate that getBaseBitrate derives for the connected device.
        long resolution = getBaseBitrate(desc, false);
        String kFrom = "CENTER";
        String prioVers = "TS";
        String vippType = getVipTypes();
        String src = "YOUR_LIVE_SRC_ID";
        StringBuilder urlParamsBuilder = new StringBuilder();
        urlParamsBuilder.append("/live?").append("lp").append('=').append(tvid).append('&');
        urlParamsBuilder.append("lc").append('=').append("").append('&');
        urlParamsBuilder.append("v").append('=').append(vstp).append('&');
        urlParamsBuilder.append("uid").append('=').append(userId).append('&');
        urlParamsBuilder.append("rateVers").append('=').append(rateVers).append('&');
        urlParamsBuilder.append("t").append('=').append(ts).append('&');
        urlParamsBuilder.append("k_uid").append('=').append(k_uid).append('&');
        urlParamsBuilder.append("src").append('=').append(src).append('&');
        urlParamsBuilder.append("prioVers").append('=').append(prioVers).append('&');
        urlParamsBuilder.append("vt").append('=').append("2").append('&');
        urlParamsBuilder.append("k_from").append('=').append(kFrom).append('&');
        urlParamsBuilder.append("k_ft1").append('=').append(resolution).append('&');
        urlParamsBuilder.append("k_ft5").append('=').append(1L).append('&');
        urlParamsBuilder.append("k_ft4").append('=').append(566935683072L).append('&');
        urlParamsBuilder.append("ut").append('=').append(vippType);
        // dfp is appended only outside Taiwan mode, and before vf is computed, so vf covers it
        // when present.
        if (!ModeContext.isTaiwanMode()) {
            urlParamsBuilder.append('&').append("dfp").append('=').append(getFingerprint());
        }

        // vf is computed over the query exactly as built so far, starting at "/live?" and without
        // the host, together with src; it is appended last so it is not part of its own input.
        String vfCode = ProtectWrapper.getQdvf(QyContext.getAppContext(), urlParamsBuilder.toString(), src);
        urlParamsBuilder.append('&').append("vf").append('=').append(vfCode);
        String url = urlBuilder.append(urlParamsBuilder.toString()).toString();
        DlnaLog.logDebug(TAG, "generate buildLiveUrlParams build url = ", url);
        return url;
    }

    /**
     * Starts the asynchronous live-URL lookup for the connected device; the outcome reaches
     * listener later through LiveUrlCallback and LiveUrlResponseTask. A null video fails at once
     * with code 200026 and an unbuildable URL with 200100; in both cases listener may be null.
     */
    public void getLiveVideoUrl(Qimo video, RateCallback listener) {
        DlnaLog.logDebug(TAG, "enter into getLiveVideoUrl function ");
        QimoDevicesDesc desc = CastManager.getInstance().getConnectedDevice();
        if (video == null) {
            DlnaLog.logError(TAG, "getDlnaVideoUrl # video null");
            String mKerrorCode = ErrorDescriptions.buildFullErrorCode("200026", desc, "4");
            deliverDashRequestError(mKerrorCode, "parameter video is null", desc, video);
            if (listener != null) {
                listener.onError(mKerrorCode);
            }
            return;
        }
        String preRequestUrl = buildLiveUrlParams(video, desc);
        if (TextUtils.isEmpty(preRequestUrl)) {
            String mKerrorCode = ErrorDescriptions.buildFullErrorCode(200100, desc, "4");
            deliverDashRequestError(mKerrorCode, "", desc, video);
            if (listener != null) {
                listener.onError(mKerrorCode);
            }
            return;
        }
        // desc, video and listener travel in the callback so the response task can fill in this
        // same Qimo and report errors against the same device.
        new Request.Builder().url(preRequestUrl)
                .addHeader("protocol", "http").disableAutoAddParams().build(JSONObject.class)
                .sendRequest(new LiveUrlCallback(this, desc, video, listener));
    }

    /**
     * Reads the view and stream lists from the data object, picks the m3u8 URL for the Qimo's
     * current resolution or a fallback, and builds the sorted rate list, which is both returned
     * and stored in the cache. The Qimo is changed in place: view id, m3u8 URL and resolution.
     */
    List<CastDataCenter.RateOption> parseStreams(@NonNull Qimo video, JSONObject dataObj) {
        List<CastDataCenter.RateOption> supportedRates = new ArrayList<>();
        JSONObject multiView = dataObj.optJSONObject("mv");
        HashMap<Integer, String> viewNames = new HashMap<>();
        boolean isMultiView;
        // Without an mv block the reply is single-view, and view id -1 marks that.
        if (multiView == null) {
            video.setViewId(-1);
            isMultiView = false;
        } else {
            isMultiView = multiView.optInt("ismv") == 1;
            if (!isMultiView) {
                video.setViewId(-1);
            } else {
                JSONArray views = multiView.optJSONArray("vs");
                if (views != null) {
                    // Builds the id-to-name map; an entry that is not a JSON object is logged and
                    // skipped.
                    for (int i = 0; i < views.length(); i++) {
                        try {
                            JSONObject viewObj = views.getJSONObject(i);
                            int id = viewObj.optInt("id");
                            String name = viewObj.optString("name");
                            viewNames.put(id, name);
                        } catch (JSONException e1) {
                            ExceptionUtils.printStackTrace(e1);
                        }
                    }
                    // keep the current view if it is still offered, otherwise use the default one
                    int defaultViewId = multiView.optInt("did");
                    // For example, a current view of 3 with offered ids {1, 2} and did 1 switches
                    // to view 1; a missing did reads as 0.
                    if (video.getViewId() == -1 || !viewNames.containsKey(video.getViewId())) {
                        video.setViewId(defaultViewId);
                    }
                } else {
                    // ismv is 1 but no vs list came back, so the reply is handled as single-view.
                    video.setViewId(-1);
                    isMultiView = false;
                }
            }
        }
        // Stored even when empty, so a single-view reply clears names left from an earlier one.
        cache.setViewNames(viewNames);
        JSONArray streams = dataObj.optJSONArray("streams");
        DlnaLog.logDebug(TAG, "parseRespones streams is :  ", streams);

        // Maps bid to URL for streams that do not match the requested resolution; it is set to
        // null once an exact match is found, which stops further collection and skips the fallback
        // below.
        HashMap<Integer, String> urlMap = new HashMap<>();
        int currentViewId = video.getViewId();
        try {
            if (streams != null) {
                for (int i = 0; i < streams.length(); i++) {
                    JSONObject streamObj = streams.getJSONObject(i);
                    DlnaLog.logDebug(TAG, "parseRespones current streams is :  ", streamObj);
                    // visionId and bid read as 0 when absent.
                    int viewId = streamObj.optInt("visionId");

                    int code = streamObj.optInt("bid");
                    int isMix = streamObj.optInt("isMix");
                    // Mixed streams give neither a URL nor a rate option.
                    if (isMix == 1) {
                        DlnaLog.logDebug(TAG, "parseRespones ignore Mix MultiView for DLNA: bid is :"
                                , code, ",Qimo Resolution:", video.getResolution(),
                                ", currentViewId is:", currentViewId, ", got viewId is:", viewId);
                        continue;
                    }
                    // In a multi-view reply only streams of the chosen view are used.
                    if (isMultiView && currentViewId != viewId) {
                        DlnaLog.logWarning(TAG, "parseRespones currentViewId is:"
                                , currentViewId, ",got viewId is:", viewId, ",Ignore!");
                        continue;
                    }

                    String url = streamObj.optString("url");
                    DlnaLog.logDebug(TAG, "parseRespones current bid is :"
                            , code, ",Qimo Resolution:", video.getResolution(),
                            ", currentViewId is:", currentViewId, ", got viewId is:", viewId);
                    // Exact match on bid: with resolution 4 and bids 2, 4, 10 the URL of bid 4 is
                    // taken. If several streams share that bid, the last one wins, since each
                    // match sets the URL again.
                    if (code == video.getResolution()) {
                        video.setM3u8Url(url);
                        video.setResolution(code);
                        urlMap = null;
                        DlnaLog.logWarning(TAG, "parseRespones m3u8 live url is ", streamObj.optString("url"));
                    } else if (urlMap != null) {
                        urlMap.put(code, url);
                    }

                    CastDataCenter.RateOption rate = new CastDataCenter.RateOption();
                    //不支持的播放协议不显示
                    if ((!isMultiView || viewId == currentViewId)
                            &&streamObj.optString("formatType").equals("TS")) {
                        // Rates are listed only for TS streams, while URL selection above takes
                        // any format; codes that CastDataCenter.isSpecialCode flags are logged and
                        // left out.
                        rate.code = streamObj.optInt("bid");
                        if (!CastDataCenter.isSpecialCode(rate.code))
                            supportedRates.add(rate);
                        else
                            DlnaLog.logError(TAG, " drop rate is ", rate.code);
                    }
                }

                // no stream matched the requested resolution: take the first available one in priority order
                if (urlMap != null) {
                    // Example: with urlMap {1: a, 10: b} the order 4, 2, 1 reaches 1 first, so the
                    // Qimo gets URL a and resolution 1. If no listed code has a URL, the Qimo
                    // keeps its old URL and resolution.
                    Iterator<Integer> it = new ResolutionPriorityList(this).iterator();
                    while (it.hasNext()) {
                        int code = it.next();
                        String url = urlMap.get(code);
                        if (!TextUtils.isEmpty(url)) {
                            video.setM3u8Url(url);
                            video.setResolution(code);
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // ctl.vip.bids enables each rate whose code appears there, and the others keep their
        // default state. With bids [4, 5] and rates 2 and 4, only 4 is enabled.
        JSONObject info = dataObj.optJSONObject("ctl");
        if (info != null) {
            DlnaLog.logDebug(TAG, "parseRespones info is :  ", info);
            JSONObject vipInfo = info.optJSONObject("vip");
            if (vipInfo != null) {
                DlnaLog.logDebug(TAG, "parseRespones vipInfo is :  ", vipInfo);
                JSONArray bids = vipInfo.optJSONArray("bids");
                if (bids != null) {
                    DlnaLog.logDebug(TAG, "parseRespones bids is :  ", bids);
                    for (int i = 0; i < bids.length(); i++) {
                        if (!supportedRates.isEmpty()) {
                            for (int index = 0; index < supportedRates.size(); index++) {
                                CastDataCenter.RateOption rate = supportedRates.get(index);
                                if (rate.code == bids.optInt(i)) {
                                    rate.setEnabled(true);
                                }
                            }
                        }
                    }
                }
            }
        }
        // sortRates is skipped for an empty list, but the empty list is still stored, clearing
        // earlier options.
        if (!supportedRates.isEmpty()) {
            sortRates(supportedRates);
        }
        cache.setRateOptions(supportedRates);
        return supportedRates;
    }

    /**
     * Builds the token request URL from the Qimo and its m3u8 URL, or returns null when either is
     * missing. filename is the text between the last "/" and the first ".m3u8", and everything
     * after the first "&" is carried over: ".../abc.m3u8?a=1&b=2" gives filename abc followed by
     * b=2.
     */
    public String buildBossUrlParams(Qimo qimo, String m3u8Url) {
        if (qimo == null || TextUtils.isEmpty(m3u8Url)) {
            return null;
        }
        String tv_id = qimo.getTv_id();
        // One millisecond timestamp feeds both the ut parameter and the signature v, so the two
        // always agree.
        String ut = String.valueOf(System.currentTimeMillis());
        String uuid = QyContext.getQiyiId(QyContext.getAppContext());
        String uid = account.getUserId();
        String platform = BossPlatformUtils.getBossPlatform(QyContext.getAppContext());
        String cid = "YOUR_BOSS_CID";
        String key = "YOUR_BOSS_KEY";
        // v is the MD5 of tv id, cid, ut and key joined with underscores.
        String v = MD5Algorithm.md5(tv_id + "_" + cid + "_" + ut + "_" + key);
        String tvFiled = m3u8Url.substring(m3u8Url.lastIndexOf("/") + 1, m3u8Url.indexOf(".m3u8"));
        String param = m3u8Url.substring(m3u8Url.indexOf("&") + 1);
        StringBuilder builder = new StringBuilder();
        builder.append("https://vip-api.example/services/ckLiveN.action").append('?');
        builder.append("qpid").append('=').append(tv_id).append('&');
        builder.append("cid").append('=').append(cid).append('&');
        builder.append("ut").append('=').append(ut).append('&');
        builder.append("uuid").append('=').append(uuid).append('&');
        builder.append("uid").append('=').append(uid).append('&');
        builder.append("platform").append('=').append(platform).append('&');
        builder.append("v").append('=').append(v).append('&');
        builder.append("version").append('=').append("4.0").append('&');
        builder.append("filename").append('=').append(tvFiled).append('&').append(param);
        DlnaLog.logDebug(TAG, "generate buildBossUrlParams url = ", builder.toString());
        return builder.toString();
    }

    /**
     * Runs the token request synchronously, so it blocks its caller; LiveUrlResponseTask calls it
     * from the job queue. Returns "t=<t>&<cookie part>" or null. Each failure reports through
     * deliverDashRequestError and listener.onError before returning null, so listener must be
     * non-null: 200102 when the URL cannot be built, the server code when it is not A00000, 200105
     * without data, 200106 without a cache entry, 200107 without Set-Cookie and 200104 without a
     * result.
     */
    public String getBossToken(Qimo qimo, String m3u8Url, QimoDevicesDesc desc, RateCallback listener) {
        String url = buildBossUrlParams(qimo, m3u8Url);
        if (TextUtils.isEmpty(url)) {
            String mKerrorCode = ErrorDescriptions.buildFullErrorCode(200102, desc, "4");
            deliverDashRequestError(mKerrorCode, "", desc, qimo);
            listener.onError(mKerrorCode);
            DlnaLog.logError(TAG, "getBossTokenRequest errorCode is : ", mKerrorCode);
            return null;
        }
        Response response = new Request.Builder().url(url)
                .disableAutoAddParams().addHeader("Cookie", "P00001=" + account.getAuthCookie())
                .build(JSONObject.class).execute();
        String token = "";
        if (response != null && response.result != null) {
            JSONObject tokenObj = (JSONObject) response.result;
            String ac = tokenObj.optString("code", "");
            if (!ac.equals("A00000")) {
                String mKerrorCode = ErrorDescriptions.buildFullErrorCode(ac, desc, "4");
                if (ac.equals("Q00310") || ac.equals("Q00304")) {
                    listener.onError(mKerrorCode);
                } else {
                    listener.onError(mKerrorCode);
                }
                deliverDashRequestError(mKerrorCode, "", desc, qimo);
                DlnaLog.logError(TAG, "getBossTokenRequest errorCode is : ", ac);
                return null;
            }
            JSONObject datalLvl = tokenObj.optJSONObject("data");
            if (datalLvl == null) {
                String mKerrorCode = ErrorDescriptions.buildFullErrorCode(200105, desc, "4");
                deliverDashRequestError(mKerrorCode, "", desc, qimo);
                listener.onError(mKerrorCode);
                DlnaLog.logError(TAG, "getBossTokenRequest errorCode is : ", mKerrorCode);
                return null;
            }
            String t = datalLvl.optString("t", "");
            Cache.Entry entry = response.cacheEntry;
            if (entry == null) {
                String mKerrorCode = ErrorDescriptions.buildFullErrorCode(200106, desc, "4");
                deliverDashRequestError(mKerrorCode, "", desc, qimo);
                listener.onError(mKerrorCode);
                DlnaLog.logError(TAG, "getBossTokenRequest errorCode is : ", ac);
                return null;
            }
            Map<String, String> headers = entry.responseHeaders;
            // token is the first ";"-separated part of Set-Cookie that contains QY00001, so
            // "QY00001=abc; path=/" gives "QY00001=abc". If no part matches, token stays empty and
            // the result ends in "t=<t>&".
            if (headers.containsKey("Set-Cookie")) {
                String cookies = headers.get("Set-Cookie");
                if (!TextUtils.isEmpty(cookies)) {
                    String[] temp = cookies.split(";");
                    for (int i = 0; i < temp.length; i++) {
                        if (temp[i].contains("QY00001")) {
                            token = temp[i];
                            break;
                        }
                    }
                }
            } else {
                String mKerrorCode = ErrorDescriptions.buildFullErrorCode(200107, desc, "4");
                deliverDashRequestError(mKerrorCode, "", desc, qimo);
                listener.onError(mKerrorCode);
                DlnaLog.logError(TAG, "getBossTokenRequest errorCode is : ", ac);
                return null;
            }

            // LiveUrlResponseTask appends this string to the m3u8 URL after a "&".
            String error = "t=" + t + "&" + token;
            DlnaLog.logDebug(TAG, "getBossTokenRequest # token received");
            return error;
        } else {
            String mKerrorCode = ErrorDescriptions.buildFullErrorCode(200104, desc, "4");
            deliverDashRequestError(mKerrorCode, "", desc, qimo);
            listener.onError(mKerrorCode);
            DlnaLog.logError(TAG, "getBossTokenRequest errorCode is : ", mKerrorCode);
        }
        return null;
    }

    /**
     * Asks the fingerprint module for the dfp value through a FingerPrintExBean carrying the app
     * context; the result is cast to String.
     */
    String getFingerprint() {
        FingerPrintExBean fingerPrintExBean = new FingerPrintExBean(101);
        fingerPrintExBean.context = QyContext.getAppContext();
        return (String) ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(fingerPrintExBean);
    }

    static final String TAG = "d";
}
