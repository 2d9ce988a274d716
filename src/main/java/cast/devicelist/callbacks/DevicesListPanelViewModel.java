/*
 * Backs the cast device list panel. onShow starts the scan timer, subscribes to player progress
 * and registers network and hotspot listeners, then loads devices. onHide undoes that setup, sends
 * pingbacks and resets the per-show flags. loadDevices takes the available devices from
 * CastManager through getDevicesToShow, which can hold back isLldDevice entries, copies them into
 * the shared devices list and posts a PanelUpdateRunnable to the UI thread. foundTimeMap records
 * how long after onShow each device first appeared, so onHide can bucket the devices by discovery
 * time. Network state reaches the panel as PanelEvent posts on MessageEventBusManager.
 */
package cast.devicelist.callbacks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.control.CastCommandRouter;
import app.cast.control.DlnaCastController;
import app.cast.playback.PlayerEventDispatcher;
import app.cast.playback.ProgressListener;
import cast.dlan.module.event.PanelEvent;
import cast.panel.adapters.DevicesListAdapter;
import cast.pingback.CastPingback;
import cast.util.CountDownTimerHelper;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import cast.util.QtpHelper;
import cast.util.WebViewOpener;
import network.voice.NetworkUtil;
import qimo.cast.action.ConfigHelper;
import qimo.cast.action.ObserverRegistry;
import qimo.qiyi.cast.ui.view.CastPanelManager;

import com.velreren.baselib.net.AbsNetworkChangeCallback;
import com.velreren.baselib.net.NetWorkTypeUtils;
import com.velreren.baselib.net.NetworkChangeReceiver;
import com.velreren.baselib.net.NetworkStatus;
import com.velreren.baselib.utils.ui.UIUtils;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import hessian.Qimo;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.basecore.utils.ExceptionUtils;

/**
 * Implements ProgressListener so onShow can subscribe it to PlayerEventDispatcher. Only
 * onProgressUpdated does anything.
 */
public class DevicesListPanelViewModel implements ProgressListener {

    static final String TAG = "A";
    final Activity activity;
    final CastDataCenter qimoDataManager;
    /**
     * Holds the list made by the last loadDevices, which clears and refills it on each load. The
     * has*Device checks and onHide iterate it under its own lock.
     */
    final List<QimoDevicesDesc> devices = new Vector<QimoDevicesDesc>();
    final DevicesListAdapter panelView;
    private final CastCommandRouter deviceManager;
    private final CastManager deviceRepository;
    /**
     * dev found time
     */
    private final Hashtable<QimoDevicesDesc, Long> foundTimeMap = new Hashtable<QimoDevicesDesc, Long>();
    /**
     * Built with ChangePhaseCountDown, 1000 and 3. resumeScan restarts it and pauseScan stops it,
     * both only when isDeviceListEnabled.
     */
    private final CountDownTimerHelper scanTimer;
    /**
     * Built with CheckShouldShowCountDown, 1000 and 8. Restarted by updateFooterView and by Wi-Fi
     * or hotspot network updates; stopped on other networks, in stopQtpRetry and in onHide.
     */
    private final CountDownTimerHelper qtpRetryTimer;
    /**
     * Holds the isLldDevice entries recorded by the previous getDevicesToShow pass, so a device
     * kept once stays kept. pauseScan and resumeScan clear it when isHdModeEnabled.
     */
    private final List<QimoDevicesDesc> hdDevices = new Vector<QimoDevicesDesc>();
    private final DlnaCastController castController;
    /**
     * onShow registers this receiver for WIFI_AP_STATE_CHANGED and onHide unregisters it.
     */
    private final BroadcastReceiver apStateReceiver =
            new WifiApStateReceiver(this);
    private int sourceType = 0;
    /**
     * Set to the wall-clock time in onShow and to -1 in onHide. updateFoundTime treats values of
     * zero or below as unknown.
     */
    private long showStartTime;
    private boolean showing = false;
    boolean paused = false;
    /**
     * This flag and leboDeviceShown are latched by loadDevices and reset by onHide after
     * sendShowPingback has read them.
     */
    private boolean qygInstallShown = false;
    private boolean leboDeviceShown = false;
    /**
     * -1 means init state, 13 means the wifi hotspot is enabled
     */
    int mobileApState = -1;
    /**
     * Limits sendLlbHidePingback to one send per show. onHide resets it.
     */
    private boolean llbHideSent = false;
    /**
     * onShow registers it with NetworkChangeReceiver under a fixed key, and onHide unregisters it
     * by the same key.
     */
    private AbsNetworkChangeCallback networkCallback = new NetworkChangeCallback(this);

    /**
     * Stores the collaborators and builds the two timers. Nothing is scanned or registered until
     * onShow.
     */
    public DevicesListPanelViewModel(Activity activity, DevicesListAdapter panelView, int sourceFrom) {
        this.activity = activity;
        this.panelView = panelView;
        sourceType = sourceFrom;

        this.deviceManager = CastCommandRouter.getInstance();
        this.deviceRepository = CastManager.getInstance();
        this.castController = DlnaCastController.getInstance();
        this.qimoDataManager = CastDataCenter.getInstance();

        this.scanTimer = new CountDownTimerHelper(new ChangePhaseCountDown(this), 1000, 3);
        this.qtpRetryTimer = new CountDownTimerHelper(new CheckShouldShowCountDown(this), 1000, 8);
    }

    /**
     * Called from onHide to report what this show displayed. When the device list was empty, it
     * sends exactly one of the Wi-Fi, LTE or no-Wi-Fi pingbacks, or only logs if a hotspot is on.
     * onHide resets mobileApState first, so the hotspot check here relies on NetworkUtil alone.
     */
    private void sendShowPingback() {
        if (hasPlayerTypeDevice()) {
            CastPingback.sendShowPingback("devices_list_panel",
                    "cast_device_ash", "");
        }
        if (qygInstallShown) {
            CastPingback.sendShowPingback("devices_list_panel",
                    "qyg_install", "");
        }
        if (leboDeviceShown) {
            CastPingback.sendShowPingback("devices_list_panel",
                    "lebodevice_ash", "");
        }
        if (!devices.isEmpty()) {
            CastPingback.sendShowPingback("devices_list_panel",
                    "cast_device_list", "");
        } else {
            if (NetWorkTypeUtils.getNetworkStatus(activity) == NetworkStatus.WIFI) {
                CastPingback.sendShowPingback("devices_list_panel",
                        "cast_device_wifi", "");
            } else {
                if (isWifiApEnabled(activity)) {
                    DlnaLog.logDebug(TAG, " sendShowPingback isWifiApEnabled ");
                } else if (NetWorkTypeUtils.isMobileNetwork(activity)) {
                    CastPingback.sendShowPingback("devices_list_panel",
                            "cast_device_lte", "");
                } else {
                    CastPingback.sendShowPingback("devices_list_panel",
                            "cast_device_nowifi", "");
                }
            }
        }
    }

    /**
     * send the hidden device pingback once per show
     */
    private void sendLlbHidePingback() {
        if (!llbHideSent) {
            CastPingback.sendShowPingback("devices_list_panel",
                    "cast_llb_hide", "");
            llbHideSent = true;
        }
    }

    private boolean isDeviceListEnabled() {
        return DlnaUtils.isLlbExperienceDegradeSwitch();
    }

    /**
     * Both switches come from DlnaUtils. Hd mode is on when either the hide switch or block switch
     * result 1 is set.
     */
    private boolean isHdModeEnabled() {
        return DlnaUtils.isLlbHideSwitch() || DlnaUtils.isLlbBlockSwitchResult1();
    }

    /**
     * Acts only on Wi-Fi or an active hotspot; on other networks the footer is left unchanged.
     * Before any video has been pushed, it shows the footer with the new-user tip and help page
     * and refreshes the view. After a push, it hides both and restarts qtpRetryTimer.
     */
    private void updateFooterView() {
        if ((NetWorkTypeUtils.getNetworkStatus(activity) == NetworkStatus.WIFI)
                || (isWifiApEnabled(activity))) {
            if (!DlnaUtils.hasPushVideo()) {
                DlnaLog.logDebug(TAG, " updateFooterView show new user guide");
                panelView.setShowFooter(true);
                panelView.setNewUserTipVisible(true);
                panelView.setHelpInfo(false, "https://static.video-host.example/cast_tips/newUser.html",
                        "", "");
                panelView.refresh();
            } else {
                panelView.setShowFooter(false);
                panelView.setNewUserTipVisible(false);
                qtpRetryTimer.restart();
            }
        }
    }

    /**
     * Called from onHide. When the device list switch is on, it stops scanTimer and clears paused.
     * In hd mode it also forgets the previously kept hd devices.
     */
    private void pauseScan() {
        if (isDeviceListEnabled()) { // device list enabled
            scanTimer.stop();
            paused = false;
        }
        // hd device mode
        if (isHdModeEnabled()) {
            hdDevices.clear();
        }
    }

    /**
     * Called from onShow before loadDevices. While paused is true, getDevicesToShow takes its
     * first branch and returns getAvailableDeviceList(false) with no hd filtering.
     */
    private void resumeScan() {
        // device list enabled
        if (isDeviceListEnabled()) {
            paused = true;
            scanTimer.restart();
        }
        // hd device mode
        if (isHdModeEnabled()) {
            hdDevices.clear();
        }
    }

    /**
     * Chooses the list that loadDevices shows. When not paused and hd mode is on, it splits the
     * repository result into isLldDevice entries and the rest, and collects the non-empty IPs of
     * the rest. The method then decides for each lld device whether it joins the returned list.
     */
    private List<QimoDevicesDesc> getDevicesToShow() {
        if (paused) {
            return deviceRepository.getAvailableDeviceList(false);
        }
        if (!isHdModeEnabled()) {
            return deviceRepository.getAvailableDeviceList(true);
        }
        // hide hd devices from list
        List<QimoDevicesDesc> targetDeviceList = deviceRepository.getAvailableDeviceList(true);
        // A null or empty list is returned unchanged, which is why loadDevices checks for null.
        if ((targetDeviceList == null) || targetDeviceList.isEmpty()) {
            DlnaLog.logDebug(TAG, " getDevicesToShow # got empty list");
            return targetDeviceList;
        }

        // separate the hd devices from list
        List<QimoDevicesDesc> llbDevices = new Vector<QimoDevicesDesc>();
        List<QimoDevicesDesc> lldDevices = new Vector<QimoDevicesDesc>();
        Set<String> ipAdderss = new HashSet<String>();
        for (QimoDevicesDesc dev : targetDeviceList) {
            if (DeviceUtils.isLldDevice(dev)) {
                lldDevices.add(dev);
            } else {
                llbDevices.add(dev);
                if (!TextUtils.isEmpty(dev.ipAddr)) {
                    ipAdderss.add(dev.ipAddr);
                }
            }
        }

        // return if no hd devices
        if (lldDevices.isEmpty()) {
            DlnaLog.logDebug(TAG, " getDevicesToShow # got no target list");
            return llbDevices;
        }

        // reuse the list to collect the hd devices shown this time
        targetDeviceList.clear();
        // The whole pass runs under the hdDevices lock. With block switch result 1 on, each lld
        // device is left out of the returned list but recorded, and cast_llb_hide is sent the
        // first time it appears. Otherwise a device is shown if it was recorded last time or its
        // IP is not held by a non-lld device. Example: a non-lld device and an lld device share IP
        // X and hdDevices is empty, so the lld device is dropped. hdDevices is then replaced by
        // this pass's records, so a device that vanishes loses its status.
        synchronized (hdDevices) {
            for (QimoDevicesDesc dev : lldDevices) {
                if (DlnaUtils.isLlbBlockSwitchResult1()) {
                    targetDeviceList.add(dev);
                    if (!hdDevices.contains(dev)) {
                        DlnaLog.logWarning(TAG, " getDevicesToShow # send hd ", dev.name,
                                " Pingback");
                        CastPingback.sendShowPingback("devices_list_panel",
                                "cast_llb_hide", "");
                    }
                } else if (hdDevices.contains(dev) || !ipAdderss.contains(dev.ipAddr)) {
                    // already shown before, or no other device shares its ip
                    llbDevices.add(dev);
                    targetDeviceList.add(dev);
                } else {
                    sendLlbHidePingback();
                    // loadDevices resets this flag just before calling, so it reflects drops from
                    // the current load only.
                    filteredDeviceFound = true;
                }
            }
            hdDevices.clear();
            hdDevices.addAll(targetDeviceList);
        }

        return llbDevices;
    }

    /**
     * check player Devices exist.
     */
    private boolean hasPlayerTypeDevice() {
        if (!ConfigHelper.isCastEnabled()) {
            return false;
        }

        synchronized (devices) {
            if (!devices.isEmpty()) {
                for (QimoDevicesDesc dev : devices) {
                    if (dev.type == 7) {
                        return true;
                    }
                }
                return false;
            }
        }

        return false;
    }

    /**
     * Sets title, live id and subtitle language on CastDataCenter before copyQimo, so the copy is
     * taken after these fields change. It then pushes the copy with an empty second argument and
     * posts PanelEvent 5.
     */
    public void sendRefreshEvent() {
        qimoDataManager.setVideoTitle("cast_device_list");
        qimoDataManager.setLiveId("");
        qimoDataManager.setSubtitleLang("");

        Qimo deliverQimo = qimoDataManager.copyQimo();
        castController.pushVideo(deliverQimo, "");
        PanelEvent panelEvent = new PanelEvent(5);
        MessageEventBusManager.getInstance().post(panelEvent);
    }

    /**
     * A stored height of 0 counts as missing, so the height is measured through UIUtils instead.
     */
    public int getTopOffset() {
        int offset = qimoDataManager.getStatusBarHeight();
        // get new offset if no offset
        if (offset == 0) {
            return UIUtils.getStatusBarHeight(activity);
        }

        return offset;
    }

    /**
     * Does the same scan as hasPlayerTypeDevice for type 1000, but without the config check.
     * loadDevices uses it to latch qygInstallShown.
     */
    public boolean hasTvTypeDevice() {
        synchronized (devices) {
            if (!devices.isEmpty()) {
                for (QimoDevicesDesc dev : devices) {
                    if (dev.type == 1000) {
                        return true;
                    }
                }
                return false;
            }
        }

        return false;
    }

    /**
     * is hd device exist. {@link DeviceUtils#isLldDevice(QimoDevicesDesc)}
     */
    public boolean hasTargetDevice() {
        synchronized (devices) {
            if (!devices.isEmpty()) {
                for (QimoDevicesDesc dev : devices) {
                    if (DeviceUtils.isLldDevice(dev)) {
                        return true;
                    }
                }
                return false;
            }
        }

        return false;
    }

    /**
     * True when there is no Qimo, or when its m3u8 URL is null or empty.
     */
    public boolean isPlayUrlEmpty() {
        Qimo qimo = qimoDataManager.getQimo();
        if (qimo == null) {
            return true;
        }
        if (TextUtils.isEmpty(qimo.getM3u8Url())) {
            return true;
        }
        return false;
    }

    /**
     * openSettingsPage follows the same rule: nothing opens when DlnaUtils returns an empty URL.
     */
    public void openHelpPage() {
        String url = DlnaUtils.getDongleAdJumpUrl();
        if (!TextUtils.isEmpty(url)) {
            WebViewOpener.openWebView(activity, url, "");
        }
    }

    public void openDownloadPage() {
        WebViewOpener.openWebView(activity, "https://app.video-host.example/tv/m/download/index.html", "");
    }

    public void openSettingsPage() {
        String url = DlnaUtils.getQiyiguoAdJumpUrl();
        if (!TextUtils.isEmpty(url)) {
            WebViewOpener.openWebView(activity, url, "");
        }
    }

    /**
     * The order of steps matters here. deliverPingback reads foundTimeMap under the devices lock
     * and then empties it. sendShowPingback reads the shown flags, which are reset only
     * afterwards.
     */
    public void onHide() {
        showing = false;
        showStartTime = -1;
        mobileApState = -1;
        PlayerEventDispatcher.getInstance().removeSubscriber(this);
        pauseScan();
        synchronized (devices) {
            deliverPingback(devices);
        }
        // The showing flag passed on stays true only while CastDataCenter reports cast mode.
        ObserverRegistry.setPanelShowing(qimoDataManager.isCastModel());

        NetworkChangeReceiver.getNetworkChangeReceiver(activity).unRegistReceiver
                ("dlanmodule.DevicesListPanelViewModel");
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, for example after onShow's registration failed. The exception is logged and
        // teardown continues.
        try {
            activity.unregisterReceiver(apStateReceiver);
        } catch (IllegalArgumentException e) {
            ExceptionUtils.printStackTrace(e);
        }
        qtpRetryTimer.stop();
        sendShowPingback();
        qygInstallShown = false;
        leboDeviceShown = false;
        llbHideSent = false;
        // Reports 2 when the landscape view is visible, 1 for portrait, and 0 otherwise; onShow
        // reports 3.
        int panelState = 0;
        if (CastPanelManager.getInstance().isLandViewVisible()) {
            panelState = 2;
        } else if (CastPanelManager.getInstance().isPortraitViewVisible()) {
            panelState = 1;
        }
        ObserverRegistry.reportPanelState(panelState);
    }

    /**
     * showing and showStartTime must be set before the loads, and resumeScan must set paused
     * before loadDevices picks its list. loadDevices stamps elapsed times, then the clear pass
     * empties the map and stamps every loaded device with 0.
     */
    public void onShow() {
        DlnaLog.logDebug(TAG, " onShow");
        showing = true;
        mobileApState = -1;
        showStartTime = System.currentTimeMillis();
        PlayerEventDispatcher.getInstance().addSubscriber(this);
        resumeScan();
        loadDevices();
        updateFoundTime(devices, true);
        ObserverRegistry.setPanelShowing(true);

        // With false, only the network banner is posted, and qtpRetryTimer and the footer are left
        // alone.
        updateNetworkStatus(false);
        NetworkChangeReceiver.getNetworkChangeReceiver(activity).registReceiver("dlanmodule.DevicesListPanelViewModel",
                networkCallback, true);
        try {
            //Wifi热点监控广播监听
            final IntentFilter intent = new IntentFilter();
            intent.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            activity.registerReceiver(apStateReceiver, intent);
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
        //设置底部提示为文案为新用户引导
        updateFooterView();
        ObserverRegistry.reportPanelState(3);
    }

    public void openWifiSettings() {
        if (activity != null) {
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            activity.startActivity(intent);
        } else {
            DlnaLog.logWarning(TAG, " mContext is null ");
        }
    }

    /**
     * Reloads from the repository without starting a new search; refreshDevicesList asks
     * CastCommandRouter to search instead.
     */
    public void refresh() {
        loadDevices();
        DlnaLog.logError(TAG, " refresh ", devices.toString());
    }

    public void refreshDevicesList() {
        DlnaLog.logDebug(TAG, " refreshDevicesList");
        deviceManager.searchDevice();
    }

    public void stopQtpRetry() {
        qtpRetryTimer.stop();
    }

    /**
     * Starts QTP and queues StartQtpRunnable on the job manager only when the library loads; a
     * failure is just logged.
     */
    public void startQtp() {
        if (QtpHelper.loadQtpLibrary(activity)) {
            QtpHelper.startQtp();
            JobManagerUtils.postRunnable(new StartQtpRunnable(this), "DevicesListPanelViewModel.startQtp");
        } else {
            DlnaLog.logDebug(TAG, " startQtp loadQtpLibrary failed");
        }
    }

    /**
     * getDevicesToShow sets this when it holds an lld device back; each loadDevices resets it
     * first.
     */
    boolean filteredDeviceFound = false;

    /**
     * Replaces devices with the chosen list, leaving it empty when that list is null, then posts
     * the view update to the UI thread. It stamps first-seen times and latches the two shown
     * flags, which stay true until onHide.
     */
    public void loadDevices() {
        filteredDeviceFound = false;
        List<QimoDevicesDesc> deviceList = getDevicesToShow();
        devices.clear();
        if (deviceList != null) {
            devices.addAll(deviceList);
        }

        activity.runOnUiThread(new PanelUpdateRunnable(this));
        // deviceList may be null here; updateFoundTime returns early in that case.
        updateFoundTime(deviceList, false);
        if (!qygInstallShown) {
            if (DlnaUtils.isDisabled() && hasTvTypeDevice()) {
                qygInstallShown = true;
            }
        }

        if (!leboDeviceShown) {
            if (DlnaUtils.isDisabled() && hasTargetDevice()) {
                leboDeviceShown = true;
            }
        }
    }

    /**
     * mark device founded time
     */
    private void updateFoundTime(List<QimoDevicesDesc> devList, boolean clear) {
        if (!showing) {
            DlnaLog.logDebug(TAG, "updtaeSavedDevicesFoundTime # is not show!");
            return;
        }

        long time = 0;
        if (!clear) {
            time = showStartTime <= 0 ? -1 : System.currentTimeMillis() - showStartTime;
        }
        synchronized (foundTimeMap) {
            if (clear) {
                foundTimeMap.clear();
            }
            if ((devList == null) || (devList.isEmpty())) {
                return;
            }
            for (QimoDevicesDesc dev : devList) {
                if (dev == null) {
                    continue;
                }
                // keep the first found time
                if (!foundTimeMap.containsKey(dev)) {
                    foundTimeMap.put(dev, time);
                }
            }
        }
    }

    /**
     * send pingback when panel hide
     */
    private void deliverPingback(List<QimoDevicesDesc> savedList) {
        int aCount = 0;
        int bCount = 0;
        int cCount = 0;
        int dCount = 0;
        int eCount = 0;

        if (savedList != null) {
            for (QimoDevicesDesc dev : savedList) {
                Long foundTime = foundTimeMap.get(dev);
                if ((foundTime == null) || (foundTime < 0)) {
                    continue;
                }
                // 设备从0-1s时间段计数为A区、1-2s计数为B区、2-3s计数为C区、3-5s计数为D区、5s以上计数为E区。
                if (foundTime > 5000) {
                    eCount++;
                } else if (foundTime > 3000) {
                    dCount++;
                } else if (foundTime > 2000) {
                    cCount++;
                } else if (foundTime > 1000) {
                    bCount++;
                } else {
                    aCount++;
                }
            }
        }
        foundTimeMap.clear();
        CastPingback.sendShowPingback("devices_list_panel",
                "cast_ANum", String.valueOf(aCount));
        CastPingback.sendShowPingback("devices_list_panel",
                "cast_BNum", String.valueOf(bCount));
        CastPingback.sendShowPingback("devices_list_panel",
                "cast_CNum", String.valueOf(cCount));
        CastPingback.sendShowPingback("devices_list_panel",
                "cast_DNum", String.valueOf(dCount));
        CastPingback.sendShowPingback("devices_list_panel",
                "cast_ENum", String.valueOf(eCount));
        DlnaLog.logInfo(TAG, "deliverPingback # A:", aCount, ",B: ",
                bCount, ",C: ", cCount, ",D: ", dCount, ",E: ", eCount);
    }

    /**
     * Checks Wi-Fi, then hotspot, then mobile, then no network; the first match wins. Each case
     * posts PanelEvent 2 with an SSID or message and a mode of 1, 2 or 3. With needPushHint set,
     * Wi-Fi and hotspot restart qtpRetryTimer and hide the footer unless the new-user tip is
     * visible. The other cases stop the timer and post PanelEvent 10 with "true".
     */
    public void updateNetworkStatus(boolean needPushHint) {
        if (NetWorkTypeUtils.getNetworkStatus(activity) == NetworkStatus.WIFI) {
            DlnaLog.logDebug(TAG, " updateNetworkStatus wifi");
            // The SSID passes through DlnaUtils.truncateByWidth with 20 before it is posted.
            String ssid = DlnaUtils.truncateByWidth(NetworkUtil.getWifiSsid(activity), 20);
            PanelEvent panelEvent = new PanelEvent(2, ssid,
                    1);
            MessageEventBusManager.getInstance().post(panelEvent);
            if (needPushHint) {
                if (!panelView.isNewUserTipVisible()) {
                    qtpRetryTimer.restart();
                    panelView.setShowFooter(false);
                }
            }
        } else if (isWifiApEnabled(activity)) {
            DlnaLog.logDebug(TAG, " updateNetworkStatus wifiAp");
            PanelEvent panelEvent = new PanelEvent(2,
                    NetworkUtil.getWifiApSsid(activity), 2);
            MessageEventBusManager.getInstance().post(panelEvent);
            if (needPushHint) {
                if (!panelView.isNewUserTipVisible()) {
                    qtpRetryTimer.restart();
                    panelView.setShowFooter(false);
                }
            }
        } else if (NetworkUtil.isMobileNetwork(activity)) {
            DlnaLog.logDebug(TAG, " updateNetworkStatus mobile");
            String msg = QimoApplication.getContext().getString(R.string.dlanmodule_devices_panel_mobile_network_tip);
            PanelEvent panelEvent = new PanelEvent(2,
                    msg, 3);
            MessageEventBusManager.getInstance().post(panelEvent);
            if (needPushHint) {
                qtpRetryTimer.stop();
                PanelEvent refreshPanelEvent = new PanelEvent(10,
                        String.valueOf(true));
                MessageEventBusManager.getInstance().post(refreshPanelEvent);
            }
        } else if (NetworkUtil.isNetworkOff(activity)) {
            DlnaLog.logDebug(TAG, " updateNetworkStatus off");
            String msg = QimoApplication.getContext().getString(R.string.dlanmodule_devices_panel_no_network_tip);
            PanelEvent panelEvent = new PanelEvent(2,
                    msg, 3);
            MessageEventBusManager.getInstance().post(panelEvent);
            if (needPushHint) {
                qtpRetryTimer.stop();
                PanelEvent refreshPanelEvent = new PanelEvent(10,
                        String.valueOf(true));
                MessageEventBusManager.getInstance().post(refreshPanelEvent);
            }
        } else {
            DlnaLog.logDebug(TAG, " updateNetworkStatus other");
            String msg = QimoApplication.getContext().getString(R.string.dlanmodule_devices_panel_unknow_network_tip);
            PanelEvent panelEvent = new PanelEvent(2,
                    msg, 3);
            MessageEventBusManager.getInstance().post(panelEvent);
            if (needPushHint) {
                qtpRetryTimer.stop();
                PanelEvent refreshPanelEvent = new PanelEvent(10,
                        String.valueOf(true));
                MessageEventBusManager.getInstance().post(refreshPanelEvent);
            }
        }
    }

    /**
     * A cached state of 13 skips the system query. onShow and onHide reset it to -1, so the cached
     * value lasts only within one show.
     */
    boolean isWifiApEnabled(@NonNull Context context) {
        if (mobileApState == 13) {
            DlnaLog.logDebug(TAG, " isWifiApEnabled # mMobileApState enabled!");
            return true;
        }

        return NetworkUtil.isWifiApEnabled(context);
    }

    /**
     * Ignores a null device or one with no uuid. It marks CastDataCenter as pushing, tags title,
     * live id and subtitle, and pushes to dev. PostEventsRunnable then runs after delay ms, or at
     * once when delay is above 2400: 1500 waits 1500, and 3000 waits 0.
     */
    public void onDeviceSelected(QimoDevicesDesc dev, long delay) {
        if ((dev == null) || (dev.uuid == null)) {
            DlnaLog.logWarning(TAG, "onDevicesSelected # dev.uuid = null");
            return;
        }

        Qimo qimo = qimoDataManager.copyQimo();
        DlnaLog.logDebug(TAG, "repush qimo data = ", (qimo == null) ? "null" : qimo.toString());
        qimoDataManager.setPushing(true);
        qimoDataManager.setVideoTitle("cast_device_list");
        qimoDataManager.setLiveId("cast_device_list");
        qimoDataManager.setSubtitleLang("cast_device_click");
        castController.pushVideoToDevice(qimo, dev);
        long realDelay = (delay > 2400) ? 0 : delay;
        //投屏后延时发送刷新播控事件，延时超过2400ms则立即发送。
        JobManagerUtils.postDelay(new PostEventsRunnable(this), realDelay, "onDevicesSelected");
    }

    /**
     * Only progress updates are acted on. State, volume, duration, flag and position changes are
     * ignored.
     */
    @Override
    public void onStateUpdated(boolean oldValue, boolean newValue) {

    }

    /**
     * Posts PanelEvent 6 on each progress update while CastPanelManager reports the device list
     * panel showing.
     */
    @Override
    public void onProgressUpdated(int current, int duration) {
        if (CastPanelManager.getInstance().isDevicesListPanelShowing()) {
            PanelEvent panelEvent = new PanelEvent(6);
            MessageEventBusManager.getInstance().post(panelEvent);
        }
    }

    @Override
    public void onVolumeChanged(int before, int after) {

    }

    @Override
    public void onDurationChanged(int before, int after) {

    }

    @Override
    public void onFlagsChanged(boolean before, boolean after) {

    }

    @Override
    public void onPositionChanged(int before, int after) {

    }
}
