/*
 * Builds the cast feature's click, show, panel-show, panel-time, ad and usage-time pingbacks and
 * hands each to PingbackManager. The panel-based methods first map the UI name to a page code
 * through toPingbackPage, and drop the event with a warning when the name is unknown. Most methods
 * then call sendPingbackWithType, which sends an act pingback and also queues an HTTP pingback on
 * the CAST_ALT endpoint. The usage-time report instead reads stored durations from DlnaUtils,
 * queues them on the CAST endpoint and then clears them.
 */
package cast.pingback;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

import java.util.HashMap;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;

public class CastPingback {
    private static final String logTag = "a";

    /** 发送Click点击Pingback */
    public static void sendClickPingback(String uiName, String block, String rseat) {
        // Delegates with no custom params; the four-argument overload does the page lookup and the
        // sending.
        sendClickPingback(uiName, block, rseat, null);
    }

    /** 发送Show展示Pingback */
    public static void sendShowPingback(String uiName, String block, String rseat) {
        sendShowPingback(uiName, block, rseat, null);
    }

    /** 应用启动时发送使用时长Pingback */
    public static void sendAppStartUsedTimePingback() {
        long tm2 = DlnaUtils.getTm2();
        long tm3 = DlnaUtils.getTm3();
        // Returns early only when both tm2 and tm3 are -1; if just one is -1, the report still
        // goes out with that value clamped to 0 below.
        if (tm2 == -1 && tm3 == -1) {
            DlnaLog.logError(logTag, " sendUsedTimePingbackWhenApplicationStart not need send pingback");
            return;
        }
        long vtm = DlnaUtils.getVtm();
        DlnaLog.logDebug(logTag, "sendUsedTimePingbackWhenApplicationStart # tm2:", tm2, ",tm3:", tm3, ",vtm:", vtm);

        HashMap<String,String> paramMaps = new HashMap<>();
        paramMaps.put("xytp", DlnaUtils.getXytp());
        paramMaps.put("result", "0");
        paramMaps.put("ec", "");
        paramMaps.put("ecd", "");
        paramMaps.put("errordesc", "");
        paramMaps.put("pushsource", "1");
        paramMaps.put("c1", DlnaUtils.getC1());
        paramMaps.put("ma", DlnaUtils.getCurrentDeviceManufacturer());
        paramMaps.put("na", DlnaUtils.getCurrentDeviceName());
        paramMaps.put("aid", DlnaUtils.getAid());
        paramMaps.put("qpid", DlnaUtils.getQpid());
        paramMaps.put("action", "3");
        paramMaps.put("t", "cast_time");
        paramMaps.put("stream", DlnaUtils.getStream());
        // Zero or negative durations are sent as 0, e.g. tm2 = -1 and tm3 = 1200 give tm2 "0" and
        // tm3 "1200".
        paramMaps.put("tm2", String.valueOf(tm2 <= 0 ? 0 : tm2));
        paramMaps.put("tm3", String.valueOf(tm3 <= 0 ? 0 : tm3));
        paramMaps.put("vtm", String.valueOf(vtm <= 0 ? 0 : vtm));
        paramMaps.put("bzid", PingbackManager.getBizType());

        PingbackManager.sendPingback(PingbackManager.PingbackType.CAST, paramMaps);
        // The values are already copied into the map as strings, so clearing the stored times here
        // does not change the queued report.
        DlnaUtils.clearTimeValues();
    }

    /**
     * 发送Click点击Pingback，可以指定自定义参数
     */
    public static void sendClickPingback(
        String uiName,
        String block,
        String rseat,
        HashMap<String, String> params
    ) {
        String rpage = toPingbackPage(uiName);
        if (rpage == null) {
            DlnaLog.logWarning(logTag, "sendClickPingback # unknow symbol:", uiName, ",ignore!");
            return;
        }
        // 20 is passed through as the act type and as the "t" parameter; the same call also queues
        // an HTTP pingback on the CAST_ALT endpoint.
        PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 20, null, rpage, block, rseat, params);
    }

    /**
     * 发送Show展示Pingback
     * @param params 可以指定自定义参数
     */
    public static void sendShowPingback(
        String uiName,
        String block,
        String rseat,
        HashMap<String, String> params
    ) {
        String rpage = toPingbackPage(uiName);
        if (rpage == null) {
            DlnaLog.logWarning(logTag, "sendShowPingback # unknow symbol:", uiName, ",ignore!");
            return;
        }
        PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 21, null, rpage, block, rseat, params);
    }

    /**
     * 发送面板展示PingBack
     */
    public static void sendPanelShowPingback(String uiName) {
        String rpage = toPingbackPage(uiName);
        if (rpage == null) {
            DlnaLog.logWarning(logTag, "sendPanelShowPingback # unknow symbol:", uiName, ",ignore!");
            return;
        }
        // Empty block and seat are passed instead of null, so both keys still appear in the HTTP
        // pingback with empty values.
        PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 22, null, rpage, "", "", null);
    }

    /**
     * 发送添加广告Pingback
     */
    public static void sendAddAdPingback() {
        QimoDevicesDesc connectDevice = CastManager.getInstance().getConnectedDevice();
        // The device check picks the ad page code: a device DeviceUtils reports as Lld gets the
        // Lld ad page, and any other non-null device gets the DLNA ad page. Otherwise nothing is
        // sent.
        if (DeviceUtils.isLldDevice(connectDevice)) {
            DlnaLog.logDebug(logTag, "sendLeboAddAdPingback #");
            PingbackManager.sendPingbackWithType(
                PingbackManager.PingbackType.CAST_ALT,
                22,
                null,
                "cast_leboad", "", "",
                null
            );
        } else if (connectDevice != null) {
            DlnaLog.logDebug(logTag, "sendDlnaAddAdPingback #");
            PingbackManager.sendPingbackWithType(
                PingbackManager.PingbackType.CAST_ALT,
                22,
                null,
                "cast_dlnaad", "", "",
                null
            );
        }
    }

    /**
     * 面板展示时长PingBack
     * @param uiName ui界面
     * @param tm 展示时长
     */
    public static void sendPanelShowTimePingback(String uiName, long tm) {
        HashMap<String, String> map = new HashMap<>();
        // The duration is sent as the "tm" custom parameter, which is merged into both the act
        // pingback and the HTTP pingback.
        map.put("tm", String.valueOf(tm));
        String rpage = toPingbackPage(uiName);
        if (rpage == null) {
            DlnaLog.logWarning(logTag, "sendPanelShowTimePingback # unknow symbol:", uiName, ",ignore!");
            return;
        }
        PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 30, null,
            rpage, "", "", map);
    }

    private static String toPingbackPage(String uiName) {
        String rpage = null;
        // uiName must not be null, because switching on a null String throws NullPointerException.
        // Names other than the three panels return null, and every caller in this class treats
        // that as an unknown page and drops the event.
        switch (uiName) {
            case "main_panel":
                rpage = "cast_f_control";
                break;
            case "half_panel":
                rpage = "cast_h_control";
                break;
            case "devices_list_panel":
                rpage = "cast_device_list";
                break;
        }
        return rpage;
    }

    /**
     * Builds a fresh map on each call from the data center's current view id and tv id, for use as
     * the custom params of the click or show methods.
     */
    public static HashMap<String, String> buildVideoParams() {
        CastDataCenter dataCenter = CastDataCenter.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("sqpid", String.valueOf(dataCenter.getViewId()));
        params.put("qpid", dataCenter.getTvId());
        return params;
    }
}
