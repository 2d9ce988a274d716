package com.velreren.plugin.qimo;

import java.io.Serializable;

/**
 * How a device was found (SSDP packet and description location), kept so it can be detected again
 * without a search.
 */
public class DetectDeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String uuid;
    private final byte[] ssdpPacketData;
    private final String location;

    public DetectDeviceInfo(String uuid, byte[] ssdpPacketData, String location) {
        this.uuid = uuid;
        this.ssdpPacketData = ssdpPacketData;
        this.location = location;
    }

    public String getUuid() {
        return uuid;
    }

    public byte[] getSsdpPacketData() {
        return ssdpPacketData;
    }

    public String getLocation() {
        return location;
    }
}
