/*
 * Describes each standard renderer action by its UPnP service type, the action name sent, its
 * input argument names and the one output argument read back, and checks that read-back value.
 * Several constants post the same device action and differ only in the output they read:
 * GETMEDIADURATION and GETMEDIAINFO both post GetMediaInfo, and GETTRACKDURATION and both position
 * constants post GetPositionInfo. checkResult switches on the constant, so forms are checked only
 * for the duration, position, transport-state and volume getters.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller.enums;

import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;

import java.util.Arrays;
import java.util.HashSet;

import static com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION_ARGUMENT.*;

/**
 * The UPnP actions a standard DMR controller posts: service type, action name, input arguments
 * and the output argument that carries the result (null when only success matters).
 */
public enum ACTION {
    /**
     * The third value is the output argument; all values after it are the inputs.
     */
    GETMEDIADURATION(ACTION.AV_TRANSPORT, "GetMediaInfo", MediaDuration, InstanceID),
    GETTRACKDURATION(ACTION.AV_TRANSPORT, "GetPositionInfo", TrackDuration, InstanceID),
    GETMEDIAINFO(ACTION.AV_TRANSPORT, "GetMediaInfo", CurrentURI, InstanceID),
    GETPOSITIONABS(ACTION.AV_TRANSPORT, "GetPositionInfo", AbsTime, InstanceID),
    GETPOSITIONREL(ACTION.AV_TRANSPORT, "GetPositionInfo", RelTime, InstanceID),
    GETTRANSPORTSTATE(ACTION.AV_TRANSPORT, "GetTransportInfo", CurrentTransportState, InstanceID),
    GETVOLUME(ACTION.RENDERING_CONTROL, "GetVolume", CurrentVolume, InstanceID, Channel),
    PAUSE(ACTION.AV_TRANSPORT, "Pause", null, InstanceID),
    PLAY(ACTION.AV_TRANSPORT, "Play", null, InstanceID, Speed),
    PUSHURL(ACTION.AV_TRANSPORT, "SetAVTransportURI", null, InstanceID, CurrentURI, CurrentURIMetaData),
    SEEK(ACTION.AV_TRANSPORT, "Seek", null, InstanceID, Unit, Target),
    SETVOLUME(ACTION.RENDERING_CONTROL, "SetVolume", null, InstanceID, Channel, DesiredVolume),
    STOP(ACTION.AV_TRANSPORT, "Stop", null, InstanceID);

    /**
     * Being compile-time constants, these service types may be named in the constant declarations
     * above, which run before other static fields are set.
     */
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    /**
     * A returned state must equal one of these exactly, case included.
     */
    private static final HashSet<String> TRANSPORT_STATES = new HashSet<>(Arrays.asList("PLAYING", "PAUSED_PLAYBACK",
            "STOPPED", "NO_MEDIA_PRESENT", "TRANSITIONING", "RECORDING", "PAUSED_RECORDING"));

    private final String mServiceTag;
    private final String mActionTag;
    private final ACTION_ARGUMENT mReturnArgument;
    private final ACTION_ARGUMENT[] mArguments;

    ACTION(String serviceTag, String actionTag, ACTION_ARGUMENT returnArgument, ACTION_ARGUMENT... arguments) {
        mServiceTag = serviceTag;
        mActionTag = actionTag;
        mReturnArgument = returnArgument;
        mArguments = arguments;
    }

    public String getServiceTag() {
        return mServiceTag;
    }

    public String getActionTag() {
        return mActionTag;
    }

    public HashSet<ACTION_ARGUMENT> getArguments() {
        // A fresh set on each call, so callers cannot change the stored arguments; declaration
        // order is not kept.
        return new HashSet<>(Arrays.asList(mArguments));
    }

    public ACTION_ARGUMENT getReturnArgument() {
        return mReturnArgument;
    }

    /**
     * Success carries the returned value; an empty value gives 10009 and a value of the wrong form
     * (time, transport state or volume) gives 10010.
     */
    public static ActionResult checkResult(ACTION action, String returnValue) {
        // Null, empty and space-only values all give 10009 before any form is checked.
        if (returnValue == null || returnValue.trim().isEmpty()) {
            return new ActionResult(10009, "Empty return value of " + action);
        }
        String value = returnValue.trim();
        boolean valid;
        switch (action) {
            case GETMEDIADURATION:
            case GETTRACKDURATION:
            case GETPOSITIONABS:
            case GETPOSITIONREL:
                // Looser than Util.isValidPositionStr: minutes and seconds may run up to 99, so
                // "0:75:00" passes here.
                valid = value.matches("\\d+:\\d{1,2}:\\d{1,2}(\\.\\d+)?");
                break;
            case GETTRANSPORTSTATE:
                valid = TRANSPORT_STATES.contains(value);
                break;
            case GETVOLUME:
                // Digits only, so "-1" or "35.0" gives 10010.
                valid = value.matches("\\d+");
                break;
            default:
                // Other actions, GETMEDIAINFO's URI included, accept any non-empty value.
                valid = true;
                break;
        }
        // The success value is trimmed, e.g. " PLAYING " comes back as "PLAYING".
        return valid ? new ActionResult(0, value) : new ActionResult(10010, "Invalid return value of " + action + ": " + value);
    }
}
