// Stand-in for the UPnP stack's Device: one found device, backed by a simulated TV of the settings file.
package org.cybergarage.upnp;

import com.iqiyi.android.dlna.sdk.controlpoint.SimulatedTv;

import org.cybergarage.upnp.ssdp.SSDPPacket;

import java.nio.charset.StandardCharsets;

public class Device {
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private final SimulatedTv mTv;
    private String mLocation;
    private SSDPPacket mSsdpPacket;

    public Device() {
        this(null);
    }

    public Device(SimulatedTv tv) {
        mTv = tv;
        if (tv != null) {
            mLocation = tv.location();
            byte[] notify = ("NOTIFY * HTTP/1.1\r\nLOCATION: " + mLocation + "\r\nNT: " + RENDERER + "\r\nNTS: ssdp:alive\r\nUSN: "
                    + getUDN() + "::" + RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            mSsdpPacket = new SSDPPacket(notify, notify.length);
        }
    }

    public SimulatedTv getSimulatedTv() {
        return mTv;
    }

    public String getUUID() {
        return mTv == null ? "" : mTv.uuid;
    }

    public String getUDN() {
        return "uuid:" + getUUID();
    }

    public String getFriendlyName() {
        return mTv == null ? "" : mTv.getName();
    }

    public String getManufacture() {
        return mTv == null ? "" : mTv.manufacturer;
    }

    public String getManufacturer() {
        return getManufacture();
    }

    public String getManufactureURL() {
        return mTv == null ? "" : mTv.manufacturerUrl;
    }

    public String getModelName() {
        return mTv == null ? "" : mTv.modelName;
    }

    /**
     * This stub gives the model name again, whereas CyberLink reads the separate modelDescription
     * element of the device description.
     */
    public String getModelDescription() {
        return mTv == null ? "" : mTv.modelName;
    }

    /**
     * This stub gives the fixed MediaRenderer type for any backed device, whereas CyberLink reads
     * the deviceType element of the device description.
     */
    public String getDeviceType() {
        return mTv == null ? "" : RENDERER;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    /**
     * In this stub the UPC is always empty, whereas CyberLink reads the UPC element of the device
     * description.
     */
    public String getUPC() {
        return "";
    }

    public String getIconUrl() {
        return null;
    }

    public String getIpAddress() {
        return mTv == null ? "" : mTv.ip;
    }

    public String getLelinkUid() {
        return "";
    }

    /** 1 standard renderer, 2 Qimo dongle, 3 Qimo box or TV; -1 for an unknown device. */
    public int getDeviceName() {
        return mTv == null ? -1 : mTv.deviceNameCode();
    }

    /** 4 for a Qimo TV. */
    public int getDeviceVersion() {
        return mTv == null ? 0 : mTv.deviceVersion();
    }

    public int getQiyiDeviceVersion() {
        return mTv == null || !mTv.isQimo() ? 0 : mTv.qiyiVersion();
    }

    public int getLanderelFeatureBitmap() {
        return mTv == null ? 0 : mTv.featureBits();
    }

    public long getLanderelMarketChannelBitmap() {
        return 0L;
    }

    public int getRenderingControlActionCount() {
        return mTv == null ? 0 : SimulatedTv.actionsOf(SimulatedTv.RENDERING_CONTROL).size();
    }

    public boolean hasUidKey() {
        return false;
    }

    public boolean hasURLBaseKey() {
        return false;
    }

    public boolean hasLeboDeviceInfoKey() {
        return false;
    }

    public boolean hasNlsKey() {
        return false;
    }

    public SSDPPacket getSSDPPacket() {
        return mSsdpPacket;
    }

    public void setSSDPPacket(SSDPPacket packet) {
        mSsdpPacket = packet;
    }

    /**
     * The service of that type (or whose type ends with the given name), null when not offered.
     */
    public Service getService(String serviceType) {
        if (mTv == null || serviceType == null) {
            return null;
        }
        for (String type : new String[]{SimulatedTv.AV_TRANSPORT, SimulatedTv.RENDERING_CONTROL}) {
            if (type.equals(serviceType) || type.contains(":" + serviceType + ":")) {
                return new Service(this, type);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getFriendlyName() + "/" + getUUID() + "/" + getIpAddress();
    }
}
