/*
 * Handles taps in the device list and its two footer actions for DevicesListPanel, using the
 * panel's castController, scrollOffset and activity. An enabled row either shows the block dialog
 * or selects the device and reports the click. A disabled row is never selected; it leads instead
 * to a download page, an install guide or a toast. Each branch is chosen first by the row's
 * enabled state, then by the kind of device.
 */
package qimo.qiyi.cast.ui.view;

import android.view.View;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.velreren.basecore.widget.ToastUtils;

import cast.pingback.CastPingback;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import qimo.cast.action.ConfigHelper;
import dlan.cast.module.ui.listener.ItemActionListener;

class DeviceSelectListener implements ItemActionListener {

    final DevicesListPanel panel;

    DeviceSelectListener(DevicesListPanel panel){
        this.panel = panel;
    }

    @Override
    public void onDeviceClick(View convertView, QimoDevicesDesc device) {
        // A disabled row never reaches onDeviceSelected, so the view's enabled flag is the gate
        // for casting.
        if (convertView.isEnabled()) {
            // This check runs before the null test, so the block dialog can appear without any
            // device being selected.
            if (DlnaUtils.isLlbBlockSwitchResult2() && DeviceUtils.isLldDevice(device)) {
                panel.showLlbBlockDialog();
            } else if (device != null) {
                DlnaLog.logDebug(DevicesListPanel.TAG, "onItemClick #");
                panel.scrollToLatest();
                panel.castController.onDeviceSelected(device, panel.scrollOffset);
                CastPingback.sendClickPingback("devices_list_panel", "cast_device_list", "cast_device_click");

                //add pingback
                if (CastPanelManager.getInstance().isLandViewVisible()) {
                    // The main_panel show event is reported only when the land view is visible at
                    // the time of selection.
                    CastPingback.sendPanelShowPingback("main_panel");
                }
                DlnaLog.logDebug(DevicesListPanel.TAG, "initView  mListView.setOnItemClickListener select a Qimo Device ");
            }
        } else {
            // Disabled rows are tried in order: special device first, then the disabled-and-Lld
            // case, then ad playback. A disabled row that matches none of these does nothing.
            if (DeviceUtils.isSpecialDevice(device)) {
                DlnaLog.logDebug(DevicesListPanel.TAG, " onDevicesSelected is fake qiyiguo device ");
                CastPingback.sendClickPingback("devices_list_panel", "qyg_install", "qyg_install_click");

                panel.castController.openDownloadPage();
            } else if (DlnaUtils.isDisabled() && DeviceUtils.isLldDevice(device)) {
                DlnaLog.logDebug(DevicesListPanel.TAG, " onDevicesSelected is lebo device ");
                // With a TV-type device present, the install guide dialog is shown and its display
                // reported; otherwise only a toast appears. The greyed-device click is reported
                // either way.
                if (panel.castController.hasTvTypeDevice()) {
                    panel.showQiYiGuoInstallGuideDialog();
                    // CP 安装引导-提示
                    CastPingback.sendShowPingback("devices_list_panel", "qyg_installtips", "");
                } else
                    ToastUtils.defaultToast(panel.activity, QimoApplication.getContext().getString(R.string.dlanmodule_device_panel_click_lebo_device_tip));

                //添加投屏面板灰色设备点击事件
                CastPingback.sendClickPingback("devices_list_panel", "lebodevice_ash", "lebodevice_ash_click");
            } else if (ConfigHelper.isPlayingAd()) {
                // 正在播放广告
                DlnaLog.logDebug(DevicesListPanel.TAG, " onDevicesSelected is player play ad ");
                ToastUtils.defaultToast(panel.activity, QimoApplication.getContext().getString(R.string.dlna_ad_tip));
                CastPingback.sendClickPingback("devices_list_panel", "cast_device_ash", "cast_device_ash");
            }
        }
    }

    @Override
    public void onDismiss() {
        // Despite its name, this callback opens the help page; onNext below opens settings.
        panel.castController.openHelpPage();
    }

    @Override
    public void onNext() {
        panel.castController.openSettingsPage();
    }
}
