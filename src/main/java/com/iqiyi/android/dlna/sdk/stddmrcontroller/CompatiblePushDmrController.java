/*
 * Wraps the standard controller so that every push first sends a stop to the renderer and then
 * passes the same url, id and media type to the inherited push. All other behaviour is inherited
 * unchanged.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.Debug;

/**
 * 对Sony、荣耀等DMR做兼容处理：调用pushUrl前先调用stop
 */
public class CompatiblePushDmrController extends StdDmrController {
    private static final String TAG = CompatiblePushDmrController.class.getSimpleName() + ": ";

    protected CompatiblePushDmrController(Device p_targetDmrDevice) {
        super(p_targetDmrDevice);
    }

    @Override
    public ActionResult pushUrl(String url, String sId, MediaType mediaType) {
        Debug.i(TAG, "CompatiblePushDmrController push url");
        // The stop result is ignored, so a failed stop does not block the push.
        stop();
        return super.pushUrl(url, sId, mediaType);
    }
}
