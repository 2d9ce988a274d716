/*
 * Forwards each preview info this DeviceEventListener receives to the PreviewSeekController given
 * at construction, through updatePreviewSeekView.
 */
package cast.devicelist.callbacks;

import app.cast.dlan.model.PreviewInfo;
import qimo.cast.action.DeviceEventListener;

class DeviceCallbackForwarder implements DeviceEventListener {
    final PreviewSeekController previewSeekController;

    DeviceCallbackForwarder(PreviewSeekController controller) {
        previewSeekController = controller;
    }

    @Override
    public void onPreviewInfo(PreviewInfo info) {
        previewSeekController.updatePreviewSeekView(info);
    }
}
