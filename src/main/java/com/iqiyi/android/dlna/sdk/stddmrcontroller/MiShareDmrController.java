/*
 * Standalone controller, not derived from the standard one, that sends playback actions to a
 * renderer. Each public operation checks the function set, builds an action with argument values
 * from Util and sends it to the stored device through StdDmrActionProcessor. The duration and
 * position reads, and seek, send a second action when the first returns null or fails; the two
 * reads also do so when the result is "00:00:00". The constructor fills the set with every
 * FUNCTION value, so every check passes for a non-null function unless the set is changed through
 * the reference returned by getAvailableFunctions.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionContent;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.FUNCTION;

import java.util.Collections;
import java.util.HashSet;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.Debug;

public class MiShareDmrController {
    /**
     * The device that every action is sent to; the constructor sets it.
     */
    protected Device  mTargetDmrDevice;
    /**
     * Functions this controller will perform; checkAviliableFunctions replaces it, and a null or
     * empty set is treated as allowing everything.
     */
    protected HashSet<FUNCTION> mAvailableFunctions = new HashSet<FUNCTION>();

    /**
     * A result string equal to this counts as no real value in the duration and position reads and
     * triggers their fallback query.
     */
    private static final String START_POSITION = "00:00:00";
    private static final String TAG            = "MiShareDmrController";

    public MiShareDmrController(Device p_targetDmrDevice) {
        mTargetDmrDevice = p_targetDmrDevice;
        checkAviliableFunctions();
    }

    protected void checkAviliableFunctions() {
        mAvailableFunctions = new HashSet<FUNCTION>();
        Collections.addAll(mAvailableFunctions, FUNCTION.values());
    }

    /**
     * Returns the field itself, so a caller that changes the set changes later availability
     * checks.
     */
    public HashSet<FUNCTION> getAvailableFunctions() {
        return mAvailableFunctions;
    }

    public ActionResult getMediaDuration() {
        if (!isFunctionAvailable(FUNCTION.GETMEDIADURATION)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.GETMEDIADURATION);
        }

        // Track duration is asked first. If the result is null, unsuccessful or exactly
        // "00:00:00", the media-duration query is sent and its result is returned as is, even if
        // it also fails. For example, "00:00:00" leads to the second query, while "01:30:00" is
        // returned directly.
        ActionContent actionContent = new ActionContent(ACTION.GETTRACKDURATION, Util.getDefaultArgumentValues());
        ActionResult actionresult = StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
        if (actionresult == null || !actionresult.isSuccessful() || START_POSITION.equals(actionresult.getResultString())) {
            actionContent = new ActionContent(ACTION.GETMEDIADURATION, Util.getDefaultArgumentValues());
            actionresult = StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
        }
        return actionresult;
    }

    public ActionResult getMediaUri() {
        if (!isFunctionAvailable(FUNCTION.GETMEDIAURI)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.GETMEDIAURI);
        }

        // The URI is taken from the media-info action, whose result is returned unchanged.
        ActionContent actionContent = new ActionContent(ACTION.GETMEDIAINFO, Util.getDefaultArgumentValues());

        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }

    public ActionResult getPosition() {
        if (!isFunctionAvailable(FUNCTION.GETPOSITION)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.GETPOSITION);
        }

        // Absolute position comes first and relative position is the fallback, under the same rule
        // as getMediaDuration, so playback that really is at "00:00:00" also causes the second
        // query.
        ActionContent actionContent = new ActionContent(ACTION.GETPOSITIONABS, Util.getDefaultArgumentValues());
        ActionResult actionresult = StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
        if (actionresult == null || !actionresult.isSuccessful() || START_POSITION.equals(actionresult.getResultString())) {
            actionContent = new ActionContent(ACTION.GETPOSITIONREL, Util.getDefaultArgumentValues());
            actionresult = StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
        }
        return actionresult;
    }

    public ActionResult getPositionByAction(ACTION action) {
        if (!isFunctionAvailable(FUNCTION.GETPOSITION)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.GETPOSITION);
        }

        // Only the two position actions may be sent; any other action, null included, gets an
        // invalid-argument result without contacting the device.
        if (action != ACTION.GETPOSITIONABS && action != ACTION.GETPOSITIONREL) {
            return Util.buildInvalidArgumentResult("Action: " + action + " is Not allowed!");
        }

        ActionContent actionContent = new ActionContent(action, Util.getDefaultArgumentValues());

        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }

    public ActionResult getTransportState() {
        if (!isFunctionAvailable(FUNCTION.GETTRANSPORTSTATE)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.GETTRANSPORTSTATE);
        }

        ActionContent actionContent = new ActionContent(ACTION.GETTRANSPORTSTATE, Util.getDefaultArgumentValues());

        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }

    public ActionResult getVolume() {
        if (!isFunctionAvailable(FUNCTION.GETVOLUME)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.GETVOLUME);
        }

        // Volume reads use the sound argument set rather than the default one.
        ActionContent actionContent = new ActionContent(ACTION.GETVOLUME, Util.getSoundArgumentValues());

        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }

    public boolean isFunctionAvailable(FUNCTION p_function) {
        boolean res = false;
        // A null function is never available.
        if (p_function == null) {
            return res;
        }

        // A null or empty set means no restriction, so every non-null function is allowed.
        if (mAvailableFunctions == null || mAvailableFunctions.isEmpty()) {
            return true;
        }


        return mAvailableFunctions.contains(p_function);
    }

    public ActionResult pause() {
        if (!isFunctionAvailable(FUNCTION.PAUSE)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.PAUSE);
        }

        ActionContent actionContent = new ActionContent(ACTION.PAUSE, Util.getDefaultArgumentValues());

        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }

    public ActionResult play() {
        if (!isFunctionAvailable(FUNCTION.PLAY)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.PLAY);
        }

        ActionContent actionContent = new ActionContent(ACTION.PLAY, Util.getPlayArgumentValues());

        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }

    public ActionResult playMedia(String url, String sId, MediaType mediaType) {
        if (!isFunctionAvailable(FUNCTION.PLAYMEDIA)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.PLAYMEDIA);
        }

        // Play is sent only after a successful push; otherwise the push result, possibly null, is
        // returned and play is skipped.
        ActionResult actionResult = pushUrl(url, sId, mediaType);

        if (actionResult != null && actionResult.isSuccessful()) {
            actionResult = play();
        }

        return actionResult;
    }

    public ActionResult pushUrl(String url, String sId, MediaType mediaType) {
        Debug.i(TAG, "pushUrl");
        if (!isFunctionAvailable(FUNCTION.PUSHURL)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.PUSHURL);
        }

        // Checks run in order: availability, empty url, media type, then id, so an empty url is
        // reported even when the id is also null.
        if (Util.isEmpty(url)) {
            return Util.buildInvalidArgumentResult("params is Empty.");
        }

        // A missing media type is not an error; it defaults to video.
        if (mediaType == null) {
            Debug.w("pushUrl MediaType is null!");
            mediaType = MediaType.VIDEO;
        }

        // Only null is rejected here; an empty id string passes on to the argument builder.
        if (sId == null) {
            Debug.w("pushUrl deviceId is null!");
            return Util.buildInvalidArgumentResult("deviceId is Empty.");
        }

        ActionContent actionContent =
                new ActionContent(ACTION.PUSHURL, Util.getMiSharePushUrlArgumentValues(url, sId, mediaType));

        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }

    public ActionResult seek(String position) {
        if (!isFunctionAvailable(FUNCTION.SEEK)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.SEEK);
        }

        if (!Util.isValidPositionStr(position)) {
            return Util.buildInvalidArgumentResult(position + " is not Position String.");
        }

        ActionContent actionContent = new ActionContent(ACTION.SEEK,
                Util.getSeekRELArgumentValues(position));
        // A relative seek is tried first. If it returns null or fails, the same position is
        // retried as an absolute seek and that result is returned.
        ActionResult actionResult = StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);

        if (actionResult == null || !actionResult.isSuccessful()){
            actionContent = new ActionContent(ACTION.SEEK,
                    Util.getSeekABSArgumentValues(position));
            actionResult = StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
        }
        return actionResult;
    }

    public ActionResult setVolume(int volume) {
        if (!isFunctionAvailable(FUNCTION.SETVOLUME)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.SETVOLUME);
        }

        // The range is 0 to 100 inclusive: 0 and 100 are sent, while -1 and 101 are rejected
        // without contacting the device.
        if (volume < 0 || volume > 100) {
            return Util.buildInvalidArgumentResult("Out of Volume Range:" + volume);
        }

        ActionContent actionContent = new ActionContent(ACTION.SETVOLUME, Util.getSetVolumeArgumentValues(volume));

        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }

    public ActionResult stop() {
        if (!isFunctionAvailable(FUNCTION.STOP)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.STOP);
        }

        ActionContent actionContent = new ActionContent(ACTION.STOP, Util.getDefaultArgumentValues());

        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }
}
