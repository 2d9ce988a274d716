// Stand-in for the DLNA SDK's DeviceType: which UPnP device type the control point looks for.
package com.iqiyi.android.dlna.sdk.controlpoint;

public enum DeviceType {
    MEDIA_RENDERER
}
