package com.iqiyi.android.dlna.sdk.stddmrcontroller.enums;

/**
 * UPnP action arguments. Each constant name is the literal argument name sent to or read from
 * the device.
 */
public enum ACTION_ARGUMENT {
    InstanceID, Channel, Speed, CurrentURI, CurrentURIMetaData, Unit, Target, DesiredVolume,
    MediaDuration, TrackDuration, AbsTime, RelTime, CurrentTransportState, CurrentVolume
}
