/*
 * Fetches the list of playback rates for a cast video. buildDashUrl assembles a signed dash query
 * from video, account, device and app values, and getDlnaVideoRates sends it with protocol, cookie
 * and priority headers to a DlnaRatesCallback. parseResponse turns each entry of program.video
 * into a RateOption, drops special codes, keeps one option per alternate code, sorts them and
 * stores the list in CastDataCenter. The vf signature is kept in a field after building the URL so
 * parseResponse can log it when the response lacks a program.
 */
package app.dlna.url;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cast.CastDataCenter;
import app.cast.CastManager;

import cast.util.DlnaLog;
import cast.util.DlnaUtils;

import com.velreren.baselib.security.MD5Algorithm;

import hessian.Qimo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.context.ProtectWrapper;
import org.velreren.context.QyContext;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.ApkInfoUtil;
import org.velreren.net.Request;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleManager;

public class DlnaRateFetcher extends DashRequestBase{
    static final String TAG = "i";
    private final CastDataCenter dataCenter = CastDataCenter.getInstance();
    /**
     * Holds the signature from the last buildDashUrl call. parseResponse logs it when the program
     * object is missing.
     */
    private String vf = "";

    boolean fromIcon = false;
    /**
     * Casts the fingerprint module's result to String. It is used as the dfp parameter, which is
     * only appended when ModeContext.isTaiwanMode() is false.
     */
    private String getFingerPrint() {
        FingerPrintExBean fgpExBean = new FingerPrintExBean(101);
        fgpExBean.context = QyContext.getAppContext();

        return (String) ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(fgpExBean);
    }

    /**
     * Normalizes a missing user id, including the literal text "null" in any letter case, to an
     * empty string, so the uid parameter never carries the word null.
     */
    private String getUserId() {
        String userId = account.getUserId();
        if (TextUtils.isEmpty(userId) || "null".equalsIgnoreCase(userId)) {
            userId = "";
        }
        return userId;
    }

    private long getFt4Value(QimoDevicesDesc deviceInfo) {
        long value = 0;
        //ft4  非 2 类设备且 4K 推送能力关闭时 ft4 = 8
        if (DlnaUtils.getDeviceUpcType(deviceInfo) != 2 && DlnaUtils.isDlnaPush4KAbilityDisabled()) {
            value = 8;
        }
        return value;
    }


    private long getFt5Value() {
        //ft5 扩展能力位
        return 33;
    }


    /**
     * described： 构建 dash 请求 url
     */
    private String buildDashUrl(@NonNull Qimo videos, boolean retryStrategy, String sourceUrl, @NonNull QimoDevicesDesc deviceInfo) {

        // Returns null when there is no tv id. getDlnaVideoRates treats an empty result as failure
        // and sends nothing.
        String tvId = videos.getTv_id();
        if (TextUtils.isEmpty(tvId)) {
            return null;
        }
        // Maps the video's resolution to the request bid through CastDataCenter.toQimoRate.
        int rate = videos.getResolution();
        String bid = getBidString(rate);


        // One timestamp serves both the ve hash and, when no source URL is given, the tm
        // parameter.
        String t = String.valueOf(System.currentTimeMillis());
        final String uid = getUserId();

        final String ut = getVipTypes();

        boolean qiyiPackage = ApkInfoUtil.isQiyiPackage(QyContext.getAppContext());
        boolean taiwanMode = ModeContext.isTaiwanMode();
        // k_src carries only the first segment of src. Both values are picked from four constants
        // by package check and mode flag.
        String srcFirstPart = qiyiPackage ? (taiwanMode ? "02022001010010000000" : "02022001010000000000") : (taiwanMode ? "02022001020010000000" : "02022001020000000000");
        String src = qiyiPackage
                ? (taiwanMode
                ? "02022001010010000000-04000000001010000000-01" : "02022001010000000000-04000000001000000000-01")
                : (taiwanMode
                ? "02022001020010000000-04000000001010000000-01" : "02022001020000000000-04000000001000000000-01");

        String locale = qiyiPackage ? (taiwanMode ? "zh_tw" : "zh_cn") : (taiwanMode ? "zh_tw" : "zh_cn");
        String iqiyiUid = QyContext.getQiyiId(QyContext.getAppContext());
        String uidStr = iqiyiUid;
        // ve is the MD5 of the tv id, the timestamp and the device id joined with no separators;
        // for example, tv 100, time 1700 and id abc hash "1001700abc".
        String vfStr = tvId +t+uidStr;
        String ve = MD5Algorithm.md5(vfStr);
        // Stripping the dashes from a random UUID gives 32 hex characters, prefixed with dash_,
        // for each request.
        String messageId = "dash_" + UUID.randomUUID().toString().replaceAll("-", "");
        String k_ver = QyContext.getClientVersion(QyContext.getAppContext());

        // Passing false means the 4K bit is not set in k_ft1.
        long baseBitrate = getBaseBitrate(deviceInfo,false);

        long ft2 = getFt2Value(deviceInfo);
        long ft4 = getFt4Value(deviceInfo);
        long ft5 = getFt5Value();
        StringBuilder urlParamBuilder = new StringBuilder();
        urlParamBuilder.append("/dash?");

        // Everything appended from here on, without the host, is the text that getQdvf signs.
        // Changing the order or any value of these pairs therefore changes vf.
        urlParamBuilder.append("tvid").append('=').append(tvId).append('&');
        urlParamBuilder.append("bid").append('=').append(bid).append('&');
        urlParamBuilder.append("vid").append('=').append("").append('&');
        urlParamBuilder.append("abid").append('=').append("0").append('&');
        urlParamBuilder.append("src").append('=').append(src).append('&');
        urlParamBuilder.append("vt").append('=').append("2").append('&');
        urlParamBuilder.append("rs").append('=').append("0").append('&');
        urlParamBuilder.append("uid").append('=').append(uid).append('&');
        urlParamBuilder.append("ut").append('=').append(ut).append('&');
        urlParamBuilder.append("ori").append('=').append("sys").append('&');
        urlParamBuilder.append("ps").append('=').append("0").append('&');
        urlParamBuilder.append("rs").append('=').append("0").append('&');
        urlParamBuilder.append("ve").append('=').append(ve).append('&');
        urlParamBuilder.append("messageId").append('=').append(messageId).append('&');
        urlParamBuilder.append("ost").append('=').append("0").append('&');
        // tm takes the source URL when one is given, else the timestamp. RatesFetchTask passes an
        // empty string, so the timestamp is used.
        if (TextUtils.isEmpty(sourceUrl)) {
            urlParamBuilder.append("tm").append('=').append(t).append('&');
        } else {
            urlParamBuilder.append("tm").append('=').append(sourceUrl).append('&');
        }
        //默认 s1
        urlParamBuilder.append("qd_v").append('=').append("s1").append('&');
        urlParamBuilder.append("k_uid").append('=').append(iqiyiUid).append('&');
        urlParamBuilder.append("pt").append('=').append("0").append('&');
        urlParamBuilder.append("lid").append('=').append("0").append('&');
        urlParamBuilder.append("cf").append('=').append("0").append('&');
        urlParamBuilder.append("ct").append('=').append("0").append('&');
        urlParamBuilder.append("locale").append('=').append(locale).append('&');
        urlParamBuilder.append("k_src").append('=').append(srcFirstPart).append('&');
        urlParamBuilder.append("k_ver").append('=').append(k_ver).append('&');
        urlParamBuilder.append("k_from").append('=').append("CENTER").append('&');
        urlParamBuilder.append("k_tag").append('=').append("1").append('&');
        //位流
        urlParamBuilder.append("k_ft1").append('=').append(baseBitrate).append('&');

        urlParamBuilder.append("k_ft2").append('=').append(ft2).append('&');

        //ft4 4K能力 0或者8

        urlParamBuilder.append("k_ft4").append('=').append(ft4).append('&');

        urlParamBuilder.append("k_ft5").append('=').append(ft5).append('&');

        // vt_prot is the last fixed pair and gets no trailing '&'. Each optional pair below
        // prepends its own '&'.
        urlParamBuilder.append("vt_prot").append('=').append("dlna");

        // retryStrategy comes from the from4k argument of getDlnaVideoRates and adds
        // k_err_retries=1.
        if (retryStrategy) {
            urlParamBuilder.append('&');
            urlParamBuilder.append("k_err_retries").append('=').append("1");
        }


        if(!ModeContext.isTaiwanMode()) {
            urlParamBuilder.append('&');
            urlParamBuilder.append("dfp").append('=').append(getFingerPrint());
        }

        // Only the query text without the host is signed. The host is then prepended from the
        // qimo.cache.host system property, and the signature is appended as the final vf
        // parameter.
        String vfParam = urlParamBuilder.toString();

        this.vf = getQdvf(vfParam, "iqiyi");
        StringBuilder builder = new StringBuilder(System.getProperty("qimo.cache.host", "https://cache.video.example"));
        final String url = builder.append(vfParam).append('&').append("vf").append('=').append(vf).toString();
        DlnaLog.logDebug(TAG, "generate buildLiveUrlParams build url = ", url);

        return url;
    }

    /**
     * Wraps the native signer. An UnsatisfiedLinkError or any Exception is logged and yields "",
     * and a null or empty result also becomes "", so the URL then ends in vf=.
     */
    private String getQdvf(String info, String key) {
        String vfV = "";
        try {
            vfV = ProtectWrapper.getQdvf(QyContext.getAppContext(), info, key);
        } catch (UnsatisfiedLinkError e) {
            ExceptionUtils.printStackTrace(e);
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
        if(TextUtils.isEmpty(vfV)){
            vfV = "";
        }
        return vfV;
    }

    private String getBidString(int rate) {

        int newBid = CastDataCenter.toQimoRate(rate);
        return  CastDataCenter.isHighRate(rate)? String.valueOf(newBid):String.valueOf(newBid);
    }

    /**
     * described: 生成 prio 请求头
     *
     */
    private String getPriorityHeader(int rate, QimoDevicesDesc deviceInfo) {
        // Builds a one-element JSON array. It is {"dr":2} only when the resolution's stream type
        // is 2 and the device protocol type is not 2; every other case sends {"dr":-1,"code":2}.
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if (CastDataCenter.getStreamType(rate) == 2) {
            if (DlnaUtils.getDefaultProtocolType(deviceInfo) != 2) {
                builder.append("{\"dr\":2}");
            } else {
                builder.append("{\"dr\":-1,\"code\":2}");
            }
        } else {
            builder.append("{\"dr\":-1,\"code\":2}");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * k_ft2 is 160 for devices whose default protocol type is not 2, else 0. The same protocol
     * test picks the k_ft1 base mask and the prio header.
     */
    private long getFt2Value(QimoDevicesDesc deviceInfo) {
        long value = 0;
        if (DlnaUtils.getDefaultProtocolType(deviceInfo) != 2) {
            value = 160;
        }
        return value;
    }

    public void getDlnaVideoRates(Qimo videos, boolean from4k, String sourceUrl) {

        // Device info for every flag and header comes from the currently connected device.
        QimoDevicesDesc control = CastManager.getInstance().getConnectedDevice();

        if (videos == null) {
            DlnaLog.logError(TAG, "getDlnaVideoRates # video null");
            return;
        }
        final String url = buildDashUrl(videos,from4k,sourceUrl, control);
        if (TextUtils.isEmpty(url)) {
            DlnaLog.logError(TAG, "getDlnaVideoRates # buildUrlParams null");
            return;
        }
        // The auth cookie goes in the pck header, and prio is derived from the video's resolution
        // and the device.
        String pck = account.getAuthCookie();
        Request.Builder builder = new Request.Builder().url(url)
                .addHeader("protocol", "http")
                .addHeader("pck", pck)
                .addHeader("prio", getPriorityHeader(videos.getResolution(), control))
                .disableAutoAddParams();

        Request<JSONObject> rateRequest = builder.build(JSONObject.class);

        // Result handling belongs to DlnaRatesCallback, created with this fetcher and the video.
        rateRequest.sendRequest(new DlnaRatesCallback(this,videos));
    }


    /**
     * Keeps one option per alternate code; for duplicates the later one in the list wins. Null or
     * empty input returns an empty list, which clears the stored options. HashMap order does not
     * matter because the result is sorted afterwards.
     */
    private List<CastDataCenter.RateOption> filterRates(List<CastDataCenter.RateOption> options) {
        if (options == null || options.size() == 0) {
            DlnaLog.logWarning(TAG, " filterRateByName list is null ");
            return new ArrayList<>();
        }

        Map<Integer, CastDataCenter.RateOption> map = new HashMap<>();
        for (CastDataCenter.RateOption option : options) {
            if (option == null) {
                continue;
            }
            int complexRate = CastDataCenter.getAlternateCode(option.code);
            map.put(complexRate, option);
        }
        List<CastDataCenter.RateOption> result = new ArrayList<>();
        result.addAll(map.values());
        // RateComparator sorts the options by translated code, highest first.
        sortRates(result);
        return result;
    }

    /**
     * @param videos 视频
     * @param object 视频清晰度信息
     */
    void parseResponse(JSONObject object, Qimo videos) {
        // Null inputs or a missing program object return early without touching CastDataCenter, so
        // the previous options stay. Once parsing starts, setRateOptions always runs, even with an
        // empty list.
        if (object == null) {
            DlnaLog.logError(TAG, "parseResponse # data is null ");
            return;
        }
        if (videos == null) {
            DlnaLog.logError(TAG, "parseResponse # qimoVideo is null ");
            return;
        }
        JSONObject json = object.optJSONObject("program");
        if (json == null) {
            StringBuffer info = new StringBuffer();
            info.append("Dash response json program is null")
                    .append(" vf is : ").append(vf);
            DlnaLog.logError(TAG, "parseResponse # program is null and errorDesc is : ", info);
            return;
        }

        JSONArray arrays = json.optJSONArray("video");
        List<CastDataCenter.RateOption> rates = new ArrayList<>();
        CastDataCenter.RateOption option;
        try {
            for (int i = 0; arrays != null && i < arrays.length(); i++) {
                // Entries that are not JSON objects are skipped. A missing dr defaults to -1 and a
                // missing bid to 0 before toCastCode combines them.
                if (arrays.get(i) != null && arrays.get(i) instanceof JSONObject) {
                    JSONObject rateInfoJson = arrays.getJSONObject(i);
                    int dr = rateInfoJson.optInt("dr", -1);
                    int bid = rateInfoJson.optInt("bid");
                    option = new CastDataCenter.RateOption();
                    option.code = CastDataCenter.toCastCode(bid, dr); //translate
                    option.label = rateInfoJson.optString("vid");
                    // A missing s becomes -1, which marks the option disabled; the same value is
                    // stored as its index.
                    int s = rateInfoJson.optInt("s", -1);
                    option.setEnabled(s != -1); //可用性
                    // vut becomes an int array, or stays null when absent; elements that are not
                    // numbers read as 0.
                    JSONArray vutArr = rateInfoJson.optJSONArray("vut");
                    int[] vut = null;
                    if (vutArr != null) {
                        vut = new int[vutArr.length()];
                        for (int j = 0; j < vutArr.length(); j++) {
                            vut[j] = vutArr.optInt(j);
                        }
                    }

                    option.setIndex(s);
                    option.setValues(vut);
                   // Special codes are dropped only after the option is fully built, so they never
                   // reach filtering or storage.
                   if (CastDataCenter.isSpecialCode(option.code)) {
                        DlnaLog.logError(TAG, " drop rate is ", option.code);
                        continue;
                    }
                    rates.add(option);

                    DlnaLog.logError(TAG, " videoRate is : ", option.code, " vut is : ", Arrays.toString(vut));
                }
            }

        } catch (JSONException e) {
            DlnaLog.logThrowable(TAG, e);
            ExceptionUtils.printStackTrace(e);
        }
        //过滤清晰度数据之后更新 DataCenter
        dataCenter.setRateOptions(filterRates(rates));
    }

    public void setFromIcon(boolean fromIcon) {
        this.fromIcon = fromIcon;
    }
}
