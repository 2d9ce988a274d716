/*
 * Callback interface that receives a PreviewInfo through one method.
 */
package qimo.cast.action;

import app.cast.dlan.model.PreviewInfo;

public interface DeviceEventListener {
    void onPreviewInfo(PreviewInfo previewInfo);
}
