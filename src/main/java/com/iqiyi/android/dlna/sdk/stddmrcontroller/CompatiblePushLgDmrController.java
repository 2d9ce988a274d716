/*
 * Overrides only pushUrl of StdDmrController; every other action, availability checks included, is
 * inherited unchanged.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.Debug;

/**
 * LG TVs: stop before every push; the stop result is ignored.
 */
public class CompatiblePushLgDmrController extends StdDmrController {
    private static final String TAG = CompatiblePushLgDmrController.class.getSimpleName() + ": ";

    protected CompatiblePushLgDmrController(Device p_targetDmrDevice) {
        super(p_targetDmrDevice);
    }

    @Override
    public ActionResult pushUrl(String url, String sId, MediaType mediaType) {
        Debug.i(TAG, "CompatiblePushLgDmrController push url");
        // Without STOP available, stop() posts nothing and returns an unavailable result. The push
        // below runs either way.
        stop();
        return super.pushUrl(url, sId, mediaType);
    }
}
