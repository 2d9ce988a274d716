/*
 * Answers cast-screen questions for the UI by combining live state from CastServiceProxy, cached
 * data from CastDataCenter, and DlnaUtils/DeviceUtils switches. The protocol code is cached in
 * currentProtocol and only refreshed by updateCurrentProtocol. Until that runs it is -1, so every
 * feature check gated on protocol 0 returns false. getAvailableDeviceList fetches the service list
 * on each call and copies it into a new list. It filters that list and orders it with one of the
 * two comparators. All access goes through the one instance from getInstance.
 */
package app.cast;

import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

import android.text.TextUtils;

import app.cast.dlan.model.IdLabel;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;

import qimo.qiyi.cast.processor.CastServiceProxy;

@SuppressWarnings({"SameParameterValue", "WeakerAccess", "MismatchedQueryAndUpdateOfCollection", "MismatchedReadAndWriteOfArray"})
public class CastManager implements CastApi {

    // Singleton --- {
    private static final class InstanceHolder {
        private static final CastManager INSTANCE = new CastManager();
    }

    public static CastManager getInstance() {
        return CastManager.InstanceHolder.INSTANCE;
    }
    // Singleton --- }

    private static final String logTag = "e";

    // Last protocol code read from the service. The checks below treat 0 as the Qimo protocol and
    // 1 as DLNA; -1 means it has not been read yet.
    private int currentProtocol = -1;

    private CastManager() {}

    // Orders by type, highest first; used only after the fake box has been appended.
    private final Comparator<QimoDevicesDesc> fakeBoxFirstComparator = new DescendingTypeComparator(this);

    // Orders by the banded score from DevicePriorityComparator, lowest first.
    private final Comparator<QimoDevicesDesc> priorityComparator = new DevicePriorityComparator(this);

    // Placeholder device that is never connected and has type 1000. It is appended by
    // addFakeBoxIfAllVip when every remaining device is an Lld device.
    private QimoDevicesDesc createFakeQimoBox() {
        QimoDevicesDesc deviceDesc = new QimoDevicesDesc();
        deviceDesc.connected = false;
        deviceDesc.type = 1000;
        deviceDesc.devIconResName = "qimo_box";
        return deviceDesc;
    }

    private final CastDataCenter dataCenter = CastDataCenter.getInstance();
    private final CastServiceProxy castService = CastServiceProxy.getInstance();

    public boolean isQimoServiceRunning() {
        return castService.isQimoServiceRunning();
    }

    // get:current protocol --- {
    public void updateCurrentProtocol() {
        DlnaLog.logInfo(logTag, "updateCurrentProtocol #  old:", currentProtocol, "!");
        // Reads the protocol from the service on each call. Every getter below uses the cached
        // value, so this must run before they reflect a new protocol.
        currentProtocol = castService.getCastProtocol();
        DlnaLog.logInfo(logTag, "updateCurrentProtocol #  got:", currentProtocol, "!");
    }

    public QimoDevicesDesc getConnectedDevice() {
        DlnaLog.logInfo(logTag, "getConnectedDevice # ");
        return castService.getConnectedDevice();
    }

    public String getConnectedDeviceName() {
        QimoDevicesDesc desc = getConnectedDevice();
        // Returns an empty string rather than null when the service reports no device, so callers
        // can display the result directly.
        return desc == null ? "" : desc.name;
    }

    public int getCurrentProtocol() {
        DlnaLog.logInfo(logTag, "getCurrentProtocol # ", currentProtocol, "!");
        return currentProtocol;
    }
    // get:current protocol --- }

    // get:device list --- {
    public List<QimoDevicesDesc> getDeviceList() {
        DlnaLog.logInfo(logTag, "getDeviceList # ");
        return castService.getDeviceList();
    }

    public QimoVideoDesc getVideoOfDevices() {
        DlnaLog.logInfo(logTag, "getVideoOfDevice # ");
        return castService.getVideoOfDevices();
    }
    // get:device list --- }

    // audio track --- {
    public boolean isAudioTrackAvailable() {
        DlnaLog.logInfo(logTag, "isAudioTrackAvailable # ");
        // Audio-track checks only apply under protocol 0. Available needs more than one entry in
        // the data center list: two entries give true, one gives false. isAudioTrackSupport below
        // accepts a single entry.
        if (getCurrentProtocol() != 0) {
            return false;
        }
        List<IdLabel> views = dataCenter.getDeviceList();
        return views != null && views.size() > 1;
    }

    public boolean isAudioTrackSupport() {
        DlnaLog.logInfo(logTag, "isAudioTrackSupport # ");
        if (getCurrentProtocol() != 0) {
            return false;
        }
        List<IdLabel> views = dataCenter.getDeviceList();
        return views != null && !views.isEmpty();
    }
    // audio track --- }

    public boolean isConnectedDeviceVip() {
        // True only for an Lld device, and only while DlnaUtils.isDisabled() or
        // DlnaUtils.isLlbLimitAbility() is true. A non-Lld device is never VIP here, whatever
        // those switches say.
        return DeviceUtils.isLldDevice(getConnectedDevice()) && (DlnaUtils.isDisabled() || DlnaUtils.isLlbLimitAbility());
    }

    // device data --- {
    public boolean isDeviceCapable() {
        QimoDevicesDesc desc = getConnectedDevice();
        // A speaker always qualifies. A dongle qualifies only if it is not also classed as a TV
        // box, so a device matching both dongle and TV box is rejected.
        return DeviceUtils.isSpeakerType(desc) || (DeviceUtils.isDongleType(desc) && !DeviceUtils.isTvBoxType(desc));
    }

    public boolean hasDevices() {
        List<QimoDevicesDesc> deviceList = castService.getDeviceList();
        return deviceList != null && !deviceList.isEmpty();
    }

    public boolean hasLeboDevice() {
        List<QimoDevicesDesc> deviceList = castService.getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) {
            return false;
        }
        // Returns at the first Lld device found. A null or empty list returns false without
        // looping.
        for (QimoDevicesDesc desc : deviceList) {
            if (DeviceUtils.isLldDevice(desc)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasVipDevice() {
        List<QimoDevicesDesc> deviceList = castService.getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) {
            return false;
        }
        for (QimoDevicesDesc desc : deviceList) {
            // Uses isDeviceVip, whereas the priority comparator tests isDeviceVipValid.
            if (desc.isDeviceVip()) {
                return true;
            }
        }
        return false;
    }

    public List<QimoDevicesDesc> getAvailableDeviceList(boolean includeLebo) {
        // CopyOnWriteArrayList lets the loops below remove entries while iterating. Each for-each
        // walks a snapshot taken when the loop starts, so a removal never throws
        // ConcurrentModificationException.
        CopyOnWriteArrayList<QimoDevicesDesc> drones = new CopyOnWriteArrayList<>();

        List<QimoDevicesDesc> deviceList = getDeviceList();
        if (deviceList != null) {
            drones.addAll(deviceList);
        }
        DlnaLog.logDebug(logTag, " getAvailableDeviceList deviceList size is ", String.valueOf(drones.size()));
        //隐藏特殊设备
        for (QimoDevicesDesc desc : drones) {
            // Both checks run for every entry. If a device matches both, the second remove finds
            // nothing and leaves the list unchanged.
            if (DlnaUtils.isShouldHideDevice(desc)) {
                drones.remove(desc);
            }
            if (DeviceUtils.isBoxType(desc)) {
                drones.remove(desc);
            }
        }
        // 剔除乐播
        if (!includeLebo) {
            for (QimoDevicesDesc desc : drones) {
                if (DeviceUtils.isLldDevice(desc)) {
                    drones.remove(desc);
                }
            }
        }
        // If DlnaUtils.isDisabled() is true and every remaining device is Lld, the fake box is
        // added. The list then keeps its descending-type order and skips the priority sort.
        // Otherwise, including whenever the switch is off, the priority sort runs. Example: switch
        // on, two Lld devices left, so the result holds three entries ordered by type.
        boolean hasEffectiveDevice = DlnaUtils.isDisabled() ? !addFakeBoxIfAllVip(drones) : true;
        if (hasEffectiveDevice) {
            if (!drones.isEmpty()) {
                // Sorts a Vector copy, then clears drones and refills it. The returned object
                // stays the same list, now in priority order.
                Vector<QimoDevicesDesc> values = new Vector<>(drones);
                Collections.sort(values, priorityComparator);
                drones.clear();
                drones.addAll(values);
            }
        }
        DlnaLog.logDebug(logTag, " getAvailableDeviceList final deviceList size is ", String.valueOf(drones.size()));
        return drones;
    }

    private boolean addFakeBoxIfAllVip(final List<QimoDevicesDesc> devs) {
        DlnaLog.logDebug(logTag, " checkHasLeboAndAddFakeBoxDevice # devs is ", devs);
        // Null or empty yields false, so the caller counts the list as effective; finding it
        // empty, the caller then skips sorting.
        if (devs == null || devs.isEmpty()) {
            return false;
        }
        int lleCount = 0;
        for (QimoDevicesDesc desc : devs) {
            if (DeviceUtils.isLldDevice(desc)) {
                lleCount++;
            }
        }
        // The fake box is appended only when the Lld count equals the list size. For example, 3 of
        // 3 appends it, while 2 of 3 leaves the list untouched.
        boolean isAllVip = (lleCount == devs.size());
        if (isAllVip) {
            QimoDevicesDesc fakeBox = createFakeQimoBox();
            devs.add(fakeBox);
            // Arrays.asList over a toArray copy gives a fixed-size list that can still be sorted.
            // The sorted result is written back into devs, which is the caller's own list, so
            // getAvailableDeviceList sees the change.
            List list = Arrays.asList(devs.toArray());
            Collections.sort(list, fakeBoxFirstComparator);
            devs.clear();
            devs.addAll(list);
        }
        return isAllVip;
    }
    // device data --- }

    // video data --- {
    public boolean isVideoOfCurrentDeviceValid() {
        QimoVideoDesc qimoVideoDesc = castService.getVideoOfDevices();
        if (qimoVideoDesc == null) {
            DlnaLog.logWarning(logTag, " isVideoOfCurrentDeviceValid # video is null");
            return false;
        }
        // Valid needs a state other than 3, 4 or 100, plus a non-empty tvId or albumId. For
        // example, state 1 with only albumId set passes, while state 3 fails whatever the ids.
        boolean valid = qimoVideoDesc.state != 3
                && qimoVideoDesc.state != 4
                && qimoVideoDesc.state != 100
                && (!TextUtils.isEmpty(qimoVideoDesc.tvId) || !TextUtils.isEmpty(qimoVideoDesc.albumId));
        DlnaLog.logDebug(logTag, " isVideoOfCurrentDeviceValid # valid:", Boolean.valueOf(valid));
        return valid;
    }
    // video data --- }

    // muti-view setting --- {
    public boolean isMultiViewSupport() {
        DlnaLog.logInfo(logTag, "isMultiViewSupport # ");
        // Support only needs the data center to hold any view keys. isMultiViewAvailable defers
        // entirely to hasMultipleViews.
        List<Integer> viewsForSettings = dataCenter.getSortedViewKeys();
        return viewsForSettings != null && !viewsForSettings.isEmpty();
    }

    public boolean isMultiViewAvailable() {
        DlnaLog.logInfo(logTag, "isMultiViewAvailable # ");
        return dataCenter.hasMultipleViews();
    }
    // muti-view setting --- }

    // DLNA --- {
    public boolean isDlnaProtocol() {
        // Both protocol checks read the cached value, so each reports false until
        // updateCurrentProtocol has stored 0 or 1.
        int protocol = getCurrentProtocol();
        DlnaLog.logInfo(logTag, "isDlnaProtocol # ", protocol, "!");
        return protocol == 1;
    }
    public boolean isQimoProtocol() {
        int protocol = getCurrentProtocol();
        DlnaLog.logInfo(logTag, "isQimoProtocol # ", protocol, "!");
        return protocol == 0;
    }
    // DLNA --- }

    // 快进片头/片尾 --- {
    public boolean isSkipSettingEnabled() {
        // First requires a capable connected device. The stored KEY_SETTING_SKIP value disables
        // the feature only when it is exactly "-1", so a missing key (default "0") or any other
        // string counts as enabled.
        if (!isDeviceCapable()) {
            return false;
        }
        String value = SharedPreferencesFactory.get(QyContext.getAppContext(), "KEY_SETTING_SKIP", "0");
        return !"-1".equals(value);
    }
    // 快进片头/片尾 --- }

    // 倍速播放 --- {
    public boolean isPlaySpeedAvailable() {
        // For play speed and earphone, the Available check reads cached CastDataCenter data and
        // the Support check asks CastServiceProxy. Both return false unless the cached protocol is
        // 0.
        DlnaLog.logInfo(logTag, "isPlaySpeedAvailable # ");
        if (getCurrentProtocol() != 0) {
            return false;
        }
        return dataCenter.supportPlaySpeed();
    }

    public boolean isPlaySpeedSupport() {
        DlnaLog.logInfo(logTag, "isPlaySpeedSupport # ");
        if (getCurrentProtocol() != 0) {
            return false;
        }
        return castService.canPlaySpeed();
    }
    // 倍速播放 --- }

    // 杜比 --- {
    public boolean isDolbyAvailable() {
        DlnaLog.logInfo(logTag, "isDolbyAvailable # ");
        if (getCurrentProtocol() != 0) {
            return false;
        }
        return dataCenter.supportDolby();
    }

    public boolean isDolbySupport() {
        DlnaLog.logInfo(logTag, "isDolbySupport # ");
        if (getCurrentProtocol() != 0) {
            return false;
        }
        // With no Qimo data the resolution falls back to 0, which still goes through
        // mapToSupportedCode. A result of -1 means unsupported.
        int value = dataCenter.getQimo() != null ? dataCenter.getQimo().getResolution() : 0;
        return dataCenter.mapToSupportedCode(value) != -1;
    }
    // 杜比 --- }

    // 弹幕 --- {
    public boolean isDanmakuSupport() {
        DlnaLog.logInfo(logTag, "isDanmakuSupport # ");
        if (getCurrentProtocol() != 0) {
            return false;
        }
        // Danmaku counts as supported for every data-center state except 4.
        return dataCenter.getDanmaState() != 4;
    }
    // 弹幕 --- }

    // 耳机 --- {
    public boolean isEarphoneAvailable() {
        // Same split as play speed: cached capability here, the live service answer in
        // isEarphoneSupport.
        DlnaLog.logInfo(logTag, "isEarphoneAvailable # ");
        if (getCurrentProtocol() != 0) {
            return false;
        }
        return dataCenter.supportEarphone();
    }

    public boolean isEarphoneSupport() {
        DlnaLog.logInfo(logTag, "isEarphoneSupport # ");
        if (getCurrentProtocol() != 0) {
            return false;
        }
        return castService.canEarphone();
    }
    // 耳机 --- }
}
