// Stand-in for the UPnP stack's SSDPPacket: the bytes of one discovery packet.
package org.cybergarage.upnp.ssdp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SSDPPacket {
    private final byte[] mData;

    public SSDPPacket(byte[] data, int length) {
        mData = Arrays.copyOf(data, length);
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public String toString() {
        return new String(mData, StandardCharsets.UTF_8);
    }
}
