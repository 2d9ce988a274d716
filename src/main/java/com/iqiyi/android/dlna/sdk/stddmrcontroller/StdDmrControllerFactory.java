/*
 * Picks a controller for a discovered renderer by testing device checks in a fixed order, where
 * the first match wins: push box, Hisense, Sony or Honor, LG, then a generic standard renderer. It
 * returns null when no check matches.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import org.cybergarage.upnp.Device;

/**
 * @description: StdDmr 工厂
 */
public class StdDmrControllerFactory {

    /**
     * 根据指定设备，返回对应的StdDmrController实现
     * 
     * @param p_device 输入待处理的Device对象
     * @return 对应的StdDmrController，无匹配时返回null
     */
    public static StdDmrController getStdDmrControllerByDevice(Device p_device) {
        // DLNAPushBox
        if (Util.isDLnaPushBox(p_device)) {
            return new DlnaPushBoxController(p_device);
        }
        // Because the checks run in order, a device that matches an earlier and a later check gets
        // the earlier check's controller.
        if (Util.isHisenseDmrDevice(p_device)) {
            return new HisenseDmrController(p_device);
        }

        // Sony、荣耀等DMR
        if (Util.isSonyDmrDevice(p_device.getManufacture()) || Util.isHonorProDmrDevice(p_device.getManufacture())) {
            return new CompatiblePushDmrController(p_device);
        }

        // LG电视
        if (Util.isLgDmrDevice(p_device.getManufacture())) {
            return new CompatiblePushLgDmrController(p_device);
        }

        // 标准实现的DMR
        if (Util.isStdDmrDevice(p_device)) {
            return new StdDmrController(p_device);
        }

        return null;
    }
}
