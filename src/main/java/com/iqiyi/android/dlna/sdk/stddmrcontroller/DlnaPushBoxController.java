/*
 * Stops playback, blocks the calling thread for a delay read from the switch center, and then
 * performs the inherited push. The delay is read again on every push, so a changed switch value
 * takes effect on the next push.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import android.text.TextUtils;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.velreren.baselib.utils.NumConvertUtils;
import com.velreren.switcher.SwitchCenter;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.Debug;

/**
 * DLNAPushBox 兼容性处理
 */
public class DlnaPushBoxController extends StdDmrController {
    private static final String TAG = DlnaPushBoxController.class.getSimpleName() + ": ";

    protected DlnaPushBoxController(Device p_targetDmrDevice) {
        super(p_targetDmrDevice);
    }

    public static long getQimotvLlnaPushDelay() {
        // An empty switch value gives the 2000 ms default; a value of "3" gives 3 * 1000 = 3000
        // ms.
        String delay = SwitchCenter.reader().getValueForSwitchKey("qy_lite_tech", "qimotv_dlna_pushdelay").trim();
        if (TextUtils.isEmpty(delay)) {
            return 2 * 1000;
        }
        return NumConvertUtils.parseInt(delay, 2) * 1000;
    }

    @Override
    public ActionResult pushUrl(String url, String sId, MediaType mediaType) {
        Debug.i(TAG, "DlnaPushBox pushUrl");
        stop();
        try {
            // Any exception from the sleep, interruption included, is swallowed, so the push still
            // goes ahead.
            Thread.sleep(getQimotvLlnaPushDelay()); // stop后等待配置的延迟再推送
        } catch (Exception e) {
        }
        return super.pushUrl(url, sId, mediaType);
    }
}
