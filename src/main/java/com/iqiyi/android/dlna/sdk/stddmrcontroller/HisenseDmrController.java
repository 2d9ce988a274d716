/*
 * Controller for devices recognised as Hisense that changes two inherited operations: media
 * duration is read with one duration query, and seeks use only relative-position arguments. Each
 * method checks function availability first, then sends one action to the target device through
 * the shared action processor.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionContent;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.FUNCTION;

import org.cybergarage.upnp.Device;

public class HisenseDmrController extends StdDmrController {
    private static final String START_POSITION = "00:00:00";

    protected HisenseDmrController(Device p_targetDmrDevice) {
        super(p_targetDmrDevice);
    }

    /**
     * It only delegates, so availability is detected exactly as in the parent.
     */
    @Override protected void checkAviliableFunctions(Device p_targetDmrDevice) {
        super.checkAviliableFunctions(p_targetDmrDevice);
    }

    @Override public ActionResult getMediaDuration() {
        if (!isFunctionAvailable(FUNCTION.GETMEDIADURATION)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.GETMEDIADURATION);
        }
        ActionContent actionContent = new ActionContent(ACTION.GETMEDIADURATION, Util.getDefaultArgumentValues());
        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }

    /**
     * Suitability is decided by the Hisense check alone.
     */
    @Override protected boolean isSuitableDevice(Device p_device) {
        return Util.isHisenseDmrDevice(p_device);
    }

    @Override public ActionResult seek(String position){
        if (!isFunctionAvailable(FUNCTION.SEEK)) {
            return Util.buildUnavailableFunctionResult(FUNCTION.SEEK);
        }

        // A malformed position is rejected before anything is sent to the device.
        if (!Util.isValidPositionStr(position)) {
            return Util.buildInvalidArgumentResult(position + " is not Position String.");
        }

        // Only relative seek arguments are sent; a device that rejects them gets no retry with
        // absolute arguments.
        ActionContent actionContent = new ActionContent(ACTION.SEEK,
                Util.getSeekRELArgumentValues(position));

        return StdDmrActionProcessor.doAction(mTargetDmrDevice, actionContent);
    }
}
