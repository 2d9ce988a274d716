/*
 * Central sender for cast pingbacks, using two transports. sendPingbackWithType first builds an
 * act pingback from the current video and sends it through a lazily created library manager. It
 * then builds a flat parameter map and passes it to sendPingback, which queues a PingbackTask that
 * picks its endpoint from the PingbackType. Device event and device state reports build guaranteed
 * pingbacks with device fields and send them through the same library manager.
 * sendCastResultPingback uses both routes: it sends a CAST-endpoint result record and then a
 * device state record.
 */
package cast.pingback;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cast.CastDataCenter;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;

import com.velreren.baselib.security.MD5Algorithm;
import com.velreren.baselib.utils.StringUtils;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.QimoService;

import hessian.Qimo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.pingback.IPingbackManager;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackInitializer;
import org.velreren.android.pingback.biz.PingbackMaker;
import org.velreren.android.pingback.params.GlobalParameterAppender;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.context.QyContext;

import qimo.qiyi.cast.processor.CastServiceProxy;

public class PingbackManager {

    static final String logTag = "d";

    /**
     * Selects which HTTP endpoint PingbackTask uses; a null type makes the task log a warning and
     * drop the report.
     */
    public enum PingbackType {
        CAST_ALT, //act统一走这里
        CAST,
    }

    /**
     * Created lazily on first use. The act path, the device event sender and the device state
     * sender each initialize it themselves.
     */
    private static IPingbackManager pingbackManager;

    public static void initPingbackManager() {
        DlnaLog.logDebug(logTag, " initPingbackManager20 #");

        //加锁，避免重复创建pingbackManager
        synchronized("com.velreren.plugin.qimo") {
            if (null == pingbackManager) {
                Context context = QimoApplication.getContext();
                PingbackParamDelegate pingbackParamDelegate
                    = new PingbackParamDelegate(context);
                pingbackManager = new PingbackInitializer(context,
                    "com.velreren.plugin.qimo",
                    pingbackParamDelegate
                ).initAndGet();
            } else {
                DlnaLog.logWarning(logTag, " initPingbackManager20 # sPingbackManager20 Not null, ignore!");
            }
        }
    }

    /**
     * Returns "1" unless the data center has a caller package. With a caller package it returns
     * "30" for the game-live plugin, "31" when isXyatyPlugin holds, and still "1" for any other
     * caller.
     */
    public static String getBizType() {
        String biz = "1";
        if (CastDataCenter.getInstance().hasCallerPackage()) {
            if (CastDataCenter.getInstance().isGameLivePlugin()) {
                biz = "30";
            } else if (CastDataCenter.getInstance().isXyatyPlugin()) {
                biz = "31";
            }
        }
        return biz;
    }

    /**
     * MD5 of the client id, the current time in milliseconds and a random int, so two calls within
     * the same millisecond still differ unless their random values collide.
     */
    public static String generateSessionId() {
        return MD5Algorithm.md5(
            QyContext.getQiyiId(QyContext.getAppContext()) +
                String.valueOf(System.currentTimeMillis()) +
                String.valueOf(new Random().nextInt()));
    }

    /**
     * Same scheme with the video's tv_id mixed in after the client id; a null qimo contributes an
     * empty string.
     */
    public static String generateVideoSessionId(Qimo qimo) {
        return MD5Algorithm.md5(
            QyContext.getQiyiId(QyContext.getAppContext()) +
                (qimo != null ? qimo.tv_id : "") +
                String.valueOf(System.currentTimeMillis()) +
                String.valueOf(new Random().nextInt()));
    }

    /**
     * Copies every entry onto the pingback as a parameter; a null pingback or a null map makes the
     * call a no-op.
     */
    static void addParams(Pingback pingback, HashMap<String, String> pingbackParams) {

        if (pingback == null) {
            return;
        }

        if (pingbackParams == null) {
            return;
        }

        for(Map.Entry<String, String> entry : pingbackParams.entrySet()) {
            pingback.addParam(entry.getKey(), entry.getValue());
        }
    }

    public static void sendFirstDeviceFoundPingback(QimoDevicesDesc qimoDevice) {
        if (qimoDevice == null) {
            DlnaLog.logWarning(logTag, "deliverFirstDeviceFound # device is null!");
            return;
        }
        // The device's type category is used as the page code, with "srcDevice" as the block and
        // 21 as the type.
        String deviceType = DeviceUtils.getTypeCategory(qimoDevice);
        String rpageCode = deviceType;
        sendPingbackWithType(PingbackType.CAST_ALT, 21,
                null, rpageCode, "srcDevice", "", null);
    }

    public static void sendPingbackWithType(
        PingbackType urlType,
        int pingbackType,
        String position,
        String rpage,
        String block,
        String rseat,
        HashMap<String, String> pingbackParams
    ) {
        // Every call sends two reports: the act pingback is handed to the library manager here,
        // before the map below is queued.
        sendActPingbackWithCurrentVideo(
            String.valueOf(pingbackType),
            rpage,
            block,
            rseat,
            pingbackParams
        );

        HashMap map = new HashMap();
        // stime is the build time in milliseconds. position and block are added only when non-null
        // and rpage only when non-empty, but rseat is always put, even as null.
        map.put("stime", "" + System.currentTimeMillis());
        if (position != null) {
            map.put("position", position);
        }
        if(!StringUtils.isEmpty(rpage)) {
            map.put("rpage", rpage);
        }

        if (block != null) {
            map.put("block", block);
        }
        map.put("rseat", rseat);

        map.put("t", "" + pingbackType);

        String biz = getBizType();
        map.put("bzid", biz);

        // Caller params are merged last and override the fields above, e.g. a "t" in
        // pingbackParams replaces the pingbackType value.
        if (pingbackParams != null && pingbackParams.size() != 0) {
            map.putAll(pingbackParams);
        }
        sendPingback(urlType, map);
    }

    public static void sendPingback(PingbackType urlType, HashMap<String, String> params) {

        // Nothing is queued for a map that the library's emptiness check reports as empty.
        if(StringUtils.isEmpty(params)) {
            DlnaLog.logWarning(logTag, " sendPingback # pingbackParams is null ");
            return;
        }

        // The task keeps a reference to this map rather than a copy, and may remove force_send
        // from it when it runs, so later changes by the caller show up in the report.
        PingbackTask task = new PingbackTask(urlType, params);

        // The task is posted to the job queue instead of being sent inline; it chooses its
        // endpoint when it runs.
        JobManagerUtils.post(task,
            500,
            0L,
            "Cast.sendPingback",
            logTag
        );
    }

    private static void sendActPingbackWithCurrentVideo(
        final String t,
        String rpage,
        String block,
        String rseat,
        @Nullable final Map<String, String> pingbackParams
    ) {
        // Creates the shared library manager on first use.
        if (pingbackManager == null) {
            initPingbackManager();
        }
        Map<String, String> params = new HashMap<>();

        String biz = PingbackManager.getBizType();
        params.put("biz", biz);

        String aid = "";
        String r = "";
        String c1 = "";

        // aid, r and c1 come from the data center's current video and are sent as empty strings
        // when there is none. Caller params are merged afterwards and win on key clashes,
        // including biz.
        Qimo qimoBySessionId = CastDataCenter.getInstance().getQimo();
        if(qimoBySessionId != null) {
            aid = qimoBySessionId.getAlbum_id();
            r = qimoBySessionId.getTv_id();
            c1 = qimoBySessionId.getChannel_id();
        }
        params.put("aid", aid);
        params.put("r", r);
        params.put("c1", c1);

        if (pingbackParams != null && !pingbackParams.isEmpty()) {
            params.putAll(pingbackParams);
        }
        Pingback log = PingbackMaker.act(t, rpage, block, rseat, params);
        pingbackManager.send(log);
    }

    /**
     * 设备事件Pingback
     */
    public static void sendDeviceEventPingback(QimoDevicesDesc devices, @Nullable HashMap<String, String> pingbackParams) {
        // A null map is replaced, but a non-null map is modified in place, so the caller's map
        // gains these keys. Keys set below override any caller value with the same name, e.g. a
        // caller "t" becomes "53".
        if (pingbackParams == null) {
            pingbackParams = new HashMap<>();
        }
        pingbackParams.put("t", "53");
        pingbackParams.put("play_t", QimoService.getCurVideoCType());
        pingbackParams.put("appv", QyContext.getClientVersion(QyContext.getAppContext()));

        String prtct = DeviceUtils.getTypeCategory(devices);
        String psdetp = DeviceUtils.getDeviceTypeCode(devices);
        String ma = DeviceUtils.getManufacturer(devices);
        String na = DeviceUtils.getFriendlyName(devices);
        String biz = PingbackManager.getBizType();

        pingbackParams.put("prtct", prtct);
        pingbackParams.put("psdetp", psdetp);
        pingbackParams.put("ma", ma);
        pingbackParams.put("na", na);
        pingbackParams.put("biz", biz);
        pingbackParams.put("v", String.valueOf(QimoService.pluginVersion()));

        if (pingbackManager == null) {
            initPingbackManager();
        }
        Pingback pingback = Pingback.instantPingback().initUrl("http://msg.stats.example/evt?")
            .setParameterAppender(GlobalParameterAppender.getInstance());
        // The pingback is marked guaranteed and sent through the library manager, not through the
        // job queue that sendPingback uses.
        pingback.setGuaranteed(true);
        PingbackManager.addParams(pingback, pingbackParams);
        pingbackManager.send(pingback);
    }

    /**
     * 设备状态Pingback
     */
    public static void sendDeviceStatePingback(QimoDevicesDesc devices, @Nullable HashMap<String, String> pingbackParams) {
        if (pingbackParams == null) {
            pingbackParams = new HashMap<>();
        }
        // Built like the event report but with t "52" and without play_t, so a caller-supplied
        // play_t is kept; sendCastResultPingback passes its own play_t this way.
        pingbackParams.put("t", "52");
        pingbackParams.put("appv", QyContext.getClientVersion(QyContext.getAppContext()));

        String prtct = DeviceUtils.getTypeCategory(devices);
        String psdetp = DeviceUtils.getDeviceTypeCode(devices);
        String ma = DeviceUtils.getManufacturer(devices);
        String na = DeviceUtils.getFriendlyName(devices);
        String biz = PingbackManager.getBizType();

        pingbackParams.put("prtct", prtct);
        pingbackParams.put("psdetp", psdetp);
        pingbackParams.put("ma", ma);
        pingbackParams.put("na", na);
        pingbackParams.put("biz", biz);
        pingbackParams.put("v", String.valueOf(QimoService.pluginVersion()));

        Pingback pingback = Pingback.instantPingback().initUrl("http://msg.stats.example/evt?")
            .setParameterAppender(GlobalParameterAppender.getInstance());
        pingback.setGuaranteed(true);
        PingbackManager.addParams(pingback, pingbackParams);
        // The manager is initialized after the pingback is built but before the send that needs
        // it.
        if (pingbackManager == null) {
            initPingbackManager();
        }
        pingbackManager.send(pingback);
    }

    /**
     * 发送投屏结果PingBack
     * @param agent 当前动作
     * @param stat 结果状态
     */
    public static void sendCastResultPingback(String erroCodeDesc,
                                              String errortype,
                                              QimoDevicesDesc qimoDevice,
                                              Qimo qimo,
                                              String agent,
                                              String stat) {

        CastDataCenter dataCenter = CastDataCenter.getInstance();

        String pushsource = "";
        String ra = "";
        // pushsource and stream come from the data center's current video, not from the qimo
        // argument; stream is that video's resolution mapped to a cast code.
        if (dataCenter != null) {
            pushsource = dataCenter.getPushSource();

            if(dataCenter.getQimo() != null) {
                ra = String.valueOf(CastDataCenter.toCastCodeDefault(dataCenter.getQimo().getResolution()));
            }
        }

        String m3u8url = "";
        String type = "";
        String aid = "";
        String r = "";
        String c1 = "";
        if (qimo != null) {
            m3u8url = qimo.getM3u8Url();
            type = qimo.getCtype();
            aid = qimo.getAlbum_id();
            r = qimo.getTv_id();
            c1 = qimo.getChannel_id();
        }
        String filefmt = "2";
        // filefmt is "1" only when the m3u8 url contains ".mp4", e.g. ".../a.mp4?k=1" gives "1";
        // an empty or missing url gives "2".
        if(!TextUtils.isEmpty(m3u8url) && m3u8url.contains(".mp4")) {
            filefmt = "1";
        }

        HashMap<String, String> params = new HashMap<>();
        String xytp = DeviceUtils.getTypeCategory(qimoDevice);
        String psdetp = DeviceUtils.getDeviceTypeCode(qimoDevice);
        String ma = DeviceUtils.getManufacturer(qimoDevice);
        String na = DeviceUtils.getFriendlyName(qimoDevice);
        String t = "2ndscreen_050909";
        String ec = "1";

        params.put("xytp", xytp);
        params.put("psdetp", psdetp);
        params.put("result", stat);
        params.put("ec", ec);
        params.put("ecd", erroCodeDesc);
        params.put("errordesc", errortype);
        params.put("ma", ma);
        params.put("na", na);
        params.put("type", type);
        params.put("aid", aid);
        params.put("qpid", r);
        params.put("action", agent);
        params.put("t", t);
        params.put("pushsource", pushsource);
        params.put("stream", ra);

        String biz = getBizType();
        params.put("bzid", biz);
        params.put("filefmt", filefmt);

        // First report: the result record, queued on the CAST endpoint through the job queue.
        PingbackManager.sendPingback(PingbackManager.PingbackType.CAST, params);

        String play_t = "0";
        String redv = "";
        String qimoNum = "";
        String dlnaNum = "";
        String dlnarNum = "";
        String llbNum = "";
        String tm = "";
        // Plugin info is optional JSON. Missing keys keep the defaults above, and a parse error is
        // printed and leaves every field at its default.
        String infos = CastServiceProxy.getInstance().getInfoFromPlugin();
        if(!TextUtils.isEmpty(infos)) {
            try {
                JSONObject info = new JSONObject(infos);
                play_t = info.optString("play_t", "0");
                redv = info.optString("redv", "");
                info.optString("v", "");
                qimoNum = info.optString("qimonum", "");
                dlnaNum = info.optString("dlnanum", "");
                dlnarNum = info.optString("dlnarnum", "");
                llbNum = info.optString("llbnum", "");
                tm = info.optString("tm", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Second report: a fresh map for the device state pingback, reusing aid, r, c1 and ra from
        // above.
        params = new HashMap<>();
        params.put("fatherid", aid);
        params.put("r", r);
        params.put("c1", c1);
        params.put("ra", ra);
        // lldcheck is "false" when no device is given.
        params.put("lldcheck", String.valueOf((qimoDevice != null && qimoDevice.mIsLld)));

        String s2 = "";
        String s3 = "";
        String s4 = "";
        String ce = "";
        String ve = "";
        if (qimo != null) {
            s2 = qimo.getRpage();
            s3 = qimo.getBlock();
            s4 = qimo.getRseat();
            ce = qimo.getCe();
            ve = qimo.getVe();
        }
        params.put("s2", s2);
        params.put("s3", s3);
        params.put("s4", s4);
        params.put("ce", ce);

        params.put("redv", redv);
        params.put("ve", ve);
        params.put("play_t", play_t);

        params.put("stat", stat);
        // ec is empty here, unlike the "1" in the first report.
        params.put("ec", "");
        params.put("errdes", erroCodeDesc);
        params.put("ucd", "");
        params.put("upnpdesc", "");

        params.put("qimonum", qimoNum);
        params.put("dlnanum", dlnaNum);
        params.put("dlnarnum", dlnarNum);
        params.put("llbnum", llbNum);
        params.put("tm", tm);

        // sendDeviceStatePingback adds t "52" and the device fields, then sends the report as
        // guaranteed.
        sendDeviceStatePingback(qimoDevice, params);
    }

}
