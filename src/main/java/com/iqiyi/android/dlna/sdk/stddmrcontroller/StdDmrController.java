/*
 * Drives one UPnP renderer. The constructor records which functions the device supports. Each
 * public call then passes a capability gate in run, builds its argument table through Util and
 * posts the action with StdDmrActionProcessor.doAction. Refusals made here come back as
 * ActionResult values built by Util, so callers check isSuccessful. Duration, position and seek
 * retry with a second action or argument set, and a successful push is followed by play.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionContent;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION_ARGUMENT;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.FUNCTION;

import java.util.HashSet;
import java.util.Hashtable;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.util.Debug;

/**
 * Controller of a standard UPnP MediaRenderer (AVTransport + RenderingControl). A function is
 * available only when the device offers every action it needs; each call posts those actions
 * through StdDmrActionProcessor.
 */
public class StdDmrController {
    /**
     * Used only by getMediaDuration, where a track duration equal to it counts as no answer.
     */
    private static final String START_POSITION = "00:00:00";
    private static final String TAG = "StdDmrController";

    protected Device mTargetDmrDevice;
    /**
     * Replaced rather than cleared whenever checkAviliableFunctions runs. It gates every action
     * through isFunctionAvailable.
     */
    protected HashSet<FUNCTION> mAvailableFunctions = new HashSet<FUNCTION>();

    protected StdDmrController(Device p_targetDmrDevice) {
        mTargetDmrDevice = p_targetDmrDevice;
        // Called from the constructor, so an override of isSuitableDevice or
        // checkAviliableFunctions runs before the subclass's own fields are initialized.
        checkAviliableFunctions(p_targetDmrDevice);
    }

    protected boolean isSuitableDevice(Device p_device) {
        return Util.isStdDmrDevice(p_device);
    }

    /**
     * Rebuilds the set from the device's services. An unsuitable device gets an empty set, so no
     * function is available.
     */
    protected void checkAviliableFunctions(Device p_targetDmrDevice) {
        mAvailableFunctions = new HashSet<FUNCTION>();
        if (!isSuitableDevice(p_targetDmrDevice)) {
            Debug.w(TAG + " device is not suitable: " + (p_targetDmrDevice == null ? null : p_targetDmrDevice.getFriendlyName()));
            return;
        }
        // A function is added only when all its actions are offered. A FUNCTION value with no case
        // in actionsOf has no actions, so ok stays true and it is added.
        for (FUNCTION function : FUNCTION.values()) {
            boolean ok = true;
            for (ACTION action : actionsOf(function)) {
                // The &= checks every action without stopping at the first miss. Example: a device
                // offering PUSHURL but not PLAY gets PUSHURL but not PLAYMEDIA.
                ok &= offers(p_targetDmrDevice, action);
            }
            if (ok) {
                mAvailableFunctions.add(function);
            }
        }
        Debug.i(TAG, "available functions: " + mAvailableFunctions);
    }

    private static ACTION[] actionsOf(FUNCTION function) {
        switch (function) {
            // Availability is judged on GETMEDIADURATION alone, although getMediaDuration first
            // posts GETTRACKDURATION.
            case GETMEDIADURATION: return new ACTION[]{ACTION.GETMEDIADURATION};
            case GETMEDIAURI: return new ACTION[]{ACTION.GETMEDIAINFO};
            // Only the relative action decides availability; getPosition's absolute fallback is
            // not checked here.
            case GETPOSITION: return new ACTION[]{ACTION.GETPOSITIONREL};
            case GETTRANSPORTSTATE: return new ACTION[]{ACTION.GETTRANSPORTSTATE};
            case GETVOLUME: return new ACTION[]{ACTION.GETVOLUME};
            case PAUSE: return new ACTION[]{ACTION.PAUSE};
            case PLAY: return new ACTION[]{ACTION.PLAY};
            case STOP: return new ACTION[]{ACTION.STOP};
            case PLAYMEDIA: return new ACTION[]{ACTION.PUSHURL, ACTION.PLAY};
            case PUSHURL: return new ACTION[]{ACTION.PUSHURL};
            case SEEK: return new ACTION[]{ACTION.SEEK};
            case SETVOLUME: return new ACTION[]{ACTION.SETVOLUME};
            default: return new ACTION[0];
        }
    }

    private static boolean offers(Device device, ACTION action) {
        Service service = device.getService(action.getServiceTag());
        // False when the device lacks the service, or when the service lacks the action.
        return service != null && service.getAction(action.getActionTag()) != null;
    }

    public boolean isFunctionAvailable(FUNCTION p_function) {
        // A null function is never available.
        return p_function != null && mAvailableFunctions != null && mAvailableFunctions.contains(p_function);
    }

    /**
     * The gate tests function, while the posted action can differ. An unavailable function returns
     * Util's unavailable result before anything reaches the device.
     */
    private ActionResult run(FUNCTION function, ACTION action, Hashtable<ACTION_ARGUMENT, String> values) {
        if (!isFunctionAvailable(function)) {
            return Util.buildUnavailableFunctionResult(function);
        }
        return StdDmrActionProcessor.doAction(mTargetDmrDevice, new ActionContent(action, values));
    }

    /**
     * Track duration first; when it fails or is "00:00:00", the media duration is returned.
     */
    public ActionResult getMediaDuration() {
        ActionResult result = run(FUNCTION.GETMEDIADURATION, ACTION.GETTRACKDURATION, Util.getDefaultArgumentValues());
        // Example: a track duration of 00:00:00 triggers a second request for the media duration,
        // and that second result is returned even if it fails.
        if (!result.isSuccessful() || START_POSITION.equals(result.getResultString())) {
            result = run(FUNCTION.GETMEDIADURATION, ACTION.GETMEDIADURATION, Util.getDefaultArgumentValues());
        }
        return result;
    }

    public ActionResult getMediaUri() {
        return run(FUNCTION.GETMEDIAURI, ACTION.GETMEDIAINFO, Util.getDefaultArgumentValues());
    }

    /**
     * Relative position first; when it fails, the absolute position is returned.
     */
    public ActionResult getPosition() {
        ActionResult result = run(FUNCTION.GETPOSITION, ACTION.GETPOSITIONREL, Util.getDefaultArgumentValues());
        // When GETPOSITION is unavailable, the first run already returned the refusal. This check
        // keeps the absolute action from being tried after it.
        if (!result.isSuccessful() && isFunctionAvailable(FUNCTION.GETPOSITION)) {
            result = run(FUNCTION.GETPOSITION, ACTION.GETPOSITIONABS, Util.getDefaultArgumentValues());
        }
        return result;
    }

    public ActionResult getTransportState() {
        return run(FUNCTION.GETTRANSPORTSTATE, ACTION.GETTRANSPORTSTATE, Util.getDefaultArgumentValues());
    }

    public ActionResult getVolume() {
        return run(FUNCTION.GETVOLUME, ACTION.GETVOLUME, Util.getSoundArgumentValues());
    }

    public ActionResult pause() {
        return run(FUNCTION.PAUSE, ACTION.PAUSE, Util.getDefaultArgumentValues());
    }

    public ActionResult play() {
        return run(FUNCTION.PLAY, ACTION.PLAY, Util.getPlayArgumentValues());
    }

    public ActionResult stop() {
        return run(FUNCTION.STOP, ACTION.STOP, Util.getDefaultArgumentValues());
    }

    /**
     * Pushes; pushUrl plays only after a successful push.
     */
    public ActionResult playMedia(String url, String sId, MediaType mediaType) {
        // PLAYMEDIA needs both PUSHURL and PLAY, so this gate is stricter than the one inside
        // pushUrl.
        if (!isFunctionAvailable(FUNCTION.PLAYMEDIA)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.PLAYMEDIA);
        }
        return pushUrl(url, sId, mediaType);
    }

    /**
     * An empty url is rejected; a null media type means VIDEO and a null sId an empty title. The
     * renderer is told to play once it took the url.
     */
    public ActionResult pushUrl(String url, String sId, MediaType mediaType) {
        Debug.i(TAG, "pushUrl " + url);
        if (!isFunctionAvailable(FUNCTION.PUSHURL)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.PUSHURL);
        }
        if (Util.isEmpty(url)) {
            return Util.buildInvalidArgumentResult("url is Empty.");
        }
        ActionResult result = run(FUNCTION.PUSHURL, ACTION.PUSHURL, Util.getMiSharePushUrlArgumentValues(url, sId == null ? "" : sId,
                mediaType == null ? MediaType.VIDEO : mediaType));
        // When the push succeeds and PLAY is available, the play result is returned, so a failed
        // play is what the caller sees. Without PLAY, the push result comes back.
        return result.isSuccessful() && isFunctionAvailable(FUNCTION.PLAY) ? play() : result;
    }

    /**
     * Relative seek first, then once more as an absolute seek if that fails.
     */
    public ActionResult seek(String position) {
        if (!isFunctionAvailable(FUNCTION.SEEK)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.SEEK);
        }
        // Invalid position strings are refused before any action is posted.
        if (!Util.isValidPositionStr(position)) {
            return Util.buildInvalidArgumentResult(position + " is not Position String.");
        }
        ActionResult result = run(FUNCTION.SEEK, ACTION.SEEK, Util.getSeekRELArgumentValues(position));
        if (!result.isSuccessful()) {
            // Same SEEK action with the absolute argument set. Its result is returned whether or
            // not it succeeds.
            result = run(FUNCTION.SEEK, ACTION.SEEK, Util.getSeekABSArgumentValues(position));
        }
        return result;
    }

    public ActionResult setVolume(int volume) {
        // Range is checked before availability. A volume of 150 gives an invalid-argument result
        // if SETVOLUME is available, and the unavailable result otherwise; 0 and 100 pass.
        if (volume < 0 || volume > 100) {
            return isFunctionAvailable(FUNCTION.SETVOLUME) ? Util.buildInvalidArgumentResult("Out of Volume Range:" + volume)
                    : Util.buildUnavailableFunctionResult(FUNCTION.SETVOLUME);
        }
        return run(FUNCTION.SETVOLUME, ACTION.SETVOLUME, Util.getSetVolumeArgumentValues(volume));
    }
}
